// Stand-in for the Seos card library's com.assaabloy.seos.access.SeosOfflineScriptExecutor: sends a server script's APDUs
// in order and stops at the first answer that is not 9000 or 61xx.
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SeosOfflineScriptExecutor {

    private final SecureElementConnection connection;

    public SeosOfflineScriptExecutor(SecureElementConnection connection) {
        this.connection = connection;
    }

    public List<ApduResult> execute(List<ApduCommand> apdus) throws IOException {
        if (!connection.isConnectionOpen()) {
            throw new IOException("Secure element connection is not open");
        }
        List<ApduResult> results = new ArrayList<>();
        for (ApduCommand apdu : apdus) {
            ApduResult result = connection.send(apdu);
            results.add(result);
            if (!result.isValidStatus()) {
                break;
            }
        }
        return results;
    }
}
