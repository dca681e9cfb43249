/*
 * Runs TimingMonitor on a WorkThread whose looper Robolectric advances by hand, with a handler
 * that records the type string passed to it each time a timer expires. The tests check that a
 * timer fires exactly at its timeout from ReaderConnectionParams, that it can be scheduled again
 * once it has fired, that a cancelled or closed timer does not fire, and that scheduling a
 * still-running timer throws TimerException.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimingMonitorTest {

    private final List<String> expired = new ArrayList<>();
    /**
     * A method reference that appends each expired timer's type to the list.
     */
    private final ProtocolHandler handler = expired::add;
    private final ReaderConnectionParams params = new ReaderConnectionParams();
    private WorkThread workThread;
    private TimingMonitor monitor;

    @Before
    public void setUp() {
        workThread = new WorkThread("timers");
        workThread.start();
        // Each test gets a new started WorkThread, which tearDown quits.
        monitor = new TimingMonitor(workThread, params);
    }

    @After
    public void tearDown() {
        workThread.quit();
    }

    private void idle(long millis) {
        // idleFor moves the looper's clock forward and runs the messages that fall due; the time
        // adds up across calls within a test.
        shadowOf(workThread.getLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void timerFiresItsHandlerAfterItsTimeoutAndCanceledOneDoesNot() {
        monitor.scheduleApduTimer(handler);
        // One millisecond short of the APDU timeout nothing has fired; the next millisecond fires
        // it, so it fires exactly at getApduTimeout().
        idle(params.getApduTimeout() - 1);
        assertEquals(0, expired.size());
        idle(1);
        assertEquals(List.of(TimingMonitor.APDU_TIMER_TYPE), expired);

        monitor.scheduleFragmentTimer(handler, 2);
        // With count 2, the fragment timer fires once getApduFragmentTimeout() has passed.
        idle(params.getApduFragmentTimeout());
        assertEquals(List.of(TimingMonitor.APDU_TIMER_TYPE, TimingMonitor.FRAGMENT_TIMER_TYPE), expired);

        // both may be scheduled again once expired; cancelled ones never fire
        monitor.scheduleApduTimer(handler);
        monitor.scheduleFragmentTimer(handler, 3);
        monitor.cancelAll();
        // After twice the APDU timeout the list still holds only the two earlier entries.
        idle(params.getApduTimeout() * 2);
        assertEquals(2, expired.size());
    }

    @Test
    public void schedulingARunningTimerThrowsUntilItIsCancelled() {
        monitor.scheduleApduTimer(handler);
        monitor.scheduleFragmentTimer(handler, 1);
        try {
            monitor.scheduleApduTimer(handler);
            fail();
        } catch (TimerException expected) {
        }
        try {
            monitor.scheduleFragmentTimer(handler, 2);
            fail();
        } catch (TimerException expected) {
        }
        // Cancelling frees the APDU timer to be scheduled again; closing the monitor then keeps it
        // from firing.
        monitor.cancelApduTimer();
        monitor.scheduleApduTimer(handler);
        monitor.close();
        idle(params.getApduTimeout());
        assertEquals(0, expired.size());
    }
}
