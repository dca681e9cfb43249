// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection: the connection to one secure element.
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

public interface SecureElementConnection {

    enum UninstallResult {
        OK, FAILED, ASYNCHRONOUS
    }

    void open();

    void close();

    boolean isConnectionOpen();

    String getIssuerId();

    String getName();

    SecureElementType getSecureElementType();

    String getSsdDiversificationData();

    void registerListener(SecureElementListener listener);

    void unRegisterListener(SecureElementListener listener);

    boolean requiresSelectAid();

    ApduResult select(byte[] aid);

    ApduResult select(byte[] aid, boolean tap);

    ApduResult send(ApduCommand apdu);

    UninstallResult uninstall(AsynchronousUninstallParameters parameters);
}
