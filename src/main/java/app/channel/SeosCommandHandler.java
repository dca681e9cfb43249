/*
 * Handles one server command for the secure element: it parses the JSON command, reports progress,
 * runs the command's APDU script on the secure element, and builds a JSON acknowledgement holding
 * the response APDUs, returned together with the URL to post it to. Uninstall commands also go
 * through the secure element's uninstall call, which can take over the reply. Issue, revoke and
 * update commands then send a telemetry event, and a successful exchange stores the sync time for
 * the endpoint.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;
import com.google.gson.Gson;

public class SeosCommandHandler extends RequestProcessor {

    private final EndpointInfo endpointInfo;
    private final SecureElementService secureElementService;
    private final SettingsProvider sessionStore;
    private final EventListener eventSink;

    public SeosCommandHandler(HttpClient httpClient,
                              EndpointInfo endpointInfo,
                              SecureElementService secureElementService,
                              MobileKeysCallback progressCallback,
                              SettingsProvider sessionStore,
                              EventListener eventSink) {
        super(httpClient, progressCallback);
        this.endpointInfo = endpointInfo;
        this.secureElementService = secureElementService;
        this.sessionStore = sessionStore;
        this.eventSink = eventSink;
    }

    /**
     * The path is appended directly to the base download URL, so that URL must end with its own
     * separator. For example, id abc gives base +
     * v1/endpoint/<endpointId>/command/abc?accessToken=<token>, and a null id leaves out the /abc
     * part.
     */
    private String buildCommandUrl(String commandId) {
        StringBuilder sb = new StringBuilder(endpointInfo.getDirectDownloadURL())
                .append("v1/endpoint/")
                .append(endpointInfo.getEndpointId())
                .append("/command");
        if (commandId != null) {
            sb.append('/').append(commandId);
        }
        sb.append("?accessToken=").append(sessionStore.getAccessToken());
        return sb.toString();
    }

    @Override
    public KeyValue buildRequest(String body) throws RequestException {
        // Communicate with SE
        SeosCommand command = new Gson().fromJson(body, SeosCommand.class);

        notifyProgress(ProgressType.fromCommandType(command.getSeosCommandType()));

        // Hex strings from the command become the APDU list run as one script.
        ApduList commands = ApduList.fromHexStrings(command.getSnmpApdus());

        ApduSequenceResult commandResponse = secureElementService.executeScript(commands);

        // Build report
        SeosAcknowledgement reply = new SeosAcknowledgement().withCommandStatus(CommandStatus.OK)
            .withResponseApdus(commandResponse.getApduHexStrings());

        // The reply URL names this command's own id and is used both for the uninstall parameters
        // and for the returned request.
        String httpEndpoint = buildCommandUrlFor(command.getCommandId());
        if (command.getSeosCommandType() == SeosCommandType.UNINSTALL) {
            SecureElementConnection.UninstallResult result =
                secureElementService.uninstall(new AsynchronousUninstallParameters(httpEndpoint, new Gson().toJson(reply)));
            // An asynchronous uninstall is handed the URL and reply body, so this request stops
            // here and produces neither a reply nor an event.
            if (result == SecureElementConnection.UninstallResult.ASYNCHRONOUS) {
                throw new RequestException("Asynchronous uninstall", null);
            }
            // Any other non-OK result still sends the reply, but marked as failed.
            if (result != SecureElementConnection.UninstallResult.OK) {
                reply.setCommandStatus(CommandStatus.FAILED);
            }
        }

        dispatchEvent(command.getSeosCommandType());
        
        return new KeyValue(new Gson().toJson(reply), httpEndpoint);
    }

    private void dispatchEvent(SeosCommandType commandType) {
        // Uninstall and any other command type send no event.
        switch (commandType) {
        case ISSUE:
            eventSink.onEvent(new KeyIssuedEvent());
            break;
        case REVOKE:
            eventSink.onEvent(new KeyRevokedEvent());
            break;
        case UPDATE:
            eventSink.onEvent(new KeyUpdatedEvent());
            break;
        }
    }

    private String buildCommandUrlFor(String commandId) {
        return buildCommandUrl(commandId);
    }

    @Override
    public void onSuccess() {
        // Stores the current time in milliseconds as the last sync for this endpoint.
        sessionStore.setLastSyncTime(endpointInfo.getEndpointId(), System.currentTimeMillis());
    }

    @Override
    public String getUrl() {
        // Without an id, the URL addresses the endpoint's command collection.
        return buildCommandUrl(null);
    }
}
