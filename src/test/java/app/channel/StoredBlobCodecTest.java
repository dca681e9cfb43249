/*
 * Checks both blob codecs: CipherHelper, which takes its key from a CipherCore, and KeyStorage,
 * which is backed by shared preferences. It covers a round trip through the raw and ALTERNATE
 * encodings of an ApduPayload, refusal of CipherCore.defaultKey, and that failures in either codec
 * come out as ApiException with a storage error code.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredBlobCodecTest {

    private static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    /**
     * getKeyBytes returns a fresh clone on each call, so a codec that changes the returned array
     * leaves the test's key unchanged.
     */
    private static CipherCore keySource(final byte[] key) {
        return new CipherCore() {
            @Override
            public void resetState() {
            }

            @Override
            public byte[] getKeyBytes() {
                return key.clone();
            }
        };
    }

    @Test
    public void cipherHelperBlobDecryptsFromWhatIsStored() {
        CipherHelper codec = new CipherHelper(keySource(KEY));
        byte[] blob = "stored credential pages".getBytes(StandardCharsets.UTF_8);

        // The IV must be one 16-byte AES block, and the start of the ciphertext must differ from
        // the plaintext.
        ApduPayload sealed = codec.encrypt(blob, null);
        assertEquals(16, sealed.getIv().length);
        assertFalse(Arrays.equals(blob, Arrays.copyOf(sealed.getCiphertext(), blob.length)));

        // The payload is rebuilt from only its raw blobs, as they would be stored, and a separate
        // CipherHelper with the same key must still decrypt it.
        ApduPayload stored = new ApduPayload(sealed.getRawPrimaryBlob(), ApduPayload.BlobEncoding.DEFAULT,
                sealed.getRawSecondaryBlob(), ApduPayload.BlobEncoding.DEFAULT, null);
        assertArrayEquals(blob, new CipherHelper(keySource(KEY)).decrypt(stored));

        // The same payload read out and rebuilt in the ALTERNATE encoding must decrypt to the same
        // bytes.
        ApduPayload alternate = new ApduPayload(
                sealed.getPrimaryBlob(ApduPayload.BlobEncoding.ALTERNATE), ApduPayload.BlobEncoding.ALTERNATE,
                sealed.getSecondaryBlob(ApduPayload.BlobEncoding.ALTERNATE), ApduPayload.BlobEncoding.ALTERNATE,
                null);
        assertArrayEquals(blob, codec.decrypt(alternate));
    }

    @Test(expected = SecurityException.class)
    public void cipherHelperRefusesTheBuiltInDefaultKey() {
        // Encrypting under the built-in default key must throw SecurityException instead of
        // producing a blob.
        new CipherHelper(keySource(CipherCore.defaultKey)).encrypt(new byte[] {1}, null);
    }

    @Test
    public void damagedBlobFailsAsApiException() {
        // MobileKeyManager tries its fallbacks only on an ApiException.
        ApduPayload damaged = new ApduPayload(new byte[15], new byte[16], null);
        // A 15-byte array and a 16-byte array of zeros cannot be decrypted under KEY; the failure
        // must come out as DATA_STORAGE_DECRYPTION_FAILED and not as a raw crypto exception.
        try {
            new CipherHelper(keySource(KEY)).decrypt(damaged);
            fail();
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getErrorCode());
        }
    }

    @Test
    public void keyStorageFailuresComeOutAsApiExceptions() {
        // Robolectric has no Android keystore (and its type name is a hidden string here).
        Context context = RuntimeEnvironment.getApplication();
        // Both directions fail under Robolectric, and each must report its own code: encryption
        // failure for encrypt and decryption failure for decrypt.
        KeyStorage codec = new KeyStorage(context.getSharedPreferences("keyStorageTest", Context.MODE_PRIVATE));
        try {
            codec.encrypt(new byte[] {1}, KeyAlias.DEFAULT.name());
            fail();
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e.getErrorCode());
        }
        try {
            codec.decrypt(new ApduPayload(new byte[16], new byte[16], KeyAlias.DEFAULT.name()));
            fail();
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getErrorCode());
        }
    }
}
