/*
 * Telemetry event for a key revocation that carries no string values and reports one numeric
 * entry, the key count, fixed at -1.
 */
package app.channel;

import java.util.Collections;
import java.util.Map;

public class KeyRevokedEvent extends TelemetryEvent {

    public static final String KEY_COUNT_KEY = "Key count";

    private final Map<String, ? extends Number> counts = createCounts();

    public KeyRevokedEvent() {
        super(EventType.KEY_REVOKED);
    }

    private Map<String, ? extends Number> createCounts() {
        return Collections.singletonMap(KEY_COUNT_KEY, -1);
    }

    @Override
    public Map<String, ? extends Number> getNumericValues() {
        return counts;
    }
}
