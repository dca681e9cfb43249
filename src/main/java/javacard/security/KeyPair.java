package javacard.security;

import com.licel.jcardsim.crypto.KeyPairImpl;

/**
 * All key state and generation live in the KeyPairImpl held by impl. This class only forwards
 * calls.
 */
public final class KeyPair {
	/*
	 *	algorithm specific constants:
	 *		ALG_RSA
	 *		ALG_RSA_CRT
	 *		ALG_DSA
	 *		ALG_EC_F2M
	 *		ALG_EC_FP
	 */
  public static final byte ALG_RSA                   =(byte)0x01;
  public static final byte ALG_RSA_CRT               =(byte)0x02;
  public static final byte ALG_DSA                   =(byte)0x03;
  public static final byte ALG_EC_F2M                =(byte)0x04;
  public static final byte ALG_EC_FP                 =(byte)0x05;
  
  private KeyPairImpl impl;
  
  /**
   * creates a KeyPair for the given algorithm and key length.
   * @param alg
   * @param keyLength
   */
  public KeyPair(byte alg, short keyLength) {
    impl = new KeyPairImpl(alg, keyLength);
  }
  
  /**
   * creates KeyPair instance containing
   * given key pair.
   * 
   * @param publicKey the public key
   * @param privateKey
   */
  public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
	impl = new KeyPairImpl(publicKey, privateKey);
  }
  
  /**
   * Generation is delegated to impl. getPublic and getPrivate return whatever impl holds when they
   * are called.
   */
  public final void genKeyPair() {
	impl.genKeyPair();
  }
  
  public PrivateKey getPrivate() {
    return impl.getPrivate();
  }
  
  public PublicKey getPublic() {
    return impl.getPublic();
  }

}
