// Stand-in for the Seos card library's com.assaabloy.seos.access.Session: a session with one selected ADF.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

public interface Session {

    <T> CommandResult<T> execute(Command<T> command);

    boolean isOpen();

    void close();

    void reSelect(SessionParameters parameters);

    SelectionResult selectionResult();
}
