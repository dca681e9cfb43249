package app.channel;

import android.content.SharedPreferences;

import java.util.Collection;

import org.b.b_2;
import org.b.c_2;

public class PreferencesWriter {

    private static final b_2 log = c_2.a(PreferencesWriter.class);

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
        log.a(daaadd.bэээээ044D("", '\u008a', '\u00fd', '\u0002'),
                sourceCodec.getClass().getSimpleName(),
                targetCodec.getClass().getSimpleName());

        String payloadKey = preferences.getString(daaadd.bэ044D044D044D044Dэ("", 'O', '\u0001'), null);
        ApduPayload apduPayload = new ApduPayload(
                preferences.getString(daaadd.bэээээ044D("", '-', 'C', '\u0001'), null),
                ApduPayload.BlobEncoding.ENCODING_A,
                preferences.getString(daaadd.bэ044D044D044D044Dэ("", '\u00d9', '\u0002'), null),
                ApduPayload.BlobEncoding.ENCODING_A,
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
        Collection<AbstractCommand> commands = sourceCodec.extractCommands(apduPayload);

        // Build new apdu payload using the extracted commands and the target codec.
        ApduPayload targetPayload = targetCodec.buildMessage(commands, payloadKey);

        // Store the re-encoded values
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(daaadd.bэээээ044D("", '\u001a', '\u0085', '\u0001'),
                targetPayload.getPrimaryBlob(ApduPayload.BlobEncoding.ENCODING_A));
        editor.putString(daaadd.bэээээ044D("", '\b', 'I', '\u0001'),
                targetPayload.getSecondaryBlob(ApduPayload.BlobEncoding.ENCODING_A));
        editor.putString(daaadd.bэ044D044D044D044Dэ("", '\u009c', '\u0003'), targetPayload.getPayloadKey());

        String optionalPrimary = preferences.getString(daaadd.bэ044D044D044D044Dэ("", '\u00ba', '\u0004'), null);
        if (optionalPrimary != null) {

            String optionalSecondary = preferences.getString(daaadd.bэ044D044D044D044Dэ("", '\u00de', '\u0005'),
                    null);
            ApduPayload optionalPayload = new ApduPayload(optionalPrimary, ApduPayload
                    .BlobEncoding.ENCODING_B, optionalSecondary, ApduPayload.BlobEncoding.ENCODING_B, payloadKey);

            // Re-encode the optional pair with the target codec
            apduPayload = sourceCodec.fromPayload(optionalPayload);
            targetPayload = targetCodec.buildKeyMessage(apduPayload, payloadKey);

            editor.putString(daaadd.bэээээ044D("", '\u00c3', '\u0005', '\u0002'),
                    targetPayload.getRawSecondaryBlob());
            editor.putString(daaadd.bэ044D044D044D044Dэ("", 'o', '\0'), targetPayload.getRawPrimaryBlob());
        }

        boolean success = editor.commit();
        sourceCodec.release();
        return success;
    }

    public static int stepValue() {
        return 1;
    }
}
