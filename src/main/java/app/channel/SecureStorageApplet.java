/*
 * Keeps an array of byte pages and lets other applets on the card read, write, compare, copy and
 * AES-encrypt ranges of them through the FileStore shareable interface, since process handles no
 * APDUs. Slot 0 is a 512-byte buffer, slots 1 to pageCount are counted pages and slot pageCount +
 * 1 holds a spare page; appendOrSwap and removePage keep that layout, and nextPageIndex returns
 * the spare's slot. TLV elements inside pages are parsed and written through TlvCodec. A buffer
 * move takes two calls: configureRotation records it in persistent fields and sets dirty, then
 * rotateBuffer performs it in steps that can resume after a card reset.
 */
package app.channel;

import javacardx.crypto.Cipher;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Shareable;
import javacard.framework.Util;
import javacard.security.AESKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;

public class SecureStorageApplet extends Applet implements FileStore {
    private static final boolean enabled = true;
    public static int guardState = 0;
    public static int phase = 1;
    public static final byte zeroByte = 0;
    public static final boolean disabledFlag = false;
    /**
     * Size of each page allocated at slot 1 and later; rotateBuffer also measures free space
     * against this bound, whichever page it works on.
     */
    public static final short maxPageLength = 32767;
    public static final boolean activeFlag = true;
    public static final short failureStatus = (short)0x107A;
    /**
     * AES block length in bytes; CBC without padding accepts only multiples of it.
     */
    public static final short blockSize = (short)16;
    public static int checkModulus = 2;
    public static int guardCounter = 19;
    public static final short zeroShort = (short)0;
    public static final boolean readyFlag = true;
    /**
     * ~15 is 0xFFF0, so ANDing a length with it rounds down to a multiple of 16: 40 & ~15 gives
     * 32.
     */
    public static final short negativeBlock = (short)~15;
    public static final boolean pendingFlag = true;
    /**
     * Size of the page created at slot 0.
     */
    public static final short maxBufferSize = (short)512;
    /**
     * Added to bOffset and the AID length in install to find the short holding the highest slot
     * index.
     */
    public static final short lengthOffset = (short)4;
    /**
     * Set once a chunk is staged in the free space and cleared in the same transaction that
     * records the chunk's progress, so a resumed rotateBuffer copies from the staged bytes instead
     * of re-reading a source that may already be overwritten.
     */
    private boolean copyPending;
    /**
     * True from configureRotation until rotateBuffer commits; while it is set, each rotateBuffer
     * call resumes the move.
     */
    private boolean dirty;
    /**
     * Start of the moved region; in a leftward move it also advances as each chunk lands, which is
     * where a resumed move restarts.
     */
    private short copiedCount;
    /**
     * Where rotateBuffer finally copies the lastLength bytes found at the window start.
     */
    private short targetOffset;
    /**
     * End of the region to move, fixed for a whole rotation; totalLength starts at the same value.
     */
    private short windowEnd;
    private AID appletAid;
    /**
     * Number of bytes at the window start that are copied to targetOffset at the end of a rotation
     * and kept out of the free space.
     */
    private short lastLength;
    /**
     * Number of counted pages, at slots 1 to pageCount; the spare page sits at pageCount + 1.
     */
    private short pageCount;
    /**
     * Signed distance of the move: a positive value moves bytes toward the page start, a negative
     * one toward its end.
     */
    private short chunkSize;
    /**
     * Current end of the region still to move; a rightward move shrinks it chunk by chunk.
     */
    private short totalLength;
    /**
     * Slot of the page that rotateBuffer works on.
     */
    private short bufferIndex;
    /**
     * Byte 0 holds the pinned client AID's length, zero while none is pinned, and bytes 1 to 16
     * hold the AID itself, the longest an AID can be.
     */
    private byte[] aidBytes = new byte[17];
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final Key aesKey;
    /**
     * Slot-indexed pages, each a byte[]; every accessor casts the entry at the given index, so a
     * null or out-of-range slot fails with the usual runtime exception.
     */
    private Object[] pages;

    /**
     * The ciphers and key exist only when maxIndex is not negative; otherwise encryption and
     * setKey do nothing and decryptWithPadding only copies. Slots 0 and 1 are filled at once, so
     * maxIndex must be at least 1.
     */
    public SecureStorageApplet(short maxIndex) {
        if (maxIndex >= zeroShort){
            encryptCipher = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, disabledFlag);
            decryptCipher = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, disabledFlag);
            aesKey = KeyBuilder.buildKey(KeyBuilder.TYPE_AES, KeyBuilder.LENGTH_AES_128, disabledFlag);
        } else {
            encryptCipher = null;
            decryptCipher = null;
            aesKey = null;
        }

        // For example maxIndex 4 gives five slots: the buffer, the first spare page and three
        // empty slots that appendOrSwap can fill.
        pages = new Object[(short)(maxIndex + 1)];
        pages[zeroShort] = new byte[maxBufferSize];
        // Slot 1 starts as the spare page, since pageCount is 0.
        pages[1] = new byte[maxPageLength];
    }

    /**
     * Reads the highest slot index from the install parameters, builds the applet and registers it
     * under the AID carried at the start of bArray.
     */
    public static void install(byte[] bArray, short bOffset, byte bLength) {
        short maxIndex;

        // bArray[bOffset] is the AID length, so the big-endian short is read AID length + 4 bytes
        // past bOffset; a 9-byte AID with bOffset 0 puts it at bytes 13 and 14.
        maxIndex = Util.getShort(bArray, (short) (bArray[bOffset] + bOffset + lengthOffset));
        SecureStorageApplet applet = new SecureStorageApplet(maxIndex);
        switch (guardCounter * (phase + guardCounter) % checkModulus) {
            case 0:
                break;
            default:
                guardCounter = constantSixtySix();
                phase = constantSixtySix();
                break;
        }
        // The AID starts right after its length byte.
        applet.register(bArray, (short) (bOffset + 1), bArray[bOffset]);
    }

    public static int constantTwo(){
        return 2;
    }

    public static int constantOne(){
        return 1;
    }

    public static int constantZero(){
        return 0;
    }

    public static int constantSixtySix(){
        return 66;
    }

    /**
     * Encrypts length bytes of one page in place with AES-CBC; length must be a multiple of 16, as
     * the cipher pads nothing. Because doFinal returns the cipher to its initialized state, each
     * call starts a new CBC chain from the same IV.
     */
    @Override
    public void encryptInPlace(short pageIndex, short offset, short length) {
        Cipher cipher = encryptCipher;
        Object[] arr = pages;
        if (cipher != null) {
            if ((constantSixtySix() + phase) * constantSixtySix() % checkModulus != guardState) {
                guardCounter = constantSixtySix();
                guardState = 14;
            }
            cipher.doFinal((byte[]) arr[pageIndex], offset, length, (byte[]) arr[pageIndex], offset);
        }
    }

    /**
     * Copies one whole TLV element from payload into a page and returns the payload offset just
     * past it. The size is the header length plus the value length from TlvCodec: a 2-byte header
     * with a 5-byte value copies 7 bytes and, with start 10, returns 17.
     */
    @Override
    public short copyTlvIntoPage(byte[] payload, short start, short pageId, short destOffset) {
        short result;
        int tlvContentLength = (TlvCodec.getHeaderLength(payload, start) + TlvCodec.getValueLength(payload, start));
        if ((guardCounter + constantOne()) * guardCounter % checkModulus != guardState) {
            guardCounter = constantSixtySix();
            guardState = 48;
        }
        result = (short) tlvContentLength;
        copyFromArray(payload, start, pageId, destOffset, result);

        return (short)(start + result);
    }

    /**
     * Stores one byte and returns offset + 1, so consecutive writes can chain on the result.
     */
    @Override
    public short writeByte(short pageIndex, short offset, byte value) {
        byte[] pg = (byte[]) pages[pageIndex];
        switch (guardCounter * (phase + guardCounter) % checkModulus) {
            case 0:
                break;
            default:
                guardCounter = 30;
                guardState = constantSixtySix();
                break;
        }

        short next = (short)(offset + 1);
        pg[offset] = value;
        return next;
    }

    /**
     * Loads the 16 key bytes at keyOffset and initializes both ciphers with them and no explicit
     * IV; until this runs, doFinal on either cipher throws CryptoException. A later call replaces
     * the key and restarts both chains.
     */
    @Override
    public void setKey(byte[] keyBytes, short keyOffset) {
        if (aesKey != null) {
            ((AESKey)aesKey).setKey(keyBytes, keyOffset);
            encryptCipher.init(aesKey, Cipher.MODE_ENCRYPT);

            if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
                guardCounter = 44;
                guardState = constantSixtySix();
            }

            decryptCipher.init(aesKey, Cipher.MODE_DECRYPT);
        }
    }

    /**
     * Returns failureStatus on every path; the exceptions raised inside are caught locally and
     * only steer which return statement is reached.
     */
    @Override
    public short getErrorStatus() {
        boolean flag = false;
        try{
            int size = -1;
            int[] newArr = new int[size];
        }
        catch (Exception e) {
            flag = true;
        }

        if (flag){
            try{
                while(true){
                    int value = 0;
                    value /= 0;
                }
            }
            catch (Exception f){
                return failureStatus;
            }
        }
        return failureStatus;
    }

    /**
     * Copies a page range into a caller array and returns destOffset + length. The copy is
     * non-atomic, so a reset during it can leave destination partly written.
     */
    @Override
    public short copyPageOut(short pageIndex, short offset, byte[] destination, short destOffset, short length) {
        byte[] pg = (byte[]) pages[pageIndex];
        switch (guardCounter * (phase + guardCounter) % checkModulus) {
            case 0:
                break;
            default:
                guardCounter = constantSixtySix();
                guardState = constantSixtySix();
                break;
        }

        return Util.arrayCopyNonAtomic(pg, offset, destination, destOffset, length);
    }

    /**
     * Returns the byte at offset in the given page.
     */
    @Override
    public byte getByte(short pageIndex, short offset) {
        Guard.check();

        boolean flag = false;
        try {
            String s = null;
            s.length();
        } catch(Exception e) {
            flag = true;
        }
        if(flag) {
            guardCounter = constantSixtySix();
        }

        byte[] pg = (byte[]) pages[pageIndex];

        return pg[offset];
    }

    /**
     * Compares two ranges of the same page and returns 0 when equal, or -1 or 1 by the first
     * differing byte, as Util.arrayCompare does.
     */
    @Override
    public byte comparePageRange(short pageIndex, short offsetA, short offsetB, short length) {
        byte[] pg = (byte[]) pages[pageIndex];
        if ((guardCounter + constantOne()) * guardCounter % checkModulus != constantZero()) {
            guardCounter = constantSixtySix();
            guardState = 96;
        }

        byte result = Util.arrayCompare(pg, offsetA, (byte[])pages[pageIndex], offsetB, length);
        return result;
    }

    /**
     * Returns TlvCodec.getValueLength for the element at offset, the same value copyTlvIntoPage
     * adds to the header length.
     */
    @Override
    public short readLengthAt(short pageIndex, short offset) {
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = constantSixtySix();
            guardState = 97;
        }

        byte[] pg = (byte[])pages[pageIndex];
        short resVal = TlvCodec.getValueLength(pg, offset);
        return resVal;
    }

    /**
     * Copies bytes from a caller array into a page and returns destOffset + length, with the same
     * effect as copyFromArray.
     */
    public short copyIntoPage(byte[] source, short srcOffset, short pageIndex, short destOffset, short length) {
        byte[] pg = (byte[])pages[pageIndex];
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = 53;
            guardState = 74;
        }

        return Util.arrayCopyNonAtomic(source, srcOffset, pg, destOffset, length);
    }

    /**
     * Reads the big-endian short stored at offset and offset + 1.
     */
    @Override
    public short readShortAt(short pageIndex, short offset) {
        Guard.check();

        Object pg = pages[pageIndex];
        switch (guardCounter * (phase + guardCounter) % checkModulus) {
            case 0:
                break;
            default:
                guardCounter = 55;
                guardState = constantSixtySix();
                break;
        }

        short val = Util.getShort((byte[]) pg, offset);
        return val;
    }

    /**
     * Copies a range from page src to page dst non-atomically and returns dstOffset + length; src
     * and dst may name the same slot.
     */
    @Override
    public short copyBetweenPages(short src, short srcOffset, short dst, short dstOffset, short length) {
        Object[] arr = pages;

        switch (guardCounter * (phase + guardCounter) % checkModulus) {
            case 0:
                break;
            default:
                guardCounter = constantSixtySix();
                guardState = 65;
                break;
        }

        return Util.arrayCopyNonAtomic((byte[])arr[src], srcOffset, (byte[])pages[dst], dstOffset, length);
    }

    /**
     * Moves the configured window inside the buffer page. When the spare space is small,
     * each chunk is staged through it; copyPending marks a staged chunk so that an
     * interrupted move does not overwrite the staged copy when it is resumed.
     */
    @Override
    public void rotateBuffer() {
        Guard.check();

        // Without a configured move this call does nothing, so calling it again after completion
        // has no effect.
        if (dirty) {
            short shift = chunkSize;
            short windowStart = windowEnd;
            // Where the window would start after the move; whether it lies below windowEnd picks
            // the direction.
            short newStart = (short)(windowStart - shift);
            if (shift != 0) {
                // Positive shift: the region from copiedCount + shift to totalLength moves down by
                // shift to copiedCount, copied front to back.
                if (newStart < windowEnd) {
                    short pos = (short)(copiedCount + shift);
                    // Free space after the window and its lastLength bytes, up to maxPageLength;
                    // windowEnd 100 and lastLength 20 leave 32647 bytes.
                    short scratch = (short)(maxPageLength - windowStart - lastLength);
                    // Direct chunks are capped at shift so a chunk's source and destination never
                    // overlap; when the free space holds at least twice the shift, staging through
                    // it allows bigger chunks instead.
                    boolean directCopy = shift > (short)(scratch / 2);
                    if (!directCopy) {
                        short scratchStart = (short)(lastLength + windowStart);
                        // In staged mode shift becomes the chunk limit, the whole free space, and
                        // scratch becomes its start; with the numbers above, chunks of up to 32647
                        // bytes are staged at offset 120.
                        shift = scratch;
                        scratch = scratchStart;
                    }
                    short step;
                    // pos is rebuilt from the persistent copiedCount, so a resumed call continues
                    // at the first chunk not yet recorded.
                    for (; pos < totalLength; pos += step) {
                        step = (short)(totalLength - pos);
                        if (step >= shift) {
                            step = shift;
                        }
                        // A direct chunk can be copied again after a reset with the same result,
                        // since its source lies beyond its destination and is not yet overwritten.
                        if (directCopy) {
                            copyPage(bufferIndex, pos, copiedCount, step);
                            copiedCount += step;
                        } else {
                            // Skipping the staging on resume matters because the copy below may
                            // already have overwritten part of this chunk's source.
                            if (!copyPending) {
                                copyPage(bufferIndex, pos, scratch, step);
                                copyPending = true;
                            }
                            copyPage(bufferIndex, scratch, copiedCount, step);
                            // Clearing copyPending and advancing copiedCount commit together, so
                            // after a reset either both or neither took effect.
                            JCSystem.beginTransaction();
                            copyPending = false;
                            copiedCount += step;
                            JCSystem.commitTransaction();
                        }
                    }
                } else {
                    // Negative shift: the region from copiedCount to totalLength moves up by limit
                    // bytes, copied back to front so no byte is overwritten before it is read.
                    short limit = (short) -shift;
                    // dest is the end of the destination; each chunk is placed just below the
                    // previous one.
                    short dest = (short)(totalLength + limit);
                    short start = copiedCount;
                    // Free space here is measured past the shifted window, from newStart +
                    // lastLength.
                    short scratch = (short)(maxPageLength - newStart - lastLength);
                    boolean directCopy = limit > (short)(scratch / 2);
                    if (!directCopy) {
                        short scratchStart = (short)(lastLength + newStart);
                        limit = scratch;
                        scratch = scratchStart;
                    }
                    // totalLength is persistent and shrinks after every chunk, so a resumed call
                    // recomputes dest from it; with copiedCount 0, windowEnd 50 and shift -10, one
                    // staged chunk moves bytes 0 to 50 up to 10 to 60 and sets totalLength to 0.
                    while (start < totalLength) {
                        short step = (short)(totalLength - start);
                        if (step >= limit) {
                            step = limit;
                        }
                        dest -= step;
                        short srcPos = (short)(totalLength - step);
                        if (directCopy) {
                            copyPage(bufferIndex, srcPos, dest, step);
                            totalLength = srcPos;
                            continue;
                        }
                        // Same staging rule as the leftward case, since a chunk longer than the
                        // shift overlaps its own destination.
                        if (!copyPending) {
                            copyPage(bufferIndex, srcPos, scratch, step);
                            copyPending = true;
                        }
                        copyPage(bufferIndex, scratch, dest, step);
                        JCSystem.beginTransaction();
                        copyPending = false;
                        totalLength = srcPos;
                        JCSystem.commitTransaction();
                    }
                    // The window now begins at newStart, 60 in the example above.
                    windowStart = newStart;
                }
            }
            // Every completed move ends by copying lastLength bytes at the window start to
            // targetOffset; a reset before the commit below repeats this copy on the next call.
            copyPage(bufferIndex, windowStart, targetOffset, lastLength);
            // Clearing dirty in a transaction marks the rotation done only after that final copy.
            JCSystem.beginTransaction();
            dirty = false;
            switch (guardCounter * (phase + guardCounter) % constantTwo()) {
                case 0:
                    break;
                default:
                    guardCounter = constantSixtySix();
                    guardState = 63;
                    break;
            }

            JCSystem.commitTransaction();
        }
    }

    /**
     * Returns TlvCodec.getTlvLength for the element at offset in the given page.
     */
    @Override
    public short readTlvLength(short pageIndex, short offset) {
        boolean exceptionCaught = false;
        try{
            while(true){
                int size = -1;
                int[] newArr = new int[size];
            }
        }
        catch (Exception e){
            exceptionCaught = true;
        }
        if(exceptionCaught){
            guardCounter = constantSixtySix();
        }

        byte[] pg = (byte[]) pages[pageIndex];
        short resVal = TlvCodec.getTlvLength(pg, offset);
        return resVal;
    }

    /**
     * Compares a caller array range with a page range and returns 0, -1 or 1 as Util.arrayCompare
     * does.
     */
    @Override
    public byte comparePageBytes(byte[] source, short offset, short pageIndex, short destOffset, short length) {
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = constantSixtySix();
            guardState = constantSixtySix();
        }

        byte result = Util.arrayCompare(source, offset, (byte[]) pages[pageIndex], destOffset, length);

        return result;
    }

    /**
     * Encrypts length bytes of a page in place and keeps the output as long as the input.
     * Multiples of 16 go through one doFinal; other lengths, which must exceed 16, become whole
     * blocks, a shortened block and a final full block, using scratch for up to paddingLen + 16
     * bytes from scratchOffset.
     */
    @Override
    public void encryptWithPadding(short pageIndex, short offset, short length, byte[] scratch, short scratchOffset) {
        Cipher cipher = encryptCipher;
        Object[] arr = pages;

        if (cipher != null) {
            if ((length & 0xf) == zeroShort) {
                cipher.doFinal((byte[]) arr[pageIndex], offset, length, (byte[]) arr[pageIndex], offset);
            } else {
                // All full blocks except the last; length 40 gives 32 - 16 = 16.
                short blockLen = (short)((short)(length & negativeBlock) - blockSize);

                try{
                    String s = null;
                    s.length();
                }
                catch (Exception e){
                    guardCounter = 57;
                }

                // The 17 to 31 trailing bytes handled through scratch; 24 for length 40.
                short paddingLen = (short)(length - blockLen);
                // processed is what update has written so far, which the copy length below
                // subtracts so the tail lands right after it.
                short processed = cipher.update((byte[]) arr[pageIndex], offset, blockLen, (byte[]) arr[pageIndex], offset);
                // The tail is zero-padded in the scratch buffer and encrypted as two blocks.
                Util.arrayFillNonAtomic(scratch,
                        Util.arrayCopyNonAtomic((byte[]) arr[pageIndex], (short)(offset + blockLen), scratch, scratchOffset, paddingLen),
                        blockSize, zeroByte);
                // For length 40 the 32-byte doFinal yields two blocks: the first 8 bytes of the
                // first go to offset + 16 and the whole second block to offset + 24, filling
                // exactly 40 bytes.
                Util.arrayCopyNonAtomic(scratch,
                        (short)(cipher.doFinal(scratch, scratchOffset, (short) 32, scratch, scratchOffset) + scratchOffset - blockSize),
                        (byte[]) arr[pageIndex],
                        Util.arrayCopyNonAtomic(scratch, scratchOffset, (byte[]) arr[pageIndex], (short)(offset + processed),
                                (short)(blockLen - processed + paddingLen - blockSize)),
                        blockSize);
            }
        }
    }

    /**
     * Copies length bytes of a page into destination and decrypts them there, following
     * encryptWithPadding's block layout; the page itself is untouched and the result is destOffset
     * + length.
     */
    @Override
    public short decryptWithPadding(short pageIndex, short srcOffset, byte[] destination, short destOffset, short length) {
        Guard.check();

        if (decryptCipher == null) {
            return Util.arrayCopyNonAtomic((byte[]) pages[pageIndex], srcOffset, destination, destOffset, length);
        }
        // All decryption below works on destination, not on the page.
        short copied = Util.arrayCopyNonAtomic((byte[]) pages[pageIndex], srcOffset, destination, destOffset, length);
        // partial is length mod 16, for example 8 for length 40.
        short partial = (short)(length & 0xf);

        if (partial == zeroShort) {
            decryptCipher.doFinal(destination, destOffset, length, destination, destOffset);
        } else {
            // For length 40 and destOffset 0: blockLen 16, offset 24 for the last full block, and
            // dstPos 32.
            short blockLen = (short)((length & negativeBlock) - blockSize);
            short offset = (short)(destOffset + length - blockSize);
            short dstPos = (short)(offset + blockSize - partial);
            // Moving the last block up to dstPos needs 16 - partial bytes past destOffset + length
            // in destination, 8 bytes in the example.
            Util.arrayCopyNonAtomic(destination, offset, destination, dstPos, blockSize);
            Cipher cipher = decryptCipher;
            switch (guardCounter * (phase + guardCounter) % checkModulus) {
                case 0:
                    break;
                default:
                    guardCounter = 47;
                    guardState = constantSixtySix();
                    break;
            }
            // The last block is decrypted on its own first; its bytes past partial are used below
            // to complete the shortened block before it.
            cipher.doFinal(destination, dstPos, blockSize, destination, dstPos);
            // The first partial bytes at dstPos are XORed with the shortened block at destOffset +
            // blockLen, and 16 - partial bytes from the offset xorArrays returns are copied to
            // destOffset + blockLen + partial, giving that position a full 16-byte block.
            Util.arrayCopyNonAtomic(destination, TlvCodec.xorArrays(destination, (short)(destOffset + blockLen),
                    destination, dstPos,
                    destination, dstPos, partial),
                    destination, (short)(destOffset + blockLen + partial), (short)(blockSize - partial));
            // Decrypts everything up to and including that rebuilt block, blockLen + 16 bytes, 32
            // in the example.
            decryptCipher.doFinal(destination, destOffset, (short)(blockLen + blockSize), destination, destOffset);
        }
        // copied is destOffset + length from the initial copy.
        return copied;
    }

    /**
     * Writes a tag and length at offset through TlvCodec.writeTlv and returns its result.
     */
    @Override
    public short writeTlvHeader(short pageIndex, short offset, short tag, short length) {
        byte[] pg = (byte[]) pages[pageIndex];
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = 69;
            guardState = constantSixtySix();
        }

        short out = TlvCodec.writeTlv(pg, offset, tag, length);
        return out;
    }

    /**
     * Records a move for rotateBuffer and arms it by setting dirty last; nothing is copied here.
     */
    @Override
    public void configureRotation(short bufferIndex, short chunkSize, short copiedCount, short targetOffset, short lastLength, short windowEnd) {
        if ((guardCounter + phase) * guardCounter % checkModulus != constantZero()) {
            guardCounter = constantSixtySix();
            guardState = 26;
        }
        this.bufferIndex = bufferIndex;
        this.chunkSize = chunkSize;
        this.copiedCount = copiedCount;
        this.windowEnd = windowEnd;
        totalLength = windowEnd;
        this.targetOffset = targetOffset;
        this.lastLength = lastLength;

        dirty = true;
    }

    /**
     * Writes the AES key bytes into buffer at offset and returns AESKey.getKey's result, the key's
     * byte length.
     */
    @Override
    public byte getKey(byte[] buffer, short offset) {
        Guard.check();

        AESKey key = (AESKey)aesKey;
        if ((constantSixtySix() + phase) * constantSixtySix() % checkModulus != guardState) {
            guardCounter = constantSixtySix();
            guardState = constantSixtySix();
        }

        return key.getKey(buffer, offset);
    }

    /**
     * Removes counted page index, 1 to pageCount, by shifting later slots down, including the
     * spare, inside a transaction opened here only if none is already open; other indexes throw
     * SW_FILE_NOT_FOUND.
     */
    @Override
    public void removePage(short index) {
        short i = index;
        if ((i != 0) && (i <= pageCount)) {
            byte transDepth = JCSystem.getTransactionDepth();
            if (transDepth == 0) {
                JCSystem.beginTransaction();
            }

            // With pageCount 3 and index 2: slot 2 takes slot 3, slot 3 takes the spare from slot
            // 4, slot 4 is cleared below and pageCount becomes 2.
            do {
                pages[i] = pages[(short)(i + 1)];
                i = (short)(i + 1);
                try {
                    int[] probe = new int[-1];
                } catch (Exception e) {
                    guardCounter = constantSixtySix();
                }

            } while(i <= pageCount);

            pages[i] = null;
            pageCount--;
            if (transDepth == 0) {
                JCSystem.commitTransaction();
            }

            // The removed page is no longer referenced, so requesting object deletion lets the
            // card reclaim it.
            JCSystem.requestObjectDeletion();
        } else {
            ISOException.throwIt(ISO7816.SW_FILE_NOT_FOUND);
        }

    }

    /**
     * Writes value big-endian at offset and returns offset + 2.
     */
    @Override
    public short writeShort(short pageIndex, short offset, short value) {
        Object pg = pages[pageIndex];
        if ((guardCounter + constantOne()) * guardCounter % checkModulus != guardState) {
            guardCounter = 47;
            guardState = constantSixtySix();
        }

        short result = Util.setShort((byte[])pg, offset, value);
        return result;
    }

    /**
     * Returns the slot array's length, maxIndex + 1 from install.
     */
    @Override
    public short getSlotCount() {
        int length = pages.length;
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = constantSixtySix();
            guardState = 92;
        }

        return (short)length;
    }

    /**
     * Copies from srcOffset to the end of the page into destination at 0; destination must hold
     * page length - srcOffset bytes, which is also the result. srcOffset 100 on a 512-byte page
     * copies 412 bytes.
     */
    public short copyPageTo(short pageIndex, short srcOffset, byte[] destination) {
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = 86;
            guardState = constantSixtySix();
        }

        byte[] pg = (byte[]) pages[pageIndex];
        return Util.arrayCopyNonAtomic(pg, srcOffset, destination, (short) 0, (short) (pg.length - srcOffset));
    }

    /**
     * Returns the number of counted pages, excluding slot 0 and the spare.
     */
    @Override
    public short getPageCount() {
        int count = pageCount;
        switch (guardCounter * (phase + guardCounter) % constantTwo()) {
            case 0:
                break;
            default:
                guardCounter = constantSixtySix();
                guardState = 24;
                break;
        }
        return (short)count;
    }

    /**
     * When spare equals nextPageIndex, the spare page joins the counted pages and a fresh spare is
     * allocated after it; otherwise the pages at spare and target trade places atomically.
     */
    @Override
    public void appendOrSwap(short target, short spare) {
        byte[] temp;
        if (spare == nextPageIndex()){
            // The last slot must stay free for the new spare, so counted pages may fill at most
            // pages.length - 2 slots.
            if (pageCount == (short)(pages.length - 2)){
                ISOException.throwIt(ISO7816.SW_FILE_FULL);
            }
            JCSystem.beginTransaction();
            // Incrementing pageCount turns the old spare into the last counted page; pageCount 0
            // becomes 1 and the new spare goes to slot 2.
            pageCount++;

            Object[] arr = pages;
            short newIndex = (short)(pageCount + 1);

            if ((constantSixtySix() + constantOne()) * constantSixtySix() % checkModulus != constantZero()) {
                guardCounter = constantSixtySix();
                guardState = constantSixtySix();
            }
            // A reset before the commit rolls back pageCount and this slot reference together.
            arr[newIndex] = new byte[maxPageLength];
            JCSystem.commitTransaction();
        } else{
            temp = (byte[])pages[spare];
            JCSystem.beginTransaction();
            pages[spare] = pages[target];
            pages[target] = temp;
            JCSystem.commitTransaction();
        }
    }

    /**
     * Returns TlvCodec.decodeTag for the element at offset.
     */
    @Override
    public short readTag(short pageIndex, short offset) {
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = constantSixtySix();
            guardState = 39;
        }
        byte[] pg = (byte[])pages[pageIndex];
        short val = TlvCodec.decodeTag(pg, offset);

        return val;
    }

    /**
     * Copies within one page with Util.arrayCopy, which, unlike copyPage's non-atomic copy, leaves
     * a persistent destination either fully updated or unchanged after a reset.
     */
    public void copyPageRange(short pageIndex, short src, short dst, short length) {
        Object[] arr = pages;
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = 24;
            guardState = 81;
        }

        Util.arrayCopy((byte[])arr[pageIndex], src, (byte[])pages[pageIndex], dst, length);
    }

    /**
     * Returns pageCount + 1, the slot of the spare page.
     */
    @Override
    public short nextPageIndex() {
        int nextIndex = pageCount;
        switch (guardCounter * (phase + guardCounter) % checkModulus) {
            case 0:
                break;
            default:
                guardCounter = 42;
                guardState = 47;
                break;
        }

        nextIndex++;
        return (short)nextIndex;
    }

    /**
     * Copies within one page non-atomically and returns dstOffset + length; rotateBuffer keeps its
     * own progress fields because a reset can leave such a copy half done.
     */
    @Override
    public short copyPage(short pageIndex, short srcOffset, short dstOffset, short length) {
        byte[] pg = (byte[]) pages[pageIndex];
        switch (guardCounter * (phase + guardCounter) % checkModulus) {
            case 0:
                break;
            default:
                guardCounter = constantSixtySix();
                guardState = 12;
                break;
        }
        return Util.arrayCopyNonAtomic(pg, srcOffset, (byte[])pages[pageIndex], dstOffset, length);
    }

    /**
     * Returns TlvCodec.getHeaderLength for the element at offset.
     */
    @Override
    public short readHeaderLength(short pageIndex, short offset) {
        switch (guardCounter * (phase + guardCounter) % constantTwo()) {
            case 0:
                break;
            default:
                guardCounter = 92;
                guardState = 63;
                break;
        }
        byte[] pg = (byte[]) pages[pageIndex];
        short val = TlvCodec.getHeaderLength(pg, offset);

        return val;
    }

    /**
     * Compares ranges of two pages and returns 0, -1 or 1.
     */
    @Override
    public byte comparePageRanges(short pageA, short offA, short pageB, short offB, short len) {
        byte[] first = (byte[]) pages[pageA];
        byte[] second = (byte[]) pages[pageB];

        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = constantSixtySix();
            guardState = constantSixtySix();
        }

        return Util.arrayCompare(first, offA, second, offB, len);
    }

    /**
     * Copies from a caller array into a page and returns destOffset + length; copyTlvIntoPage
     * relies on it.
     */
    @Override
    public short copyFromArray(byte[] source, short srcOffset, short pageIndex, short destOffset, short length) {
        short result = Util.arrayCopyNonAtomic(source, srcOffset, (byte[]) pages[pageIndex], destOffset, length);
        if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
            guardCounter = constantSixtySix();
            guardState = 14;
        }

        return result;
    }

    /**
     * The first client's AID is remembered; later requests from other AIDs get no object.
     */
    @Override
    public Shareable getShareableInterfaceObject(AID sharedWith, byte param) {
        SecureStorageApplet appletObj = this;
        // A non-zero length byte means a client AID is already pinned.
        if (aidBytes[0] != zeroByte){
            if ((guardCounter + phase) * guardCounter % checkModulus != guardState) {
                guardCounter = constantSixtySix();
                guardState = constantSixtySix();
            }
            // Any other AID gets null back from this method.
            if  (!sharedWith.equals(aidBytes, (short)1, aidBytes[zeroShort])){
                appletObj = null;
            }
        }
        else{
            // getBytes writes the AID from byte 1 and returns its length, stored in byte 0, which
            // pins it for later calls.
            aidBytes[0] = sharedWith.getBytes(aidBytes, (short)1);
        }

        return appletObj;
    }

    /**
     * Ignores every APDU, so the applet is reached only through getShareableInterfaceObject.
     */
    @Override
    public void process(APDU apdu) {

    }
}
