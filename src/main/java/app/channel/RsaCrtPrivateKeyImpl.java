package app.channel;

import javacard.security.CryptoException;
import javacard.security.KeyBuilder;
import javacard.security.RSAPrivateCrtKey;

import org.a.b.g_2;
import org.a.b.j.r;
import org.a.b.j.s;

public class RsaCrtPrivateKeyImpl 
	extends RsaKeyBase
	implements RSAPrivateCrtKey
{
    public KeyComponent primeP;
    public KeyComponent primeQ;
    public KeyComponent crtDp;
    public KeyComponent crtDq;
    public KeyComponent crtQinv;

	public RsaCrtPrivateKeyImpl(s prKey)
	{
		// The base is built from two values of prKey. The five CRT components are then copied in
		// by setKeyParams, after they are created.
		super(new r(true,
                        prKey.b(),
                        prKey.c()));
        primeP = new KeyComponent();
        primeQ = new KeyComponent();
        crtDp = new KeyComponent();
        crtDq = new KeyComponent();
        crtQinv = new KeyComponent();
        // Set after the base constructor, so this type always overrides whatever the base
        // assigned.
        keyType = KeyBuilder.TYPE_RSA_CRT_PRIVATE;
        setKeyParams(prKey);
	}

    public RsaCrtPrivateKeyImpl(short keyLength)
    {
        super(true, keyLength);
        primeP = new KeyComponent();
        primeQ = new KeyComponent();
        crtDp = new KeyComponent();
        crtDq = new KeyComponent();
        crtQinv = new KeyComponent();
        keyType = KeyBuilder.TYPE_RSA_CRT_PRIVATE;
    }

    @Override
    public void setKeyParams(g_2 keyParams)
	{
		// Any parameter object that is not an s fails these casts with ClassCastException.
		primeP.setValue(((s)keyParams).e());
		primeQ.setValue(((s)keyParams).f());
		crtDp.setValue(((s)keyParams).g());
		crtDq.setValue(((s)keyParams).h());
		crtQinv.setValue(((s)keyParams).i());
	}

    @Override
    public g_2 getKeyParams()
    {
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        // the modulus is rebuilt as p * q, the exponents are left out
        return new s(primeP.getValue().multiply(primeQ.getValue()),
                                null,
                                null,
                                primeP.getValue(),
                                primeQ.getValue(),
                                crtDp.getValue(),
                                crtDq.getValue(),
                                crtQinv.getValue());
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

    @Override
    public short getPQ(byte[] buffer, short offset)
	{
		// The PQ accessors read and write crtQinv, the Java Card name for q^-1 mod p.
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
		// All five CRT components must be set. Base-class state is not consulted here.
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
