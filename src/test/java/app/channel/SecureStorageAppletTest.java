/*
 * Drives SecureStorageApplet inside jcardsim. Before each test the store is installed with three
 * slots, then a client applet is installed and selected and takes the store's shareable FileStore
 * through JCSystem, so every call reaches the store from the client's context. Tests cover
 * appending and swapping pages, AES encryption with and without padding, TLV headers inside pages,
 * slot and count bounds, transaction rules, and refusal of a second client. Each test gets a new
 * simulator, so no pages or keys carry over between tests.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.licel.jcardsim.base.Simulator;
import java.util.Arrays;
import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.TransactionException;
import javacard.security.CryptoException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Before;
import org.junit.Test;

/** SecureStorageApplet installed in jcardsim's simulator, reached by a client applet as a FileStore. */
public class SecureStorageAppletTest {

    /**
     * Client AIDs built in reachAs share the first five bytes and differ only in the last one.
     */
    private static final byte[] STORE_AID = {(byte) 0xF0, 1, 2, 3, 4, 1};
    /**
     * Sixteen ASCII bytes, an AES-128 key; the first test checks stored pages against plain
     * javax.crypto AES/CBC under this key with a zero IV.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    /** The client applet: selected, it asks the simulator for the store's shareable object. */
    public static class Client extends Applet {
        /**
         * Reads the AID from the install data: a length byte at bOffset and the AID bytes right
         * after it, the layout that install() writes.
         */
        public static void install(byte[] bArray, short bOffset, byte bLength) {
            new Client().register(bArray, (short) (bOffset + 1), bArray[bOffset]);
        }

        /**
         * The client only needs to be selected so that the simulator treats it as the caller of
         * getAppletShareableInterfaceObject.
         */
        @Override
        public void process(APDU apdu) {
        }
    }

    private Simulator simulator;
    private FileStore store;

    @Before
    public void installStoreWithThreeSlots() {
        // removePage asks for object deletion, which jcardsim refuses unless this is set
        System.setProperty("com.licel.jcardsim.object_deletion_supported", "1");
        simulator = new Simulator();
        // Client 1 is the first to ask for the store, so it gets a working FileStore;
        // onlyTheFirstClientGetsTheStore shows that a later client gets null.
        install(STORE_AID, SecureStorageApplet.class, (short) 3);
        store = reachAs((byte) 1);
    }

    /** GlobalPlatform install data: AID, one privilege byte, then the slot count as applet data. */
    private void install(byte[] aid, Class<? extends Applet> type, short slots) {
        // Layout: AID length, AID bytes, privilege length 1 with a zero privilege byte, applet
        // data length 2, then the slot count big-endian. For a six-byte AID and three slots this
        // is 12 bytes, with 0x00 and 0x03 at indexes 10 and 11.
        byte[] data = new byte[aid.length + 6];
        data[0] = (byte) aid.length;
        System.arraycopy(aid, 0, data, 1, aid.length);
        data[aid.length + 1] = 1;
        data[aid.length + 3] = 2;
        data[aid.length + 4] = (byte) (slots >> 8);
        data[aid.length + 5] = (byte) slots;
        simulator.installApplet(aid(aid), type, data, (short) 0, (byte) data.length);
    }

    private FileStore reachAs(byte clientId) {
        // The last byte is 0x10 plus the id, so client 1 ends in 0x11 and client 2 ends in 0x12,
        // and neither matches the store's AID.
        byte[] client = {(byte) 0xF0, 1, 2, 3, 4, (byte) (0x10 + clientId)};
        install(client, Client.class, (short) 0);
        simulator.selectApplet(aid(client));
        return (FileStore) JCSystem.getAppletShareableInterfaceObject(aid(STORE_AID), (byte) 0);
    }

    private static AID aid(byte[] bytes) {
        return new AID(bytes, (short) 0, (byte) bytes.length);
    }

    /**
     * Produces seed, seed+1, and so on, wrapping within a byte; for example data(16, 4) equals
     * bytes 4 to 19 of data(20, 0), which aPageIsCopiedOutFromAnOffset relies on.
     */
    private static byte[] data(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (seed + i);
        }
        return b;
    }

    /** Writes the data into the next page, encrypts it there and commits it with appendOrSwap. */
    private short append(byte[] plain, boolean encrypt) {
        // On an empty store the first append lands on page 1, as the first test asserts;
        // appendOrSwap with 0 as its first argument commits the page as a new one.
        short next = store.nextPageIndex();
        store.copyFromArray(plain, (short) 0, next, (short) 0, (short) plain.length);
        if (encrypt) {
            // The scratch buffer is 48 bytes, three AES blocks, which covers the 40 bytes that the
            // largest caller encrypts.
            store.encryptWithPadding(next, (short) 0, (short) plain.length, new byte[48], (short) 0);
        }
        store.appendOrSwap((short) 0, next);
        return next;
    }

    private byte[] readDecrypted(short page, int length) {
        // The buffer has 16 spare bytes, room for a padding block beyond the plaintext length;
        // only the first length bytes are returned.
        byte[] out = new byte[length + 16];
        store.decryptWithPadding(page, (short) 0, out, (short) 0, (short) length);
        return Arrays.copyOf(out, length);
    }

    @Test
    public void pagesAreWrittenEncryptedAndReadBack() throws Exception {
        store.setKey(KEY, (short) 0);
        byte[] first = data(40, 0);
        short page = append(first, true);
        assertEquals(1, page);
        assertEquals(1, store.getPageCount());

        byte[] stored = new byte[40];
        store.copyPageOut(page, (short) 0, stored, (short) 0, (short) 40);
        // Only the first 16-byte block is compared with plain CBC; the 40 bytes do not fill whole
        // blocks, so the full page is checked through CipherCore.decrypt below.
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(new byte[16]));
        assertArrayEquals(aes.doFinal(first, 0, 16), Arrays.copyOf(stored, 16));
        // CipherApplet hands pages between a CipherCore and this key: both steal ciphertext alike
        assertArrayEquals(first, new CipherCore() {
            public void resetState() {
            }

            public byte[] getKeyBytes() {
                return KEY.clone();
            }
        }.decrypt(stored));
        assertArrayEquals(first, readDecrypted(page, 40));

        byte[] second = data(32, 100);
        assertEquals(2, append(second, true));
        assertEquals(2, store.getPageCount());
        // Swaps pages 1 and 2, so page 1 then decrypts to the 32-byte second value and page 2 to
        // the 40-byte first value.
        store.appendOrSwap(page, (short) 2);
        assertArrayEquals(second, readDecrypted(page, 32));
        assertArrayEquals(first, readDecrypted((short) 2, 40));
    }

    @Test
    public void aPageIsCopiedOutFromAnOffset() {
        short page = append(data(20, 0), false);
        // copyPageTo takes no length, so the buffer is as large as a short offset allows; only 16
        // bytes, page bytes 4 to 19, are checked.
        byte[] out = new byte[32767];
        ((SecureStorageApplet) store).copyPageTo(page, (short) 4, out);
        assertArrayEquals(data(16, 4), Arrays.copyOf(out, 16));
    }

    @Test
    public void tlvDataInAPageIsReadBack() {
        short page = store.nextPageIndex();
        // A two-byte tag plus 200 in the 0x81 long form makes a four-byte header, so readTlvLength
        // gives 4 + 200 = 204.
        assertEquals(4, store.writeTlvHeader(page, (short) 0, (short) 0x5F20, (short) 200));
        store.copyFromArray(data(200, 7), (short) 0, page, (short) 4, (short) 200);
        assertEquals(0x5F20, store.readTag(page, (short) 0));
        assertEquals(200, store.readLengthAt(page, (short) 0));
        assertEquals(4, store.readHeaderLength(page, (short) 0));
        assertEquals(204, store.readTlvLength(page, (short) 0));

        byte[] tlv = new byte[210];
        store.copyPageOut(page, (short) 0, tlv, (short) 6, (short) 204);
        // The 204-byte TLV sits at offset 6 in tlv, so the returned 210 is the offset just past
        // it; the comparison then reports 0 for 204 bytes at page offsets 0 and 20.
        assertEquals(210, store.copyTlvIntoPage(tlv, (short) 6, (short) 0, (short) 20));
        assertEquals(0, store.comparePageRanges(page, (short) 0, (short) 0, (short) 20, (short) 204));
    }

    @Test
    public void onlyTheFirstClientGetsTheStore() {
        // reachAs installs and selects a second client, whose lookup returns null.
        assertNull(reachAs((byte) 2));
    }

    @Test
    public void noPageIsAddedPastTheLastSlotAndNoneRemovedPastTheCount() {
        // After two appends to this three-slot store, a third append fails with 0x6A84, the ISO
        // 7816 status for not enough memory.
        append(data(16, 0), false);
        append(data(16, 1), false);
        assertEquals(2, store.getPageCount());
        assertStatus((short) 0x6A84, () -> store.appendOrSwap((short) 0, store.nextPageIndex()));
        // Page 3 is past the count and page 0 is not a removable page; both give 0x6A82, the ISO
        // 7816 status for file not found, and the count stays at 2.
        assertStatus((short) 0x6A82, () -> store.removePage((short) 3));
        assertStatus((short) 0x6A82, () -> store.removePage((short) 0));
        assertEquals(2, store.getPageCount());
        store.removePage((short) 1);
        assertEquals(1, store.getPageCount());
        // Byte 1 is the first byte of data(16, 1), which was on page 2, so removing page 1 moved
        // the later page down.
        assertEquals(1, store.getByte((short) 1, (short) 0));
    }

    @Test
    public void appendWaitsForTheClientsTransactionAndRemoveJoinsIt() {
        JCSystem.beginTransaction();
        try {
            // appendOrSwap refuses with IN_PROGRESS while the client's transaction is open, and
            // after the abort nothing was added; the same call made outside a transaction
            // succeeds.
            store.appendOrSwap((short) 0, store.nextPageIndex());
            fail("append inside an open transaction");
        } catch (TransactionException e) {
            assertEquals(TransactionException.IN_PROGRESS, e.getReason());
        }
        JCSystem.abortTransaction();
        assertEquals(0, store.getPageCount());
        store.appendOrSwap((short) 0, store.nextPageIndex());
        assertEquals(1, store.getPageCount());

        JCSystem.beginTransaction();
        // Removal joins the client's open transaction: the depth stays 1, and the count drops only
        // after the commit.
        store.removePage((short) 1);
        assertEquals(1, JCSystem.getTransactionDepth());
        JCSystem.commitTransaction();
        assertEquals(0, store.getPageCount());
    }

    @Test
    public void encryptionNeedsAKeyAndWholeBlocksUnlessPadded() {
        store.copyFromArray(data(20, 0), (short) 0, (short) 1, (short) 0, (short) 20);
        // No key has been set yet, so encryptInPlace fails with INVALID_INIT.
        assertReason(CryptoException.INVALID_INIT, () -> store.encryptInPlace((short) 1, (short) 0, (short) 16));
        store.setKey(KEY, (short) 0);
        store.encryptWithPadding((short) 1, (short) 0, (short) 20, new byte[48], (short) 0);
        assertFalse(Arrays.equals(data(20, 0), readPage(20)));
        assertArrayEquals(data(20, 0), readDecrypted((short) 1, 20));
        // Twenty bytes is not a whole number of 16-byte blocks, so the unpadded encryptInPlace
        // fails with ILLEGAL_USE, while encryptWithPadding above accepted the same length.
        assertReason(CryptoException.ILLEGAL_USE, () -> store.encryptInPlace((short) 1, (short) 0, (short) 20));
    }

    private byte[] readPage(int length) {
        byte[] out = new byte[length];
        store.copyPageOut((short) 1, (short) 0, out, (short) 0, (short) length);
        return out;
    }

    /**
     * Only ISOException is caught; the AssertionError from fail, or any other exception, fails the
     * test.
     */
    private static void assertStatus(short sw, Runnable action) {
        try {
            action.run();
            fail("no ISOException");
        } catch (ISOException e) {
            assertEquals(sw, e.getReason());
        }
    }

    private static void assertReason(short reason, Runnable action) {
        try {
            action.run();
            fail("no CryptoException");
        } catch (CryptoException e) {
            assertEquals(reason, e.getReason());
        }
    }
}
