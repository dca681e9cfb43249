package app.channel;

/**
 * The credential server's answer: status code and body.
 */
public class HttpResponse {

    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    /** A 2xx status. */
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean hasBody() {
        return body != null && !body.isEmpty();
    }

    /** The server sent a command that is to be answered with another request. */
    public boolean requiresNextRequest() {
        return hasBody();
    }

    public String getErrorMessage() {
        return "status code " + statusCode + ", body: " + body;
    }
}
