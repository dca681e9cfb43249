package app.channel;

/**
 * Thrown by TimingMonitor when a timer is scheduled while it is still running.
 */
public class TimerException extends RuntimeException {

    private final boolean fatal;

    public TimerException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
