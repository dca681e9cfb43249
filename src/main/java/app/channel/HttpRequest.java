package app.channel;

/**
 * A request to the credential server, kept so that it can be sent again.
 */
public class HttpRequest {

    private final String endpoint;
    private final String payload;
    private final HttpClient.HttpMethod method;

    public HttpRequest(String endpoint, String payload, HttpClient.HttpMethod method) {
        this.endpoint = endpoint;
        this.payload = payload;
        this.method = method;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getPayload() {
        return payload;
    }

    public HttpClient.HttpMethod getMethod() {
        return method;
    }
}
