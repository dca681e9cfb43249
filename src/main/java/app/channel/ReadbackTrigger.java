package app.channel;

/**
 * Told when the network comes back.
 */
public interface ReadbackTrigger {

    void onNetworkAvailable();
}
