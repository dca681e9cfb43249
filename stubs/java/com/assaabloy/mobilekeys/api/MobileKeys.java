// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// MobileKeys, the endpoint. There is no credential service here: start-up always succeeds, endpoint
// setup succeeds for any non-empty invitation code, and the keys are those given to addIssuedKey.
// Callbacks are called before the call returns.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.ArrayList;
import java.util.List;

public class MobileKeys {

    /** Session parameters of the secure element's administration ADF (a stand-in OID). */
    public static final SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters.Builder()
            .setSelection(Select.extendedSelectAdf(new byte[] {0x2B, 0x06, 0x01, 0x04, 0x01, 0x00}))
            .build();

    private boolean endpointSetupComplete;
    private final List<MobileKey> keys = new ArrayList<>();

    MobileKeys() {
    }

    public void applicationStartup(MobileKeysCallback callback) {
        callback.handleMobileKeysTransactionCompleted();
    }

    public void endpointSetup(MobileKeysCallback callback, String invitationCode) {
        if (invitationCode == null || invitationCode.isEmpty()) {
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(
                    MobileKeysException.ErrorCode.INVALID_INVITATION_CODE, "No invitation code"));
            return;
        }
        endpointSetupComplete = true;
        callback.handleMobileKeysTransactionCompleted();
    }

    public boolean isEndpointSetupComplete() throws MobileKeysException {
        return endpointSetupComplete;
    }

    public void endpointUpdate(MobileKeysCallback callback) {
        if (!endpointSetupComplete) {
            callback.handleMobileKeysTransactionFailed(notSetUp());
            return;
        }
        callback.handleMobileKeysTransactionCompleted();
    }

    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        if (!endpointSetupComplete) {
            throw notSetUp();
        }
        return new ArrayList<>(keys);
    }

    /**
     * The stand-in's own, not the SDK's: a test or the start calls it to stand for a key the hotel
     * issued to this endpoint. listMobileKeys lists it once the endpoint is set up.
     */
    public void addIssuedKey(MobileKey key) {
        keys.add(key);
    }

    private static MobileKeysException notSetUp() {
        return new MobileKeysException(MobileKeysException.ErrorCode.ENDPOINT_NOT_SETUP, "Endpoint is not set up");
    }

    /**
     * An APDU session for HCE. The stand-in has no secure element behind it: every command is
     * refused with 6D00 (instruction not supported).
     */
    public ReaderSession openReaderSession() throws MobileKeysException {
        if (!endpointSetupComplete) {
            throw notSetUp();
        }
        return new ReaderSession() {
            private boolean open = true;

            @Override
            public ApduResult process(ApduCommand command) {
                return new ApduResult(StatusWord.INS_NOT_SUPPORTED.toBytes());
            }

            @Override
            public void close() {
                open = false;
            }

            @Override
            public boolean isSessionOpen() {
                return open;
            }
        };
    }

    /** Readback needs the credential service, which the stand-in does not have: nothing is sent. */
    public void scheduleReadback() {
    }
}
