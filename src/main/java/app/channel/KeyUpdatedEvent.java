/*
 * Telemetry event marking a key update; it carries no extra values.
 */
package app.channel;

public class KeyUpdatedEvent extends TelemetryEvent {

    public KeyUpdatedEvent() {
        super(Event.EventType.KEY_UPDATED);
    }
}
