// Stand-in for the Seos card library's com.assaabloy.seos.access.SeosConnection: opens sessions on a secure element connection.
// Plain: selecting the ADF is the whole session set-up (no mutual authentication, no secure messaging).
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import java.io.IOException;

public class SeosConnection {

    private final SecureElementConnection connection;

    public SeosConnection(SecureElementConnection connection) {
        this.connection = connection;
    }

    public Session establishSession(SessionParameters parameters) throws IOException {
        return new PlainSession(select(parameters));
    }

    private SelectionResult select(SessionParameters parameters) throws IOException {
        ApduResult answer = connection.send(parameters.getSelection().toApdu());
        if (answer.status() != StatusWord.NO_ERROR) {
            throw new IOException("ADF selection failed with status " + answer.status());
        }
        return new SelectionResult(answer);
    }

    private class PlainSession implements Session {

        private SelectionResult selection;
        private boolean open = true;

        PlainSession(SelectionResult selection) {
            this.selection = selection;
        }

        @Override
        public <T> CommandResult<T> execute(Command<T> command) {
            if (!open) {
                throw new IllegalStateException("Session is closed");
            }
            return command.result(connection.send(command.toApdu()));
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public void reSelect(SessionParameters parameters) {
            try {
                selection = select(parameters);
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        @Override
        public SelectionResult selectionResult() {
            return selection;
        }
    }
}
