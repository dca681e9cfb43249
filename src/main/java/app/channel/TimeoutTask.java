/*
 * Pairs a timer type label with the handler to tell when that timer runs out; expire logs the
 * event and passes the type to onTimerExpired.
 */
package app.channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TimeoutTask {

    private static final Logger log = LoggerFactory.getLogger(TimeoutTask.class);

    private final ProtocolHandler handler;
    private final String type;

    public TimeoutTask(ProtocolHandler handler, String type) {
        this.handler = handler;
        this.type = type;
    }

    public void expire() {
        log.info("Protocol timer {} expired, type: {}", hashCode(), type);
        handler.onTimerExpired(type);
    }
}
