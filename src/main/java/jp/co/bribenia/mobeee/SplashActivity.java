/*
 * Splash screen that shows the app version, saves it to preferences, and prepares the mobile keys
 * SDK endpoint before handing off to WebViewActivity. onCreate takes the SDK objects from the
 * Application, which acts as MobileKeysProvider, and registers the reader and HCE callbacks. It
 * also schedules a progress dialog one second later. If endpoint setup is complete, it calls the
 * hotel API's setDeviceID and schedules the location permission check. Otherwise it runs
 * application startup and then endpoint setup with the stored invitation code; when no endpoint ID
 * is stored, it first waits for setDeviceID to return. locationPermissionCheck opens the web view
 * and requests location permission if needed. A MobileKeysException shows a blocking error dialog
 * instead.
 */
package jp.co.bribenia.mobeee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import jp.co.bribenia.mobeee.api.ApiContext;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.ble.MobileKeysProvider;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;
import jp.co.bribenia.mobeee.web.HotelApiTask;
import jp.co.bribenia.mobeee.web.WebViewActivity;

/**
 * スプラッシュ画面。
 *  - MobileKeys の初期化
 */
public class SplashActivity extends BaseActivity implements  ReaderConnectionListener, HceConnectionListener , MobileKeysProvider {

    // ------------------------------------ ↓プロパティ------------------------------------------------------------------
    private Tracker tracker; //GA

    /**
     * This holds a reference to the activity so the anonymous Runnable can pass it as a Context to
     * ContextCompat.
     */
    private SplashActivity splashActivity;

    /**
     * This is the Application cast in onCreate, and getMobileKeys delegates to it.
     */
    private MobileKeysProvider provider;
    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;
    private ScanConfiguration scanConfiguration;
    private ApiContext apiContext;
    private ReaderConnectionCallback readerConnectionCallback;
    private HceConnectionCallback hceConnectionCallback;
    private Handler handler;
    private MobileKeyPreferences prefs;

    // 処理中ダイアログ
    private ProgressDialog progressDialog;

    // ------------------------------------ ↑プロパティ------------------------------------------------------------------

    // ------------------------------------ ↓プロジェクト定義メソッド----------------------------------------------------

    //位置情報許可取得
    private void requestLocationPermission() {
        // Both branches send the same request with code 1000. The only difference is the toast,
        // shown when the system gives no rationale, as on a first request.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            Toast.makeText(this, "GPS利用を許可してください", Toast.LENGTH_SHORT).show();
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The code 1000 matches the requests above. Only a denial shows the toast. An empty
        // grantResults, as from an interrupted request, is ignored.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "GPSを許可してアプリを再起動してください", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //WebViewを開き、位置情報許可を確認するRunnable
    final private Runnable locationPermissionCheck = new Runnable() {
        @Override
        public void run() {
            // This runs 500 ms after it is posted from onCreate or from the setDeviceID callback.
            // The web view is always opened, whatever the permission state.
            openWebView();

            if (android.support.v4.content.ContextCompat.checkSelfPermission(splashActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            }
        }
    };

    private void showCommunicationError() {
        prefs = new MobileKeyPreferences(getApplicationContext());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The message is picked by the language code stored in preferences. A code that matches
        // none of the three cases leaves the dialog with only its OK button.
        switch (prefs.getLanguageCode()) {
            case LANG_JA:
                alertDialog.setMessage("通信に失敗しました。\n通信環境をご確認の上アプリを再度起動してください");
                break;
            case LANG_ZH:
                alertDialog.setMessage("通信失败。\n请检查通信环境并重新启动应用程序。");
                break;
            case LANG_EN:
                alertDialog.setMessage("Communication failed.\nPlease check the communication environment and restart the application.");
                break;
        }
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentWifi = new Intent();
                        intentWifi.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        // OK opens the Wi-Fi settings and finishes the splash screen. The user
                        // must relaunch the app to run the flow again.
                        startActivity(intentWifi);
                        finish();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    // バージョン取得
    public static int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
    //EndPoint登録
    private void startEndpointSetup(final Bundle savedInstanceState) {
        // Setup runs only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            final MobileKeys mobileKeys = provider.getMobileKeys();

            Log.d("devlog1", "invitationCode:" + (prefs.getInvCode() != null ? "****" : "null"));

            // applicationStartup must complete before endpointSetup. That is why endpointSetup,
            // with the invitation code from preferences, runs inside its completion callback.
            mobileKeys.applicationStartup(new MobileKeysCallback() {
                @Override
                public void handleMobileKeysTransactionCompleted() {
                    provider.getMobileKeys().endpointSetup(new MobileKeysCallback() {
                        @Override
                        public void handleMobileKeysTransactionCompleted() {
                            Log.d("devlog1", "Endpoint設定完了");
                        }

                        @Override
                        public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                        }
                    }, prefs.getInvCode());
                }

                @Override
                public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                    Log.d("devlog1", "Endpoint設定失敗");
                    Log.d("devlog1", e.getCauseMessage());
                }
            });
        }
    }

    // PackageManagerからの情報取得
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays an empty string if the package lookup fails.
        String versionName = "";
        try {
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    //WebViewを開く
    private void openWebView(){
        // The progress dialog belongs to this activity, so it is dismissed before finish() to
        // avoid leaking its window.
        dismissReceivingDialog();
        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
        startActivity(i);
        finish();
    }

    //処理中ダイアログを閉じる
    public void dismissReceivingDialog() {
        // Setting the field to null makes a second call, or a call made before any dialog exists,
        // do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    // ------------------------------------ ↑プロジェクト定義メソッド----------------------------------------------------

    // -----------------------------------　↓インターフェイス定義メソッド----------------------------------------------
    @Override
    public MobileKeys getMobileKeys() {
        // This delegates to the application's provider rather than returning the mobileKeys field
        // cached in onCreate.
        return provider.getMobileKeys();
    }

    @Override
    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return this.scanConfiguration;
    }

    @Override
    public Tracker getGmsClient() {
        // The tracker is created once per activity instance, on first use.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void showReceivingDialog() {
        // Each call replaces the field. An earlier dialog still showing can then no longer be
        // dismissed through dismissReceivingDialog.
        progressDialog = new ProgressDialog(SplashActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prefs = new MobileKeyPreferences(getApplicationContext());
        switch (prefs.getLanguageCode()) {
            case LANG_JA:
                progressDialog.setMessage("          　処理中…");
                break;
            case LANG_ZH:
                progressDialog.setMessage("       　正在处理中…");
                break;
            case LANG_EN:
                progressDialog.setMessage("       　processing...");
                break;
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The reader and HCE listener methods are required by the interfaces but take no action on
     * this screen.
     */
    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {

    }

    @Override
    public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {

    }

    @Override
    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
    }

    @Override
    public void onHceSessionOpened() {

    }

    @Override
    public void onHceSessionClosed(int i) {

    }

    @Override
    public void onHceSessionInfo(HceConnectionEvent.HceConnectionInfoType hceConnectionInfoType) {

    }

    // -----------------------------------　↑インターフェイス定義メソッド----------------------------------------------

    // -----------------------------------　↓オーバーライドメソッド----------------------------------------------

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ((TextView)findViewById(R.id.textView)).setText("Ver." + getVersionName(getApplicationContext()) + "." + getVersionCode(getApplicationContext()));

        this.splashActivity = this;
        // The Application class must implement MobileKeysProvider, or this cast throws
        // ClassCastException.
        provider = (MobileKeysProvider) getApplication();
        mobileKeys = provider.getMobileKeys();
        readerConnectionController = provider.getReaderConnectionController();
        scanConfiguration = provider.getScanConfiguration();
        apiContext = new ApiContext(getApplicationContext());

        // These receivers are registered here and released in onDestroy.
        readerConnectionCallback = new ReaderConnectionCallback(getApplicationContext());
        readerConnectionCallback.registerReceiver(this);
        hceConnectionCallback = new HceConnectionCallback(getApplicationContext());
        hceConnectionCallback.registerReceiver(this);
        handler = new Handler();

        prefs = new MobileKeyPreferences(getApplicationContext());
        //アプリバージョン保存
        prefs.setVersion(getVersionName(getApplicationContext()) + "." + getVersionCode(getApplicationContext()));

        Log.d("devlog", "**********************************************");
        Log.d("devlog", "     EndpointID:" + prefs.getEndpointId());
        Log.d("devlog", "       FirstFlg:" + prefs.isFirstFlag());
        // The invitation code is logged only as present or absent.
        Log.d("devlog", " InvitationCode:" + (prefs.getInvCode() != null ? "****" : "null"));
        Log.d("devlog", "   LanguageCode:" + prefs.getLanguageCode());
        Log.d("devlog", "           Udid:" + prefs.getUdid());
        Log.d("devlog", "       UserName:" + prefs.getUserName());
        Log.d("devlog", "UserPhoneNumber:" + prefs.getUserPhoneNumber());
        Log.d("devlog", "**********************************************");

        // The spinner appears only if the screen is still open after one second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) showReceivingDialog();
            }
        }, 1000);

        try{
            // 登録済みかどうか確認
            if (mobileKeys.isEndpointSetupComplete()) {
                // Listing keys can also throw a MobileKeysException, which leads to the error
                // dialog below.
                List<MobileKey> keyInfoList = mobileKeys.listMobileKeys();
                if (keyInfoList.size() > 0) {
                    keyInfoList.toString();
                }
                Log.d("devlog1", "Endpoint設定済み");
                // The permission check is posted without waiting for this API call. Its callback
                // adds nothing beyond the superclass handling.
                final HotelApiTask task = new HotelApiTask(getApplicationContext(), null);
                task.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String result, String errorcode) {
                        super.onResult(result, errorcode);
                        if(savedInstanceState != null) {
                        }
                    }
                });
                task.execute("setDeviceID");
                //パーミッション取得
                handler.postDelayed(locationPermissionCheck, 500);
            } else {
                Log.d("devlog1", "pref.getBackendEndpoitId():" + prefs.getStoredEndpointId());

                // With no stored endpoint ID, setDeviceID must return before endpoint setup and
                // the permission check start.
                if(prefs.getStoredEndpointId() == null) {
                    final HotelApiTask task = new HotelApiTask(getApplicationContext(), null);
                    task.setCallback(new HotelApiTask.ResultCallback() {
                        @Override
                        public void onResult(String result, String errorcode) {
                            super.onResult(result, errorcode);
                            //SignUp中
                            startEndpointSetup(savedInstanceState);
                            //パーミッション取得
                            handler.postDelayed(locationPermissionCheck, 500);
                        }
                    });
                    task.execute("setDeviceID");
                }else{
                    // An endpoint ID is already stored, so setup starts directly and the
                    // permission check is posted in parallel.
                    startEndpointSetup(savedInstanceState);
                    //パーミッション取得
                    handler.postDelayed(locationPermissionCheck, 500);
                }
            }
        } catch (MobileKeysException e) {
            // Reached when the SDK throws while checking setup state or listing keys.
            Log.d("devlog1", "error:" + e.getCauseMessage());
            // The message stays up, with no spinner or web view over it; its OK leaves the app.
            handler.removeCallbacksAndMessages(null);
            showCommunicationError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receivers registered in onCreate, which also covers the case where the
        // activity finishes after opening the web view.
        readerConnectionCallback.unregisterReceiver();
        hceConnectionCallback.unregisterReceiver();
    }

    // -----------------------------------　↑オーバーライドメソッド----------------------------------------------
}
