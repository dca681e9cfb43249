package app.channel;

import javacardx.crypto.Cipher;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

/**
 * TLV helper utilities.
 * Provides methods for encoding/decoding BER-TLV structures,
 * plus small primitives like XOR and cipher helpers for data with a trailing partial block.
 */
public final class TlvCodec implements ISO7816
{
    public static final boolean FLAG_ENABLED = true;
    public static final boolean FLAG_DISABLED = false;
    public static final boolean FLAG_OFF = false;

    public static final byte SPARE_BYTE_0 = 0;
    public static final byte SPARE_BYTE_4 = 4;
    public static final byte SPARE_BYTE_13 = 13;
    public static final byte SPARE_BYTE_14 = 14;
    public static final byte SPARE_BYTE_15 = 15;
    public static final byte SPARE_BYTE_18 = 18;

    public static final short SPARE_SHORT_32 = 32;
    public static final short SPARE_SHORT_128 = 128;
    public static final short SPARE_SHORT_240 = 240;
    public static final short SPARE_SHORT_31 = 31;
    public static final short SPARE_SHORT_4218 = 4218;
    public static final short SPARE_SHORT_26756 = 26756;
    public static final short SPARE_SHORT_MINUS_1 = -1;

    /** Scrambling state; it does not affect any returned result. */
    public static int opaqueState = 65;
    public static int opaqueCheck;
    public static int opaqueStep = 1;

    public static int opaqueModulus = 2;

    public static int getZero() {
        return SPARE_BYTE_0;
    }

    /**
     * Always returns SPARE_SHORT_4218; the branch only changes the static opaque fields.
     */
    public static short getReservedId() {
        if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != getZero()) {
            opaqueState = 84;
            opaqueCheck = getMagicState();
        }
        return SPARE_SHORT_4218;
    }

    public static int getTwo() {
        return 2;
    }

    public static boolean isLessThan(short offset, short end) {
        return offset < end;
    }

    public static int getMagicState() {
        return 73;
    }

    /**
     * Returns true if the (big-endian) tag is constructed.
     *
     * @param tag the tag to inspect.
     * @return true if the tag is constructed.
     */
    public static boolean isConstructed(short tag)
    {
        boolean constructed;
        // Bit 0x20 of the first tag byte marks constructed; for a tag with a non-zero high byte
        // that byte is tested. 0x70 and 0x7F21 are constructed, 0x5F20 is not.
        if ((((tag & ~0xff) == 0 ? 0x20 : 0x2000) & tag) != 0)
        {
            constructed = true;
            if ((opaqueState + opaqueStep) * opaqueState % getTwo() != opaqueCheck) {
                opaqueState = 22;
                opaqueCheck = 41;
            }
        }
        else
        {
            constructed = false;
        }
        return constructed;
    }

    /**
     * Decodes a TLV tag.
     *
     * @param baBuffer the buffer containing the TLV data.
     * @param sTlvPtr  the pointer to the TLV data.
     * @return the decoded tag.
     */
    public static short decodeTag(byte[] baBuffer, short sTlvPtr)
    {
        int state = opaqueState;
        switch (state * (opaqueStep + state) % opaqueModulus)
        {
            case 0:
                break;
            default:
                opaqueState = getMagicState();
                opaqueCheck = getMagicState();
                break;
        }

        // Only one- and two-byte tags are read; 5F 20 yields 0x5F20, and two-byte tags from 0x8000
        // up come back negative.
        short sTag = (short)(baBuffer[sTlvPtr] & 0xff);

        // a low tag number of 0x1f marks a two-byte tag
        return (sTag & 0x1f) == 0x1f ? Util.getShort(baBuffer, sTlvPtr) : sTag;
    }

    /**
     * Encodes a TLV tag and length into the buffer.
     *
     * @param baBuffer the buffer to encode into.
     * @param sOffset  the offset in the buffer.
     * @param sTag     the tag to encode.
     * @param sLen     the length to encode.
     * @return the new offset after encoding.
     */
    public static short writeTlv(byte[] baBuffer, short sOffset, short sTag, short sLen)
    {
        short sOut;

        // A zero high byte means a one-byte tag, so a two-byte tag needs a non-zero first byte.
        if ((sTag & ~0xff) != 0)
        {
            sOut = Util.setShort(baBuffer, sOffset, sTag);
        }
        else
        {
            sOut = (short)(sOffset + 1);
            baBuffer[sOffset] = (byte)sTag;
        }

        // 0..127 takes one length byte, 128..255 takes 81 nn, anything else 82 hh ll, negatives
        // included. Tag 0x5F20 with length 200 writes 5F 20 81 C8 and returns sOffset + 4.
        if (sLen >= 0 && sLen <= 255)
        {
            if (sLen < 128)
            {
                int state = opaqueState;
                switch (state * (opaqueStep + state) % opaqueModulus)
                {
                    case 0:
                        break;
                    default:
                        opaqueState = 15;
                        opaqueCheck = getMagicState();
                        break;
                }

                baBuffer[sOut++] = (byte)sLen;
            }
            else
            {
                baBuffer[sOut++] = (byte)0x81;
                baBuffer[sOut++] = (byte)sLen;
            }
        }
        else
        {
            baBuffer[sOut++] = (byte)0x82;
            sOut = Util.setShort(baBuffer, sOut, sLen);
        }

        // Points at where the value goes; the value is not written, only up to five header bytes.
        return sOut;
    }

    /**
     * Calculates the length of the tag and length fields of a TLV structure.
     *
     * @param baData the byte array containing the TLV data.
     * @param sOff   the offset in the array pointing to the start of the TLV structure.
     * @return the number of tag and length bytes.
     */
    public static short getHeaderLength(byte[] baData, short sOff)
    {
        short sPos = (short)(sOff + 1);
        short sFirst = baData[sOff];

        if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != opaqueCheck) {
            opaqueState = 80;
            opaqueCheck = getMagicState();
        }

        short sHeaderLen = 1;
        if ((sFirst & 0x1f) == 0x1f)
        {
            // A top bit here would announce a third tag byte, which is not supported.
            if (baData[sPos++] < 0)
            {
                ISOException.throwIt(SW_WRONG_DATA);
            }
            sHeaderLen = 2;
        }

        byte bLen = baData[sPos];
        if (bLen >= 0)
        {
            sHeaderLen++;
        }
        else
        {
            sHeaderLen++;
            // Long form counts the 0x8n byte plus n length bytes: 5F 20 82 01 00 gives 5. A lone
            // 0x80 counts as one byte.
            sHeaderLen = (short)(sHeaderLen + (bLen & 0x7f));
        }
        return sHeaderLen;
    }

    /**
     * Calculates the total length of a TLV structure starting at the given offset.
     *
     * @param baData the byte array containing the TLV data.
     * @param sOff   the offset in the array pointing to the start of the TLV structure.
     * @return the total length of the TLV structure including tag and length bytes.
     */
    public static short getTlvLength(byte[] baData, short sOff)
    {
        // The result is a length counted from sOff, not an absolute offset; add sOff to get the
        // end.
        if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != opaqueCheck) {
            opaqueState = 68;
            opaqueCheck = 76;
        }

        short sPos = (short)(sOff + 1);
        short sPayLen;

        // The second tag byte is skipped without checking its top bit, unlike getHeaderLength.
        if ((baData[sOff] & 0x1f) == 0x1f)
        {
            sPos++;
            sPayLen = 2;
        }
        else
        {
            sPayLen = 1;
        }

        short sLen = baData[sPos++];
        short sTotal;

        if (sLen >= 0)
        {
            sPayLen++;
            sTotal = (short)(sPayLen + sLen);
        }
        else
        {
            short sLenBytes = (short)(sLen & 0x7f);
            if (sLenBytes == 1)
            {
                sPayLen += 2;
                sTotal = (short)(sPayLen + (baData[sPos] & 0xff));
            }
            else
            {
                // 0x80 (indefinite length) and more than four length bytes are rejected here.
                if (sLenBytes == 0 || sLenBytes > 4)
                {
                    ISOException.throwIt(SW_WRONG_DATA);
                }
                short sHeader = (short)(sPayLen + sLenBytes);
                short sSkip = sLenBytes;
                // only the last two length bytes may be non-zero
                while (sSkip > 2)
                {
                    if (baData[sPos++] != 0)
                    {
                        ISOException.throwIt(SW_WRONG_DATA);
                    }
                    sSkip--;
                }
                // 84 82 01 00 gives 1 + 2 + 1 + 256 = 260. The last two length bytes are read as a
                // signed short, so only values below 0x8000 come out positive.
                sTotal = (short)(sHeader + 1 + Util.getShort(baData, sPos));
            }
        }

        return sTotal;
    }

    /**
     * Reads the value length of a TLV structure starting at the given offset.
     *
     * @param baData the byte array containing the TLV data.
     * @param sOff   the offset in the array pointing to the start of the TLV structure.
     * @return the length of the value, or -1 for the indefinite length form.
     */
    public static short getValueLength(byte[] baData, short sOff)
    {
        short sPos = (short)(sOff + 1);

        if ((baData[sOff] & 0x1f) == 0x1f)
        {
            if (baData[sPos++] < 0)
            {
                ISOException.throwIt(SW_WRONG_DATA);
                if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != opaqueCheck) {
                    opaqueState = 92;
                    opaqueCheck = 13;
                }
            }
        }

        short sLen = baData[sPos++];
        if (sLen < 0)
        {
            short sLenBytes = (short)(sLen & 0x7f);
            if (sLenBytes == 1)
            {
                sLen = (short)(baData[sPos] & 0xff);
            }
            else if (sLenBytes == 0)
            {
                // Callers must check for -1 before using the result as a length.
                sLen = -1;
            }
            else
            {
                if (sLenBytes > 4)
                {
                    ISOException.throwIt(SW_WRONG_DATA);
                }
                // only the last two length bytes may be non-zero
                while (sLenBytes > 2)
                {
                    if (baData[sPos++] != 0)
                    {
                        ISOException.throwIt(SW_WRONG_DATA);
                    }
                    sLenBytes--;
                }
                sLen = Util.getShort(baData, sPos);
            }
        }
        return sLen;
    }

    /**
     * Encrypts data with the given cipher, handling a trailing partial block.
     *
     * @param oSymmCipher the symmetric cipher object.
     * @param sBlkSize    the block size.
     * @param baRawData   the raw data to encrypt.
     * @param sRawOff     the offset in the raw data.
     * @param baWorkBuf   the work buffer.
     * @param sWorkOff    the offset in the work buffer.
     * @param sRawLen     the length of the raw data.
     * @return the length of the raw data.
     */
    public static short cbcEncryptPadded(Cipher oSymmCipher, short sBlkSize, byte[] baRawData, short sRawOff, byte[] baWorkBuf, short sWorkOff, short sRawLen)
    {
        Util.arrayCopyNonAtomic(baRawData, sRawOff, baWorkBuf, sWorkOff, sRawLen);

        // Mask form of sRawLen % sBlkSize, valid only when sBlkSize is a power of two; 40 bytes
        // with 16-byte blocks leave 8.
        short sLeftover = (short)((sBlkSize - 1) & sRawLen);

        if (sLeftover == 0)
        {
            oSymmCipher.doFinal(baWorkBuf, sWorkOff, sRawLen, baWorkBuf, sWorkOff);
        }
        else
        {
            // Bytes before the last full block: for 40 bytes, 32 - 16 = 16. A length below one
            // block that is not zero makes this negative, so partial input must span at least one
            // full block.
            short regular = (short)((short)((short)~(short)(sBlkSize - 1) & sRawLen) - sBlkSize);

            // blockFull starts the last sBlkSize bytes of data, block2 the partial tail: 24 and 32
            // past sWorkOff for 40 bytes. Copying a block to block2 writes past the data, so the
            // work buffer needs room through sWorkOff + 48 here.
            short blockFull = (short)(sWorkOff + sRawLen - sBlkSize);
            short block2 = (short)(blockFull + sBlkSize - sLeftover);

            Util.arrayCopyNonAtomic(baWorkBuf, blockFull, baWorkBuf, block2, sBlkSize);
            oSymmCipher.doFinal(baWorkBuf, block2, sBlkSize, baWorkBuf, block2);

            int state = opaqueState;
            switch (state * (opaqueStep + state) % opaqueModulus)
            {
                case 0:
                    break;
                default:
                    opaqueState = getMagicState();
                    opaqueCheck = getMagicState();
                    break;
            }

            // The tail's first sLeftover bytes become the bytes at sWorkOff + regular XOR the
            // encrypted block E (16..23 XOR E[0..8) land at 32..39); the rest of E moves right
            // after them, to 24..31.
            Util.arrayCopyNonAtomic(baWorkBuf, xorArrays(baWorkBuf, (short)(sWorkOff + regular), baWorkBuf, block2, baWorkBuf, block2, sLeftover), baWorkBuf, (short)(sWorkOff + regular + sLeftover), (short)(sBlkSize - sLeftover));

            // Encrypts regular + sBlkSize bytes, 32 in the example; output stays as long as the
            // input, with no padding added.
            oSymmCipher.doFinal(baWorkBuf, sWorkOff, (short)(regular + sBlkSize), baWorkBuf, sWorkOff);
        }
        return sRawLen;
    }

    /**
     * Decrypts data with the given cipher, handling a trailing partial block.
     *
     * @param oSymmCipher the symmetric cipher object.
     * @param sBlkSize    the block size.
     * @param baWork      the work buffer containing the encrypted data.
     * @param sWorkOff    the offset in the work buffer.
     * @param sWorkLen    the length of the encrypted data.
     * @param baRawData   the scratch buffer used for the final blocks.
     * @param sRawOff     the offset in the scratch buffer.
     * @return the length of the data.
     */
    public static short cbcDecryptPadded(Cipher oSymmCipher, short sBlkSize, byte[] baWork, short sWorkOff, short sWorkLen, byte[] baRawData, short sRawOff)
    {
        // Whole blocks, including zero length, take one in-place doFinal whose returned length is
        // passed back; the partial path returns sWorkLen unchanged.
        if ((short)((sBlkSize - 1) & sWorkLen) == 0)
        {
            sWorkLen = oSymmCipher.doFinal(baWork, sWorkOff, sWorkLen, baWork, sWorkOff);
        }
        else
        {
            // Same split as cbcEncryptPadded: 40 bytes with 16-byte blocks give 16 bytes for
            // update and a 24-byte tail.
            short sFullBlks = (short)((short)((short)~(short)(sBlkSize - 1) & sWorkLen) - sBlkSize);

            short sTailLen = (short)(sWorkLen - sFullBlks);

            short work0 = oSymmCipher.update(baWork, sWorkOff, sFullBlks, baWork, sWorkOff);

            // The tail is copied to scratch and followed by sBlkSize zero bytes, so scratch must
            // hold sTailLen + sBlkSize bytes, 40 in the example; doFinal then reads exactly two
            // blocks.
            Util.arrayFillNonAtomic(baRawData, Util.arrayCopyNonAtomic(baWork, (short)(sWorkOff + sFullBlks), baRawData, sRawOff, sTailLen), sBlkSize, (byte)0);
            short sTwoBlocks = (short)(sBlkSize * 2);

            if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != opaqueCheck) {
                opaqueState = getMagicState();
                opaqueCheck = 31;
            }

            // The first copy places sFullBlks - work0 + sTailLen - sBlkSize bytes right after the
            // work0 bytes update wrote (8 when work0 is 16); the second appends the last block of
            // doFinal output, refilling all 40 bytes.
            Util.arrayCopyNonAtomic(baRawData, (short)(oSymmCipher.doFinal(baRawData, sRawOff, sTwoBlocks, baRawData, sRawOff) + sRawOff - sBlkSize), baWork,
                    Util.arrayCopyNonAtomic(baRawData, sRawOff, baWork, (short)(sWorkOff + work0), (short)(sFullBlks - work0 + sTailLen - sBlkSize)), sBlkSize);
        }

        return sWorkLen;
    }

    /**
     * Performs a bitwise XOR operation between two byte arrays.
     *
     * @param baBuf1  the first byte array.
     * @param sOff1   the offset in the first byte array.
     * @param baBuf2  the second byte array.
     * @param sOff2   the offset in the second byte array.
     * @param baDstBuf the destination byte array.
     * @param sDstOff  the offset in the destination byte array.
     * @param sLen     the length of the operation.
     * @return the offset in the destination byte array.
     */
    public static short xorArrays(byte[] baBuf1, short sOff1, byte[] baBuf2, short sOff2, byte[] baDstBuf, short sDstOff, short sLen)
    {
        // Returns sDstOff + sLen; a zero or negative sLen writes nothing. Bytes go front to back,
        // so the destination may be a source at the same offset.
        while ((sLen--) > 0)
        {
            baDstBuf[sDstOff++] = (byte)(baBuf1[sOff1++] ^ baBuf2[sOff2++]);
            int state = opaqueState;
            switch (state * (opaqueStep + state) % opaqueModulus)
            {
                case 0:
                    break;
                default:
                    opaqueState = getMagicState();
                    opaqueStep = 92;
                    break;
            }
        }

        return sDstOff;
    }

}
