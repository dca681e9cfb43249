/*
 * Telemetry event for a successful unlock. Its named values record opening type, RSSI, scan time,
 * details and three RSSI rate statistics. Its numeric values always report a successful unlock
 * count of 1, so each instance counts as one success. The key constants are public and reused by
 * UnlockFailedEvent, so both events share field names.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class UnlockEvent extends TelemetryEvent {

    public static final String RSSI_KEY = "RSSI";
    public static final String SECONDS_SCANNING_KEY = "Seconds scanning";
    public static final String DETAILS_KEY = "Details";
    public static final String RSSI_RATE_AVERAGE_KEY = "RSSI rate average";
    public static final String OPENING_TYPE_KEY = "Opening type";
    public static final String RSSI_RATE_MAX_DELAY_KEY = "RSSI rate max delay";
    public static final String SUCCESSFUL_UNLOCK_COUNT_KEY = "Successful unlock count";
    public static final String RSSI_RATE_STD_DEV_KEY = "RSSI rate standard deviation";

    /**
     * type must not be null because its name is stored. The numeric arguments are boxed as Integer
     * or Long to match their parameter types.
     */
    public UnlockEvent(final OpeningType type, final int rssi, final long scanningTimeSeconds, final String details, final long rssiRateAverage, final long rssiRateStdDev, final long rssiRateMaxDelay) {
        super(EventType.UNLOCK,
                new AbstractMap.SimpleEntry<>(OPENING_TYPE_KEY, type.name()),
                new AbstractMap.SimpleEntry<String, Object>(RSSI_KEY, rssi),
                new AbstractMap.SimpleEntry<String, Object>(SECONDS_SCANNING_KEY, scanningTimeSeconds),
                new AbstractMap.SimpleEntry<>(DETAILS_KEY, details),
                new AbstractMap.SimpleEntry<String, Object>(RSSI_RATE_AVERAGE_KEY, rssiRateAverage),
                new AbstractMap.SimpleEntry<String, Object>(RSSI_RATE_STD_DEV_KEY, rssiRateStdDev),
                new AbstractMap.SimpleEntry<String, Object>(RSSI_RATE_MAX_DELAY_KEY, rssiRateMaxDelay));
    }

    @Override
    public Map<String, ? extends Number> getNumericValues() {
        // Builds a new immutable single-entry map on each call.
        return Collections.singletonMap(SUCCESSFUL_UNLOCK_COUNT_KEY, 1);
    }

}
