/*
 * Stores the emulated secure element's file pages as codec-encoded strings in SharedPreferences
 * and decodes them back. updateIfChanged decodes what is stored, compares it with the new pages,
 * and encodes and commits only when they differ. load and clear work on the same three keys.
 */
package app.channel;

import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * Keeps the emulated secure element's file pages in SharedPreferences, packed and encrypted by a
 * codec (the form MobileKeyManager stores migrated keys in). No key is stored with them.
 */
public class SharedPrefsCardTransport implements CardTransport {

    private static final String KEY_FILES = "secureElementFiles";
    private static final String KEY_FILES_IV = "secureElementFilesIv";
    /**
     * Holds the alias that the pages were encoded under, which is passed back to the codec when
     * they are decoded.
     */
    private static final String KEY_FILES_ALIAS = "secureElementFilesAlias";

    private final AbstractCommandCodec codec;
    private final SharedPreferences preferences;

    public SharedPrefsCardTransport(AbstractCommandCodec codec, SharedPreferences preferences) {
        this.codec = codec;
        this.preferences = preferences;
    }

    @Override
    public AuthData load() {
        return new AuthData(readFiles(), null);
    }

    @Override
    public boolean updateIfChanged(byte[][] files) {
        // deepEquals compares page contents, so nothing is written when the pages are equal; null
        // files with nothing stored also count as equal.
        if (Arrays.deepEquals(files, readFiles())) {
            return false;
        }
        // Keeps the alias already stored and falls back to DEFAULT's name on the first write.
        String alias = preferences.getString(KEY_FILES_ALIAS, KeyAlias.DEFAULT.name());
        ApduPayload payload = codec.buildMessage(files, alias);
        // All three values go through one editor, so the blob, IV and alias come from the same
        // encoding.
        preferences.edit()
                .putString(KEY_FILES, payload.getPrimaryBlob(ApduPayload.BlobEncoding.ALTERNATE))
                .putString(KEY_FILES_IV, payload.getSecondaryBlob(ApduPayload.BlobEncoding.ALTERNATE))
                .putString(KEY_FILES_ALIAS, alias)
                .commit();
        return true;
    }

    @Override
    public void clear() {
        // After this, load gives null files and the next update starts again from the default
        // alias.
        preferences.edit().remove(KEY_FILES).remove(KEY_FILES_IV).remove(KEY_FILES_ALIAS).commit();
    }

    private byte[][] readFiles() {
        String files = preferences.getString(KEY_FILES, null);
        if (files == null) {
            return null;
        }
        // Reads with the same ALTERNATE encoding used for writing; a missing IV or alias reaches
        // the codec as null.
        return codec.extractCommands(new ApduPayload(files, ApduPayload.BlobEncoding.ALTERNATE,
                preferences.getString(KEY_FILES_IV, null), ApduPayload.BlobEncoding.ALTERNATE,
                preferences.getString(KEY_FILES_ALIAS, null)));
    }
}
