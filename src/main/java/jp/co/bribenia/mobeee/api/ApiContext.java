/*
 * Empty holder: its constructor takes an Android Context and keeps nothing.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;

public class ApiContext {

    public ApiContext(Context context) {
    }

}
