/*
 * Checks the phone number from the phone entry page, with a message in the stored language. It
 * saves an accepted number with hyphens removed and clears the first-run flag. showUserPhone sends
 * the stored number back to the page through notifyUserPhone.
 */
package jp.co.bribenia.mobeee.web;

import android.webkit.WebView;

import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/**
 * 電話番号入力画面のBridge
 */
public class PhoneBridge extends WebBridgeBase {
    public PhoneBridge(WebView webView, MobileKeyPreferences session) {
        this.webView = webView;
        this.session = session;
    }

    /**
     * All three languages apply the same rule: 9 to 15 characters, counted before hyphens are
     * removed, using only digits, '-' and '+'. For example, "090-1234-5678" has 13 characters and
     * is stored as "09012345678". Any other language code accepts nothing and returns "".
     */
    public String validatePhone(String phoneNumber) {
        String errorMessage = "";
        switch (session.getLanguageCode()) {
            case 1:
                //日本語

                if (phoneNumber.length() >= 9 && phoneNumber.length() <= 15) {
                    if (phoneNumber.matches("^[0-9-+]+$")) {
                        //初回フラグを解除
                        if (session.isFirstFlag()) {
                            session.setFirstFlag(false);
                        }
                        session.setUserPhoneNumber(phoneNumber.toString().replace("-", ""));
                    } else {
                        errorMessage = "電話番号は半角数字で入力して下さい。";
                    }
                } else {
                    errorMessage = "電話番号は半角数字で入力して下さい。";
                }
                break;
            case 2:
                //中国語

                if (phoneNumber.length() >= 9 && phoneNumber.length() <= 15) {
                    if (phoneNumber.toString().matches("^[0-9-+]+$")) {
                        //初回フラグを解除
                        if (session.isFirstFlag()) {
                            session.setFirstFlag(false);
                        }
                        session.setUserPhoneNumber(phoneNumber.replace("-", ""));
                    } else {
                        errorMessage = "请输入正确的电话号码。";
                    }
                } else {
                    errorMessage = "请输入正确的电话号码。";
                }
                break;
            case 3:
                //英語
                if (phoneNumber.length() >= 9 && phoneNumber.length() <= 15) {
                    if (phoneNumber.matches("^[0-9-+]+$")) {
                        //初回フラグを解除
                        if (session.isFirstFlag()) {
                            session.setFirstFlag(false);
                        }
                        session.setUserPhoneNumber(phoneNumber.replace("-", ""));
                    } else {
                        errorMessage = "Please enter the correct phone number";
                    }
                } else {
                    errorMessage = "Please enter the correct phone number";
                }
                break;
        }
        return errorMessage;
    }

    public void showUserPhone() {
        // The stored number is placed inside single quotes as a JavaScript string argument.
        String url = "javascript:notifyUserPhone('" + session.getUserPhoneNumber() + "')";
        webView.loadUrl(url);
    }
}
