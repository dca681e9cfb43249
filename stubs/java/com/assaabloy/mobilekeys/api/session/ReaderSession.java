// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.session.ReaderSession: an APDU session with the secure element.
package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

public interface ReaderSession extends SessionBase {

    ApduResult process(ApduCommand command);
}
