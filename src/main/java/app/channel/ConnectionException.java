package app.channel;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * The secure element could not be reached.
 */
public class ConnectionException extends RuntimeException {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public StatusWord getErrorStatus() {
        return StatusWord.UNKNOWN;
    }
}
