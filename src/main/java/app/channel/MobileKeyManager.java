package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import com.licel.jcardsim.bouncycastle.asn1.ASN1ApplicationSpecific;
import com.licel.jcardsim.bouncycastle.asn1.ASN1InputStream;
import com.licel.jcardsim.bouncycastle.asn1.ASN1Primitive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import textcodec.StringDecryptor;

public class MobileKeyManager implements KeySynchronizer {
    private static final short TLV_BUFFER_SIZE = 32767;
    private static final short RECORD_SIZE = 512;
    private static final short HEADER_LENGTH = 134;

	private final Context context;
    private static final Logger LOG;

    private AbstractCommandCodec keyProvider;

    private static final String[] fallbackKeys;
    private static String sharedPrefsName = "";
    private static String keyAliasName = "";
    private static String keyPartName = "";
    private static String keyPartTwoName = "";
    private static String keyAuxName = "";

    public static int modeState = 'G';
    public static int phaseValue = 1;
    public static int checkModulus = 2;
    public static int modeCheck = 0;

    static {
        sharedPrefsName = StringDecryptor.decryptWithStrategy(sharedPrefsName, 'I', '\u008d', (char) 2);
        keyAliasName = StringDecryptor.decryptWithStrategy(keyAliasName, '\u0081', '&', (char) 2);
        keyPartName = StringDecryptor.decryptWithKeyStrategy(keyPartName, '\u0006', '\u0005');
        keyPartTwoName = StringDecryptor.decryptWithKeyStrategy(keyPartTwoName, 'k', '\u0004');
        keyAuxName = StringDecryptor.decryptWithStrategy(keyAuxName, '\u00df', '\u00c8', (char) 1);
        LOG = LoggerFactory.getLogger(MobileKeyManager.class);
        String[] strArr = new String[3];
        strArr[0] = StringDecryptor.decryptWithKeyStrategy("", 't', '\u0004');
        if (((modeState + phaseValue) * modeState) % checkModulus != modeCheck) {
            modeState = 47;
            modeCheck = getSeedValue();
        }
        strArr[1] = StringDecryptor.decryptWithKeyStrategy("", '\u0004', '\u0004');
        strArr[2] = StringDecryptor.decryptWithStrategy("", '$', 'y', (char) 0);
        fallbackKeys = strArr;
    }

	public static int getSeedValue()
	{
		return 53;
	}

    public MobileKeyManager(Context context) {
		this.context = context;
	}

	public AbstractCommandCodec createProvider() {
        if (((modeState + phaseValue) * modeState) % checkModulus != 0) {
            modeState = getSeedValue();
            modeCheck = 68;
        }
        return new CipherHelper(new DeviceKeyStorage(context));
	}

	public AbstractCommandCodec createPreferenceProvider(SharedPreferences prefs) {
        if (((modeState + phaseValue) * modeState) % checkModulus != modeCheck) {
            modeState = 11;
            modeCheck = getSeedValue();
        }
        return new KeyStorage(prefs);
	}

	@Override
	public boolean syncKeys() {
        boolean syncComplete = false;
        SharedPreferences preferences = openPreferences(context);

        if (preferences.getInt(StringDecryptor.decryptWithKeyStrategy("", 'õ', '\u0000'), 0) > 0) {
            keyProvider = loadKeyProvider(preferences);
            LOG.warn(StringDecryptor.decryptWithKeyStrategy("", 'S', '\u0001'));
            byte[] rawKeys = readStoredKey(preferences);
            if (rawKeys == null) {
                LOG.error(StringDecryptor.decryptWithStrategy("", 'Ì', '\u0001', '\u0001'));
            } else {
                byte[][] keySections = splitRecords(rawKeys);
                boolean hasContent = !Arrays.equals(new byte[0][0], keySections);
                if (hasContent) {
                    if (storeKeys(keySections, preferences)) {
                        syncComplete = clearStoredKeys(preferences);
                    } else {
                        LOG.error(StringDecryptor.decryptWithKeyStrategy("", '\u001b', '\u0001'));
                    }
                } else {
                    if (((modeState + phaseValue) * modeState) % checkModulus != 0) {
                        modeState = 99;
                        phaseValue = 10;
                    }
                    LOG.error(StringDecryptor.decryptWithKeyStrategy("", '\u007f', '\u0002'));
                }
            }
        } else {
            syncComplete = true;
        }
        return syncComplete;
	}

    private AbstractCommandCodec loadKeyProvider(SharedPreferences preferences) {
        boolean sdkCheck = Build.VERSION.SDK_INT >= 23;
        boolean storeAvailable = preferences.getString(StringDecryptor.decryptWithKeyStrategy("", '¯', '\u0002'), null) != null;
        AbstractCommandCodec codec = null;
        if (sdkCheck) {
            if (((modeState + phaseValue) * modeState) % checkModulus != modeCheck) {
                modeState = getSeedValue();
                modeCheck = 9;
            }
            if (storeAvailable) {
                codec = createPreferenceProvider(preferences);
            }
        }
        if (codec == null) {
            codec = createProvider();
        }
        return codec;
    }

    private SharedPreferences openPreferences(Context context) {
        String name = StringDecryptor.decryptWithKeyStrategy("", '\u0089', '\u0000');
        if (((modeState + phaseValue) * modeState) % checkModulus != modeCheck) {
            modeState = 44;
            modeCheck = 52;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private byte[] readStoredKey(SharedPreferences preferences) {
        String storedAlias  = preferences.getString(StringDecryptor.decryptWithKeyStrategy("", 'c', '\u0001'), null);
        String encryptedBlob = preferences.getString(StringDecryptor.decryptWithKeyStrategy("", 'p', '\u0004'), null);
        String tagMaterial = preferences.getString(StringDecryptor.decryptWithStrategy("", ']', 'Ê', (char) 3), null);
        byte[] decoded = decryptKey(encryptedBlob, tagMaterial, storedAlias);
        if (decoded == null) {
            String[] fallbacks = fallbackKeys;
            int length = fallbacks.length;
            int i = 0;
            while (i < length) {
                if (((modeState + phaseValue) * modeState) % checkModulus != modeCheck) {
                    modeState = 25;
                    modeCheck = getSeedValue();
                }
                decoded = decryptKey(encryptedBlob, tagMaterial, fallbacks[i]);
                if (decoded != null) {
                    break;
                }
                ++i;
            }
        }
        return decoded;
    }

    private byte[] decryptKey(String encryptedBlob, String tagMaterial, String alias) {
        byte[] result = null;
        int divisor;
        try {
            ApduPayload encDetails = new ApduPayload(
                    encryptedBlob, 
                    ApduPayload.BlobEncoding.DEFAULT, 
                    tagMaterial, 
                    ApduPayload.BlobEncoding.DEFAULT, 
                    alias);
            result = keyProvider.decrypt(encDetails);
            divisor = 1;
        } catch (ApiException exception) {
            LOG.info(StringDecryptor.decryptWithStrategy("", 'õ', 'Ô', (char) 2), exception);
            return null;
        }
        // Always ends in an ArithmeticException; the handler updates the check state.
        try {
            while (true) {
                divisor /= 0;
            }
        } catch (Exception exception) {
            modeState = 33;
        }
        return result;
    }

    private long computeChecksum(byte[][] blocks) {
        Checksum adler32 = new Adler32();
        long value = 0L;
        adler32.reset();
        int i = 0;
        while (i < blocks.length) {
            byte[] block = blocks[i];
            adler32.update(block, 0, block.length);
            ++i;
            if (((modeState + phaseValue) * modeState) % checkModulus != modeCheck) {
                modeState = getSeedValue();
                modeCheck = 74;
            }
        }
        value = adler32.getValue();
        return value;
    }

    private boolean storeKeys(byte[][] sections, SharedPreferences preferences) {
        long checksum = computeChecksum(sections);
        String oldAlias = preferences.getString(StringDecryptor.decryptWithStrategy("", 'Î', '\'', (char) 3), null);
        String existingBlob = preferences.getString(StringDecryptor.decryptWithKeyStrategy("", 'Y', '\u0001'), null);
        byte[] existingKey = null;
        String tagMaterial;
        ApduPayload encDetails;
        if (existingBlob != null) {
            tagMaterial = preferences.getString(StringDecryptor.decryptWithStrategy("", '\u0092', 'f', (char) 1), null);
            encDetails = new ApduPayload(
                    existingBlob, 
                    ApduPayload.BlobEncoding.DEFAULT, 
                    tagMaterial, 
                    ApduPayload.BlobEncoding.DEFAULT, 
                    oldAlias);
            existingKey = keyProvider.decrypt(encDetails);
        }
        String newAlias = keyProvider.lookupKeyAlias(oldAlias);
        ApduPayload message = keyProvider.buildMessage(sections, newAlias);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(StringDecryptor.decryptWithStrategy("", '¥', 'b', (char) 0),
                message.getPrimaryBlob(ApduPayload.BlobEncoding.ALTERNATE));
        editor.putString(StringDecryptor.decryptWithKeyStrategy("", 'é', '\u0000'), 
                message.getSecondaryBlob(ApduPayload.BlobEncoding.ALTERNATE));
        editor.putString(StringDecryptor.decryptWithKeyStrategy("", ',', '\u0001'), newAlias);
        editor.putLong(StringDecryptor.decryptWithStrategy("", '\u0015', 'x', (char) 3), checksum);
        if (existingKey != null) {
            ApduPayload payload = keyProvider.encrypt(existingKey, newAlias);
            editor.putString(StringDecryptor.decryptWithStrategy("", 'W', '\u000b', (char) 2), payload.getRawPrimaryBlob());
            editor.putString(StringDecryptor.decryptWithStrategy("", 'd', '\t', (char) 0), payload.getRawSecondaryBlob());
        }
        if (((getSeedValue() + phaseValue) * getSeedValue()) % checkModulus != modeCheck) {
            modeState = getSeedValue();
            modeCheck = 11;
        }
        return editor.commit();
    }

    private boolean clearStoredKeys(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        String aliasPrefKey = StringDecryptor.decryptWithKeyStrategy("", '~', '\u0005');
        if (((modeState + phaseValue) * modeState) % checkModulus != 0) {
            modeState = getSeedValue();
            phaseValue = getSeedValue();
        }
        editor.remove(aliasPrefKey);
        editor.remove(StringDecryptor.decryptWithStrategy("", '\u007f', 'ø', (char) 3));
        editor.remove(StringDecryptor.decryptWithStrategy("", 'W', '/', (char) 2));
        return editor.commit();
    }

    private byte[][] splitRecords(byte[] rawKeys) {
        List<byte[]> collection = new ArrayList<>();
        byte[] remaining = null;
        try {
            // The header goes into the first record; application-specific TLV records (tag 0x61) follow it.
            byte[] initialChunk = new byte[RECORD_SIZE];
            byte[] headerSection = Arrays.copyOfRange(rawKeys, 0, HEADER_LENGTH);
            System.arraycopy(headerSection, 0, initialChunk, 0, headerSection.length);
            collection.add(initialChunk);
            remaining = Arrays.copyOfRange(rawKeys, HEADER_LENGTH, rawKeys.length);
            ASN1InputStream asn1 = new ASN1InputStream(remaining);
            ASN1Primitive tlvElement = asn1.readObject();
            while ((tlvElement != null) && (tlvElement instanceof ASN1ApplicationSpecific)) {
                byte[] encoding = tlvElement.getEncoded();
                int tag = encoding[0];
                if (tag != 97)
                    break;
                byte[] block = new byte[TLV_BUFFER_SIZE];
                FluentOutputStream stream = new FluentOutputStream();
                byte[] tlvPayload = ((ASN1ApplicationSpecific) tlvElement).getContents();
                stream.write((byte) 97);
                if (((modeState + phaseValue) * modeState) % checkModulus != 0) {
                    modeState = getSeedValue();
                    modeCheck = 71;
                }
                stream.writeLength(tlvPayload.length, 2);
                stream.write(tlvPayload);
                byte[] merged = stream.toByteArray();
                System.arraycopy(merged, 0, block, 0, merged.length);
                collection.add(block);
                tlvElement = asn1.readObject();
            }
        } catch (IOException exception) {
            LOG.warn(StringDecryptor.decryptWithKeyStrategy("", 'D', '\u0004'), collection.size(), remaining.length);
        } catch (Exception exception) {
            LOG.info(StringDecryptor.decryptWithStrategy("", ',', 'ö', (char) 0), exception);
            collection.clear();
        }
        byte[][] types = new byte[0][0];
        return collection.toArray(types);
    }
}
