/*
 * Interface through which other code gets the shared mobile-keys SDK objects and an analytics
 * tracker, without depending on where they are created.
 */
package jp.co.bribenia.mobeee.ble;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.google.android.gms.analytics.Tracker;

/**
 * 連携SDKのオブジェクトを提供するインターフェース
 **/
public interface MobileKeysProvider {
    ReaderConnectionController getReaderConnectionController();
    MobileKeys getMobileKeys();
    ScanConfiguration getScanConfiguration();

    Tracker getGmsClient();
}
