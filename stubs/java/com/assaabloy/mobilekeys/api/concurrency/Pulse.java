// Stand-in for the Mobile Keys SDK's Pulse: a timer on a WorkThread that hands its payload to a
// PulseCallback after the interval, once or (singleShot false) every interval until canceled.
package com.assaabloy.mobilekeys.api.concurrency;

public class Pulse<T> {

    private final WorkThread workThread;
    private final PulseCallback callback;
    private final long interval;
    private final boolean singleShot;
    private Runnable pending;

    public Pulse(WorkThread workThread, PulseCallback callback, long interval, boolean singleShot) {
        this.workThread = workThread;
        this.callback = callback;
        this.interval = interval;
        this.singleShot = singleShot;
    }

    public synchronized boolean isCanceled() {
        return pending == null;
    }

    public synchronized void cancel() {
        if (pending != null) {
            workThread.removeCallbacks(pending);
            pending = null;
        }
    }

    public synchronized void schedule(final T payload) {
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (Pulse.this) {
                    if (pending != this) {
                        return;
                    }
                    if (singleShot) {
                        pending = null;
                    } else {
                        workThread.postDelayed(this, interval);
                    }
                }
                callback.onPulsation(payload);
            }
        };
        workThread.postDelayed(pending, interval);
    }
}
