package app.channel;

import java.util.Collections;
import java.util.Map;

/**
 * Posted when the server issued a key: a change of the key set (KEY_UPDATED) that adds one key.
 */
public class KeyIssuedEvent extends TelemetryEvent {

    public static final String KEY_COUNT_KEY = "Key count";

    public KeyIssuedEvent() {
        super(EventType.KEY_UPDATED);
    }

    @Override
    public Map<String, ? extends Number> getNumericValues() {
        return Collections.singletonMap(KEY_COUNT_KEY, 1);
    }
}
