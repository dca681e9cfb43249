package app.channel;

/**
 * Stored credentials that can be brought to their current form; true when done or not needed.
 */
public interface CredentialStore {

    boolean saveCredentials();
}
