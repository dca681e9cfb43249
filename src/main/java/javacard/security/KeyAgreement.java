/*
 * Factory for key agreement objects: callers pick one of the three EC selectors, and getInstance
 * hands that byte to KeyAgreementImpl, which carries out init and generateSecret.
 */
package javacard.security;

import com.licel.jcardsim.crypto.KeyAgreementImpl;

public abstract class KeyAgreement {
  // Algorithm selectors
  public static final byte ALG_EC_SVDP_DH       =0x01;
  public static final byte ALG_EC_SVDP_DHC       =0x02;
  public static final byte ALG_EC_SVDP_DH_PLAIN =0x03;

  protected KeyAgreement() {}

  // public factory method
  public static final KeyAgreement getInstance(byte agreementAlgorithm, boolean externalAccess) {
	// No selector is checked here, so any byte reaches the KeyAgreementImpl constructor.
	return new KeyAgreementImpl(agreementAlgorithm);
  }

  // abstract method
  public abstract void init(PrivateKey key);
  public abstract short generateSecret(byte[] publicData, short pubOffset, short pubLength, 
		  							   byte[] secret, short secretOffset);
  public abstract byte getAlgorithm();
}
