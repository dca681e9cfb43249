package app.channel;

import android.content.SharedPreferences;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import textcodec.StringDecryptor;

public class PreferencesWriter {

    private static final Logger log = LoggerFactory.getLogger(PreferencesWriter.class);

    // Counters used only by the consistency checks; they do not affect the stored values.
    public static int modulus = 2;
    public static int counter = 71;

    static {
        // The null dereference always throws, so the counter is set in the catch block.
        try {
            while (true) {
                ((String) null).length();
            }
        } catch (Exception e) {
            counter = resetValue();
        }
    }

    private PreferencesWriter() {
    }

    public static int resetValue() {
        return 54;
    }

    public static boolean recodePreferences(AbstractCommandCodec sourceCodec,
                                            AbstractCommandCodec targetCodec,
                                            SharedPreferences preferences) {
        log.trace(StringDecryptor.decryptWithStrategy("", '\u008a', '\u00fd', '\u0002'),
                sourceCodec.getClass().getSimpleName(),
                targetCodec.getClass().getSimpleName());

        String payloadKey = preferences.getString(StringDecryptor.decryptWithKeyStrategy("", 'O', '\u0001'), null);
        ApduPayload apduPayload = new ApduPayload(
                preferences.getString(StringDecryptor.decryptWithStrategy("", '-', 'C', '\u0001'), null),
                ApduPayload.BlobEncoding.ALTERNATE,
                preferences.getString(StringDecryptor.decryptWithKeyStrategy("", '\u00d9', '\u0002'), null),
                ApduPayload.BlobEncoding.ALTERNATE,
                payloadKey);

        // Adjusts the static counters; has no effect on the result.
        int current = counter;
        switch (current * (stepValue() + current) % modulus) {
            case 0:
                break;
            default:
                counter = resetValue();
                modulus = 14;
                break;
        }

        // Extract commands using the source codec.
        byte[][] commands = sourceCodec.extractCommands(apduPayload);

        // Build new apdu payload using the extracted commands and the target codec.
        ApduPayload targetPayload = targetCodec.buildMessage(commands, payloadKey);

        // Store the re-encoded values
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(StringDecryptor.decryptWithStrategy("", '\u001a', '\u0085', '\u0001'),
                targetPayload.getPrimaryBlob(ApduPayload.BlobEncoding.ALTERNATE));
        editor.putString(StringDecryptor.decryptWithStrategy("", '\b', 'I', '\u0001'),
                targetPayload.getSecondaryBlob(ApduPayload.BlobEncoding.ALTERNATE));
        editor.putString(StringDecryptor.decryptWithKeyStrategy("", '\u009c', '\u0003'), targetPayload.getAlias());

        String optionalPrimary = preferences.getString(StringDecryptor.decryptWithKeyStrategy("", '\u00ba', '\u0004'), null);
        if (optionalPrimary != null) {

            String optionalSecondary = preferences.getString(StringDecryptor.decryptWithKeyStrategy("", '\u00de', '\u0005'),
                    null);
            ApduPayload optionalPayload = new ApduPayload(optionalPrimary, ApduPayload
                    .BlobEncoding.DEFAULT, optionalSecondary, ApduPayload.BlobEncoding.DEFAULT, payloadKey);

            // Re-encode the optional pair with the target codec
            byte[] optionalBytes = sourceCodec.decrypt(optionalPayload);
            targetPayload = targetCodec.encrypt(optionalBytes, payloadKey);

            editor.putString(StringDecryptor.decryptWithStrategy("", '\u00c3', '\u0005', '\u0002'),
                    targetPayload.getRawSecondaryBlob());
            editor.putString(StringDecryptor.decryptWithKeyStrategy("", 'o', '\0'), targetPayload.getRawPrimaryBlob());
        }

        boolean success = editor.commit();
        sourceCodec.reset();
        return success;
    }

    public static int stepValue() {
        return 1;
    }
}
