package app.channel;

/**
 * The emulated secure element's stored state: its file pages and its key, either of which may be
 * missing.
 */
public class AuthData {

    private final byte[][] pages;
    private final byte[] key;

    public AuthData(byte[][] pages, byte[] key) {
        this.pages = pages;
        this.key = key;
    }

    public boolean hasPages() {
        return pages != null && pages.length > 0;
    }

    public byte[][] getPages() {
        return pages;
    }

    public boolean hasKey() {
        return key != null;
    }

    public byte[] getKey() {
        return key;
    }
}
