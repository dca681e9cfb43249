/*
 * Runs SeosCommandHandler against a scripted HTTP server and an in-memory secure element from
 * ChannelFixtures. The handler GETs a pending command, runs its APDUs on the secure element and
 * PUTs an acknowledgement with the response APDUs; when a PUT's reply carries another command, the
 * handler runs that command in turn until a reply carries none. Tests check the request sequence,
 * the acknowledgements, the events sent, the per-endpoint sync time and what the callback receives
 * on success and on a server error.
 */
package app.channel;

import static app.channel.ChannelFixtures.BASE;
import static app.channel.ChannelFixtures.hexOf;
import static app.channel.ChannelFixtures.json;
import static app.channel.ChannelFixtures.putData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.Session;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SeosCommandHandlerTest {

    /**
     * The issue command stores this JSON under data object 0x0202; the revoke script reads it back
     * from there.
     */
    private static final String KEYS = "[{\"cardNumber\":\"1201\",\"identifier\":{\"oid\":[1,2],\"value\":\"k1\"}}]";
    /**
     * The command URL for endpoint "77", the id passed to EndpointInfo in handler().
     */
    private static final String COMMANDS = BASE + "v1/endpoint/77/command";

    private final ChannelFixtures.MemoryTransport transport = new ChannelFixtures.MemoryTransport();
    private final SeosSecureElement store = ChannelFixtures.newSecureElement(transport);
    private final ChannelFixtures.Events events = new ChannelFixtures.Events();
    private final ChannelFixtures.Callback callback = new ChannelFixtures.Callback();
    /**
     * Keyed by endpoint id: a successful sync records an entry for "77", and a failed one leaves
     * none.
     */
    private final Map<String, Long> syncTimes = new HashMap<>();

    private SeosCommandHandler handler(HttpClient server) {
        return new SeosCommandHandler(server, new EndpointInfo("77", "PRODUCTION", BASE), store, callback,
                ChannelFixtures.settings("tok", syncTimes), events);
    }

    @Test
    public void syncIssuesAKeyThenRevokesIt() {
        ChannelFixtures.Server server = new ChannelFixtures.Server() {
            @Override
            HttpResponse answer(String url, String body, HttpMethod method) {
                // The only GET returns ISSUE command c1 with one APDU; every later request is a
                // PUT whose acknowledgement must have commandStatus OK.
                if (method == HttpMethod.GET) {
                    return new HttpResponse(200, "{\"commandId\":\"c1\",\"seosCommandType\":\"ISSUE\",\"snmpApdus\":[\""
                            + putData(0x0202, KEYS) + "\"]}");
                }
                JsonObject ack = json(body);
                assertEquals("OK", ack.get("commandStatus").getAsString());
                if (url.equals(COMMANDS + "/c1?accessToken=tok")) {
                    assertEquals("[\"9000\"]", ack.get("responseApdus").toString());
                    // The acknowledgement of c1 is answered with REVOKE command c2, which carries
                    // two APDUs.
                    return new HttpResponse(200, "{\"commandId\":\"c2\",\"seosCommandType\":\"REVOKE\","
                            + "\"snmpApdus\":[\"00CA020200\",\"00DA0202\"]}");
                }
                assertEquals(COMMANDS + "/c2?accessToken=tok", url);
                // the revoke script read the issued key back before removing it
                assertEquals("[\"" + hexOf(KEYS) + "9000\",\"9000\"]", ack.get("responseApdus").toString());
                // A 204 reply with no body carries no further command, so the sync ends after
                // three requests.
                return new HttpResponse(204, null);
            }
        };

        // execute runs the whole sync; notifyCallback then reports its outcome to callback.
        handler(server).execute().notifyCallback();

        assertTrue(callback.completed);
        assertEquals(Arrays.asList("GET " + COMMANDS + "?accessToken=tok", "PUT " + COMMANDS + "/c1?accessToken=tok",
                "PUT " + COMMANDS + "/c2?accessToken=tok"), server.requests);
        // Exactly two events are sent, and the second one is the revoke.
        assertEquals(2, events.codes.size());
        assertEquals(Event.EventType.KEY_REVOKED, events.codes.get(1));
        assertNotNull(syncTimes.get("77"));
        Session session = store.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
        assertTrue(new MobileKeyLister(session).listKeys(false).isEmpty());
        session.close();
    }

    @Test
    public void serverFailureEndsTheSyncWithItsStatus() {
        ChannelFixtures.Server server = new ChannelFixtures.Server() {
            @Override
            HttpResponse answer(String url, String body, HttpMethod method) {
                // Every request gets 500, so the sync stops after the first GET.
                return new HttpResponse(500, "down");
            }
        };

        handler(server).execute().notifyCallback();

        // The failure is wrapped: its cause is the ApiException with the code mapped from 500 and
        // a message that names the status.
        ApiException cause = (ApiException) callback.failure.getCause();
        assertEquals(InternalErrorCode.fromStatusCode(500), cause.getErrorCode());
        assertTrue(cause.getMessage().contains("500"));
        assertNull(syncTimes.get("77"));
    }
}
