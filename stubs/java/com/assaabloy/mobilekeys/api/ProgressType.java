// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.ProgressType: which server command a progress event is about.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

public enum ProgressType {
    ISSUE, REVOKE, UPDATE, UNINSTALL;

    public static ProgressType fromCommandType(SeosCommandType commandType) {
        return valueOf(commandType.name());
    }
}
