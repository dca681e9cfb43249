/*
 * Runs round trips through the card crypto API. Generated key pairs must sign and then verify, and
 * must reject a tampered signature. A digest and a checksum are checked against known results, and
 * two EC pairs must derive one shared secret. The helpers signAndVerify, agree and assertReason
 * hold the shared steps. The last two tests check which CryptoException reason each bad key or
 * unknown selector raises.
 */
package javacard.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.channel.EcPrivateKeyImpl;
import app.channel.RsaCrtPrivateKeyImpl;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The tree's KeyBuilder, KeyPair and factories over jcardsim's engines. */
public class KeysInEnginesTest {

    /**
     * Nine ASCII bytes; the checksum test splits them 4 + 5.
     */
    private static final byte[] MESSAGE = "123456789".getBytes(StandardCharsets.US_ASCII);

    /**
     * Signs MESSAGE with the private key, then verifies with the public key through a separate
     * Signature object of the same algorithm. Any verify failure, or an exception from sign or
     * init, fails the calling test.
     */
    private static void signAndVerify(KeyPair pair, byte algorithm) {
        Signature signer = Signature.getInstance(algorithm, false);
        signer.init(pair.getPrivate(), Signature.MODE_SIGN);
        // 256 bytes leaves room for the signatures used here; only the first len bytes that sign
        // returns are checked.
        byte[] sig = new byte[256];
        short len = signer.sign(MESSAGE, (short) 0, (short) MESSAGE.length, sig, (short) 0);
        Signature verifier = Signature.getInstance(algorithm, false);
        verifier.init(pair.getPublic(), Signature.MODE_VERIFY);
        assertTrue(verifier.verify(MESSAGE, (short) 0, (short) MESSAGE.length, sig, (short) 0, len));
        // Flips the lowest bit of the third signature byte. verify must then return false; an
        // exception here would fail the test instead.
        sig[2] ^= 1;
        assertFalse(verifier.verify(MESSAGE, (short) 0, (short) MESSAGE.length, sig, (short) 0, len));
    }

    @Test
    public void ecKeyPairSignsAndVerifiesWithEcdsaSha256() {
        // The length is passed as the AES-256 constant; the pair only has to generate, sign and
        // verify.
        KeyPair pair = new KeyPair(KeyPair.ALG_EC_FP, KeyBuilder.LENGTH_AES_256);
        pair.genKeyPair();
        // The private key must come from the tree's own EC class, not a jcardsim one, so the test
        // covers KeyPair's wiring as well as the engine.
        assertTrue(pair.getPrivate() instanceof EcPrivateKeyImpl);
        signAndVerify(pair, Signature.ALG_ECDSA_SHA_256);
    }

    @Test
    public void rsaCrtKeyPairSignsAndVerifiesWithPkcs1() {
        KeyPair pair = new KeyPair(KeyPair.ALG_RSA_CRT, KeyBuilder.LENGTH_RSA_512);
        pair.genKeyPair();
        assertTrue(pair.getPrivate() instanceof RsaCrtPrivateKeyImpl);
        signAndVerify(pair, Signature.ALG_RSA_SHA_PKCS1);
    }

    @Test
    public void sha256DigestOfAbc() throws Exception {
        MessageDigest digest = MessageDigest.getInstance(MessageDigest.ALG_SHA_256, false);
        byte[] out = new byte[32];
        byte[] abc = {'a', 'b', 'c'};
        // doFinal returns the number of bytes written, 32 for SHA-256.
        assertEquals(32, digest.doFinal(abc, (short) 0, (short) 3, out, (short) 0));
        // The JDK's SHA-256 of "abc" is the reference value.
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(abc), out);
    }

    @Test
    public void crc32ChecksumInPartsAndWhole() {
        Checksum crc = Checksum.getInstance(Checksum.ALG_ISO3309_CRC32, false);
        byte[] whole = new byte[4];
        byte[] parts = new byte[4];
        // The same Checksum object is used again below, so doFinal has to leave it reset for a new
        // computation.
        assertEquals(4, crc.doFinal(MESSAGE, (short) 0, (short) MESSAGE.length, whole, (short) 0));
        // Feeds bytes 0..3, then doFinal adds bytes 4..8 (4 + 5 = 9). The result must equal the
        // one-shot value.
        crc.update(MESSAGE, (short) 0, (short) 4);
        crc.doFinal(MESSAGE, (short) 4, (short) 5, parts, (short) 0);
        assertArrayEquals(whole, parts);
        // jcardsim's CRC32 is MSB first, initial 0, result inverted: CRC-32/POSIX, check 765E7680
        assertArrayEquals(new byte[] {0x76, 0x5E, 0x76, (byte) 0x80}, whole);
    }

    @Test
    public void ecdhAgreementGivesBothSidesOneSecret() {
        // Both sides need keys on the same 192-bit curve, or the two secrets could not match.
        KeyPair alice = new KeyPair(KeyPair.ALG_EC_FP, KeyBuilder.LENGTH_EC_FP_192);
        KeyPair bob = new KeyPair(KeyPair.ALG_EC_FP, KeyBuilder.LENGTH_EC_FP_192);
        alice.genKeyPair();
        bob.genKeyPair();
        byte[] secretA = agree(alice.getPrivate(), (ECPublicKey) bob.getPublic());
        byte[] secretB = agree(bob.getPrivate(), (ECPublicKey) alice.getPublic());
        assertArrayEquals(secretA, secretB);
    }

    /**
     * Passes the peer's public point W to an ECDH agreement initialised with our own private key.
     * The secret is cut to the length generateSecret reports, so that the two sides' arrays
     * compare equal.
     */
    private static byte[] agree(PrivateKey own, ECPublicKey other) {
        // An uncompressed point on a 192-bit curve takes 1 + 2 * 24 = 49 bytes, which fits in 64.
        byte[] w = new byte[64];
        short wLen = other.getW(w, (short) 0);
        KeyAgreement agreement = KeyAgreement.getInstance(KeyAgreement.ALG_EC_SVDP_DH, false);
        agreement.init(own);
        byte[] secret = new byte[32];
        short len = agreement.generateSecret(w, (short) 0, wLen, secret, (short) 0);
        return java.util.Arrays.copyOf(secret, len);
    }

    @Test
    public void uninitialisedKeyIsRefusedBySignature() {
        // A key built by KeyBuilder has no values set, so it reports not initialised.
        Key key = KeyBuilder.buildKey(KeyBuilder.TYPE_EC_FP_PRIVATE, KeyBuilder.LENGTH_EC_FP_192, false);
        assertFalse(key.isInitialized());
        assertReason(CryptoException.UNINITIALIZED_KEY, () -> Signature.getInstance(Signature.ALG_ECDSA_SHA, false).init(key, Signature.MODE_SIGN));
    }

    @Test
    public void wrongLengthsAndUnknownSelectorsAreRefused() {
        // A known key type with an unsupported length (AES with 100 bits) gives ILLEGAL_VALUE.
        assertReason(CryptoException.ILLEGAL_VALUE, () -> KeyBuilder.buildKey(KeyBuilder.TYPE_AES, (short) 100, false));
        // An F2m key type asked for with an Fp length is also a value error, not an unknown
        // algorithm.
        assertReason(CryptoException.ILLEGAL_VALUE, () -> KeyBuilder.buildKey(KeyBuilder.TYPE_EC_F2M_PRIVATE, KeyBuilder.LENGTH_EC_FP_192, false));
        // Unknown selectors give NO_SUCH_ALGORITHM: type 99 here, and below SHA-1 with
        // externalAccess true, DSA signing and RandomData kind 3.
        assertReason(CryptoException.NO_SUCH_ALGORITHM, () -> KeyBuilder.buildKey((byte) 99, KeyBuilder.LENGTH_AES_128, false));
        assertReason(CryptoException.NO_SUCH_ALGORITHM, () -> MessageDigest.getInstance(MessageDigest.ALG_SHA, true));
        assertReason(CryptoException.NO_SUCH_ALGORITHM, () -> Signature.getInstance(Signature.ALG_DSA_SHA, false));
        assertReason(CryptoException.NO_SUCH_ALGORITHM, () -> RandomData.getInstance((byte) 3));
    }

    /**
     * fail throws an AssertionError, which is not a CryptoException, so it passes the catch and
     * fails the test. Other exception types escape the same way.
     */
    private static void assertReason(short reason, Runnable action) {
        try {
            action.run();
            fail("no CryptoException");
        } catch (CryptoException e) {
            assertEquals(reason, e.getReason());
        }
    }
}
