/*
 * Holds an RSA private key in CRT form for jcardsim. Five ByteContainers hold p, q, dP, dQ and
 * qInv, filled either from bouncycastle CRT parameters or from byte arrays through the Java Card
 * setters. isInitialized checks only these five, and getParameters builds a bouncycastle CRT
 * parameter object from them. clearKey empties the base key state and then all five containers.
 */
package app.channel;

import javacard.security.CryptoException;
import javacard.security.KeyBuilder;
import javacard.security.RSAPrivateCrtKey;

import com.licel.jcardsim.bouncycastle.crypto.CipherParameters;
import com.licel.jcardsim.bouncycastle.crypto.params.RSAKeyParameters;
import com.licel.jcardsim.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import com.licel.jcardsim.crypto.ByteContainer;
import com.licel.jcardsim.crypto.RSAKeyImpl;

public class RsaCrtPrivateKeyImpl 
	extends RSAKeyImpl
	implements RSAPrivateCrtKey
{
    /**
     * primeP and primeQ hold the primes p and q. crtDp and crtDq hold the CRT exponents dP and dQ.
     * crtQinv holds qInv, which the PQ accessors read and write.
     */
    public ByteContainer primeP;
    public ByteContainer primeQ;
    public ByteContainer crtDp;
    public ByteContainer crtDq;
    public ByteContainer crtQinv;

	public RsaCrtPrivateKeyImpl(RSAPrivateCrtKeyParameters prKey)
	{
		// The base is built from two values of prKey. The five CRT components are then copied in
		// by setParameters, after they are created.
		super(new RSAKeyParameters(true,
                        prKey.getModulus(),
                        prKey.getExponent()));
        primeP = new ByteContainer();
        primeQ = new ByteContainer();
        crtDp = new ByteContainer();
        crtDq = new ByteContainer();
        crtQinv = new ByteContainer();
        // Both constructors mark the key as TYPE_RSA_CRT_PRIVATE once the base has been built.
        type = KeyBuilder.TYPE_RSA_CRT_PRIVATE;
        setParameters(prKey);
	}

    /**
     * Creates an empty key of the given length in bits. All five containers start empty, so the
     * key reports uninitialized until each one is set.
     */
    public RsaCrtPrivateKeyImpl(short keyLength)
    {
        super(true, keyLength);
        primeP = new ByteContainer();
        primeQ = new ByteContainer();
        crtDp = new ByteContainer();
        crtDq = new ByteContainer();
        crtQinv = new ByteContainer();
        type = KeyBuilder.TYPE_RSA_CRT_PRIVATE;
    }

    @Override
    public void setParameters(CipherParameters keyParams)
	{
		// Any parameter object that is not an RSAPrivateCrtKeyParameters fails these casts with ClassCastException.
		primeP.setBigInteger(((RSAPrivateCrtKeyParameters)keyParams).getP());
		primeQ.setBigInteger(((RSAPrivateCrtKeyParameters)keyParams).getQ());
		crtDp.setBigInteger(((RSAPrivateCrtKeyParameters)keyParams).getDP());
		crtDq.setBigInteger(((RSAPrivateCrtKeyParameters)keyParams).getDQ());
		crtQinv.setBigInteger(((RSAPrivateCrtKeyParameters)keyParams).getQInv());
	}

    @Override
    public CipherParameters getParameters()
    {
        // With p = 11 and q = 13, the returned modulus is 143.
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        // the modulus is rebuilt as p * q, the exponents are left out
        return new RSAPrivateCrtKeyParameters(primeP.getBigInteger().multiply(primeQ.getBigInteger()),
                                null,
                                null,
                                primeP.getBigInteger(),
                                primeQ.getBigInteger(),
                                crtDp.getBigInteger(),
                                crtDq.getBigInteger(),
                                crtQinv.getBigInteger());
	}

	@Override
	public void clearKey()
	{
		super.clearKey();
        primeP.clear();
        primeQ.clear();
        crtDp.clear();
        crtDq.clear();
        crtQinv.clear();
	}

	@Override
	public short getDP1(byte[] buffer, short offset)
	{
		return crtDp.getBytes(buffer, offset);
	}

    @Override
    public short getDQ1(byte[] buffer, short offset)
	{
		return crtDq.getBytes(buffer, offset);
	}

    @Override
    public short getP(byte[] buffer, short offset)
	{
		return primeP.getBytes(buffer, offset);
	}

    /**
     * In the Java Card CRT interface, PQ names the coefficient qInv, so this getter reads crtQinv.
     */
    @Override
    public short getPQ(byte[] buffer, short offset)
	{
		return crtQinv.getBytes(buffer, offset);
	}

    @Override
    public short getQ(byte[] buffer, short offset)
	{
		return primeQ.getBytes(buffer, offset);
	}

    @Override
    public boolean isInitialized()
	{
		// All five components must be present. The modulus and exponent held by the base class are
		// not consulted.
		return primeP.isInitialized()
            && primeQ.isInitialized()
            && crtDp.isInitialized()
            && crtDq.isInitialized()
            && crtQinv.isInitialized();
	}

    @Override
    public void setDP1(byte[] buffer, short offset, short length)
	{
		crtDp.setBytes(buffer, offset, length);
	}

    @Override
    public void setDQ1(byte[] buffer, short offset, short length)
	{
		crtDq.setBytes(buffer, offset, length);
	}

    /**
     * Each of the five setters fills exactly one container, so a key built from byte arrays needs
     * all five setter calls before it counts as initialized.
     */
    @Override
    public void setP(byte[] buffer, short offset, short length)
	{
		primeP.setBytes(buffer, offset, length);
	}

    @Override
    public void setPQ(byte[] buffer, short offset, short length)
	{
		crtQinv.setBytes(buffer, offset, length);
	}

    @Override
    public void setQ(byte[] buffer, short offset, short length)
	{
		primeQ.setBytes(buffer, offset, length);
	}
}
