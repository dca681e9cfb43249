/*
 * Runs a multi-step HTTP exchange as a protocol task and reports the outcome through a
 * MobileKeysCallback. execute first sends a GET to the subclass's URL. While the server answers
 * successfully and asks for more, execute hands each response body to buildRequest and sends the
 * returned pair with PUT. A final success calls onSuccess and then builds a successful
 * SetupOutcome, while an HTTP failure or a caught exception becomes a SetupOutcome carrying an
 * ApiException.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public abstract class RequestProcessor implements ProtocolTask{

    private final HttpClient transport;
    private final MobileKeysCallback callback;

    public RequestProcessor(final HttpClient http, final MobileKeysCallback cb) {
        transport = http;
        callback = cb;
    }

    @Override
    public SetupResult execute() {
        SetupOutcome result;
        try {
            HttpResponse httpResponse = getPendingRequest();
            // Keep answering the server while it asks for another request.
            while (httpResponse.isSuccessful() && httpResponse.requiresNextRequest()) {
                // The pair's value is used as the target URL and its key as the request body,
                // which matches the argument order of the initial GET.
                final KeyValue nextMessage = buildRequest(httpResponse.getBody());
                httpResponse = transport.requestWithBody(KeyValue.getValue(nextMessage), KeyValue.getKey(nextMessage), HttpClient.HttpMethod.PUT);
            }
            if (httpResponse.isSuccessful()) {
                onSuccess();
                result = new SetupOutcome(callback);
            } else {
                // The error code is derived from the final HTTP status, and the message keeps both
                // status and body for diagnosis.
                result = new SetupOutcome(callback, new ApiException(InternalErrorCode.fromStatusCode(httpResponse.getStatusCode()),
                        "Request failed with status code " + httpResponse.getStatusCode() + ", body: " + httpResponse.getBody()));
            }
        } catch (ServerCommunicationException e) {
            // Transport failures map to a fixed error code, whereas a RequestException thrown by
            // buildRequest keeps the code it was created with.
            result = new SetupOutcome(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
        } catch (RequestException e) {
            result = new SetupOutcome(callback, new ApiException(e.getErrorCode(), e));
        }
        return result;
    }

    /**
     * Given the latest response body, returns the next request as a pair whose key is the body and
     * whose value is the URL. Throwing RequestException aborts the exchange with that error code.
     */
    public abstract KeyValue buildRequest(final String responseBody) throws RequestException;

    public abstract String getUrl();

    private HttpResponse getPendingRequest() {
        return transport.requestWithBody(getUrl(), null, HttpClient.HttpMethod.GET);
    }

    /**
     * Progress is delivered only when the callback also implements MobileKeysProgressCallback;
     * other callbacks receive nothing.
     */
    public void notifyProgress(final ProgressType type) {
        if (callback instanceof MobileKeysProgressCallback) {
            ((MobileKeysProgressCallback)callback).handleMobileKeysTransactionProgress(new ProgressEvent(type));
        }
    }

    /**
     * Called only after the whole exchange has succeeded, and before the success outcome is built.
     */
    public abstract void onSuccess();

    public static class RequestException extends Exception {

        private final InternalErrorCode errorCode;

        public RequestException(final String message, final InternalErrorCode errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public InternalErrorCode getErrorCode() {
            return errorCode;
        }
    }

    /**
     * The static and instance getters return the same fields. execute treats the value as the URL
     * and the key as the body.
     */
    public static class KeyValue {
        private final String key;
        private final String value;

        public KeyValue(final String key, final String value) {
            this.key = key;
            this.value = value;
        }

        public static String getKey(final KeyValue t) {
            return t.key;
        }

        public String getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }

        public static String getValue(final KeyValue t) {
            return t.value;
        }
    }
}
