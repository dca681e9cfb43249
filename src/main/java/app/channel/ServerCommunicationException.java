package app.channel;

/**
 * The credential server could not be reached or its answer could not be read.
 */
public class ServerCommunicationException extends RuntimeException {

    public ServerCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
