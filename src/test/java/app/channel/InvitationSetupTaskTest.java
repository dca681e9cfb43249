/*
 * Runs InvitationSetupTask end to end against SetupServer over the emulated secure element, a
 * pending-command queue, and in-memory token and endpoint stores. The expected exchange is one
 * POST to the invitation setup URL, answered with an AKE command whose APDU writes the INFO JSON
 * to the card. Next comes a PUT acknowledging command 1, answered with a poll, and a PUT
 * acknowledging command 2, after which endpoint id 77 is saved. Failure tests cover a 404 answer
 * and an acknowledgement lost to a network error, which stays queued and is resent first on the
 * next run.
 */
package app.channel;

import static app.channel.ChannelFixtures.BASE;
import static app.channel.ChannelFixtures.json;
import static app.channel.ChannelFixtures.putData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvitationSetupTaskTest {

    private static final String SETUP = BASE + "v1/invitation/ABCD-1234/setup";
    private static final String INFO = "{\"endpointId\":\"77\",\"server\":\"PRODUCTION\",\"directDownloadURL\":\"" + BASE + "\"}";

    private final SeosSecureElement store = ChannelFixtures.newSecureElement(new ChannelFixtures.MemoryTransport());
    private final PendingCommandQueue queue = new PendingCommandQueue(RuntimeEnvironment.getApplication());
    private final ChannelFixtures.Callback callback = new ChannelFixtures.Callback();
    private final ChannelFixtures.Events events = new ChannelFixtures.Events();
    private final List<String> savedIds = new ArrayList<>();
    /**
     * token stays null until requestAccessToken sets it to "tok". Acknowledgement URLs carry
     * accessToken=tok, so the task must request a token before acknowledging.
     */
    private String token;

    private final SecureElementProvider provider = new SecureElementProvider() {
        @Override
        public SecureElementService getSecureElementService() {
            return store;
        }

        @Override
        public TokenStore getTokenStore() {
            return new TokenStore() {
                @Override
                public String getAccessToken() {
                    return token;
                }

                @Override
                public void requestAccessToken() {
                    token = "tok";
                }
            };
        }
    };

    private final EndpointRegistry registry = new EndpointRegistry() {
        @Override
        public String getConfiguration() {
            return "hotel app";
        }

        @Override
        public void saveEndpointId(String endpointId, long timeMillis) {
            savedIds.add(endpointId);
        }
    };

    /** Plays the server: the invitation POST gets an AKE command, its acknowledgement a poll, then the end. */
    private class SetupServer extends ChannelFixtures.Server {
        /**
         * When set, every acknowledgement fails with a communication error while the initial POST
         * still succeeds.
         */
        boolean failAcknowledgements;

        @Override
        HttpResponse answer(String url, String body, HttpMethod method) {
            // Only the initial setup request is a POST; acknowledgements arrive as PUTs.
            if (method == HttpMethod.POST) {
                assertEquals("EMULATED", json(body).get("SECURE_ELEMENT_TYPE").getAsString());
                // One APDU: PUT DATA of INFO under tag 0x0201.
                return new HttpResponse(200, "{\"commandId\":\"1\",\"commandType\":\"AKE\",\"commands\":[\""
                        + putData(0x0201, INFO) + "\"]}");
            }
            if (failAcknowledgements) {
                throw new ServerCommunicationException("connection reset", null);
            }
            JsonObject ack = json(body);
            assertEquals("OK", ack.get("commandStatus").getAsString());
            if (url.equals(SETUP + "/command/1?accessToken=tok")) {
                // The acknowledgement lists the card's answer to that single APDU, status word
                // 9000.
                assertEquals("[\"9000\"]", ack.get("responseApdus").toString());
                // A 1 ms poll interval keeps the wait before the next acknowledgement short.
                return new HttpResponse(200, "{\"commandId\":\"2\",\"commandType\":\"POLL\",\"pollIntervalMillis\":1}");
            }
            assertEquals(SETUP + "/command/2?accessToken=tok", url);
            // An empty body ends the exchange.
            return new HttpResponse(200, "");
        }
    }

    private InvitationSetupTask task(HttpClient server) {
        return new InvitationSetupTask(queue, server, "ABCD-1234", callback, provider, events, registry);
    }

    @Test
    public void setupRunsTheAkeCommandAndThePollAndSavesTheEndpoint() {
        SetupServer server = new SetupServer();

        task(server).execute().notifyCallback();

        assertTrue(callback.completed);
        assertEquals(Arrays.asList("POST " + SETUP, "PUT " + SETUP + "/command/1?accessToken=tok",
                "PUT " + SETUP + "/command/2?accessToken=tok"), server.requests);
        assertEquals(Arrays.asList("77"), savedIds);
        // Commands acknowledged successfully do not remain in the queue.
        assertTrue(queue.isEmpty());
    }

    @Test
    public void unknownInvitationCodeFailsSetup() {
        ChannelFixtures.Server server = new ChannelFixtures.Server() {
            @Override
            HttpResponse answer(String url, String body, HttpMethod method) {
                // Every request, including the first POST, is answered 404.
                return new HttpResponse(404, "no such invitation");
            }
        };

        task(server).execute().notifyCallback();

        // The public error code is INVALID_INVITATION_CODE, and the internal cause is an
        // ApiException with UNKNOWN_INVITATION_CODE.
        assertEquals(MobileKeysException.ErrorCode.INVALID_INVITATION_CODE, callback.failure.getErrorCode());
        assertEquals(InternalErrorCode.UNKNOWN_INVITATION_CODE,
                ((ApiException) callback.failure.getCause()).getErrorCode());
        assertEquals(Event.EventType.SETUP_INIT, events.codes.get(events.codes.size() - 1));
        // A failed setup saves no endpoint.
        assertTrue(savedIds.isEmpty());
    }

    @Test
    public void lostAcknowledgementIsResentByTheNextRun() {
        SetupServer server = new SetupServer();
        server.failAcknowledgements = true;

        task(server).execute().notifyCallback();

        assertEquals(InternalErrorCode.SERVER_COMMUNICATION_FAILED,
                ((ApiException) callback.failure.getCause()).getErrorCode());
        // The lost acknowledgement stays queued under its full URL, token included.
        assertEquals(SETUP + "/command/1?accessToken=tok", queue.peek().getEndpoint());

        server.failAcknowledgements = false;
        server.requests.clear();
        // The queue, callback and store are reused, so this run sees what the failed run left.
        task(server).execute().notifyCallback();

        // completed is set now, but the failure from the first run is still held, since Callback
        // never resets it.
        assertTrue(callback.completed);
        // The queued acknowledgement goes out first, before any new POST, and the server answers
        // it with the poll.
        assertEquals("PUT " + SETUP + "/command/1?accessToken=tok", server.requests.get(0));
        // Two requests in all: the resent acknowledgement and the poll acknowledgement, with no
        // second setup POST.
        assertEquals(2, server.requests.size());
        assertNull(queue.peek());
    }
}
