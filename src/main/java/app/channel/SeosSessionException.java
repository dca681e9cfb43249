package app.channel;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * An HCE APDU could not be handed to the secure element; carries the status word to answer with.
 */
public class SeosSessionException extends Exception {

    private final StatusWord status;

    public SeosSessionException(String message, StatusWord status) {
        super(message);
        this.status = status;
    }

    public SeosSessionException(String message, Throwable cause, StatusWord status) {
        super(message, cause);
        this.status = status;
    }

    public StatusWord getStatus() {
        return status;
    }
}
