package javacard.security;

import com.licel.jcardsim.crypto.MessageDigestImpl;

public abstract class MessageDigest
{
	/**
	 * The ALG_SHA constant is used to identify the "SHA-1" algorithm, a 160 bit
	 * message digest algorithm as defined in FIPS PUB 180-2 "Secure Hash
	 * Standard".<BR>
	 * Value: (byte)0x01
	 */
	public static final byte ALG_SHA = (byte) 0x01;

	/**
	 * The ALG_MD5 constant is used to identify the "MD5" algorithm, a 128 bit
	 * message digest algorithm as defined in RFC 1321 "The MD5 Message-Digest
	 * Algorithm".<BR>
	 * Value: (byte)0x02
	 */
	public static final byte ALG_MD5 = (byte) 0x02;

	/**
	 * The ALG_RIPEMD160 constant is used to identify the "RIPE MD-160"
	 * algorithm, a 160 bit message digest algorithm.<BR>
	 * Value: (byte)0x03
	 */
	public static final byte ALG_RIPEMD160 = (byte) 0x03;
	
	/**
	 * this constant is used to identify the SHA-256 algorithm, as defined in FIP PUB 180-4.
	 * value (byte) 0x04
	 */
	public static final byte ALG_SHA_256 = (byte) 0x04;

	/**
	 * The LENGTH_SHA constant indicates the digest length of 20 bytes
	 * for the SHA algorithm.
	 */
	public static final short LENGTH_SHA = 20;

	protected MessageDigest() {}

	// factory method
	/**
	 * Generates a MessageDigest object instance that implements the given
	 * message digest algorithm.
	 */
	public static final MessageDigest getInstance(byte algorithm, boolean externalAccess)
	{
		// External access is refused with reason code 3. Any other algorithm byte goes to
		// MessageDigestImpl without a check here.
		if (externalAccess)
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		return new MessageDigestImpl(algorithm);
	}

	// abstract methods
	public abstract void reset();

	public abstract void update(byte[] inBuff, short inOffset,
			short inLength);

	public abstract short doFinal(byte[] inBuff, short inOffset,
			short inLength, byte[] outBuff, short outOffset);

	public abstract byte getAlgorithm();

	/**
	 * The length is returned as a byte. The largest listed digest, SHA-256, is 32 bytes, well
	 * within range.
	 */
	public abstract byte getLength();
}
