package app.channel;

/**
 * How a ProtocolTask ended, to be handed to the callback it was started with.
 */
public interface SetupResult {

    void notifyCallback();
}
