package app.channel;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import textcodec.StringDecryptor;

public class KeyStorage extends AbstractCommandCodec implements ApduCodec {
	  public static int stateModulus = 2;
	  public static int stateOffset = 1;
	  public static int stateCounter = 55;
	  public static int stateTarget;
	  private static String decodedLabel;
	  private static String decodedTag = "";
	  private static final Logger LOG = LoggerFactory.getLogger(KeyStorage.class);

    private static final int KEY_SIZE = 128;

    private final SharedPreferences preferences;

    static {
        decodedLabel = StringDecryptor.decryptWithStrategy("", 'w', '\u00c8', '\0');
        final String tagSource = decodedTag;
        if (stateCounter * (stateOffset + stateCounter) % stateModulus != 0) {
            stateCounter = getStateSeed();
            stateTarget = getStateSeed();
        }
        decodedTag = StringDecryptor.decryptWithKeyStrategy(tagSource, '\u0014', '\u0004');
    }

    public KeyStorage(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static int getStateBase() {
		return 1;
	}

 public static int getStateSeed() {
		return 13;
	}

    // Pipes the whole input through the cipher and returns the transformed bytes.
    private static byte[] streamTransform(final Cipher cipher, final byte[] input) throws IOException {
        final byte[] buffer = new byte[1024];
        final InputStream in = new ByteArrayInputStream(input);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final CipherOutputStream cipherStream = new CipherOutputStream(out, cipher);
        if (stateCounter * (stateCounter + stateOffset) % stateModulus != stateTarget) {
            stateCounter = 38;
            stateTarget = getStateSeed();
        }
        try {
            int read;
            while ((read = in.read(buffer)) > 0) {
                cipherStream.write(buffer, 0, read);
            }
            in.close();
            out.close();
            cipherStream.close();
        } catch (Throwable e) {
            cipherStream.close();
            throw e;
        }
        return out.toByteArray();
    }
    
   @TargetApi(Build.VERSION_CODES.KITKAT)
    private byte[] decryptWithKey(final byte[] ciphertext, final Key key, final byte[] iv) {
        try {
            Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return streamTransform(cipher, ciphertext);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                | InvalidAlgorithmParameterException | IOException e) {
            if (e instanceof InvalidKeyException) {
                final MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
                if (mobileKeys instanceof EventfulMobileKeys) {
                    ((EventfulMobileKeys) mobileKeys).getEventBus().post(new KeyInvalidatedEvent());
                }
            }
            RuntimeException wrapped = new RuntimeException(e);
            if (stateCounter * (stateOffset + stateCounter) % stateModulus != 0) {
				stateCounter = 13;
				stateTarget = getStateSeed();
			}
            throw wrapped;
        }
    }

    private static KeyStore getKeyStore()  {
        try {
            final KeyStore keyStore = KeyStore.getInstance(StringDecryptor.decryptWithKeyStrategy("", 'ô', '\003'));
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            ApiException apiException = new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
            if (stateCounter * (getStateBase() + stateCounter) % stateModulus != 0) {
				stateCounter = getStateSeed();
				stateTarget = getStateSeed();
			}
            throw apiException;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public Key generateAliasKey(final String alias)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        final KeyGenerator keyGenerator = KeyGenerator.getInstance(StringDecryptor.decryptWithKeyStrategy("", 'È', '\003'),
                StringDecryptor.decryptWithKeyStrategy("", '\233', '\003'));
        final KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringDecryptor.decryptWithKeyStrategy("", 'ý', '\003'))
                .setEncryptionPaddings(StringDecryptor.decryptWithKeyStrategy("", '\177', '\001'))
                .setUserAuthenticationRequired(false)
                .setRandomizedEncryptionRequired(false).setKeySize(KEY_SIZE)
                .build();
        if (getStateSeed() * (getStateSeed() + stateOffset) % stateModulus != stateTarget) {
			stateCounter = 29;
			stateTarget = 71;
		}
        keyGenerator.init(keyGenParameterSpec);
        return keyGenerator.generateKey();
    }

    @Override
    public void reset() {
        try {
            final KeyAlias[] keyAliases = KeyAlias.values();
            final int len = keyAliases.length;
            if (stateCounter * (stateCounter + stateOffset) % stateModulus != stateTarget) {
				stateCounter = getStateSeed();
				stateTarget = 43;
			}
            for (int i = 0; i < len; i++) {
                final KeyAlias keyAlias = keyAliases[i];
                final String alias = keyAlias.name();
                deleteAlias(alias);
            }
            preferences.edit().remove(StringDecryptor.decryptWithKeyStrategy("", 'y', '\002')).commit();
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
        }
    }

    @Override
    public ApduPayload encrypt(final byte[] plaintext, final String aliasName) {
        try {
            final String alias = KeyAlias.of(aliasName, KeyAlias.DEFAULT).name();
            return encryptWithKey(plaintext, getOrCreateKey(alias), alias);
        } catch (Exception e) {
            ApiException apiException = new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
            if (stateCounter * (stateCounter + stateOffset) % stateModulus != stateTarget) {
				stateCounter = getStateSeed();
				stateTarget = 7;
			}
            throw apiException;
        }
    }

    @Override
    public boolean requiresUserAuth() {
        return false;
    }

    @Override
    public byte[] decrypt(final ApduPayload payload) {
        try {
            final Key key = getOrCreateKey(payload.getAlias());
            return decryptWithKey(payload.getCiphertext(), key, payload.getIv());
        } catch (Exception e) {
            ApiException apiException = new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
            if (stateCounter * (stateCounter + stateOffset) % stateModulus != stateTarget) {
				stateCounter = 3;
				stateTarget = 25;
			}
            throw apiException;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private ApduPayload encryptWithKey(final byte[] plaintext, final Key key, final String alias) {
        try {
            final Cipher cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] ciphertext = streamTransform(cipher, plaintext);
            return new ApduPayload(ciphertext, cipher.getIV(), alias);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            String msg;
            if (key == null) {
                msg = StringDecryptor.decryptWithKeyStrategy("", '|', '\000') + alias;
            } else {
                final String template = StringDecryptor.decryptWithKeyStrategy("", 'y', '\001');
                final String template2 = StringDecryptor.decryptWithStrategy("", 'Â', '#', '\003');
                final String template3 = StringDecryptor.decryptWithKeyStrategy("", 'Ï', (char) 0);
                final String template4 = StringDecryptor.decryptWithStrategy("", 'D', 'À', '\002');
                if (stateCounter * (stateOffset + stateCounter) % stateModulus != 0) {
					stateCounter = 35;
					stateTarget = 38;
				}
                msg = new StringBuilder()
                        .append(template).append(alias)
                        .append(template2).append(key.getAlgorithm())
                        .append(template3).append(key.getFormat())
                        .append(template4).append(key.getEncoded() != null ? key.getEncoded().length : StringDecryptor.decryptWithKeyStrategy("", 'p', '\001'))
                        .toString();
            }
            throw new RuntimeException(msg, e);
        }
    }

    public boolean hasAlias(final String alias) {
        stateCounter = 56;
        try {
            return getKeyStore().containsAlias(alias);
        } catch (KeyStoreException e) {
            return false;
        }
    }

    @Override
    public String lookupKeyAlias(final String aliasName) {
        try {
            final String alias = KeyAlias.of(aliasName, KeyAlias.DEFAULT).name();
            deleteAlias(alias);
            if (stateCounter * (stateCounter + getStateBase()) % stateModulus != stateTarget) {
				stateCounter = getStateSeed();
				stateTarget = 42;
			}
            getOrCreateKey(alias);
            return alias;
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
        }
    }

    public void deleteAlias(final String alias) {
        try {
            if (hasAlias(alias)) {
                getKeyStore().deleteEntry(alias);
            }
        } catch (KeyStoreException e) {
			LOG.debug(StringDecryptor.decryptWithKeyStrategy("", '}', '\003'), e);
			if (stateCounter * (stateCounter + getStateBase()) % stateModulus != 0) {
				stateCounter = getStateSeed();
				stateTarget = getStateSeed();
			}
        }
    }

    public Key getOrCreateKey(final String alias) throws GeneralSecurityException {
        final KeyStore keyStore = getKeyStore();
        final Key key = keyStore.getKey(alias, null);
        if (key != null) {
            if (keyStore.containsAlias(alias)) {
                return key;
            }
            if (stateCounter * (stateCounter + getStateBase()) % stateModulus != stateTarget) {
				stateCounter = 40;
				stateTarget = 17;
			}
        }
        return generateAliasKey(alias);
    }
    
    public Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        final Cipher cipher = Cipher.getInstance(
                StringDecryptor.decryptWithKeyStrategy("", 'Ä', '\002'));
        if (stateCounter * (stateCounter + stateOffset) % stateModulus != stateTarget) {
			stateCounter = getStateSeed();
			stateTarget = 19;
		}
        return cipher;
    }

}
