package app.channel;

/**
 * The credential server answered with a failure status.
 */
public class HttpException extends RuntimeException {

    public HttpException(String message) {
        super(message);
    }
}
