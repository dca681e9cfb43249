/*
 * Exception carrying the status word of a secure element command that was refused.
 */
package app.channel;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * The secure element refused a command.
 */
public class ProcessingException extends RuntimeException {

    private final StatusWord errorStatus;

    public ProcessingException(String message) {
        // Without a known status, the exception uses StatusWord.UNKNOWN, so getErrorStatus is not
        // null for this constructor.
        this(message, StatusWord.UNKNOWN);
    }

    public ProcessingException(String message, StatusWord errorStatus) {
        super(message);
        this.errorStatus = errorStatus;
    }

    public StatusWord getErrorStatus() {
        return errorStatus;
    }
}
