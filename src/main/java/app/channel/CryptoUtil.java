/*
 * AES-CBC encryption and decryption with PKCS#5 padding on raw key bytes, plus random byte arrays
 * for IVs. Both directions go through run, which turns every GeneralSecurityException into an
 * ApiException carrying the error code of that direction.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with PKCS#5 padding on raw key bytes, and random bytes for IVs.
 */
public final class CryptoUtil {

    /**
     * One SecureRandom is shared by every call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, data, key, iv, InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return run(Cipher.DECRYPT_MODE, data, key, iv, InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED);
    }

    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv, InternalErrorCode failure) {
        try {
            // With PKCS#5 padding the ciphertext is the input rounded up to the next full 16-byte
            // block: 20 bytes become 32, and exactly 16 bytes also become 32.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes; otherwise init throws and
            // the call fails with the mode's error code.
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new ApiException(failure, e);
        }
    }
}
