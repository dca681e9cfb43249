/*
 * Wraps a secure element connection and an access session so that commands, re-selection and
 * selection queries are refused once either the wrapper or the inner session is no longer open.
 * Openness needs both this wrapper's flag and the inner session's own state; close shuts the
 * session and then the connection, and does so once.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.SessionBase;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuardedSession implements SessionBase, Session {

    private static final Logger log = LoggerFactory.getLogger(GuardedSession.class);

    private final SecureElementConnection connection;
    private final Session session;

    /**
     * Set true by the constructor and cleared only by close, so a closed wrapper never reports
     * itself open again.
     */
    private boolean open;

    public GuardedSession(SecureElementConnection connection, Session session) {
        this.connection = connection;
        this.session = session;
        open = true;
    }

    private void ensureOpen() {
        // Throws ApiException with API_SESSION_CLOSED, so every guarded call below fails before
        // reaching the inner session.
        if (!isSessionOpen()) {
            log.warn("Verify session inactive: Secure element session is not open, throwing API exception");
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    @Override
    public void close() {
        // The flag check turns repeated close calls into no-ops, so the session and connection are
        // each closed once.
        if (open) {
            open = false;
            session.close();
            connection.close();
        }
    }

    @Override
    public <T> CommandResult<T> execute(Command<T> command) {
        ensureOpen();
        return session.execute(command);
    }

    @Override
    public boolean isOpen() {
        return isSessionOpen();
    }

    @Override
    public boolean isSessionOpen() {
        // Both conditions must hold: the inner session closing on its own also makes this wrapper
        // report closed.
        return open && session.isOpen();
    }

    @Override
    public void reSelect(SessionParameters parameters) {
        ensureOpen();
        session.reSelect(parameters);
    }

    @Override
    public SelectionResult selectionResult() {
        ensureOpen();
        return session.selectionResult();
    }
}
