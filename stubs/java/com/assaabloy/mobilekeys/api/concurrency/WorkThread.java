// Stand-in for the Mobile Keys SDK's WorkThread: a thread with a looper that runs delayed work.
package com.assaabloy.mobilekeys.api.concurrency;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkThread extends HandlerThread {

    private Handler handler;

    public WorkThread(String name) {
        super(name);
    }

    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    public void removeCallbacks(Runnable task) {
        handler().removeCallbacks(task);
    }
}
