package textcodec;

/**
 * The character table that StringDecryptor maps code points through. The table itself is the
 * heart of the hidden-string decoder and is not written here: this class holds only the members
 * StringDecryptor calls, and each of them refuses to map, so StringDecryptor's own catch turns
 * every decode into "".
 */
public final class CharTable {

    private CharTable() {
    }

    public static CharTable forCodePoint(int codePoint) {
        throw new UnsupportedOperationException("no character table");
    }

    public int toIndex(int codePoint) {
        throw new UnsupportedOperationException("no character table");
    }

    public int fromIndex(int index) {
        throw new UnsupportedOperationException("no character table");
    }
}
