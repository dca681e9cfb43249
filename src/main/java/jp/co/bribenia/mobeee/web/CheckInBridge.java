/*
 * Asks the backend for the user's check-in bookings, keeps the list on the activity, and reports
 * the count to the page by running notifyCheckInCount in the WebView.
 */
package jp.co.bribenia.mobeee.web;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;

import jp.co.bribenia.mobeee.adapter.BookingItem;
import jp.co.bribenia.mobeee.api.CheckinListFetcher;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class CheckInBridge extends WebBridgeBase {
    public CheckInBridge(WebViewActivity activity, WebView webView, MobileKeyPreferences session) {
        this.webView = webView;
        this.session = session;
        this.activity = activity;
    }

    /**
     * The progress dialog shown first is dismissed on both the callback path and the exception
     * path, so the page is never left waiting behind it.
     */
    public void loadCheckInCount(Context context) {
        try {
            activity.showReceivingDialog();
            // The stored user name is sent with every half-width space removed, so "YAMADA TARO"
            // goes out as "YAMADATARO".
            CheckinListFetcher fetcher =
                    new CheckinListFetcher(
                            context,
                            session.getUserName().replace(" ", ""),
                            session.getUserPhoneNumber(),
                            1,
                            session.getUdid()
                    );

            fetcher.fetch(new CheckinListFetcher.CheckinListCallback() {
                @Override
                public void onResult(int status, List<BookingItem> bookingList) {
                    String url;
                    // A non-zero status or an empty list both report 0. For example, status 0 with
                    // three bookings gives notifyCheckInCount(3).
                    if (status == 0 && bookingList.size() != 0) {
                        url = "javascript:notifyCheckInCount(" + bookingList.size() + ")";
                    } else {
                        url = "javascript:notifyCheckInCount(0)";
                    }
                    activity.reservationList = bookingList;
                    activity.dismissProgressDialog();
                    webView.loadUrl(url);
                }
            });

        } catch (Exception e) {
            activity.dismissProgressDialog();
            //予約取得に失敗した場合
            webView.loadUrl("javascript:notifyCheckInCount(0)");
        }
    }
}
