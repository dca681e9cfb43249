/*
 * Event listener that only writes each callback to the SLF4J log: start and event-type notices at
 * trace level, sent events and startup key counts at debug level, and nothing on finish.
 */
package app.channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingEventSink implements EventListener {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingEventSink.class);

    @Override
    public void onStart(String key) {
        LOG.trace("Set environment: {}", key);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEvent(Event event) {
        // The event and its code must be non-null, because the code's name is read directly.
        LOG.debug("Send event {}", event.getCode().getName());
    }

    @Override
    public void onValue(String key, int keyCount) {
        LOG.debug("Startup event, environment: {}, keyCount {}", key, keyCount);
    }

    @Override
    public void onCode(Event.EventType eventType) {
        LOG.trace("Starting event timer for event type {}", eventType);
    }
}
