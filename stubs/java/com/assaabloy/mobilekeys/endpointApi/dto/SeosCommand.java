// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand: a key command from the server (JSON).
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

public class SeosCommand {

    private String commandId;
    private SeosCommandType seosCommandType;
    private List<String> snmpApdus;

    public String getCommandId() {
        return commandId;
    }

    public SeosCommandType getSeosCommandType() {
        return seosCommandType;
    }

    public List<String> getSnmpApdus() {
        return snmpApdus;
    }
}
