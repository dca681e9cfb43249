/*
 * Telemetry event of type SETUP_INIT that holds the HTTP status code and a status entry. The
 * status is the integer 0 from the success constructor, or the InternalErrorCode name from the
 * failure constructor.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class SetupInitEvent extends TelemetryEvent {

    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String STATUS_KEY = "Status";

    public SetupInitEvent(final int statusCode) {
        super(EventType.SETUP_INIT,
                new AbstractMap.SimpleEntry<>(HTTP_STATUS_KEY, statusCode),
                new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, 0));
    }

    /**
     * errorCode must not be null, since its name is read during construction.
     */
    public SetupInitEvent(final int statusCode, final InternalErrorCode errorCode) {
        super(EventType.SETUP_INIT,
                new AbstractMap.SimpleEntry<>(HTTP_STATUS_KEY, statusCode),
                new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, errorCode.name()));
    }
}
