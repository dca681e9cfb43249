/*
 * When Firebase reports a new instance ID token, the token is stored in MobileKeyPreferences.
 * Three seconds later, on a short-lived background thread, it is sent to the server with the
 * stored UDID through PushRegistrar. The whole path is skipped once the token API flag is set.
 * That flag is set only when a registration callback reports status 0, so an upload that is
 * skipped or fails is tried again on the next token refresh. The prefs and deviceToken fields
 * carry state from onTokenRefresh into the delayed Runnable.
 */
package jp.co.bribenia.mobeee;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Response;

import jp.co.bribenia.mobeee.api.PushRegistrar;
import jp.co.bribenia.mobeee.response.ResultStatusResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    private MobileKeyPreferences prefs;

    private PushRegistrar pushRegistrar;

    private String deviceToken;

    // トークン更新時の処理
    @Override
    public void onTokenRefresh() {
        prefs = new MobileKeyPreferences(getApplicationContext());

        // Once a registration has succeeded, later token refreshes do nothing at all.
        if(!prefs.getTokenApiFlag()) {
            // Get updated InstanceID token.
            if(!prefs.getTokenFlag()) {
                // preferenceに件はまだないため通常通りデバイストークンを取得
                deviceToken = FirebaseInstanceId.getInstance().getToken();
                Log.d(TAG, "Refreshed token: " + deviceToken);
                prefs.setDeviceToken(deviceToken);
                // Both branches store the current token, so the token flag only decides whether
                // the token is logged. The flag records that a token was stored at least once.
                prefs.setTokenFlag(true);
            }else{
                // 保存済みのトークンを更新されたトークンで置き換える
                prefs.setDeviceToken(deviceToken = FirebaseInstanceId.getInstance().getToken());
            }

            // スレッド生成
            HandlerThread tokenThread = new HandlerThread("tokenset");
            // The thread's looper exists only after start(), so the Handler must be built after
            // this call.
            tokenThread.start();
            Handler handler = new Handler(tokenThread.getLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without a UDID no registration is sent, but the thread still quits below.
                    if(prefs.getUdid()!=null) {
                        pushRegistrar = new PushRegistrar(getApplicationContext(), prefs.getUdid(), deviceToken);
                        pushRegistrar.register(new PushRegistrar.PushCallback() {
                            @Override
                            public void onResult(int status, Response<ResultStatusResponse> result) {
                                if (status == 0) {
                                    Log.d("devlog", "トークンセット完了");
                                    prefs.setTokenApiFlag(true);
                                }
                            }
                        });
                    }
                    // quitSafely lets this runnable finish and then ends the looper. Without it,
                    // each refresh would leave an idle thread running.
                    tokenThread.quitSafely();
                }
            }, 3000);
        }
    }
}
