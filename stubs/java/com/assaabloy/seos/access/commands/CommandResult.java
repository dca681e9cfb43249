// Stand-in for the Seos card library's com.assaabloy.seos.access.commands.CommandResult: the status word and the parsed data of one command.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

public class CommandResult<T> {

    private final StatusWord status;
    private final T responseData;

    public CommandResult(StatusWord status, T responseData) {
        this.status = status;
        this.responseData = responseData;
    }

    public StatusWord status() {
        return status;
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public T responseData() {
        return responseData;
    }
}
