// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData: wait, then acknowledge to get the next command.
package com.assaabloy.mobilekeys.endpointApi.dto;

public class PollForMoreData extends SetupCommand {

    private long pollIntervalMillis;

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }
}
