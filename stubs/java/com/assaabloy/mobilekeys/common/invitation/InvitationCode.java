// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.common.invitation.InvitationCode: the credential-service
// environment an invitation code belongs to. The stand-in knows one environment.
package com.assaabloy.mobilekeys.common.invitation;

public final class InvitationCode {

    public static final String PRODUCTION = "PRODUCTION";

    private InvitationCode() {
    }

    public static String environmentFromCode(String invitationCode) {
        return PRODUCTION;
    }
}
