/*
 * Test doubles shared by the channel tests. It wires an emulated secure element over an in-memory
 * card transport and builds PUT DATA APDU hex strings and JSON objects. A server base records each
 * request as "METHOD url" and then hands it to the subclass's answer. Recorders capture the
 * transaction callback outcome and event codes, and a proxy-backed SettingsProvider holds an
 * access token and sync times. Each test builds its own instances, and only BASE is shared.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test fixtures: the secure element as the library builds it, a server side, recorders. */
final class ChannelFixtures {

    static final String BASE = "https://credentials.example/";

    private ChannelFixtures() {
    }

    /** The emulated secure element: SeosSecureElement over SeosSecureElementConnection. */
    static SeosSecureElement newSecureElement(MemoryTransport transport) {
        SeosSecureElement store = new SeosSecureElement(
                new SeosSecureElementConnection(new SecureElementSession(null), transport));
        store.setRetryPolicy(1, 20);
        return store;
    }

    /** PUT DATA (00 DA tag) of a text value. */
    static String putData(int tag, String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        // The tag takes four hex digits and the byte length two, so putData(0x0201, "ab") gives
        // "00DA" + "0201" + "02" + "6162".
        return String.format("00DA%04X%02X", tag, value.length) + HexUtils.toHex(value);
    }

    static String hexOf(String text) {
        return HexUtils.toHex(text.getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    static final class MemoryTransport implements CardTransport {
        /**
         * files keeps the last array handed to updateIfChanged, and clears counts calls to clear,
         * so tests can check what the card store wrote or wiped.
         */
        byte[][] files;
        int clears;

        @Override
        public AuthData load() {
            // Nothing is ever loaded back; each store built on this transport starts from a null
            // load.
            return null;
        }

        @Override
        public boolean updateIfChanged(byte[][] newFiles) {
            files = newFiles;
            // It always reports a change, whatever it is given.
            return true;
        }

        @Override
        public void clear() {
            files = null;
            clears++;
        }
    }

    /** The server's side: answers each request from what it receives. */
    abstract static class Server implements HttpClient {
        /**
         * Request log in call order. Tests clear it between runs when they reuse one server.
         */
        final List<String> requests = new ArrayList<>();

        abstract HttpResponse answer(String url, String body, HttpMethod method);

        @Override
        public HttpResponse request(String url, HttpMethod method) {
            // Body-less requests are routed through requestWithBody with a null body, so both
            // kinds are logged the same way.
            return requestWithBody(url, null, method);
        }

        @Override
        public HttpResponse requestWithBody(String url, String body, HttpMethod method) {
            requests.add(method + " " + url);
            return answer(url, body, method);
        }
    }

    static final class Callback implements MobileKeysCallback {
        boolean completed;
        /**
         * Neither field is reset, so a callback reused for a later successful run keeps the
         * earlier failure alongside completed.
         */
        MobileKeysException failure;

        @Override
        public void handleMobileKeysTransactionCompleted() {
            completed = true;
        }

        @Override
        public void handleMobileKeysTransactionFailed(MobileKeysException exception) {
            failure = exception;
        }
    }

    static final class Events implements EventListener {
        /**
         * Only event codes are kept, in arrival order; the other listener calls are ignored.
         */
        final List<Event.EventType> codes = new ArrayList<>();

        @Override
        public void onStart(String action) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onEvent(Event event) {
            codes.add(event.getCode());
        }

        @Override
        public void onValue(String key, int value) {
        }

        @Override
        public void onCode(Event.EventType code) {
        }
    }

    /** SettingsProvider holding an access token and the sync times it is given. */
    static SettingsProvider settings(String accessToken, Map<String, Long> syncTimes) {
        // The dynamic proxy answers only getAccessToken and setLastSyncTime, writing sync times
        // straight into the caller's map. Any other method throws UnsupportedOperationException
        // with its name, so a test fails at once if the code under test uses more of the
        // interface.
        return (SettingsProvider) Proxy.newProxyInstance(SettingsProvider.class.getClassLoader(),
                new Class<?>[] {SettingsProvider.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAccessToken":
                            return accessToken;
                        case "setLastSyncTime":
                            syncTimes.put((String) args[0], (Long) args[1]);
                            return null;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
