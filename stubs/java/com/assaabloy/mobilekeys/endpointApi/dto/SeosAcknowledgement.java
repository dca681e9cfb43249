// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement: the answer to a key command (JSON).
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

public class SeosAcknowledgement {

    private CommandStatus commandStatus;
    private List<String> responseApdus;

    public void setCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
    }

    public SeosAcknowledgement withCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
        return this;
    }

    public SeosAcknowledgement withResponseApdus(List<String> responseApdus) {
        this.responseApdus = responseApdus;
        return this;
    }
}
