/*
 * Application class that sets up the ASSA ABLOY Mobile Keys API once at process start and exposes
 * it through MobileKeysProvider. initMobileKeys runs in onCreate and throws if initialization
 * fails, so every getter that reaches mobileKeysApi can assume it is initialized. The analytics
 * tracker is created lazily on first request and cached.
 */
package jp.co.bribenia.mobeee.base;

import android.support.multidex.MultiDexApplication;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.ble.MobileKeysProvider;

public class BaseApplication extends MultiDexApplication implements MobileKeysProvider {

    private MobileKeysApi mobileKeysApi;

    private Tracker tracker;

    /**
     * Builds a tap-triggered BLE scan configuration in performance mode and an API configuration,
     * then initializes the singleton API with both.
     */
    private void initMobileKeys() {

        // Setup scanning to perform a tap action
        ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(
                new OpeningTrigger[]{new TapOpeningTrigger(this)},
                9
        )
                .setScanMode(ScanMode.OPTIMIZE_PERFORMANCE)
                .build();

        // Setup and initialize MobileKeys
        ApiConfiguration apiConfiguration = new ApiConfiguration.Builder()
                .setApplicationId("AAH-MOBEEE")
                .setApplicationDescription("ASSA ABLOY Mobile Keys Example Implementation")
                .build();

        mobileKeysApi = MobileKeysApi.getInstance();
        mobileKeysApi.initialize(this, apiConfiguration, scanConfiguration);

        // If initialization does not take effect, startup fails with IllegalStateException instead
        // of leaving getters to return unusable objects.
        if (!mobileKeysApi.isInitialized()) {
            throw new IllegalStateException();
        }
    }

    @Override
    public MobileKeys getMobileKeys() {
        return mobileKeysApi.getMobileKeys();
    }

    @Override
    public ReaderConnectionController getReaderConnectionController() {
        return mobileKeysApi.getReaderConnectionController();
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        // Reads the configuration back from the reader controller, not from the local object built
        // in initMobileKeys.
        return getReaderConnectionController().getScanConfiguration();
    }

    @Override
    public Tracker getGmsClient() {
        // The first call creates the tracker from R.xml.global_tracker. Later calls return that
        // same instance.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initMobileKeys();
    }

}
