/*
 * Gives static access to the Firebase instance ID token, logging a fixed message but never the
 * token itself.
 */
package jp.co.bribenia.mobeee.web;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFire extends FirebaseInstanceIdService {

    public static String getToken(){
        String token = FirebaseInstanceId.getInstance().getToken();
        String TAG ="ContentValues";
        Log.d(TAG, "My token obtained");
        return token;
    }


    @Override
    public void onTokenRefresh() {
        // The refreshed token is fetched but neither stored nor sent.
        FirebaseInstanceId.getInstance().getToken();
    }
}
