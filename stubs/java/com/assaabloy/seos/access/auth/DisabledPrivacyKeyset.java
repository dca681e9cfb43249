// Stand-in for the Seos card library's com.assaabloy.seos.access.auth.DisabledPrivacyKeyset: select an ADF without secure messaging, naming its key slot.
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

public class DisabledPrivacyKeyset {

    private final KeyNumber keyNumber;

    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        this.keyNumber = keyNumber;
    }

    public KeyNumber getKeyNumber() {
        return keyNumber;
    }
}
