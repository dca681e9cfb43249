package app.channel;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import org.b.b_2;
import org.b.c_2;

public class ReadbackController implements MobileKeysCallback, ReadbackTrigger {

    private static final b_2 LOG = c_2.a(ReadbackController.class);

    private static final long MIN_READBACK_INTERVAL_MS = 5000L;

    private final TaskRunner taskRunner;
    private final NetworkMonitor networkMonitor;
    private final ReadbackStore store;
    private final ApiConfiguration configuration;
    private final SyncStatus syncStatus;

    private long lastReadbackTime = 0L;

    public ReadbackController(final TaskRunner taskRunner,
            final NetworkMonitor networkMonitor, final ReadbackStore store,
            final ApiConfiguration configuration, final SyncStatus syncStatus) {
        this.taskRunner = taskRunner;
        this.networkMonitor = networkMonitor;
        this.store = store;
        this.configuration = configuration;
        this.syncStatus = syncStatus;
    }

    private void runReadback() {
        try {
            lastReadbackTime = now();
            taskRunner.execute(new ReadbackTask(store, configuration, this, syncStatus));
        } catch (Exception e) {
            lastReadbackTime = 0L;
            LOG.c("Unexpected exception while executing readback task", e);
        }
    }

    private void scheduleReadback() {
        if (networkMonitor.isNetworkAvailable()) {
            runReadback();
        } else {
            LOG.b("Network was not available during readback. Waiting for network...");
            networkMonitor.addCallback(this);
        }
    }

    private boolean isReadbackRecent() {
        return (now() - lastReadbackTime) < MIN_READBACK_INTERVAL_MS;
    }

    public void scheduleImmediateReadback() {
        LOG.b("Scheduling readback immediately");
        scheduleReadback();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void onNetworkAvailable() {
        LOG.b("Network became available. Performing readback.");
        runReadback();
        networkMonitor.removeCallback();
    }

    public void scheduleExtraReadback() {
        if (!isReadbackRecent()) {
            LOG.b("Scheduling extra readback");
            scheduleReadback();
        } else {
            LOG.b("Extra readback already scheduled recently. Ignoring.");
        }
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        LOG.b("Readback completed");
    }

    @Override
    public void handleMobileKeysTransactionFailed(final MobileKeysException e) {
        LOG.b("Readback failed", e);
    }
}
