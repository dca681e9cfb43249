/*
 * Robolectric tests of SplashActivity's start-up against the hotel server, which is started and
 * emptied before each test. startUp drives the main looper and real time until the splash starts
 * WebViewActivity. With a network, the first start registers one device, stores its ids, completes
 * endpoint setup and opens the welcome page, and a second start leaves no spinner. Without a
 * network, nothing is registered or stored, and the web view still opens.
 */
package jp.co.bribenia.mobeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.ble.MobileKeysProvider;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;
import jp.co.bribenia.mobeee.web.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The reset empties the device list, so devices() only holds this test's registrations.
        HotelServer.start();
        HotelServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches the splash as the launcher does and lets its start-up run until it starts WebViewActivity. */
    private Intent startUp(ActivityController<SplashActivity> splash) throws Exception {
        splash.setup();
        // Up to 60 rounds of 50 ms real sleep, which lets network threads reply, plus 100 ms of
        // looper time. That is about 3 s real and 6 s looper time in all.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Drains every started intent and skips the ones without a component, such as requests
            // to the system.
            while ((next = shadowOf(splash.get()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && next.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                    return next;
                }
            }
        }
        // null when WebViewActivity never started; callers assert it with a message.
        return null;
    }

    @Test
    public void firstStartRegistersTheDeviceSetsUpTheEndpointAndOpensWelcome() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        Intent next = startUp(splash);

        assertEquals("Ver.1.0.1", ((TextView) splash.get().findViewById(R.id.textView)).getText().toString());
        List<Map<String, String>> devices = HotelServer.devices();
        // Exactly one registration from the first start.
        assertEquals(1, devices.size());
        Map<String, String> device = devices.get(0);
        MobileKeyPreferences prefs = new MobileKeyPreferences(app);
        // Each stored id must equal the field of the server's device record.
        assertEquals(device.get("uuid"), prefs.getBackendUuid());
        assertEquals(device.get("udid"), prefs.getUdid());
        assertEquals(device.get("endpoint_id"), prefs.getEndpointId());
        assertEquals(device.get("invitation_cd"), prefs.getInvCode());
        // The application itself implements MobileKeysProvider.
        assertTrue(((MobileKeysProvider) app).getMobileKeys().isEndpointSetupComplete());

        assertNotNull("WebViewActivity was not started", next);
        assertTrue(splash.get().isFinishing());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals("file:///android_asset/html/jp/welcome.html", shadowOf(view).getLastLoadedUrl());

        // The next start finds the endpoint set up and leaves within half a second: no spinner stays.
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class);
        // The second start must also reach the web view. After one more second of looper time, no
        // progress dialog may still be showing.
        assertNotNull(startUp(again));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void startWithoutNetworkLeavesIdsUnsetAndStillOpensTheWebView() throws Exception {
        // With no active network, start-up must skip registration.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Intent next = startUp(Robolectric.buildActivity(SplashActivity.class));

        assertNotNull("WebViewActivity was not started", next);
        // No request reached the server, so the ids stay null and endpoint setup is not complete.
        assertTrue(HotelServer.devices().isEmpty());
        MobileKeyPreferences prefs = new MobileKeyPreferences(app);
        assertNull(prefs.getUdid());
        assertNull(prefs.getEndpointId());
        assertNull(prefs.getInvCode());
        assertFalse(((MobileKeysProvider) app).getMobileKeys().isEndpointSetupComplete());
    }
}
