package app.channel;

import org.b.b_2;
import org.b.c_2;

public class LoggingEventSink implements EventListener {

    private static final b_2 LOG = c_2.a(LoggingEventSink.class);

    @Override
    public void onStart(String key) {
        LOG.a("Set environment: {}", key);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEvent(Event event) {
        LOG.b("Send event {}", event.getCode().getName());
    }

    @Override
    public void onValue(String key, int keyCount) {
        LOG.b("Startup event, environment: {], keyCount {}", key, keyCount);
    }

    @Override
    public void onCode(Event.EventType eventType) {
        LOG.a("Starting event timer for event type {}", eventType);
    }
}
