/*
 * Base Event implementation that holds an event type plus a mutable map of named values filled
 * from constructor entries. Numeric values default to an empty map, and subclasses override
 * getNumericValues to report counts.
 */
package app.channel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelemetryEvent implements Event {

    private final Map<String, Object> values = new HashMap<>();
    private final EventType eventType;

    public TelemetryEvent(final EventType type) {
        eventType = type;
    }

    public TelemetryEvent(final EventType type, final Map.Entry<String, Object>... rawEntries) {
        eventType = type;
        if (rawEntries != null) {
            // Entries go into a HashMap, so a later entry with a repeated key overwrites the
            // earlier one.
            for (final Map.Entry<String, Object> entry : rawEntries) {
                this.values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public Map<String, ? extends Number> getNumericValues() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public EventType getCode() {
        return eventType;
    }
}
