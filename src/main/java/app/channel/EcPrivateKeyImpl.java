package app.channel;

import javacard.security.CryptoException;
import javacard.security.ECPrivateKey;

import org.a.b.g_2;
import org.a.b.j.l;

public class EcPrivateKeyImpl 
	extends EcKeyBase
	implements ECPrivateKey
{
    public KeyComponent secretS;

	public EcPrivateKeyImpl(byte keyType, short keyLength)
	{
		super(keyType, keyLength);
        secretS = new KeyComponent();
	}

	public EcPrivateKeyImpl(l keyParams)
	{
		super(keyParams);
        // secretS must exist before setKeyParams runs, because that method writes into it.
        secretS = new KeyComponent();
		setKeyParams(keyParams);
	}

	@Override
	public void setKeyParams(g_2 keyParams)
	{
		// Any parameter object that is not an l fails this cast with ClassCastException.
		secretS.setValue(((l)keyParams).c());
	}

	@Override
	public g_2 getKeyParams()
	{
		if (!isInitialized())
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		return new l(secretS.getValue(), getDomain());
	}

	@Override
	public void clearKey()
	{
		super.clearKey();
		secretS.clear();
	}

	@Override
	public short getS(byte[] buffer, short offset)
	{
		return secretS.getBytes(buffer, offset);
	}

	@Override
	public boolean isInitialized()
	{
		// Needs both the domain and S to be set. Either one alone still counts as uninitialized.
		return isDomainInitialized() && secretS.isInitialized();
	}

	@Override
	public void setS(byte[] buffer, short offset, short length)
	{
		secretS.setBytes(buffer, offset, length);
	}
}
