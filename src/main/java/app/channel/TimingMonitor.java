/*
 * Keeps two Pulse timers on the given work thread, one for APDU timeouts and one for fragment
 * timeouts, with durations taken from the connection parameters. Scheduling wraps the handler and
 * the timer's type string in a TimeoutTask. When a Pulse fires, onPulsation hands the task to
 * expire, which calls the handler with that type. Each timer holds one pending task at a time.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams;
import com.assaabloy.mobilekeys.api.concurrency.Pulse;
import com.assaabloy.mobilekeys.api.concurrency.PulseCallback;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimingMonitor implements PulseCallback {

    private static final Logger log = LoggerFactory.getLogger(TimingMonitor.class);

    public static final String APDU_TIMER_TYPE = "APDU timer";

    public static final String FRAGMENT_TIMER_TYPE = "Fragment timer";

    private final Pulse<TimeoutTask> apduTimer;

    private final Pulse<TimeoutTask> fragmentTimer;

    public TimingMonitor(WorkThread workThread, ReaderConnectionParams params) {
        this.fragmentTimer = new Pulse<>(workThread, this, params.getApduFragmentTimeout(), true);
        this.apduTimer = new Pulse<>(workThread, this, params.getApduTimeout(), true);
    }

    private synchronized void cancelFragmentTimer() {
        if (!fragmentTimer.isCanceled()) {
            log.debug("Removing callback for fragment timer");
            fragmentTimer.cancel();
        }
    }

    /**
     * Throws TimerException unless the APDU timer is canceled, so callers must call
     * cancelApduTimer before scheduling it again.
     */
    public synchronized void scheduleApduTimer(ProtocolHandler handler) {
        if (!apduTimer.isCanceled()) {
            throw new TimerException("APDU timer already running", true);
        }

        final TimeoutTask timeoutTask = new TimeoutTask(handler, APDU_TIMER_TYPE);
        log.trace("Scheduling apdu timer {}", timeoutTask.hashCode());
        apduTimer.schedule(timeoutTask);
    }

    public synchronized void cancelAll() {
        cancelApduTimer();
        cancelFragmentTimer();
    }

    public void onTimeout(TimeoutTask timeoutTask) {
        timeoutTask.expire();
    }

    /**
     * Cancels both timers like cancelAll; each cancel method takes the monitor lock on its own.
     */
    public void close() {
        log.debug("Closing timing monitor, all pending timers canceled");
        cancelApduTimer();
        cancelFragmentTimer();
    }

    public synchronized void scheduleFragmentTimer(ProtocolHandler handler, int fragmentCount) {
        // Same rule as the APDU timer: scheduling while this timer is not canceled throws.
        if (!fragmentTimer.isCanceled()) {
            throw new TimerException("Fragment timer already running", true);
        }
        fragmentTimer.cancel();

        final TimeoutTask timeoutTask = new TimeoutTask(handler, FRAGMENT_TIMER_TYPE);
        log.trace("Scheduling fragment timer {} for fragment count: {}", timeoutTask.hashCode(), fragmentCount);
        fragmentTimer.schedule(timeoutTask);
    }

    public synchronized void cancelApduTimer() {
        if (!apduTimer.isCanceled()) {
            log.debug("Removing callback for APDU timer");
            apduTimer.cancel();
        }
    }

    @Override
    public void onPulsation(Object payload) {
        // Both Pulses are private and are scheduled only with TimeoutTask payloads, so this cast
        // holds.
        onTimeout((TimeoutTask) payload);
    }

}
