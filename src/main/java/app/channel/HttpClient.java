/*
 * Declares the HTTP client contract: a GET, POST or PUT request, with or without a string body,
 * returning HttpResponse.
 */
package app.channel;

public interface HttpClient {

    enum HttpMethod {
        GET, POST, PUT;

        public static HttpMethod parse(String method) { return Enum.valueOf(HttpMethod.class, method); }
    }

    HttpResponse request(String url, HttpMethod method);

    HttpResponse requestWithBody(String url, String content, HttpMethod method);
}
