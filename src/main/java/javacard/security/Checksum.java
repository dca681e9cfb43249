package javacard.security;

import com.licel.jcardsim.crypto.CRC16;
import com.licel.jcardsim.crypto.CRC32;

/**
 * CRC checksum.
 */
public abstract class Checksum {
  // Algorithm selectors
  public static final byte ALG_ISO3309_CRC16	 =0x01;
  public static final byte ALG_ISO3309_CRC32	 =0x02;

  protected Checksum() {}
  
  // public factory method
  public static final Checksum getInstance(byte alg, boolean externalAccess) {
	// When a branch calls throwIt it throws, so result is null only on paths that never reach the
	// return.
	Checksum result = null;
	// External access is refused with reason code 3 before the selector is examined.
	if(externalAccess) {
	  CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
	}
	switch(alg) {
	case ALG_ISO3309_CRC16:
	  result = new CRC16();
	  break;
	case ALG_ISO3309_CRC32:
	  result = new CRC32();
	  break;
	default:
	  // Only the CRC16 and CRC32 selectors are accepted; any other byte throws reason code 3.
	  CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
	}
	return result;
  }

  /**
   * initialize the checksum function
   * 
   * @param initValue initial value of checksum or CRC object
   * @param initValueOff offset of initial values in that array
   * @param initValueLen size of intial value
   */
  public abstract void init(byte[] initValue, short initValueOff, short
    initValueLen);
  
  /**
   * update checksum object
   * 
   * @param inBuff buffer contain data to be checksummed
   * @param inOff offset tin input data
   * @param inLength lenbth of input data
   */
  public abstract void update(byte[] inBuff, short inOff, short inLength);

  /**
   * complete checksum operation
   * 
   * @param inBuff input data buffer
   * @param inOffset offset into input buffer
   * @param inLength length of input data
   * @param digestBuff output bufer
   * @param digestOffset offset into output buffer
   * @return length of digest
   */  
  public abstract short doFinal(byte[] inBuff, short inOffset, short inLength,
      					  	  	byte[] digestBuff, short digestOffset);

  /**
   * get algorithm
   */
  public abstract byte getAlgorithm();
  
}
