/*
 * Telemetry event for startup that carries the number of keys under the Key count entry.
 */
package app.channel;

import java.util.AbstractMap;

public class StartedEvent extends TelemetryEvent {

    public static final String KEY_COUNT_KEY = "Key count";

    public StartedEvent(int keyCount) {
        super(Event.EventType.STARTED, new AbstractMap.SimpleEntry<>(KEY_COUNT_KEY, keyCount));
    }
}
