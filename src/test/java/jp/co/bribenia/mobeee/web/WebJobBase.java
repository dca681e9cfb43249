package jp.co.bribenia.mobeee.web;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * WebViewActivity started as Android starts it, the stand-in hotel server in-process, and the page's
 * side: it sends "app:" URLs to the activity's WebViewClient and reads the "javascript:" calls back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebJobBase.Recorder.class)
// With Robolectric's Conscrypt first among the providers, the JDK's TLS (the server's) fails to start.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class WebJobBase {

    /** Robolectric's WebView, keeping every URL the app loads (its shadow keeps only the last). */
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        static final List<String> urls = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    protected ActivityController<WebViewActivity> controller;
    protected WebViewActivity activity;
    protected WebView webView;
    protected MobileKeyPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        Class.forName("jp.co.bribenia.mobeee.Screens"); // Retrofit replies reach the main looper, as on a device
        HotelServer.start();
    }

    @Before
    public void startActivity() throws Exception {
        HotelServer.reset();
        Recorder.urls.clear();
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        prefs = new MobileKeyPreferences(activity.getApplicationContext());
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The page (an asset under html/) is shown, then sends its command. */
    protected void send(String page, String command) {
        webView.loadUrl("file:///android_asset/html/" + page);
        Recorder.urls.clear();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app:" + command);
    }

    /** Runs the main looper until cond holds (background tasks post to it). */
    protected void until(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(50);
        }
        fail("timed out; loaded: " + Recorder.urls);
    }

    /** The argument text of the app's call of the page function fn, waiting for it; escaped characters read as the page's script reads them. */
    protected String await(String fn) throws Exception {
        String[] hit = new String[1];
        until(() -> {
            for (String u : Recorder.urls) {
                if (u.startsWith("javascript:" + fn + "(")) {
                    hit[0] = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(u.substring(fn.length() + 12, u.length() - 1))
                            .replaceAll(m -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    protected void awaitPage(String page) throws Exception {
        until(() -> Recorder.urls.contains("file:///android_asset/html/" + page));
    }

    /** The guest's name and phone, saved as the welcome page saves them (Japanese). */
    protected void profile(String last, String first, String tel) throws Exception {
        send("jp/welcome.html", "registUserName/" + enc(last) + "/" + enc(first));
        send("jp/welcome.html", "registUserPhone/" + tel);
    }

    protected static String hotelJson(String id) {
        return "{\"data\":{\"id\":\"" + id + "\",\"addr1\":\"a\",\"addr2\":\"b\",\"name\":\"Hotel " + id
                + "\",\"mark_image_url\":\"https://img.example/m" + id + ".png\",\"image_url\":\"https://img.example/" + id + ".jpg\"}}";
    }

    /** Registers a reservation by its 4-character number as reservation_input.html does. */
    protected String register(String no, String hotelId, String tel) throws Exception {
        send("jp/reservation_input.html", "registReserveNumber/" + no + "/" + hotelId + "/" + enc(hotelJson(hotelId))
                + "/" + tel + "/false");
        return await("notifyReserveNumber");
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The next activity the app started for a result, skipping those of other classes. */
    protected ShadowActivity.IntentForResult started(Class<?> cls) {
        ShadowActivity.IntentForResult i;
        while ((i = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            ComponentName c = i.intent.getComponent();
            if (c != null && c.getClassName().equals(cls.getName())) return i;
        }
        return null;
    }
}
