/*
 * Telemetry event for one step of the AKE setup exchange. It records the HTTP status and a status
 * entry that is 0 on success or the InternalErrorCode name on failure. The step number picks the
 * event type through eventTypeFor.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class SetupAkeEvent extends TelemetryEvent {

    private static final int MAX_AKE_STEP = 2;
    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String STATUS_KEY = "Status";

    public SetupAkeEvent(final int httpStatus, final int step) {
        super(eventTypeFor(step),
                new AbstractMap.SimpleEntry<>(HTTP_STATUS_KEY, httpStatus),
                new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, 0));
    }

    public SetupAkeEvent(final int httpStatus, final int step, final InternalErrorCode errorCode) {
        super(eventTypeFor(step),
                new AbstractMap.SimpleEntry<>(HTTP_STATUS_KEY, httpStatus),
                new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, errorCode.name()));
    }

    // Steps beyond the last known one share the overflow event type.
    private static EventType eventTypeFor(final int step) {
        // Steps of 2 or less are resolved by name, so step 2 looks up SETUP_AKE_2, while step 3
        // gives SETUP_AKE_OVERFLOW.
        return step > MAX_AKE_STEP
            ? EventType.SETUP_AKE_OVERFLOW
            : EventType.fromName("SETUP_AKE_" + step);
    }
}
