/*
 * Checks that a HotelApiTask built with no WebView finishes with a null result, and never calls
 * its callback, when its request fails. The test makes the device look offline through
 * Robolectric's ConnectivityManager shadow, runs the task for getRegion and waits on get.
 */
package jp.co.bribenia.mobeee.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class HotelApiTaskNoWebViewTest {

    /** SplashActivity and WebViewActivity make tasks without a WebView: a failed request ends the task. */
    @Test
    public void failedRequestOfTaskWithoutWebViewEndsWithoutCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection, so the request cannot succeed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AtomicBoolean called = new AtomicBoolean();
        // The null second argument is the missing WebView, as SplashActivity and WebViewActivity
        // pass it.
        HotelApiTask task = new HotelApiTask(app, null);
        task.setCallback(new HotelApiTask.ResultCallback() {
            @Override
            public void onResult(String apiName, String result) {
                called.set(true);
            }
        });

        task.execute("getRegion");

        // get waits at most ten seconds and throws on timeout, so passing means the task ended
        // with null.
        assertNull(task.get(10, TimeUnit.SECONDS));
        // The callback must stay silent: only a successful request would set the flag.
        assertFalse(called.get());
    }
}
