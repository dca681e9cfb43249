// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.session.SessionBase: a session that can be closed.
package com.assaabloy.mobilekeys.api.session;

public interface SessionBase {

    void close();

    boolean isSessionOpen();
}
