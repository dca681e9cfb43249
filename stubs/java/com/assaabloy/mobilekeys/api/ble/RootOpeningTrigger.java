// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// RootOpeningTrigger, the scan configuration's list of opening triggers. Started and stopped with
// scanning, it starts and stops the triggers it holds; a trigger added while scanning runs is started
// at once, one removed is stopped. Each trigger is started at most once until it is stopped.
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RootOpeningTrigger extends OpeningTrigger {

    private final List<OpeningTrigger> openingTriggers = new ArrayList<>();
    private final Set<OpeningTrigger> running = new HashSet<>();
    private boolean started;

    RootOpeningTrigger(OpeningTrigger[] openingTriggers) {
        for (OpeningTrigger trigger : openingTriggers) {
            this.openingTriggers.add(trigger);
        }
    }

    public void add(OpeningTrigger trigger) {
        openingTriggers.add(trigger);
        startTrigger(trigger);
    }

    public void remove(OpeningTrigger trigger) {
        if (openingTriggers.remove(trigger) && !openingTriggers.contains(trigger)) {
            stopTrigger(trigger);
        }
    }

    public List<OpeningTrigger> getOpeningTriggers() {
        return new ArrayList<>(openingTriggers);
    }

    @Override
    public void onStart() {
        if (started) {
            return;
        }
        started = true;
        // The triggers' handlers may add, remove, stop or start again: work on a copy.
        for (OpeningTrigger trigger : new ArrayList<>(openingTriggers)) {
            startTrigger(trigger);
        }
    }

    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
        for (OpeningTrigger trigger : new ArrayList<>(openingTriggers)) {
            stopTrigger(trigger);
        }
    }

    private void startTrigger(OpeningTrigger trigger) {
        if (!started || !openingTriggers.contains(trigger) || !running.add(trigger)) {
            return;
        }
        trigger.onStart();
        if (trigger instanceof ManualOpeningTrigger && running.contains(trigger)) {
            ManualOpeningTrigger manual = (ManualOpeningTrigger) trigger;
            if (manual.getBleScanner().listReaders().isEmpty()) {
                manual.onNoReadersInRange();
            }
        }
    }

    private void stopTrigger(OpeningTrigger trigger) {
        if (running.remove(trigger)) {
            trigger.onStop();
        }
    }
}
