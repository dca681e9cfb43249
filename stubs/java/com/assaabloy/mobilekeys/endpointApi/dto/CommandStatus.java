// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus: how a server command ended.
package com.assaabloy.mobilekeys.endpointApi.dto;

public enum CommandStatus {
    OK, FAILED
}
