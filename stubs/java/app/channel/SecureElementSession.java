/**
 * Plain stand-in for the emulated Seos applet (the card itself is outside code and is not
 * rebuilt): it keeps the data objects the server writes with PUT DATA (00 DA tag) and answers GET
 * DATA (00 CA tag) with them, accepts any ADF selection (80 A5), and refuses every other
 * instruction with 6D00. Its file store is a SecureStorageApplet.
 */
package app.channel;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.HashMap;
import java.util.Map;

public class SecureElementSession {

    private static final short STORAGE_PAGES = 2;
    private static final byte INS_SELECT_ADF = (byte) 0xA5;
    private static final byte INS_GET_DATA = (byte) 0xCA;
    private static final byte INS_PUT_DATA = (byte) 0xDA;

    private final DeviceKeyStorage keyStorage;
    private final Map<Integer, byte[]> dataObjects = new HashMap<>();
    private SecureStorageApplet storage;
    private boolean ready;
    private ApduResult selectResult;

    public SecureElementSession(DeviceKeyStorage keyStorage) {
        this.keyStorage = keyStorage;
    }

    public boolean isReady() {
        return ready;
    }

    public void initialize(KeyMaterial keyMaterial, AuthData authData) {
        storage = new SecureStorageApplet(STORAGE_PAGES);
        ready = true;
    }

    public SecureStorageApplet getStorage() {
        return storage;
    }

    public void selectApplet(byte p2) {
        selectResult = AidRouter.selectResponse(SeosConstants.getSeosAppletAid());
    }

    public ApduResult getSelectResult() {
        return selectResult;
    }

    public ApduResult process(ApduCommand apdu) {
        int tag = ((apdu.getP1() & 0xFF) << 8) | (apdu.getP2() & 0xFF);
        switch (apdu.getIns()) {
            case INS_SELECT_ADF:
                return status(StatusWord.NO_ERROR);
            case INS_GET_DATA:
                byte[] value = dataObjects.get(tag);
                if (value == null) {
                    return status(StatusWord.FILE_NOT_FOUND);
                }
                byte[] answer = new byte[value.length + 2];
                System.arraycopy(value, 0, answer, 0, value.length);
                System.arraycopy(StatusWord.NO_ERROR.toBytes(), 0, answer, value.length, 2);
                return new ApduResult(answer);
            case INS_PUT_DATA:
                byte[] data = apdu.getData();
                if (data.length == 0) {
                    dataObjects.remove(tag);
                } else {
                    dataObjects.put(tag, data);
                }
                return status(StatusWord.NO_ERROR);
            default:
                return status(StatusWord.INS_NOT_SUPPORTED);
        }
    }

    public void close() {
        selectResult = null;
    }

    public void uninstall() {
        dataObjects.clear();
        ready = false;
    }

    private static ApduResult status(StatusWord word) {
        return new ApduResult(word.toBytes());
    }
}
