package app.channel;

/**
 * Network state, with one callback waiting for the network to come back.
 */
public interface NetworkMonitor {

    boolean isNetworkAvailable();

    void addCallback(ReadbackTrigger trigger);

    void removeCallback();
}
