package app.channel;

/**
 * Told by a TimeoutTask when its timer expires.
 */
public interface ProtocolHandler {

    /**
     * @param type the timer's type, TimingMonitor.APDU_TIMER_TYPE or FRAGMENT_TIMER_TYPE.
     */
    void onTimerExpired(String type);
}
