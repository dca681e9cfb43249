package app.channel;

/**
 * Holds the static no-argument method that DeviceKeyStorage and CipherApplet look up by a hidden
 * name and call before they use a key. The name is one of the hidden strings (empty in this tree),
 * so no method is declared here: the look-up finds none.
 */
public final class CallbackHolder {

    private CallbackHolder() {
    }
}
