/*
 * Holds an EC private key for a simulated Java Card. The secret scalar D lives in secretS, and the
 * curve domain parameters stay in the inherited jcardsim key state. setParameters, setS and
 * clearKey write the scalar, while getParameters and getS read it, and isInitialized needs both
 * parts present.
 */
package app.channel;

import javacard.security.CryptoException;
import javacard.security.ECPrivateKey;

import com.licel.jcardsim.bouncycastle.crypto.CipherParameters;
import com.licel.jcardsim.bouncycastle.crypto.params.ECPrivateKeyParameters;
import com.licel.jcardsim.crypto.ByteContainer;
import com.licel.jcardsim.crypto.ECPrivateKeyImpl;

public class EcPrivateKeyImpl 
	extends ECPrivateKeyImpl
	implements ECPrivateKey
{
    /**
     * Byte form of the scalar D. Public, so other code can read or replace it without going
     * through the setters.
     */
    public ByteContainer secretS;

	public EcPrivateKeyImpl(byte keyType, short keyLength)
	{
		super(keyType, keyLength);
        secretS = new ByteContainer();
	}

	/**
	 * The super constructor takes the domain parameters from keyParams, and setParameters then
	 * copies D into the newly created secretS.
	 */
	public EcPrivateKeyImpl(ECPrivateKeyParameters keyParams)
	{
		super(keyParams);
        // secretS must exist before setParameters runs, because that method writes into it.
        secretS = new ByteContainer();
		setParameters(keyParams);
	}

	@Override
	public void setParameters(CipherParameters keyParams)
	{
		// Any parameter object that is not an ECPrivateKeyParameters fails this cast with ClassCastException.
		secretS.setBigInteger(((ECPrivateKeyParameters)keyParams).getD());
	}

	@Override
	public CipherParameters getParameters()
	{
		if (!isInitialized())
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		// Builds a new parameter object on each call, pairing the stored D with the inherited
		// domain parameters.
		return new ECPrivateKeyParameters(secretS.getBigInteger(), getDomainParameters());
	}

	@Override
	public void clearKey()
	{
		// Base state is cleared first, then the scalar, so isInitialized returns false afterwards.
		super.clearKey();
		secretS.clear();
	}

	@Override
	public short getS(byte[] buffer, short offset)
	{
		// Returns the count of bytes that the container wrote at offset.
		return secretS.getBytes(buffer, offset);
	}

	@Override
	public boolean isInitialized()
	{
		return isDomainParametersInitialized() && secretS.isInitialized();
	}

	@Override
	public void setS(byte[] buffer, short offset, short length)
	{
		secretS.setBytes(buffer, offset, length);
	}
}
