// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType: what a server command does to the keys.
package com.assaabloy.mobilekeys.endpointApi.dto;

public enum SeosCommandType {
    ISSUE, REVOKE, UPDATE, UNINSTALL
}
