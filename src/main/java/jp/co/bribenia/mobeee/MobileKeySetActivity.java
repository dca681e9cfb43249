/*
 * Drives the key-and-door screen. It lists the mobile keys, and when at least one exists it reads
 * a lock service code from the first key's label, applies it to the scan configuration, and starts
 * BLE reader scanning with host card emulation. With no keys it stops scanning and offers retry or
 * leave. onResume starts the chain: handleMobileKeysTransactionCompleted calls loadKeys, which
 * picks startScanning or stopScanning. Presence changes rerun loadKeys, onPause stops scanning,
 * and a closed reader connection finishes the activity.
 */
package jp.co.bribenia.mobeee;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageButton;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.ble.BleOpeningTrigger;
import jp.co.bribenia.mobeee.ble.MobileKeysProvider;

/**
 * One object serves as the key-transaction callback, the reader-connection listener and the
 * presence listener, so all three kinds of event land in the methods below.
 */
public class MobileKeySetActivity extends BaseActivity implements MobileKeysCallback, ReaderConnectionListener,
        BleOpeningTrigger.PresenceListener {
    /**
     * Holds the Context given to the constructor, or this activity after onCreate; permission
     * checks and the reader-connection receiver use it.
     */
    private Context context;
    /**
     * The constructor casts the given Context to this type and onCreate casts the application
     * context, so whichever is used must implement MobileKeysProvider or a ClassCastException
     * follows.
     */
    private MobileKeysProvider keyApp;
    private final Gson gson = new GsonBuilder().create();
    /**
     * First key of the latest listing, set in handleMobileKeysTransactionCompleted, whose label
     * supplies the lock service code.
     */
    private MobileKey mobileKey = null;
    /**
     * Gson round-trip copy of mobileKey, read only for the logged field dump.
     */
    private MobileKey parsedKey;
    /**
     * Built with this activity as its PresenceListener, so its events arrive in onPresenceChanged.
     * onResume and refreshOpeningTrigger add it to the root opening trigger, and onPause and
     * stopScanning remove it.
     */
    private BleOpeningTrigger openingTriggerListener;
    private ReaderConnectionCallback readerConnectionCallback;

    /**
     * Filled by showRetryDialog from the language code; a code other than the three handled ones
     * leaves whatever values these last held.
     */
    private String dialogMessage;
    private String positiveButtonText;
    private String negativeButtonText;
    private String logTag = "keylogtest";

    /**
     * When run, closes the progress dialog and reruns loadKeys so scanning follows the current key
     * list.
     */
    private final Runnable reloadKeysRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "Runnable");
            progressDialog.dismiss();
            loadKeys();
        }
    };

    /**
     * Builds the object outside the activity lifecycle, where onCreate and onResume are not called
     * by Android, so it registers for reader-connection events and runs the key check at once.
     */
    public MobileKeySetActivity(Context context) {
        this.context = context;
        keyApp = (MobileKeysProvider)this.context;
        openingTriggerListener = new BleOpeningTrigger(this);
        this.readerConnectionCallback = new ReaderConnectionCallback(this.context);
        readerConnectionCallback.registerReceiver(this);
        loadKeys();
        handleMobileKeysTransactionCompleted();
    }

    /**
     * Used when Android launches the activity; the fields are then set in onCreate.
     */
    public MobileKeySetActivity() {

    }

    /**
     * Turns scanning on or off from the key list. A failed listing is logged and treated as empty,
     * so an error and zero keys both lead to the retry dialog and stopScanning, while one or more
     * keys start scanning.
     */
    private void loadKeys() {
        Log.d(logTag, "loadKeys");
        List<MobileKey> allMobileKeys = null;
        try {
            allMobileKeys = keyApp.getMobileKeys().listMobileKeys();
            Log.d("keylog", "data:");
        } catch (MobileKeysException e) {
            Log.d("keylog", e.getCauseMessage());
        }

        if (allMobileKeys == null) {
            allMobileKeys = Collections.emptyList();
        }

        if (allMobileKeys.isEmpty()) {
            Log.d("keylog", "NoScanning");
            showRetryDialog();
            stopScanning();

        } else {
            Log.d("keylog", "StartScanning");
            startScanning();
        }
    }

    /**
     * Either coarse or fine location is enough.
     */
    private boolean hasLocationPermission() {
        // startScanning calls this first and skips the scan entirely when it returns false.
        return ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Every presence change, whether into or out of range, reruns loadKeys, which starts or stops
     * scanning from the current keys.
     */
    @Override
    public void onPresenceChanged(final boolean inRange) {
        Log.d(logTag, "onLockInRange");
        loadKeys();
    }

    /**
     * Runs after a key transaction and on every onResume. It dumps the first key, then takes a
     * lock service code from its label and hands off to loadKeys. Example: label "Room 101 4"
     * splits into three tokens, so 4 becomes the code; "Room 101 A" throws NumberFormatException
     * and no code is set; a two-token label skips the step.
     */
    @Override
    public void handleMobileKeysTransactionCompleted() {

        Log.d(logTag, "handleMobileKeysTransactionCompleted");
        try {
            if (keyApp.getMobileKeys().listMobileKeys().size() > 0) {
                mobileKey = keyApp.getMobileKeys().listMobileKeys().get(0);

                if (mobileKey!=null) {
                    // Serialising and reparsing with Gson yields a separate MobileKey whose
                    // getters feed the log lines below.
                    String keyJson = gson.toJson(mobileKey);

                    parsedKey = gson.fromJson(keyJson, MobileKey.class);
                    Log.d("keylog", "**********************************************");
                    Log.d("keylog", "            Label:" + parsedKey.getLabel());
                    Log.d("keylog", "       CardNumber:" + parsedKey.getCardNumber());
                    Log.d("keylog", " ConfigurationURL:" + parsedKey.getConfigurationURL());
                    Log.d("keylog", "       ExternalID:" + parsedKey.getExternalId());
                    Log.d("keylog", "           Issuer:" + parsedKey.getIssuer());
                    Log.d("keylog", "      ReadbackURL:" + parsedKey.getReadbackURL());
                    Log.d("keylog", "             Type:" + parsedKey.getType());
                    Log.d("keylog", "        BeginDate:" + parsedKey.getBeginDate());
                    Log.d("keylog", "          EndDate:" + parsedKey.getEndDate());
                    Log.d("keylog", "**********************************************");
                }
            }
            try {
                Log.d("keylog", "listsize:" + keyApp.getMobileKeys().listMobileKeys().size());
                // The list is fetched again here: an empty result shows the retry dialog, and a
                // non-empty one sets the service code and calls loadKeys.
                if (keyApp.getMobileKeys().listMobileKeys().size() == 0) {
                    showRetryDialog();
                } else {
                    // The third space-separated token of the key label is the lock service code
                    if (mobileKey.getLabel().split(" ").length >= 3) {
                        try {
                            int lockServiceCode = Integer.parseInt(mobileKey.getLabel().split(" ")[2]);
                            // Sets the code on the same shared reader controller that
                            // startScanning uses, so it applies to the scan that loadKeys starts
                            // next.
                            MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration().setLockServiceCodes(lockServiceCode);
                        } catch (NumberFormatException e) {
                            // not a number: the label names no lock service code
                        }
                    }
                    loadKeys();
                }
            } catch (MobileKeysException e) {
                e.printStackTrace();
                showRetryDialog();
            }
        } catch (MobileKeysException e) {
            e.printStackTrace();
            showRetryDialog();
        }
    }

    /**
     * Closes the progress dialog and then shows the retry dialog; the error-code switch only adds
     * a log line for an endpoint that is not set up.
     */
    @Override
    public void handleMobileKeysTransactionFailed(final MobileKeysException e) {
        Log.d(logTag, "handleMobileKeysTransactionFailed");
        progressDialog.dismiss();

        showRetryDialog();
        switch (e.getErrorCode()) {
            case ENDPOINT_NOT_SETUP:
                Log.d("keylog", "endPointが設定されていない");
                break;
            default:
                break;
        }
    }

    /**
     * Takes the listener off the root opening trigger and adds it back, so it ends up registered
     * whether or not it was before, then restarts scanning.
     */
    public void refreshOpeningTrigger() {
        keyApp.getScanConfiguration().getRootOpeningTrigger().remove(openingTriggerListener);
        keyApp.getScanConfiguration().getRootOpeningTrigger().add(openingTriggerListener);
        startScanning();
    }

    /**
     * Stops the reader scan and host card emulation and detaches the presence listener until
     * onResume or refreshOpeningTrigger adds it again.
     */
    public void stopScanning() {
        Log.d(logTag, "stopScanning");
        ReaderConnectionController rcc = MobileKeysApi.getInstance().getReaderConnectionController();
        rcc.stopScanning();
        rcc.disableHce();
        keyApp.getScanConfiguration().getRootOpeningTrigger().remove(openingTriggerListener);
    }

    public void startScanning() {
        Log.d(logTag, "startScanning");
        // Check the permissions needed. Scanning will not start if no rights granted
        if (hasLocationPermission()) {
            // Scanning and host card emulation are switched on together; the lines that follow
            // only log the controller's readers and scan configuration.
            ReaderConnectionController rcc = MobileKeysApi.getInstance().getReaderConnectionController();
            rcc.startScanning();
            rcc.enableHce();

            Log.d("keylog", "***********************************");
            Log.d("keylog", "               countReaders: " + rcc.countReaders());
            Log.d("keylog", "         RootOpeningTrigger: " + rcc.getScanConfiguration().getRootOpeningTrigger().getOpeningTriggers());
            Log.d("keylog", " DefaultAdvertisementVendor: " + rcc.getScanConfiguration().getDefaultAdvertisementVendorData().size());
            // Logs each default advertisement vendor data entry as a byte array.
            for (int i = 0;i< rcc.getScanConfiguration().getDefaultAdvertisementVendorData().size();i++) {
                Log.d("keylog", " DefaultAdvertisementVendor: " + Arrays.toString(rcc.getScanConfiguration().getDefaultAdvertisementVendorData().get(i)));
            }
            Log.d("keylog", "ReaderConnectionParams: " + rcc.getScanConfiguration().getReaderConnectionParams().getApduFragmentTimeout());
            Log.d("keylog", "     ReaderConnectionParams: " + rcc.getScanConfiguration().getReaderConnectionParams().getApduTimeout());
            Log.d("keylog", "     ReaderConnectionParams: " + rcc.getScanConfiguration().getReaderConnectionParams().getConnectionTimeout());
            Log.d("keylog", "     ReaderConnectionParams: " + rcc.getScanConfiguration().getReaderConnectionParams().getDisconnectionTimeout());
            Log.d("keylog", "     ReaderConnectionParams: " + rcc.getScanConfiguration().getReaderConnectionParams().getIdleTimeout());
            Log.d("keylog", "       ReaderScanningParams: " + rcc.getScanConfiguration().getReaderScanningParams().getScanCleanupInterval());
            Log.d("keylog", "       ReaderScanningParams: " + rcc.getScanConfiguration().getReaderScanningParams().getScanTimeout());
            Log.d("keylog", "       lockServiceCodeUuids: " + rcc.getScanConfiguration().lockServiceCodeUuids().entrySet());
            Log.d("keylog", "            rssiSensitivity: " + rcc.getScanConfiguration().rssiSensitivity().value());
            Log.d("keylog", "                   scanMode: " + rcc.getScanConfiguration().scanMode());
            Log.d("keylog", "                listReaders: " + rcc.listReaders());
            Log.d("keylog", "***********************************");
        }
    }

    public void showRetryDialog(){
        if (getBaseContext() == null) return; // built as an object by WebViewActivity: no screen to show it on
        progressDialog.dismiss();
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        switch (localeSettings.getLanguageCode()){
            case LANG_JA:
            {
                dialogMessage = "鍵の取得に失敗しました。\nリトライしますか？";
                positiveButtonText = "リトライ";
                negativeButtonText = "ホームに戻る";
                break;
            }
            case LANG_ZH:
            {
                dialogMessage = "钥匙获取失败。";
                positiveButtonText = "再试一次";
                negativeButtonText = "返回首页";
                break;
            }
            case LANG_EN:
            {
                dialogMessage = "Key recive failed.";
                positiveButtonText = "retry";
                negativeButtonText = "Back to home";
                break;
            }
        }
        dialog.setMessage(dialogMessage);
        // Retry calls onResume directly, which repeats the key dialog, the listener registration
        // and the full key check.
        dialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onResume();
            }
        });
        dialog.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // The dialog cannot be dismissed, so the user must choose retry or leave.
        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * Sets up the same fields as the Context constructor, but takes the provider from the
     * application context and registers the receiver that onDestroy unregisters; the key check
     * waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_key_set);

        Log.d(logTag, "Create");
        context = this;
        keyApp =(MobileKeysProvider)getApplicationContext();
        openingTriggerListener = new BleOpeningTrigger(this);
        // Fields inherited from BaseActivity, bound to the japan, english and china buttons.
        firstTabButton = (ImageButton)findViewById(R.id.japan);
        secondTabButton = (ImageButton)findViewById(R.id.english);
        thirdTabButton = (ImageButton)findViewById(R.id.china);
        showHomeButton();

        this.readerConnectionCallback = new ReaderConnectionCallback(this.getApplicationContext());
        readerConnectionCallback.registerReceiver(this);

    }

    /**
     * Detaches the presence listener and stops scanning while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "Pause");

        keyApp.getScanConfiguration().getRootOpeningTrigger().remove(openingTriggerListener);
        stopScanning();
        progressDialog.dismiss();
    }

    /**
     * Any closed reader connection finishes the activity, whatever the opening status is.
     */
    @Override
    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
        Log.d("SEOS_DOOR_STATUS", "ドアが閉まった");
        Log.d("keylog", "onReaderConnectionClosed: " + openingResult.getOpeningStatus());
        finish();
    }

    /**
     * Failed and opened connections are only logged.
     */
    @Override
    public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        Log.d("SEOS_DOOR_STATUS", "失敗した");
    }

    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        Log.d("SEOS_DOOR_STATUS", "ドアが開いた");
    }

    /**
     * Request code 10 retries startScanning without looking at grantResults; startScanning checks
     * the permission again itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                startScanning();
                break;
            }
        }
    }

    /**
     * Shows the key dialog, attaches the presence listener and runs the key check; the retry
     * button calls this method too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "Resume");
        showKeyDialog();
        keyApp.getScanConfiguration().getRootOpeningTrigger().add(openingTriggerListener);
        switch (localeSettings.getLanguageCode()){
            case LANG_JA:
            {
                break;
            }
            case LANG_ZH:
            {
                break;
            }
            case LANG_EN:
            {
                break;
            }
        }
        handleMobileKeysTransactionCompleted();
    }

    /**
     * Unregisters the receiver that onCreate or the Context constructor registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        readerConnectionCallback.unregisterReceiver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
