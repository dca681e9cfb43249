package javacard.security;

import com.licel.jcardsim.crypto.RandomDataImpl;

public abstract class RandomData
{
	/**
	 * This algorithm identifier is used to identify a pseudo
	 * random number generator algorithm.
	 */
	public static final byte ALG_PSEUDO_RANDOM = (byte) 0x01;

	/**
	 * This algorithm identifier is used to identify a random
	 * number generator algorithm suitable for generating cryptographic material.
	 * An implementation may define this algorithm identifier to
	 * be either a pseudo or a true random number generator.
	 */
	public static final byte ALG_SECURE_RANDOM = (byte) 0x02;

	protected RandomData() {}

	// factory method
	public static final RandomData getInstance(byte algorithm)
	{
		RandomData result = null;
		// Only the two listed selectors are accepted. Anything else throws reason code 3, so a
		// null result is never returned.
		switch(algorithm) {
			case ALG_PSEUDO_RANDOM:
				result = new RandomDataImpl(ALG_PSEUDO_RANDOM);
				break;
			case ALG_SECURE_RANDOM:
				result = new RandomDataImpl(ALG_SECURE_RANDOM);
				break;
			default:
				CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}
		return result;
	}

	// abstract methods
	public abstract void generateData(byte[] buffer,
			short bOffset, short bLength);

	public abstract void setSeed(byte[] buffer, short bOffset,
			short bLength);
}
