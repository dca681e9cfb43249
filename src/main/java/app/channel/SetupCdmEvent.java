/*
 * Telemetry event for the CDM setup step, pairing the HTTP response status with a status value: 0
 * when no error code is given, otherwise the error code's name.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class SetupCdmEvent extends TelemetryEvent {

    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String STATUS_KEY = "Status";

    public SetupCdmEvent(int responseStatusCode) {
        super(Event.EventType.SETUP_CDM, new AbstractMap.SimpleEntry<>(HTTP_STATUS_KEY, responseStatusCode),
            new AbstractMap.SimpleEntry<>(STATUS_KEY, 0));
    }

    public SetupCdmEvent(int responseStatusCode, InternalErrorCode status) {
        // The status must be non-null, since its name is read directly.
        super(Event.EventType.SETUP_CDM, new AbstractMap.SimpleEntry<>(HTTP_STATUS_KEY, responseStatusCode),
                new AbstractMap.SimpleEntry<>(STATUS_KEY, status.name()));
    }
}
