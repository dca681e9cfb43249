/*
 * Telemetry event for a failed unlock attempt. It stores the same opening, RSSI, scan-time and
 * RSSI rate fields as UnlockEvent under the same keys. It adds the failure reason, the phase in
 * which the failure happened, details and the time since the last successful opening. Its numeric
 * values report one failed unlock per instance, and UnlockError lists the reasons that can be
 * recorded.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class UnlockFailedEvent extends TelemetryEvent {

    public static final String FAILED_UNLOCK_COUNT_KEY = "Failed unlock count";
    public static final String ERROR_KEY = "Error";
    public static final String ERROR_PHASE_KEY = "Error phase";
    public static final String DETAILS_KEY = "Details";
    public static final String TIME_SINCE_LAST_SUCCESS_KEY = "Time since last successful opening";

    /**
     * Constants are stored by name, so renaming one changes the recorded telemetry value.
     */
    public enum UnlockError {
        BLUETOOTH_COMMUNICATION_FAILED,
        TIMED_OUT,
        DEVICE_TIMED_OUT_EARLY,
        DEVICE_TIMED_OUT_APDU,
        DEVICE_TIMED_OUT_FRAGMENT,
        READER_TIMED_OUT_BLE,
        READER_TIMED_OUT_APDU,
        READER_TIMED_OUT_FRAGMENT,
        OUT_OF_RANGE,
        BUSY,
        MOTION_NOT_SUPPORTED,
        TAP_NOT_SUPPORTED,
        REJECTED,
        READER_ANTI_PASSBACK,
        READER_FAILURE;

        /**
         * Lookup is exact and case-sensitive, and an unknown name throws IllegalArgumentException
         * rather than returning null.
         */
        public static UnlockError fromName(String name) {
            return Enum.valueOf(UnlockError.class, name);
        }
    }

    /**
     * openingType, error and errorPhase must be non-null because their names are read. details may
     * be null, since the values map is a HashMap.
     */
    public UnlockFailedEvent(OpeningType openingType, int rssi, UnlockError error, ErrorPhases.Phase errorPhase, long seconds, String details, long rssiRateAverage, long rssiRateStdDev, long rssiRateMaxDelay, long timeSinceLastSuccess) {
        super(EventType.UNLOCK_FAILED,
                new AbstractMap.SimpleEntry<>(UnlockEvent.OPENING_TYPE_KEY, openingType.name()),
                new AbstractMap.SimpleEntry<String, Object>(UnlockEvent.RSSI_KEY, rssi),
                new AbstractMap.SimpleEntry<>(ERROR_KEY, error.name()),
                new AbstractMap.SimpleEntry<String, Object>(UnlockEvent.SECONDS_SCANNING_KEY, seconds),
                new AbstractMap.SimpleEntry<>(ERROR_PHASE_KEY, errorPhase.name()),
                new AbstractMap.SimpleEntry<>(DETAILS_KEY, details),
                new AbstractMap.SimpleEntry<String, Object>(TIME_SINCE_LAST_SUCCESS_KEY, timeSinceLastSuccess),
                new AbstractMap.SimpleEntry<String, Object>(UnlockEvent.RSSI_RATE_AVERAGE_KEY, rssiRateAverage),
                new AbstractMap.SimpleEntry<String, Object>(UnlockEvent.RSSI_RATE_STD_DEV_KEY, rssiRateStdDev),
                new AbstractMap.SimpleEntry<String, Object>(UnlockEvent.RSSI_RATE_MAX_DELAY_KEY, rssiRateMaxDelay));
    }

    @Override
    public Map<String, ? extends Number> getNumericValues() {
        // Counts one failure per event, alongside the success count of 1 in UnlockEvent.
        return Collections.singletonMap(FAILED_UNLOCK_COUNT_KEY, 1);
    }
}
