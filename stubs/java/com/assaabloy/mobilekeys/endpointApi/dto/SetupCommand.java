// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand: a command of the endpoint setup
// conversation (JSON: commandId, commandType and the subtype's fields).
package com.assaabloy.mobilekeys.endpointApi.dto;

public abstract class SetupCommand {

    public enum CommandType {
        AKE, POLL
    }

    private String commandId;
    private CommandType commandType;

    public String getCommandId() {
        return commandId;
    }

    public CommandType getCommandType() {
        return commandType;
    }
}
