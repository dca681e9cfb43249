/*
 * Throttles and dispatches readback syncs. A readback runs a new ReadbackProcessor's syncReadbacks
 * on the task runner when the network is up. Otherwise the controller registers itself with the
 * network monitor and runs the readback from onNetworkAvailable. Extra readbacks are skipped if
 * one was started less than five seconds ago, judged by lastReadbackTime. The transaction
 * callbacks only log.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadbackController implements MobileKeysCallback, ReadbackTrigger {

    private static final Logger LOG = LoggerFactory.getLogger(ReadbackController.class);

    private static final long MIN_READBACK_INTERVAL_MS = 5000L;

    private final TaskRunner taskRunner;
    private final NetworkMonitor networkMonitor;
    private final SecureElementService store;
    private final ApiConfiguration configuration;
    private final SyncStatus syncStatus;

    /**
     * Zero means no readback has started yet, so now() minus it is large and isReadbackRecent
     * returns false.
     */
    private long lastReadbackTime = 0L;

    public ReadbackController(final TaskRunner taskRunner,
            final NetworkMonitor networkMonitor, final SecureElementService store,
            final ApiConfiguration configuration, final SyncStatus syncStatus) {
        this.taskRunner = taskRunner;
        this.networkMonitor = networkMonitor;
        this.store = store;
        this.configuration = configuration;
        this.syncStatus = syncStatus;
    }

    private void runReadback() {
        try {
            // The time is stamped before dispatch, so an extra request arriving while the task is
            // still running is already throttled.
            lastReadbackTime = now();
            taskRunner.execute(new ReadbackProcessor(store, configuration, syncStatus)::syncReadbacks);
        } catch (Exception e) {
            // Clearing the stamp lets the next extra readback proceed, because this one was never
            // dispatched.
            lastReadbackTime = 0L;
            LOG.info("Unexpected exception while executing readback task", e);
        }
    }

    private void scheduleReadback() {
        if (networkMonitor.isNetworkAvailable()) {
            runReadback();
        } else {
            LOG.debug("Network was not available during readback. Waiting for network...");
            // This instance is registered so that onNetworkAvailable performs the deferred
            // readback.
            networkMonitor.addCallback(this);
        }
    }

    private boolean isReadbackRecent() {
        // Example: with the last readback at 10000 ms, a call at 14999 gives 4999 < 5000, which
        // counts as recent; a call at 15000 does not.
        return (now() - lastReadbackTime) < MIN_READBACK_INTERVAL_MS;
    }

    /**
     * Skips the five-second check that scheduleExtraReadback applies.
     */
    public void scheduleImmediateReadback() {
        LOG.debug("Scheduling readback immediately");
        scheduleReadback();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void onNetworkAvailable() {
        LOG.debug("Network became available. Performing readback.");
        runReadback();
        // The callback is removed after dispatch, so a deferred request leads to one readback.
        networkMonitor.removeCallback();
    }

    public void scheduleExtraReadback() {
        if (!isReadbackRecent()) {
            LOG.debug("Scheduling extra readback");
            scheduleReadback();
        } else {
            LOG.debug("Extra readback already scheduled recently. Ignoring.");
        }
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        LOG.debug("Readback completed");
    }

    @Override
    public void handleMobileKeysTransactionFailed(final MobileKeysException e) {
        LOG.debug("Readback failed", e);
    }
}
