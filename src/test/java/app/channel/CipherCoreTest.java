/*
 * Checks that CipherCore, subclassed with a fixed key, encrypts to exactly the input length and
 * decrypts back, and that the built-in default key is refused.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import org.junit.Test;

/** AES-CBC with ciphertext stealing, as DeviceKeyStorage and CipherApplet use it. */
public class CipherCoreTest {

    private static CipherCore withKey(byte[] key) {
        return new CipherCore() {
            public void resetState() {
            }

            public byte[] getKeyBytes() {
                // A clone is handed out so the captured key array cannot be changed through the
                // returned bytes.
                return key.clone();
            }
        };
    }

    @Test
    public void partialAndWholeBlocksRoundTripAtTheirOwnLength() {
        CipherCore core = withKey("fedcba9876543210".getBytes());
        // 17 and 45 are not multiples of the 16-byte block, while 32 is two whole blocks, so both
        // stealing and the plain path are exercised.
        for (int length : new int[] {17, 32, 45}) {
            byte[] plain = new byte[length];
            Arrays.fill(plain, (byte) length);
            byte[] cipher = core.encrypt(plain);
            assertEquals(length, cipher.length);
            assertFalse(Arrays.equals(plain, cipher));
            assertArrayEquals(plain, core.decrypt(cipher));
        }
    }

    @Test(expected = SecurityException.class)
    public void theDefaultKeyIsRefusedOutsideASecureCipher() {
        // The default key makes encrypt throw SecurityException.
        withKey(CipherCore.defaultKey).encrypt(new byte[16]);
    }
}
