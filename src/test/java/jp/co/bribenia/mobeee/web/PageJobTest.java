/*
 * Exercises the JavaScript bridge registered as appJsInterface, the bar's buttons and the push
 * message service. The bridge answers by the page the WebViewClient last saw start: an asset page
 * gets the network state and a QR image, a remote page gets an empty string. The bar tests use the
 * popup menu, the return label and back, refresh and home, online and offline. The push test
 * starts MyFireReceive with message intents and reads the notification it posts.
 */
package jp.co.bribenia.mobeee.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.webkit.WebSettings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Decoder;

import jp.co.bribenia.mobeee.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page's own bridge (appJsInterface), the bar's buttons and the push service. */
public class PageJobTest extends WebJobBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageGetsTheQrImageAndTheNetworkState() throws Exception {
        WebViewActivity.AppJsInterface js = (WebViewActivity.AppJsInterface) shadowOf(webView).getJavascriptInterface("appJsInterface");
        // Marking an asset page as started is what lets the bridge answer.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "file:///android_asset/html/jp/unlock.html", null);
        assertEquals(1, js.checkNetwork());
        // createQRCode returns a Base64 PNG, decoded here to a 200-pixel-wide bitmap.
        byte[] png = Base64.decode(js.createQRCode(), Base64.DEFAULT);
        Bitmap qr = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(200, qr.getWidth());
        // Each module is read at its centre, for every QR size, so the reading does not depend on the scaling.
        String text = null;
        // QR sides run 21, 25, ... 177 modules; (2x + 1) * 100 / w is the centre of module x in
        // 200 pixels, e.g. w = 21, x = 0 gives 4, about half of a 9.5-pixel module.
        for (int w = 21; w <= 177 && text == null; w += 4) {
            BitMatrix bits = new BitMatrix(w);
            for (int y = 0; y < w; y++) for (int x = 0; x < w; x++) if (qr.getPixel((2 * x + 1) * 100 / w, (2 * y + 1) * 100 / w) == Color.BLACK) bits.set(x, y);
            // A wrong size fails to decode, and the next size is tried.
            try { text = new Decoder().decode(bits).getText(); } catch (ReaderException e) { }
        }
        // The text is "null" padded to 50 characters, "000" padded to 6, a +0900 timestamp and
        // trailing spaces.
        assertTrue(text, text.matches(String.format("%-50s%-6s", "null", "000") + "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0900 {1,}"));
        offline();
        // Offline, checkNetwork answers 0.
        assertEquals(0, js.checkNetwork());

        // A page from elsewhere (a reservation site kept in the WebView) gets no file access and no bridge.
        WebSettings settings = webView.getSettings();
        // File pages may not reach other files or origins, and no http content is mixed into https
        // pages.
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // Once a remote page starts, the bridge gives no QR code.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://reserve.example/search?site_id=21", null);
        assertEquals("", js.createQRCode());
    }

    @Test
    public void menuReturnRefreshAndHomeButtons() throws Exception {
        // Setup has already loaded welcome.html.
        assertTrue(WebJobBase.Recorder.urls.contains("file:///android_asset/html/jp/welcome.html"));
        activity.findViewById(R.id.buttonMenu).performClick();
        // The menu's popup is read from the application shadow's last popup window.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_history).performClick();
        assertTrue(WebJobBase.Recorder.urls.contains("file:///android_asset/html/jp/lodging_history.html"));

        send("jp/guide.html", "setReturnLabel/" + enc("ご利用ガイドとよくある質問です"));
        // The 15-character label is cut to its first 13 characters and "..." is added.
        assertEquals("ご利用ガイドとよくある質問...", ((TextView) activity.findViewById(R.id.returnLabel)).getText().toString());
        // With history to go back to, the return button goes back rather than leaving.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.commandReturn).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        profile("ヤマダ", "タロウ", "09012345678");
        register("0427", "1001", "09012345678");
        // Clearing the record makes await find only the refresh's call.
        WebJobBase.Recorder.urls.clear();
        activity.findViewById(R.id.buttonRefresh).performClick();
        // Refresh reloads the booking list, which holds the reservation just registered.
        assertTrue(await("notifyBookingList").contains("\"ResvNo\":\"58310427\""));
        activity.findViewById(R.id.buttonHome).performClick();
        assertTrue(WebJobBase.Recorder.urls.contains("file:///android_asset/html/jp/home.html"));

        offline();
        WebJobBase.Recorder.urls.clear();
        activity.findViewById(R.id.buttonRefresh).performClick();
        // Offline, refresh shows the no-connection dialog and loads only home.html.
        assertEquals("インターネット接続なし", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("[file:///android_asset/html/jp/home.html]", WebJobBase.Recorder.urls.toString());
    }

    @Test
    public void aDataMessageShowsANotification() {
        // A message intent in the form MyFireReceive receives, with a notification body.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("gcm.notification.body", "hello");
        ServiceController<MyFireReceive> service = Robolectric.buildService(MyFireReceive.class, push).create();
        NotificationManager nm = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a room extra, no notification is posted under id 1000.
        service.startCommand(0, 1);
        assertNull(shadowOf(nm).getNotification(1000));
        push.putExtra("room", "503");
        // With a room extra, the notification is posted, and its content intent opens a URL by
        // ACTION_VIEW.
        service.withIntent(push).startCommand(0, 2);
        Notification n = shadowOf(nm).getNotification(1000);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.google.com/", open.getDataString());
    }
}
