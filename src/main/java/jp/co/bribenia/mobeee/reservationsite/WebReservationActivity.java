package jp.co.bribenia.mobeee.reservationsite;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/**
 * Hosts a full-screen WebView that loads one fixed reservation page with JavaScript enabled.
 * onCreate sets the header from the language code saved by the selection screen. It then adds a
 * layout listener that shrinks the WebView by the height the window loses, keeping content above
 * the soft keyboard. Back presses move through the page history before closing the screen.
 */
public class WebReservationActivity extends BaseActivity {

    /**
     * container layout
     */
    private LinearLayout rootLayout;

    /**
     * The web view
     */
    private WebView reservationWebView;

    /**
     * The header text
     */
    private TextView headerTextView;


    /**
     * The margin layout
     */
    private ViewGroup.MarginLayoutParams webLayoutParams;

    /**
     * The preference store holding the selected language
     */
    private MobileKeyPreferences siteStateStore;


    @Override
    public void onBackPressed() {
        // The null check covers a back press arriving before onCreate has found the WebView; once
        // no history is left, the default handling finishes the activity.
        if (reservationWebView != null && reservationWebView.canGoBack()) {
            reservationWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_reservation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        siteStateStore = new MobileKeyPreferences(getApplicationContext());

        rootLayout = (LinearLayout) findViewById(R.id.activity_web_reservation);

        showHomeButtonWithResult();

        headerTextView = (TextView) findViewById(R.id.headerText);
        /* Set the header text for the selected language. */
        switch (siteStateStore.getLanguageCode()) {
            case LANG_JA:
                headerTextView.setText("\u4e88\u7d04\u30b5\u30a4\u30c8");
                break;
            case LANG_ZH:
                headerTextView.setText("\u9884\u8ba2\u7f51\u7ad9");
                break;
            case LANG_EN:
                headerTextView.setText("Reservation site");
                break;
        }
        reservationWebView = (WebView) findViewById(R.id.reservationSite);

        // Resize webview when soft keyboard pop up
        reservationWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                // Root view height minus the visible frame height gives the covered space, less a
                // fixed 144. Example: root 1920 with a visible frame from 0 to 1200 gives 1920 -
                // 1200 - 144 = 576 for the bottom padding and margin; a full 1920 frame gives
                // -144.
                int heightDifference = rootLayout.getRootView().getHeight() - (r.bottom - r.top) - 144;

                reservationWebView.setPadding(0, 0, 0, heightDifference);

                //get the margin layout params and change its value
                webLayoutParams = (ViewGroup.MarginLayoutParams) reservationWebView.getLayoutParams();
                webLayoutParams.setMargins(0, 0, 0, heightDifference);

                Handler handler= new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //and change the value of the layout changed
                        reservationWebView.setLayoutParams(webLayoutParams);
                    }
                },100);
            }
        });

        // Clean webview cached files
        reservationWebView.clearCache(true);

        /* Load a web page. */
        reservationWebView.post(new Runnable() {
            @Override
            public void run() {
                reservationWebView.getSettings().setJavaScriptEnabled(true);
                reservationWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                reservationWebView.loadUrl("https://203.0.113.10/ci/user/plan_search/");
            }
        });
        // Installing a WebViewClient keeps link navigation inside this WebView; both overrides
        // only call super, so page completion and HTTP authentication requests get the default
        // handling.
        reservationWebView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
            {
                super.onReceivedHttpAuthRequest(view,handler, host, realm);
            }
        });
    }

    /**
     * onResume and onWindowFocusChanged only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
