package app.channel;

/**
 * Moves stored keys into the current storage; true when there is nothing (more) to move.
 */
public interface KeySynchronizer {

    boolean syncKeys();
}
