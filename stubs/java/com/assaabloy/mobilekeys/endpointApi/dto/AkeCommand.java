// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand: APDUs of the key agreement to run on the secure element.
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

public class AkeCommand extends SetupCommand {

    private List<String> commands;
    private boolean keepSession;

    public List<String> getCommands() {
        return commands;
    }

    public boolean isKeepSession() {
        return keepSession;
    }
}
