package app.channel;

/**
 * The kind of CipherCore that may use CipherCore's built-in default key; any other CipherCore
 * given that key is refused.
 */
public abstract class SecureCipher extends CipherCore {
}
