/*
 * Holds at most one listener and calls it on notifyListener; it does nothing while none is set or
 * after clearListener.
 */
package app.channel;

public class Notifier {

    private Listener listener;

    public void clearListener() {
        listener = null;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onEvent();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onEvent();
    }
}
