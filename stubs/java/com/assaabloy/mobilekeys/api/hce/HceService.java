// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.hce.HceService: the host card
// emulation service that answers lock readers over NFC. No credential is emulated here: it answers
// no command.
package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

public class HceService extends HostApduService {

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return null;
    }

    @Override
    public void onDeactivated(int reason) {
    }
}
