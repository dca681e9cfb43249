// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.secureelement.SecureElementListener.
package com.assaabloy.mobilekeys.api.secureelement;

public interface SecureElementListener {

    void onSecureElementChange();
}
