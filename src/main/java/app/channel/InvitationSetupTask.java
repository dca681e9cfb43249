/*
 * Runs an invitation-based setup against a server and replays the server's commands on the
 * device's secure element. `execute` either posts the invitation or resends a request left queued
 * by an earlier failed send. It then loops: each successful response with a body is parsed as a
 * command, executed, and acknowledged with a PUT whose response carries the next command. A
 * successful response without a body ends setup; endpoint info is then read and saved. The reader
 * session is kept across commands in a field and is closed on every exit from `execute`.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupAcknowledge;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvitationSetupTask implements ProtocolTask {

    private static final Logger LOG = LoggerFactory.getLogger(InvitationSetupTask.class);

    /**
     * Opened lazily by the first AKE command and reused by later ones while the server sets
     * keepSession, so consecutive APDU batches run in one session; closed by `closeSession`.
     */
    private ReaderSession readerSession;

    private final SetupEventLogger eventLogger;
    private final String invitationCode;
    /**
     * Holds at most the request currently in flight; a request left here after a communication
     * failure makes the next `execute` resend it instead of posting the invitation again.
     */
    private final Queue<HttpRequest> pendingRequests;
    private final HttpClient httpClient;
    private final MobileKeysCallback callback;
    private final ApplicationProperty[] appProperties;
    private final SecureElementProvider seProvider;
    private final EndpointRegistry endpointRegistry;

    public InvitationSetupTask(Queue<HttpRequest> pendingRequests, HttpClient httpClient,
                               String invitationCode, MobileKeysCallback callback,
                               SecureElementProvider seProvider, EventListener eventListener,
                               EndpointRegistry endpointRegistry,
                               ApplicationProperty... appProperties) {
        this.pendingRequests = pendingRequests;
        this.httpClient = httpClient;
        this.callback = callback;
        this.invitationCode = invitationCode;
        this.seProvider = seProvider;
        this.endpointRegistry = endpointRegistry;
        this.appProperties = appProperties;
        eventLogger = new SetupEventLogger(eventListener);
    }

    /**
     * Sends each hex APDU in order to the Seos applet and collects the hex results in the same
     * order, e.g. commands [c1, c2] give responseApdus [r1, r2]. Any result with an invalid status
     * word aborts the batch with an `ApiException` carrying SECURE_ELEMENT_ERROR, and the
     * remaining commands are not sent.
     */
    private SetupAcknowledge processAkeCommand(AkeCommand requestCommand) {
        if (readerSession == null || !readerSession.isSessionOpen()) {
            readerSession = seProvider.getSecureElementService().openReaderSession(
                    SeosConstants.getSeosAppletAid(), false);
        }
        List<String> responses = new ArrayList<>();
        for (String command : requestCommand.getCommands()) {
            ApduResult result = readerSession.process(ApduCommand.parseHexString(command));
            if (!result.isValidStatus()) {
                throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR);
            }
            responses.add(result.toHexString());
        }
        // Without keepSession the session is closed, so the next AKE command opens a new one.
        if (!requestCommand.isKeepSession()) {
            closeSession();
        }
        SetupAcknowledge acknowledgeCommand = new SetupAcknowledge();
        acknowledgeCommand.setCommandStatus(CommandStatus.OK);
        acknowledgeCommand.setResponseApdus(responses);
        return acknowledgeCommand;
    }

    /**
     * The request is queued before sending and the queue is cleared only after the client returns.
     * If `requestWithBody` throws, the request stays queued for a retry.
     */
    private HttpResponse sendRequest(String endpoint, String payload, HttpClient.HttpMethod method)
            throws ServerCommunicationException {
        pendingRequests.add(new HttpRequest(endpoint, payload, method));
        HttpResponse response =
                httpClient.requestWithBody(endpoint, payload, method);
        pendingRequests.clear();
        return response;
    }

    private String buildSetupUrl(String invitationCode) {
        return buildBaseUrl() + "v1/invitation/" + invitationCode + "/setup";
    }

    /**
     * An empty queue means a fresh start; otherwise the retry path resumes where the last send
     * failed.
     */
    private HttpResponse nextRequest() throws SetupException, ServerCommunicationException {
        return pendingRequests.isEmpty() ? postInvitation() : pollQueuedRequest();
    }

    /**
     * Command parsing and execution come first, then the acknowledgement goes to the command's own
     * URL. An `ApiException` from execution still sends a FAILED acknowledgement before being
     * rethrown as a `SetupException` with the same error code, so the server learns that the
     * command failed.
     */
    private HttpResponse executeSetupStep(HttpResponse response)
            throws SetupException, ServerCommunicationException {
        SetupCommand requestCommand = new SetupCommandFactory()
                .parse(response.getBody());

        try {
            SetupAcknowledge acknowledgeCommand = executeCommand(requestCommand);
            HttpResponse acknowledgeResponse = sendRequest(
                    buildCommandUrl(invitationCode, requestCommand.getCommandId()),
                    new Gson().toJson(acknowledgeCommand),
                    HttpClient.HttpMethod.PUT);
            eventLogger.logCommandSucceeded(requestCommand, acknowledgeResponse.getStatusCode());
            return acknowledgeResponse;
        } catch (ApiException e) {
            HttpResponse failedAcknowledgeResponse = sendRequest(
                    buildCommandUrl(invitationCode, requestCommand.getCommandId()),
                    new Gson().toJson(new SetupAcknowledge().withCommandStatus(CommandStatus.FAILED)),
                    HttpClient.HttpMethod.PUT);
            // The status of the FAILED acknowledgement is only logged; the thrown error code comes
            // from the original failure.
            eventLogger.logCommandFailed(requestCommand, e.getErrorCode(), failedAcknowledgeResponse.getStatusCode());
            throw new SetupException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     * Returns null when opening the admin session or reading fails; the error is only logged at
     * debug level. The session is closed in every case.
     */
    private EndpointInfo readEndpointInfo(SecureElementService secureElementService) {
        EndpointInfo endpointInfo = null;
        Session session = null;
        try {
            session = secureElementService.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            EndpointInfoReader endpointInfoReader
                    = new EndpointInfoReader(
                            session, endpointRegistry.getConfiguration(), endpointRegistry);
            endpointInfo = endpointInfoReader.readEndpointInfo();
        } catch (Exception e) {
            LOG.debug("Failed to read endpoint info", e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return endpointInfo;
    }

    private void closeSession() {
        if (readerSession != null && readerSession.isSessionOpen()) {
            readerSession.close();
        }
    }

    /**
     * Requests an access token first if none is stored, because `buildCommandUrl` appends that
     * token to every later command URL. This POST bypasses `sendRequest`, so it is never queued
     * for a retry.
     */
    private HttpResponse postInvitation() throws SetupException, ServerCommunicationException {
        if (seProvider.getTokenStore().getAccessToken() == null) {
            seProvider.getTokenStore().requestAccessToken();
        }
        Map<EndpointApiProperty, String> endpointProperties =
                ApiPropertyBuilder.build(
                        seProvider, appProperties);
        HttpResponse httpResponse = httpClient.requestWithBody(
                buildSetupUrl(invitationCode),
                new Gson().toJson(endpointProperties),
                HttpClient.HttpMethod.POST);
        eventLogger.logSetupResponse(httpResponse.getStatusCode());
        // Status 400 or 404 is reported as an unknown invitation code; other failure statuses are
        // returned and handled by `execute`.
        if (httpResponse.getStatusCode() == 404 || httpResponse.getStatusCode() == 400) {
            SetupException exception = new SetupException("Invitation code invalid", InternalErrorCode.UNKNOWN_INVITATION_CODE);
            eventLogger.logInvalidInvitation(httpResponse.getStatusCode(), SetupException.getErrorCode(exception));
            throw exception;
        }
        return httpResponse;
    }

    private HttpResponse pollQueuedRequest() throws ServerCommunicationException {
        // `poll` removes the request, and `sendRequest` re-queues it, so it survives another
        // failure.
        HttpRequest httpRequest = pendingRequests.poll();
        return sendRequest(httpRequest.getEndpoint(), httpRequest.getPayload(), httpRequest.getMethod());
    }

    /**
     * Example: invitation "ABC" and command "7" give base +
     * "v1/invitation/ABC/setup/command/7?accessToken=T". A null command id leaves out the "/7"
     * segment.
     */
    private String buildCommandUrl(String invitationId, String commandId) {
        StringBuilder url = new StringBuilder(buildBaseUrl());
        url.append("v1/invitation/").append(invitationId).append("/setup/command");
        if (commandId != null) {
            url.append('/').append(commandId);
        }
        url.append("?accessToken=").append(seProvider.getTokenStore().getAccessToken());
        return url.toString();
    }

    /**
     * Only valid for POLL commands, which are cast to `PollForMoreData`. An interrupt ends the
     * wait early and setup continues.
     */
    private void sleepForPoll(SetupCommand setupCommand) {
        try {
            Thread.sleep(((PollForMoreData) setupCommand).getPollIntervalMillis());
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * The server environment, and so the base URL, is derived from the invitation code itself.
     */
    private String buildBaseUrl() {
        return EnvironmentResolver.fromEnvironment(
                InvitationCode.environmentFromCode(invitationCode))
                .getBaseUrl();
    }

    @Override
    public SetupResult execute() {
        try {
            HttpResponse response = nextRequest();
            // Each acknowledgement response may carry the next command, so the loop runs until the
            // server answers without a body or with a failure status.
            while (response.isSuccessful() && response.hasBody()) {
                response = executeSetupStep(response);
            }
            // Setup counts as successful even when endpoint info cannot be read; only the server
            // logging and the saving of the endpoint id are skipped.
            if (response.isSuccessful()) {
                EndpointInfo endpointInfo = readEndpointInfo(seProvider.getSecureElementService());
                if (endpointInfo != null) {
                    eventLogger.logServer(EnvironmentResolver.fromServer(endpointInfo.getServer()).name());
                    endpointRegistry.saveEndpointId(endpointInfo.getEndpointId(), System.currentTimeMillis());
                }

                eventLogger.logSetupCompleted();
                return new SetupOutcome(callback);
            } else {
                // The error code is mapped from the HTTP status, and the message keeps the status
                // and body.
                ApiException exception = new ApiException(
                        InternalErrorCode.fromStatusCode(response.getStatusCode()),
                        "Request failed with status code "
                                + response.getStatusCode()
                                + ", body: "
                                + response.getBody());
                eventLogger.logSetupFailed(exception);
                return new SetupOutcome(callback, exception);
            }
        } catch (ServerCommunicationException e) {
            // Communication failures leave the failed request in `pendingRequests`, so a later
            // `execute` retries it.
            closeSession();
            ApiException exception = new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e);
            eventLogger.logSetupFailed(exception);
            return new SetupOutcome(callback, exception);
        } catch (SetupException e) {
            closeSession();
            ApiException exception = new ApiException(SetupException.getErrorCode(e), e);
            eventLogger.logSetupFailed(exception);
            return new SetupOutcome(callback, exception);
        } finally {
            // Runs on every path, including exceptions not caught above, so a kept-open reader
            // session never outlives `execute`.
            closeSession();
        }
    }

    /**
     * AKE commands run APDUs, and POLL commands wait and then acknowledge OK. Any other type
     * throws `IllegalArgumentException`, which is not an `ApiException` and so skips the FAILED
     * acknowledgement.
     */
    private SetupAcknowledge executeCommand(SetupCommand setupCommand) {
        SetupAcknowledge acknowledgeCommand;
        switch (setupCommand.getCommandType()) {
            case AKE:
                acknowledgeCommand = processAkeCommand((AkeCommand) setupCommand);
                break;
            case POLL:
                sleepForPoll(setupCommand);
                acknowledgeCommand = new SetupAcknowledge().withCommandStatus(CommandStatus.OK);
                break;
            default:
                throw new IllegalArgumentException("Unhandled command type: " + setupCommand.getCommandType());
        }
        return acknowledgeCommand;
    }

    /**
     * Carries an `InternalErrorCode` through the setup flow so `execute` can turn it into the
     * `ApiException` given to the callback.
     */
    private static class SetupException extends Exception {
        private final InternalErrorCode errorCode;
        public SetupException(String message, InternalErrorCode errorCode) {
            super(message);
            this.errorCode = errorCode;
        }
        public static InternalErrorCode getErrorCode(SetupException e) {
            return e.errorCode;
        }
    }

}
