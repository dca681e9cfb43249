package app.channel;

/**
 * Re-encodes stored data for the current codec; true when done or not needed.
 */
public interface StorageMigration {

    boolean migrate();
}
