// Stand-in for the Seos card library's com.assaabloy.seos.access.commands.Command: one card command and how to read its answer.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

public abstract class Command<T> {

    public abstract ApduCommand toApdu();

    /** Reads the response data of a successful answer. */
    protected abstract T parse(byte[] data);

    public CommandResult<T> result(ApduResult answer) {
        StatusWord status = answer.status();
        byte[] data = answer.data();
        T parsed = status == StatusWord.NO_ERROR && data.length > 0 ? parse(data) : null;
        return new CommandResult<>(status, parsed);
    }
}
