/*
 * Maps a key type and a bit length to a new key object. DES and AES types share SymmetricKeyImpl,
 * and RSA, RSA-CRT, DSA and each EC family get their own classes. Unknown types throw
 * NO_SUCH_ALGORITHM. DES, AES and both EC families first check the length against their allowed
 * constants and throw ILLEGAL_VALUE on a mismatch, while RSA and DSA lengths go to the
 * constructors unchecked.
 */
package javacard.security;

import app.channel.EcPrivateKeyImpl;
import app.channel.RsaCrtPrivateKeyImpl;
import com.licel.jcardsim.crypto.SymmetricKeyImpl;
import com.licel.jcardsim.crypto.DSAPublicKeyImpl;
import com.licel.jcardsim.crypto.ECPublicKeyImpl;
import com.licel.jcardsim.crypto.DSAPrivateKeyImpl;
import com.licel.jcardsim.crypto.RSAKeyImpl;

public class KeyBuilder {
  //Key length values
  public static final short LENGTH_AES_128       	=(short)0x00080;   //In bits
  public static final short LENGTH_AES_192       	=(short)0x000C0;    //In bits
  public static final short LENGTH_AES_256       	=(short)0x00100;    //In bits
  
  public static final short LENGTH_DES          	=(short)0x0040;    //In bits
  public static final short LENGTH_DES3_2KEY    	=(short)0x0080;    //In bits
  public static final short LENGTH_DES3_3KEY    	=(short)0x00C0;    //In bits
  
  /**
   * 512, 768 and 1024 bits have the same values in the DSA and RSA families, and buildKey checks
   * neither.
   */
  public static final short LENGTH_DSA_512      	=(short)0x0200;    //In bits
  public static final short LENGTH_DSA_768      	=(short)0x0300;    //In bits
  public static final short LENGTH_DSA_1024     	=(short)0x0400;    //In bits

  /**
   * Binary-field EC sizes: 0x71 = 113, 0x83 = 131, 0xA3 = 163 and 0xC1 = 193 bits.
   */
  public static final short LENGTH_EC_F2M_113   	=(short)0x0071;   //In bits
  public static final short LENGTH_EC_F2M_131   	=(short)0x0083;   //In bits
  public static final short LENGTH_EC_F2M_163   	=(short)0x00A3;   //In bits
  public static final short LENGTH_EC_F2M_193   	=(short)0x00C1;   //In bits
  
  public static final short LENGTH_EC_FP_112    	=(short)0x0070;   //In bits
  public static final short LENGTH_EC_FP_128    	=(short)0x0080;   //In bits
  public static final short LENGTH_EC_FP_160    	=(short)0x00A0;   //In bits
  public static final short LENGTH_EC_FP_192    	=(short)0x00C0;   //In bits
  
  public static final short LENGTH_RSA_512      	=(short)0x0200;    //In bits
  public static final short LENGTH_RSA_736      	=(short)0x02E0;    //In bits
  public static final short LENGTH_RSA_768      	=(short)0x0300;    //In bits
  public static final short LENGTH_RSA_896      	=(short)0x0380;    //In bits
  public static final short LENGTH_RSA_1024     	=(short)0x0400;    //In bits
  public static final short LENGTH_RSA_1280     	=(short)0x0500;    //In bits
  public static final short LENGTH_RSA_1536     	=(short)0x0600;    //In bits
  public static final short LENGTH_RSA_1984     	=(short)0x07C0;    //In bits
  public static final short LENGTH_RSA_2048     	=(short)0x0800;    //In bits
  
  //DES key types
  public static final byte TYPE_DES_TRANSIENT_RESET 		=1;
  public static final byte TYPE_DES_TRANSIENT_DESELECT 		=2;
  public static final byte TYPE_DES 						=3;
  
  //AES key types
  public static final byte TYPE_AES_TRANSIENT_RESET 		=13;
  public static final byte TYPE_AES_TRANSIENT_DESELECT 		=14;
  public static final byte TYPE_AES 						=15;
  
  //RSA key types
  public static final byte TYPE_RSA_PUBLIC 					=4;
  public static final byte TYPE_RSA_PRIVATE 				=5;
  public static final byte TYPE_RSA_CRT_PRIVATE 			=6;
  
  //DSA key types
  public static final byte TYPE_DSA_PUBLIC 					=7;
  public static final byte TYPE_DSA_PRIVATE 				=8;
  
  //EC Key types
  //EC over binary polynomial field
  public static final byte TYPE_EC_F2M_PUBLIC 				=9;
  public static final byte TYPE_EC_F2M_PRIVATE 				=10;
  //EC over prime field
  public static final byte TYPE_EC_FP_PUBLIC 				=11;
  public static final byte TYPE_EC_FP_PRIVATE 				=12;
  
  // public factory method
  public static Key buildKey(byte keyType, short keyLength, boolean keyEncryption) {
    Key key = null;
	switch(keyType) {
	case TYPE_DES_TRANSIENT_RESET:
	case TYPE_DES_TRANSIENT_DESELECT:
	case TYPE_DES:
	  // Example: TYPE_DES with keyLength 128 matches LENGTH_DES3_2KEY and builds a key, while 100
	  // matches none and throws ILLEGAL_VALUE before any object is made.
	  if((keyLength!=LENGTH_DES) && (keyLength!=LENGTH_DES3_2KEY) && (keyLength!=LENGTH_DES3_3KEY)) {
		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	  }
	  key = new SymmetricKeyImpl(keyType, keyLength);
	  break;
	case TYPE_RSA_PUBLIC:
	  // Public and private RSA share RSAKeyImpl. The flag is false for the public type and true
	  // for the private one.
	  key = new RSAKeyImpl(false, keyLength);
	  break;
	case TYPE_RSA_PRIVATE:
	  key = new RSAKeyImpl(true, keyLength);
	  break;
	case TYPE_RSA_CRT_PRIVATE:
	  key = new RsaCrtPrivateKeyImpl(keyLength);
	  break;
	// keyLength reaches the DSA constructors as given, with no check in this method.
	case TYPE_DSA_PUBLIC:
	  key = new DSAPublicKeyImpl(keyLength);
	  break;
	case TYPE_DSA_PRIVATE:
	  key = new DSAPrivateKeyImpl(keyLength);
	  break;
	case TYPE_EC_F2M_PUBLIC:
	  // The F2M check accepts 113, 131, 163 or 193 bits, and the private case repeats the same
	  // test.
	  if((keyLength!=LENGTH_EC_F2M_113) && (keyLength!=LENGTH_EC_F2M_131) && (keyLength!=LENGTH_EC_F2M_163) && (keyLength!=LENGTH_EC_F2M_193)) {
		
		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	  }
	  key = new ECPublicKeyImpl(keyType, keyLength);
	  break;
	case TYPE_EC_F2M_PRIVATE:
	  if((keyLength!=LENGTH_EC_F2M_113) && (keyLength!=LENGTH_EC_F2M_131) && (keyLength!=LENGTH_EC_F2M_163) && (keyLength!=LENGTH_EC_F2M_193)) {
		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	  }
	  key = new EcPrivateKeyImpl(keyType, keyLength);
	  break;
	case TYPE_EC_FP_PUBLIC:
	  // The prime-field check accepts 112, 128, 160 and 192 bits, and also 256 through
	  // LENGTH_AES_256, whose value 0x100 is 256.
	  if((keyLength!=LENGTH_EC_FP_112) && (keyLength!=LENGTH_EC_FP_128) && (keyLength!=LENGTH_EC_FP_160) && (keyLength!=LENGTH_EC_FP_192) && (keyLength!=LENGTH_AES_256)) {
		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	  }
	  key = new ECPublicKeyImpl(keyType, keyLength);
	  break;
	case TYPE_EC_FP_PRIVATE:
	  if((keyLength!=LENGTH_EC_FP_112) && (keyLength!=LENGTH_EC_FP_128) && (keyLength!=LENGTH_EC_FP_160) && (keyLength!=LENGTH_EC_FP_192) && (keyLength!=LENGTH_AES_256)) {

		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	  }
	  key = new EcPrivateKeyImpl(keyType, keyLength);
	  break;
	case TYPE_AES_TRANSIENT_RESET:
	case TYPE_AES_TRANSIENT_DESELECT:
	case TYPE_AES:
      // Example: TYPE_AES_TRANSIENT_RESET with 0xC0 (192) passes and builds a SymmetricKeyImpl
      // that keeps the type byte, so one class serves all three AES and all three DES types.
      if((keyLength!=LENGTH_AES_128 && keyLength!=LENGTH_AES_192 && keyLength!=LENGTH_AES_256)) {
	    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	  }
	  key = new SymmetricKeyImpl(keyType, keyLength);
	  break;
	default:
	  // CryptoException.throwIt always throws, so an unknown type never returns the null key.
	  CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
	}
	return key;
  }
}
