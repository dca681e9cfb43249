/*
 * HttpClient that sends an optional UTF-8 JSON body over HttpURLConnection and returns the status
 * code and body text. It throws only for I/O failures; HTTP error statuses come back in the
 * response for the caller to check.
 */
package app.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HttpClient that sends JSON bodies over HttpURLConnection.
 */
public class HttpJsonClient implements HttpClient {

    /**
     * The 30-second limit applies to connecting and, separately, to each read.
     */
    private static final int TIMEOUT_MS = 30000;

    @Override
    public HttpResponse request(String url, HttpMethod method) {
        // With a null body, no output stream is opened and no Content-Type is sent.
        return requestWithBody(url, null, method);
    }

    @Override
    public HttpResponse requestWithBody(String url, String content, HttpMethod method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (content != null) {
                byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length streaming sets Content-Length from the encoded bytes and must be
                // set before getOutputStream is called.
                connection.setFixedLengthStreamingMode(bytes.length);
                // The output stream is closed here, before getResponseCode sends the request and
                // waits for the answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null when
            // there is no body, leaving the body null. Lower statuses, including 3xx, are read
            // from the normal stream.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, in == null ? null : readAll(in));
        } catch (IOException e) {
            // Connection, write and read failures all become ServerCommunicationException naming
            // the URL.
            throw new ServerCommunicationException("Request to " + url + " failed", e);
        } finally {
            // The connection is disconnected only after readAll has consumed the body.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 4096-byte reads is still decoded correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
