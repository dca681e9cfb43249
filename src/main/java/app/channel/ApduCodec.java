package app.channel;

/**
 * Encrypts stored blobs under a named key and decrypts them again.
 */
public interface ApduCodec {

    ApduPayload encrypt(byte[] data, String alias);

    byte[] decrypt(ApduPayload payload);

    /** Drops the keys this codec holds. */
    void reset();

    boolean requiresUserAuth();

    /** The alias to store new blobs under, given the one stored so far. */
    String lookupKeyAlias(String alias);
}
