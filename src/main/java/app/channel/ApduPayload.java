/*
 * Encrypted blob made of ciphertext, IV and key alias, convertible to and from text. The nested
 * enum picks the text form: Base64 for DEFAULT and hex for ALTERNATE. The string constructor
 * decodes each half with its own encoding and then delegates to the byte constructor. The getters
 * re-encode on demand, and no arrays are copied, so the caller and the payload share them.
 */
package app.channel;

import com.licel.jcardsim.bouncycastle.util.encoders.Hex;

import java.util.Base64;

/**
 * An encrypted blob: its ciphertext, the IV and the alias of the key that made it. As text it is
 * stored in one of two encodings; the forms without an encoding use DEFAULT.
 */
public class ApduPayload {

    public enum BlobEncoding {
        DEFAULT,
        ALTERNATE;

        String encode(byte[] bytes) {
            // A null array stays null, so a payload with no IV turns into a null secondary blob
            // instead of throwing.
            if (bytes == null) {
                return null;
            }
            // For example, bytes {0x01, 0x02} become "AQI=" under DEFAULT and "0102" under
            // ALTERNATE.
            return this == DEFAULT ? Base64.getEncoder().encodeToString(bytes) : Hex.toHexString(bytes);
        }

        byte[] decode(String text) {
            if (text == null) {
                return null;
            }
            return this == DEFAULT ? Base64.getDecoder().decode(text) : Hex.decode(text);
        }
    }

    private final byte[] ciphertext;
    private final byte[] iv;
    private final String alias;

    public ApduPayload(byte[] ciphertext, byte[] iv, String alias) {
        this.ciphertext = ciphertext;
        this.iv = iv;
        this.alias = alias;
    }

    public ApduPayload(String ciphertext, BlobEncoding ciphertextEncoding, String iv, BlobEncoding ivEncoding,
                       String alias) {
        // Ciphertext and IV are decoded separately, so a stored pair may mix the two encodings.
        this(ciphertextEncoding.decode(ciphertext), ivEncoding.decode(iv), alias);
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getAlias() {
        return alias;
    }

    public String getPrimaryBlob(BlobEncoding encoding) {
        return encoding.encode(ciphertext);
    }

    public String getSecondaryBlob(BlobEncoding encoding) {
        return encoding.encode(iv);
    }

    public String getRawPrimaryBlob() {
        return getPrimaryBlob(BlobEncoding.DEFAULT);
    }

    public String getRawSecondaryBlob() {
        return getSecondaryBlob(BlobEncoding.DEFAULT);
    }
}
