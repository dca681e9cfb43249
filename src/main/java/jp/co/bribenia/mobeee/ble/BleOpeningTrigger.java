/*
 * Reports whether a lock reader is nearby to a PresenceListener, and never asks the SDK to open a
 * lock. Presence becomes true when a scanned reader is in motion range, or on start if the scanner
 * already lists readers. It becomes false when no readers are in range or the trigger stops. The
 * listener must be non-null, because every notification dereferences it.
 */
package jp.co.bribenia.mobeee.ble;

import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.Reader;

public class BleOpeningTrigger extends ManualOpeningTrigger {
    private final PresenceListener listener;

    public BleOpeningTrigger(PresenceListener listener) {
        super();
        this.listener = listener;
    }

    private void notifyPresence(boolean present) {
        listener.onPresenceChanged(present);
    }

    @Override
    public void onNoReadersInRange() {
        super.onNoReadersInRange();
        notifyPresence(false);
    }

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        if (reader.isInMotionRange()) {
            notifyPresence(true);
        }
        // Each scan returns noOpening, so this trigger never starts an opening, even for in-range
        // readers.
        return OpeningTriggerAction.noOpening();
    }

    @Override
    public void onStart() {
        super.onStart();
        notifyPresence(!getBleScanner().listReaders().isEmpty());
    }

    @Override
    public void onStop() {
        super.onStop();
        notifyPresence(false);
    }

    public interface PresenceListener {
        void onPresenceChanged(boolean present);
    }
}
