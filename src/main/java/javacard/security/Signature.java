package javacard.security;

import com.licel.jcardsim.crypto.AsymmetricSignatureImpl;
import com.licel.jcardsim.crypto.SymmetricSignatureImpl;

/**
 * getInstance picks a symmetric or an asymmetric implementation based on the algorithm byte.
 */
public abstract class Signature
{
	// constants
	// Signature mode
	/**
	 * This constant is used to indicate Signature object use for signing.
	 */
	public static final byte MODE_SIGN = (byte) 1;
	/**
	 * This constant is used to indicate Signature object use for verifying.
	 */
	public static final byte MODE_VERIFY = (byte) 2;

	// Algorithm ID
	/**
	 * This constant identifies the "ISO9797 M1" method of DES MAC4 signature
	 * generation.
	 * <p>
	 * Value: (byte)0x03
	 */
	public static final byte ALG_DES_MAC4_ISO9797_M1 = (byte) 0x03;
	/**
	 * This constant identifies the "ISO9797 M1" method of DES MAC8 signature
	 * generation.
	 * <p>
	 * Value: (byte)0x04
	 */
	public static final byte ALG_DES_MAC8_ISO9797_M1 = (byte) 0x04;
	/**
	 * This constant identifies the "ISO9797 M2" method of DES MAC4 signature
	 * generation.
	 * <p>
	 * Value: (byte)0x05
	 */
	public static final byte ALG_DES_MAC4_ISO9797_M2 = (byte) 0x05;
	/**
	 * This constant identifies the "ISO9797 M2" method of DES MAC8 signature
	 * generation.
	 * <p>
	 * Value: (byte)0x06
	 */
	public static final byte ALG_DES_MAC8_ISO9797_M2 = (byte) 0x06;
	/**
	 * This constant identifies the "PKCS#5" method of DES MAC4 signature
	 * generation.
	 * <p>
	 * Value: (byte)0x07
	 */
	public static final byte ALG_DES_MAC4_PKCS5 = (byte) 0x07;
	/**
	 * This constant identifies the "PKCS#5" method of DES MAC8 signature
	 * generation.
	 * <p>
	 * Value: (byte)0x08
	 */
	public static final byte ALG_DES_MAC8_PKCS5 = (byte) 0x08;
	/**
	 * This constant identifies the "No Padd" method of DES MAC4 signature
	 * generation.
	 * <p>
	 * Value: (byte)0x01
	 */
	public static final byte ALG_DES_MAC4_NOPAD = (byte) 0x01;
	/**
	 * This constant identifies the "No Padd" method of DES MAC8 signature
	 * generation.
	 * <p>
	 * Value: (byte)0x02
	 */
	public static final byte ALG_DES_MAC8_NOPAD = (byte) 0x02;

	/**
	 * This constant identifies the DSA signature scheme with message
	 * representative calculated using the SHA algorithm.
	 * <p>
	 * Value: (byte)0x0e
	 */
	public static final byte ALG_DSA_SHA = (byte) 0x0e;

	/**
	 * This constant identifies the ISO9796 signature method of RSA signature
	 * generation with message representative recovery, using a SHA
	 * hash calculated message representative.
	 * <p>
	 * Value: (byte)0xD1
	 */
	public static final byte ALG_RSA_SHA_ISO9796_MR = (byte) 0xD1;

	/**
	 * This constant is used to identify the ISO 9796 signature scheme
	 * with SHA.
	 * <p>
	 * Value:(byte)0x09
	 */
	public static final byte ALG_RSA_SHA_ISO9796 = (byte) 0x09;

	/**
	 * This constant identifies the RSA PKCS#1 signature method with SHA.
	 * <p>
	 * Value: (byte)0x0a
	 */
	public static final byte ALG_RSA_SHA_PKCS1 = (byte) 0x0A;

	/**
	 * This constant identifies the MD5withRSA signature scheme as defined
	 * in RFC 2409.
	 * <p>
	 * Value: (byte)0x10
	 */
	public static final byte ALG_RSA_MD5_RFC2409 = (byte) 0x10;

	/**
	 * This constant identifies the SHAwithRSA signature scheme as defined
	 * in RFC 2409.
	 * <p>
	 * Value: (byte)0x0f
	 */
	public static final byte ALG_RSA_SHA_RFC2409 = (byte) 0x0F;

	/**
	 * This constant identifies the MD5withRSA signature scheme with message
	 * representation PKCS1-v1_5.
	 * <p>
	 * Value: (byte)0x0b
	 */
	public static final byte ALG_RSA_MD5_PKCS1 = (byte) 0x0B;

	/**
	 * This constant identifies the RIPEMD160withRSA signature scheme using
	 * ISO9796-2 scheme 1 partial message recovery as defined in ISO9796
	 */
	public static final byte ALG_RSA_RIPEMD160_ISO9796 = (byte) 0x0C;

	/**
	 * this constant identify the RIPEMD160withRSA signature scheme with
	 * PKCS1
	 */
	public static final byte ALG_RSA_RIPEMD160_PKCS1 = (byte) 0x0D;

	/**
	 * This constant identifies the ECDSA over a Prime Field with message
	 * representative using the SHA-1 algorithm.
	 * <p>
	 * Value: (byte)0x11
	 */
	public static final byte ALG_ECDSA_SHA = (byte) 0x11;

	/**
	 * this constant identifies the RSA PKCS #1 PSS signature method with SHA hash.
	 * Value: (byte)0x15
	 */
	public static final byte ALG_RSA_SHA_PKCS1_PSS = (byte) 0x15;

	/**
	 * this constant identifies the MD5 withRSA PKCS #1 PSS signature method.
	 * Value:  (byte) 0x16
	 */
	public static final byte ALG_RSA_MD5_PKCS1_PSS = (byte) 0x16;

	/**
	 * this constant identifies the RIPEMD160 with RSA PKCS#1 PSS signature method.
	 * Value: (byte) 0x17
	 */
	public static final byte ALG_RSA_RIPEMD160_PKCS1_PSS = (byte) 0x17;

	/**
	 * this constant identifies ECDSA over a prime field with message representation using SHA-256 algorithm
	 * Value: (byte) 0x21
	 */
	public static final byte ALG_ECDSA_SHA_256 = (byte) 0x21;

	/**
	 * This constant identifies the "ISO9797 M2 ALG3" method of DES MAC4
	 * signature generation.
	 * <p>
	 * Value: (byte)0x13
	 */
	public static final byte ALG_DES_MAC4_ISO9797_1_M2_ALG3 = (byte) 0x13;

	/**
	 * This constant identifies the "ISO9797 M2 ALG3" method of DES MAC8
	 * signature generation.
	 * <p>
	 * Value: (byte)0x14
	 */
	public static final byte ALG_DES_MAC8_ISO9797_1_M2_ALG3 = (byte) 0x14;

	/**
	 * This constant identifies the 16-byte AES MAC algorithm without padding
	 * Value: (byte) 0x12
	 */
	public static final byte ALG_AES_MAC_128_NOPAD = (byte) 0x12;

	protected Signature() {}

	/**
	 * Generates a Signature object instance that implements one of the signing
	 * algorithms specified above.
	 * <p>
	 * @param algorithm - the desired signature algorithm.
	 */
	public static final Signature getInstance(byte algorithm,
			boolean externalAccess)
	{
		// External access is rejected with reason code 3 before the algorithm is examined.
		if (externalAccess)
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);

		Signature result = null;
		switch(algorithm) {
		// All DES MAC variants and the AES MAC share SymmetricSignatureImpl, which receives the
		// algorithm byte unchanged.
		case ALG_DES_MAC4_NOPAD:
		case ALG_DES_MAC8_NOPAD:
		case ALG_DES_MAC4_ISO9797_M1:
		case ALG_DES_MAC8_ISO9797_M1:
		case ALG_DES_MAC4_ISO9797_M2:
		case ALG_DES_MAC8_ISO9797_M2:
		case ALG_DES_MAC4_PKCS5:
		case ALG_DES_MAC8_PKCS5:
		case ALG_AES_MAC_128_NOPAD:
			result = new SymmetricSignatureImpl(algorithm);
			break;

		// RSA PKCS#1, RSA ISO 9796 and ECDSA schemes share AsymmetricSignatureImpl, which receives
		// the algorithm byte.
		case ALG_RSA_SHA_PKCS1:
		case ALG_RSA_MD5_PKCS1:
		case ALG_RSA_RIPEMD160_PKCS1:
		case ALG_RSA_SHA_ISO9796:
		case ALG_RSA_RIPEMD160_ISO9796:
		case ALG_ECDSA_SHA:
		case ALG_ECDSA_SHA_256:
			result = new AsymmetricSignatureImpl(algorithm);
			break;

		// Defined but unlisted selectors land here and throw reason code 3. These include
		// ALG_DSA_SHA, ALG_RSA_SHA_ISO9796_MR, the RFC 2409 and PSS schemes, and the ISO9797-1 M2
		// ALG3 MACs.
		default:
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}
		return result;
	}

	// abstract methods

	public abstract void init(Key theKey, byte theMode);

	public abstract void init(Key theKey, byte theMode,
			byte[] bArray, short bOffset, short bLength);

	public abstract void update(byte[] inBuff, short inOffset,
			short inLength);

	/**
	 * The returned short is the number of signature bytes written into sigBuff starting at
	 * sigOffset.
	 */
	public abstract short sign(byte[] inBuff, short inOffset,
			short inLength, byte[] sigBuff, short sigOffset);

	/**
	 * verify takes an explicit sigLength because the signature length varies with the algorithm
	 * and key.
	 */
	public abstract boolean verify(byte[] inBuff, short inOffset,
			short inLength, byte[] sigBuff, short sigOffset,
			short sigLength);

	public abstract byte getAlgorithm();

	public abstract short getLength();
}
