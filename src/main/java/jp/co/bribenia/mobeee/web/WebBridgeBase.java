/*
 * Holds the activity, WebView and preferences shared by the page bridges.
 */
package jp.co.bribenia.mobeee.web;

import android.webkit.WebView;

import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class WebBridgeBase {
    protected WebViewActivity activity;
    protected WebView webView;
    protected MobileKeyPreferences session;
}
