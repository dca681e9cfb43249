// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.internal.readback.Apdus: a readback session's APDUs (JSON both ways).
package com.assaabloy.mobilekeys.api.internal.readback;

import java.util.ArrayList;
import java.util.List;

public class Apdus {

    private String sessionId;
    private List<String> readbackApdus;

    public Apdus(String sessionId, List<String> readbackApdus) {
        this.sessionId = sessionId;
        this.readbackApdus = readbackApdus;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Never null: an answer without APDUs ends the session. */
    public List<String> getReadbackApdus() {
        return readbackApdus == null ? new ArrayList<String>() : readbackApdus;
    }
}
