/*
 * Forwards endpoint setup milestones to an EventListener. logServer starts the listener, the setup
 * response and each command outcome become telemetry events, and completion or failure finishes
 * the listener. akeStep counts AKE commands across successes and failures, so each AKE event
 * carries its position.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

/**
 * Turns the steps of endpoint setup into telemetry events.
 */
public class SetupEventLogger {

    private final EventListener eventListener;
    /**
     * Shared by both command paths and never reset, so reusing a logger for a second run would
     * continue the count.
     */
    private int akeStep;

    public SetupEventLogger(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void logSetupResponse(int statusCode) {
        eventListener.onEvent(new SetupInitEvent(statusCode));
    }

    public void logInvalidInvitation(int statusCode, InternalErrorCode errorCode) {
        eventListener.onEvent(new SetupInitEvent(statusCode, errorCode));
    }

    public void logCommandSucceeded(SetupCommand command, int statusCode) {
        if (command.getCommandType() == SetupCommand.CommandType.AKE) {
            // Pre-increment makes the first AKE step 1 and the second step 2; a third maps to the
            // overflow type.
            eventListener.onEvent(new SetupAkeEvent(statusCode, ++akeStep));
        } else {
            // Every non-AKE type, POLL included, is logged as a CDM event.
            eventListener.onEvent(new SetupCdmEvent(statusCode));
        }
    }

    public void logCommandFailed(SetupCommand command, InternalErrorCode errorCode, int statusCode) {
        if (command.getCommandType() == SetupCommand.CommandType.AKE) {
            eventListener.onEvent(new SetupAkeEvent(statusCode, ++akeStep, errorCode));
        } else {
            eventListener.onEvent(new SetupCdmEvent(statusCode, errorCode));
        }
    }

    public void logServer(String server) {
        eventListener.onStart(server);
    }

    public void logSetupCompleted() {
        eventListener.onFinish();
    }

    /**
     * The exception is not passed on, so failure ends the listener the same way completion does.
     */
    public void logSetupFailed(ApiException exception) {
        eventListener.onFinish();
    }
}
