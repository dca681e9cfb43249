// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.SetupAcknowledge: the answer to a setup command (JSON).
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

public class SetupAcknowledge {

    private CommandStatus commandStatus;
    private List<String> responseApdus;

    public void setCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
    }

    public void setResponseApdus(List<String> responseApdus) {
        this.responseApdus = responseApdus;
    }

    public SetupAcknowledge withCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
        return this;
    }
}
