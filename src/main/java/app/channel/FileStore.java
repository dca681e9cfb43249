/*
 * Contract between SecureStorageApplet and its client applet for working on a shared paged store.
 * Because it extends Java Card's Shareable, one applet can hand it to another across the applet
 * firewall. Nearly every operation names a location as a page index plus a byte offset, using
 * short values in the Java Card manner. Some methods move bytes within or between pages; the ones
 * taking a byte[] move data between a page and the caller's own array.
 */
package app.channel;

import javacard.framework.Shareable;

/**
 * The paged file store SecureStorageApplet shares with its client applet: page 0 is a
 * 512-byte buffer page, the pages after it hold the files, and page contents are encrypted with
 * AES-CBC (ciphertext stealing for a trailing partial block) under the key given by setKey.
 */
public interface FileStore extends Shareable {

    void encryptInPlace(short pageIndex, short offset, short length);

    short copyTlvIntoPage(byte[] payload, short start, short pageId, short destOffset);

    short writeByte(short pageIndex, short offset, byte value);

    /**
     * The key is read from keyBytes starting at keyOffset, so the caller chooses where in its
     * array the key lies.
     */
    void setKey(byte[] keyBytes, short keyOffset);

    short getErrorStatus();

    short copyPageOut(short pageIndex, short offset, byte[] destination, short destOffset, short length);

    byte getByte(short pageIndex, short offset);

    byte comparePageRange(short pageIndex, short offsetA, short offsetB, short length);

    short readLengthAt(short pageIndex, short offset);

    short readShortAt(short pageIndex, short offset);

    short copyBetweenPages(short src, short srcOffset, short dst, short dstOffset, short length);

    void rotateBuffer();

    short readTlvLength(short pageIndex, short offset);

    byte comparePageBytes(byte[] source, short offset, short pageIndex, short destOffset, short length);

    /**
     * The caller supplies the scratch array and offset, so this call needs room in the caller's
     * buffer as well as in the page.
     */
    void encryptWithPadding(short pageIndex, short offset, short length, byte[] scratch, short scratchOffset);

    short decryptWithPadding(short pageIndex, short srcOffset, byte[] destination, short destOffset, short length);

    short writeTlvHeader(short pageIndex, short offset, short tag, short length);

    void configureRotation(short bufferIndex, short chunkSize, short copiedCount, short targetOffset, short lastLength, short windowEnd);

    byte getKey(byte[] buffer, short offset);

    void removePage(short index);

    short writeShort(short pageIndex, short offset, short value);

    short getSlotCount();

    short getPageCount();

    void appendOrSwap(short target, short spare);

    short readTag(short pageIndex, short offset);

    short nextPageIndex();

    short copyPage(short pageIndex, short srcOffset, short dstOffset, short length);

    short readHeaderLength(short pageIndex, short offset);

    byte comparePageRanges(short pageA, short offA, short pageB, short offB, short len);

    short copyFromArray(byte[] source, short srcOffset, short pageIndex, short destOffset, short length);
}
