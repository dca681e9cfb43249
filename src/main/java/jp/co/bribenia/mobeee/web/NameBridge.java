/*
 * Checks the names from the name entry page against rules chosen by the stored language code, and
 * stores an accepted name as space-separated parts. It also sends the stored first and last parts
 * back to the page through notifyUserName. Shares the WebView and session fields from
 * WebBridgeBase.
 */
package jp.co.bribenia.mobeee.web;

import android.webkit.WebView;

import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/**
 * 氏名入力画面のBridge
 */
public class NameBridge extends WebBridgeBase {
    public NameBridge(WebView webView, MobileKeyPreferences session) {
        this.webView = webView;
        this.session = session;
    }

    /**
     * ユーザー氏名を判定し、問題なければ保存
     *
     * @param firstName  1つ目の名前
     * @param middleName ミドルネーム
     * @param lastName   2つ目の名前
     * @return エラーメッセージ(問題ない場合は空文字)
     */
    public String validateName(String firstName, String middleName, String lastName) {
        // "" means the name was accepted. For a language code other than 1, 2 or 3, no case runs,
        // nothing is stored and "" is returned.
        String errorMessage = "";
        // Half-width and full-width spaces are stripped, so the spaces that join the stored parts
        // are the only spaces in the stored name. For example, "ヤマ ダ" becomes "ヤマダ".
        firstName =  firstName.replace(" ", "").replace("　", "");
        middleName =  middleName.replace(" ", "").replace("　", "");
        lastName =  lastName.replace(" ", "").replace("　", "");

        switch (session.getLanguageCode()) {
            case 1:
                //日本語
                // 全角カタカナならOK
                String regExp = "^[\\u30A0-\\u30FF\u30fc]+$"; //全角カタカナ
                // This fires only when both names are empty. A single empty name fails the pattern
                // below instead, because + needs at least one character.
                if (firstName.length() <= 0 && lastName.length() <= 0) {
                    errorMessage = "姓名は全角カタカナで入力して下さい。";
                    break;
                }
                //全角カタカナの場合のみ保存
                if (firstName.matches(regExp) && lastName.matches(regExp)) {

                    session.setUserName(firstName + " " + lastName);
                } else {
                    errorMessage = "姓名は全角カタカナで入力して下さい。";
                }
                break;
            case 2:
                //中国語
                if (firstName.length() <= 0 && lastName.length() <= 0) {
                    errorMessage = "请输入正确的姓名拼音。";
                    break;
                }
                // Only ASCII letters pass, and the name is stored in upper case. For example,
                // "Taro", "", "Yamada" becomes "TARO YAMADA". An invalid middle name stores
                // nothing, even when both other parts are valid.
                if (firstName.matches("^[a-zA-Z]+$") && lastName.matches("^[a-zA-Z]+$")) {
                    if (middleName.length() > 0) {
                        if (middleName.matches("^[a-zA-Z]+$")) {
                            session.setUserName(firstName.toUpperCase() + " " + middleName.toUpperCase() + " " + lastName.toUpperCase());
                        } else {
                            errorMessage = "请输入正确的姓名拼音。";
                        }
                    } else {
                        session.setUserName(firstName.toUpperCase() + " " + lastName.toUpperCase());
                    }
                } else {
                    errorMessage = "请输入正确的姓名拼音。";
                }
                break;
            case 3:
                //英語
                if (firstName.length() <= 0 && lastName.length() <= 0) {
                    errorMessage = "Please enter your name correctly";
                    break;
                }
                if (firstName.matches("^[a-zA-Z]+$") && lastName.matches("^[a-zA-Z]+$")) {
                    if (middleName.length() > 0) {
                        if (middleName.matches("^[a-zA-Z]+$")) {
                            session.setUserName(firstName.toUpperCase() + " " + middleName.toUpperCase() + " " + lastName.toUpperCase());
                        } else {
                            errorMessage = "Please enter your name correctly";
                        }
                    } else {
                        session.setUserName(firstName.toUpperCase() + " " + lastName.toUpperCase());
                    }
                } else {
                    errorMessage = "Please enter your name correctly";
                }
                break;
        }
        return errorMessage;
    }

    public void showUserName() {
        String[] stringArray;
        try {
            String fullName = session.getUserName();
            // If reading or splitting the stored name throws, the page gets empty strings instead.
            stringArray = fullName.split(" ", -1);
        } catch (Exception e) {
            stringArray = new String[]{"", "", ""};
        }
        // The first and last parts are sent, so a three-part name shows its first and last. A
        // one-part name such as "TARO" is sent as both.
        String url = "javascript:notifyUserName('" + stringArray[0] + "','" + stringArray[stringArray.length - 1] + "')";
        webView.loadUrl(url);
    }
}
