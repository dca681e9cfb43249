package app.channel;

/**
 * The phases of a reader connection in which an unlock can fail, as UnlockFailedEvent reports them
 * by name. They follow the steps GattOperations takes.
 */
public final class ErrorPhases {

    private ErrorPhases() {
    }

    public enum Phase {
        CONNECTION,
        SERVICE_DISCOVERY,
        NOTIFICATION_SETUP,
        APDU_EXCHANGE
    }
}
