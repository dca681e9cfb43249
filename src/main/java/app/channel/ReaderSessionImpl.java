/*
 * Reader session over a secure element connection. The constructor selects the applet first, and
 * process only forwards APDUs while both the session and the connection are open. Closing the
 * session closes the connection exactly once.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.IOException;

/**
 * An APDU session on an opened connection with the applet selected; closing it closes the
 * connection.
 */
public class ReaderSessionImpl implements ReaderSession {

    private static final int SHORT_APDU_MAX_DATA = 255;

    private final SecureElementConnection connection;
    private final boolean useExtendedLength;
    private boolean open;

    public ReaderSessionImpl(SecureElementConnection connection, byte[] appletAid, boolean useExtendedLength)
            throws IOException {
        this.connection = connection;
        this.useExtendedLength = useExtendedLength;
        // If selection fails, the connection is closed before the throw, so the caller has no
        // session and nothing to close.
        ApduResult selected = connection.select(appletAid, false);
        if (selected.status() != StatusWord.NO_ERROR) {
            connection.close();
            throw new IOException("Applet selection failed with status " + selected.status());
        }
        open = true;
    }

    @Override
    public ApduResult process(ApduCommand command) {
        if (!isSessionOpen()) {
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
        // Without extended length, a command carrying more than 255 data bytes (300, say) is
        // answered locally with WRONG_LENGTH and never sent.
        if (!useExtendedLength && command.getData().length > SHORT_APDU_MAX_DATA) {
            return new ApduResult(StatusWord.WRONG_LENGTH.toBytes());
        }
        return connection.send(command);
    }

    @Override
    public void close() {
        // The flag makes close idempotent: a second call neither closes the connection again nor
        // throws.
        if (open) {
            open = false;
            connection.close();
        }
    }

    @Override
    public boolean isSessionOpen() {
        // A connection that drops on its own makes the session report closed even though close was
        // never called.
        return open && connection.isConnectionOpen();
    }
}
