package app.channel;

/**
 * Whether the library has been initialised in this process.
 */
public final class MobileKeysSdk {

    public static boolean initialized;

    private MobileKeysSdk() {
    }

    public static void initialize() {
        initialized = true;
    }
}
