package app.channel;

/**
 * Posted when a stored key can no longer be used (the keystore refused it).
 */
public class KeyInvalidatedEvent {
}
