package app.channel;

import org.b.b_2;
import org.b.c_2;

/**
 * Payload for a Pulse timer. type is handed back to the handler on expiry so it can tell which
 * timer fired.
 */
public final class TimeoutTask {

    private static final b_2 log = c_2.a(TimeoutTask.class);

    private final ProtocolHandler handler;
    private final String type;

    public TimeoutTask(ProtocolHandler handler, String type) {
        this.handler = handler;
        this.type = type;
    }

    public void expire() {
        log.c("Protocol timer {} expired, type: {}", hashCode(), type);
        handler.onTimerExpired(type);
    }
}
