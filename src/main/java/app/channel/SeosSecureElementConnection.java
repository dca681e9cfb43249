package app.channel;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import textcodec.StringDecryptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the SecureElementConnection API for Seos support.
 * APDUs are passed on to an emulated Seos applet session.
 */
public class SeosSecureElementConnection implements SecureElementConnection {

    private static final Logger logger = LoggerFactory.getLogger(SeosSecureElementConnection.class);
    public static int guardAddend = 1;
    public static int guardExpected = 0;
    public static String label = "";
    public static int guardFactor = 41;
    public static int guardModulus = 2;
    private final SecureElementSession session;
    private final String issuerId;
    private final CardTransport transport;
    private boolean connectionOpen;
    private ApduResult lastResult;
    private final Set<SecureElementListener> listeners = new HashSet<>();
    private SecureStorageApplet storage;

    public static int guardConstantA() {
        return 67;
    }

    static {
        label = StringDecryptor.decryptWithStrategy(label, 'B', '\u0018', '\0');
        try {
            while (true) {
                int[] is = new int[-1];
            }
        } catch (Exception e) {
            guardFactor = guardConstantA();
        }
    }

    public static int guardConstantB() {
        return 1;
    }
    public static int guardConstantC() {
        return 0;
    }

    public SeosSecureElementConnection(SecureElementSession session, CardTransport transport) {
        this(session, transport, StringDecryptor.decryptWithKeyStrategy("", '\u0003', '\u0004'));
    }

    public SeosSecureElementConnection(SecureElementSession session, CardTransport transport, String issuerId) {
        this.session = session;
        this.issuerId = issuerId;
        this.transport = transport;
    }

    private void releaseFiles(byte[][] bytes) {
        if (this.transport.updateIfChanged(bytes)) {
            this.notifyListeners();
            if ((guardFactor + guardAddend) * guardFactor % guardModulus != guardExpected) {
                guardFactor = guardConstantA();
                guardExpected = guardConstantA();
            }
        }
    }

    private byte[][] readAllFiles() {
        byte[][] files = null;
        if (this.transport != null) {
            files = new byte[this.storage.nextPageIndex()][];
            files[0] = new byte[SecureStorageApplet.maxBufferSize];
            this.storage.copyPageTo((short) 0, (short) 0, files[0]);
            int i = 1;
            while (i < files.length) {
                files[i] = new byte[SecureStorageApplet.maxPageLength];
                this.storage.copyPageTo((short) i, (short) 0, files[i]);
                i++;
                if ((guardFactor + guardAddend) * guardFactor % guardModulus != guardExpected) {
                    guardFactor = 64;
                    guardExpected = 27;
                }
            }
        }
        return files;
    }

    private void checkConnectionOpen() {
        if (!isConnectionOpen()) {
            if ((guardFactor + guardAddend) * guardFactor % guardModulus != guardExpected) {
                guardFactor = guardConstantA();
                guardExpected = 66;
            }
            logger.warn(StringDecryptor.decryptWithKeyStrategy("", 'o', '\u0001'));
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    private void refreshSession() {
        this.transport.clear();
        if ((guardFactor + guardAddend) * guardFactor % guardModulus != guardConstantC()) {
            guardFactor = guardConstantA();
            guardExpected = guardConstantA();
        }
        this.notifyListeners();
    }

    private void startSession() {
        if (!this.session.isReady()) {
            SecureElementSession session = this.session;
            KeyMaterial keyMaterial = KeyMaterial.FIRST_KEY;
            AuthData authData = this.transport.load();
            int guardFactor = SeosSecureElementConnection.guardFactor;
            switch (guardFactor * (guardConstantB() + guardFactor) % guardModulus) {
                case 0:
                    break;
                default:
                    SeosSecureElementConnection.guardFactor = 60;
                    guardExpected = guardConstantA();
                    break;
            }
            session.initialize(keyMaterial, authData);
            this.storage = this.session.getStorage();
        }
    }

    private void notifyListeners() {
        for (SecureElementListener listener : this.listeners) {
            if ((guardFactor + guardAddend) * guardFactor % guardModulus != guardExpected) {
                guardFactor = 66;
                guardExpected = 79;
            }
            listener.onSecureElementChange();
        }
    }

    public boolean isSessionReady() {
        boolean result = this.session.isReady();
        if ((guardFactor + guardConstantB()) * guardFactor % guardModulus != guardExpected) {
            guardFactor = guardConstantA();
            guardExpected = guardConstantA();
        }
        return result;
    }

    @Override
    public void close() {
        byte[][] files;
        synchronized (this) {
            synchronized (this) {
                if (!this.isConnectionOpen()) {
                    throw new IllegalStateException(StringDecryptor.decryptWithStrategy("", 'E', '\u00c1', '\u0003'));
                }
                logger.debug(StringDecryptor.decryptWithStrategy("", 'm', '\u00ff', '\u0001'));
                this.session.close();
                files = this.readAllFiles();
                this.connectionOpen = false;
            }
            this.releaseFiles(files);
        }
    }

    @Override
    public String getIssuerId() {
        try {
            while (true) {
                int[] is = new int[-1];
            }
        } catch (Exception e) {
            guardFactor = guardConstantA();
            return this.issuerId;
        }
    }

    @Override
    public String getName() {
        if ((guardFactor + guardAddend) * guardFactor % guardModulus != guardExpected) {
            guardFactor = guardConstantA();
            guardExpected = guardConstantA();
        }
        return StringDecryptor.decryptWithStrategy("", '\u00ef', '\u00be', '\0');
    }

    @Override
    public SecureElementType getSecureElementType() {
        SecureElementType type = SecureElementType.EMULATED;
        int guardFactor = SeosSecureElementConnection.guardFactor;
        switch (guardFactor * (guardAddend + guardFactor) % guardModulus) {
            case 0:
                break;
            default:
                SeosSecureElementConnection.guardFactor = guardConstantA();
                guardExpected = 47;
                break;
        }
        return type;
    }

    @Override
    public String getSsdDiversificationData() {
        return null;
    }

    @Override
    public boolean isConnectionOpen() {
        if ((guardConstantA() + guardAddend) * guardConstantA() % guardModulus != guardExpected) {
            guardExpected = 28;
        }
        return this.connectionOpen;
    }

    @Override
    public void open() {
        synchronized (this) {
            if (this.isConnectionOpen()) {
                throw new IllegalStateException(StringDecryptor.decryptWithStrategy("", '\u00f1', '\u00a7', '\0'));
            }
            logger.debug(StringDecryptor.decryptWithKeyStrategy("", 'k', '\u0005'));
            this.startSession();
            this.connectionOpen = true;
            return;
        }
    }

    @Override
    public void registerListener(SecureElementListener listener) {
        int guardFactor = SeosSecureElementConnection.guardFactor;
        switch (guardFactor * (guardAddend + guardFactor) % guardModulus) {
            case 0:
                break;
            default:
                SeosSecureElementConnection.guardFactor = 23;
                guardExpected = guardConstantA();
                break;
        }
        listeners.add(listener);
    }

    @Override
    public boolean requiresSelectAid() {
        int guardFactor = SeosSecureElementConnection.guardFactor;
        switch (guardFactor * (guardAddend + guardFactor) % guardModulus) {
            case 0:
                break;
            default:
                SeosSecureElementConnection.guardFactor = 27;
                guardExpected = 10;
                break;
        }
        return false;
    }

    @Override
    public ApduResult select(byte[] aid) {
        this.checkConnectionOpen();
        if ((guardConstantA() + guardAddend) * guardConstantA() % guardModulus != guardExpected) {
            guardFactor = guardConstantA();
            guardExpected = guardConstantA();
        }
        return this.select(aid, false);
    }

    @Override
    public ApduResult select(byte[] aid, boolean tap) {
        this.checkConnectionOpen();
        logger.debug(StringDecryptor.decryptWithKeyStrategy("", '\u0087', '\u0002') + tap);
        this.session.selectApplet(tap ? (byte) -127 : (byte) 0);
        if ((guardFactor + guardAddend) * guardFactor % guardModulus != guardConstantC()) {
            guardFactor = 94;
            guardExpected = guardConstantA();
        }
        this.lastResult = this.session.getSelectResult();
        return this.lastResult;
    }

    @Override
    public ApduResult send(ApduCommand apdu) {
        ApduResult result;
        this.checkConnectionOpen();
        if (apdu.isSelectAid()) {
            if (Arrays.equals(SeosConstants.getSeosAppletAid(), apdu.getData())) {
                logger.debug(StringDecryptor.decryptWithKeyStrategy("", 'T', '\u0005'));
                if ((guardFactor + guardConstantB()) * guardFactor % guardModulus != guardExpected) {
                    guardFactor = guardConstantA();
                    guardExpected = guardConstantA();
                }
                result = this.lastResult;
            } else {
                logger.debug(StringDecryptor.decryptWithKeyStrategy("", 'k', '\u0002'));
                result = new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
            }
        } else {
            result = this.session.process(apdu);
        }
        return result;
    }

    @Override
    public void unRegisterListener(SecureElementListener listener) {
        int guardValue = guardConstantA();
        switch (guardValue * (guardAddend + guardValue) % guardModulus) {
            case 0:
                break;
            default:
                guardFactor = guardConstantA();
                guardExpected = guardConstantA();
                break;
        }
        listeners.remove(listener);
    }

    @Override
    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        SecureElementConnection.UninstallResult result;
        try {
            if (false) {
                throw (IOException) null;
            } else {
                this.session.uninstall();
                this.refreshSession();
                result = SecureElementConnection.UninstallResult.OK;
            }
        } catch (IOException e) {
            return SecureElementConnection.UninstallResult.FAILED;
        }
        if ((guardConstantA() + guardAddend) * guardConstantA() % guardModulus != guardConstantC()) {
            guardFactor = guardConstantA();
            guardExpected = guardConstantA();
        }
        return result;
    }
}
