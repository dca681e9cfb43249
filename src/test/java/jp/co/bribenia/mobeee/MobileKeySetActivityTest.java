/*
 * Robolectric tests for the key screen and the check-in QR screen, sharing the mobile keys API
 * singleton across steps. endpoint() sets up the endpoint, and an issued key is added whose label
 * carries the lock code. A Scan probe hung under the scan configuration's root opening trigger
 * shows whether the reader scan is running as the screen starts and pauses. Without an endpoint,
 * or with an endpoint but no keys, the screen shows a retry dialog. scan() drives the QR reader
 * through the external scanner result and returns the reader so its result can be checked.
 */
package jp.co.bribenia.mobeee;

import static jp.co.bribenia.mobeee.Screens.dialog;
import static jp.co.bribenia.mobeee.Screens.message;
import static jp.co.bribenia.mobeee.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import jp.co.bribenia.mobeee.ble.BleOpeningTrigger;

/** Keys: the key screen scanning for the room's lock, the retry dialog without a key; the check-in QR scan. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeySetActivityTest {

    /** Stands for the reader scan: started and stopped with it. */
    private static class Scan extends OpeningTrigger {
        /**
         * True between onStart and onStop; the tests read it after screen setup and after pause.
         */
        boolean running;

        @Override
        public void onStart() {
            running = true;
        }

        @Override
        public void onStop() {
            running = false;
        }
    }

    /**
     * Sets up the endpoint with an invitation code and ignores both callback outcomes. It returns
     * the same MobileKeys so a test can add issued keys to it. In the retry test it is called
     * between the two screen starts, so the first start has no endpoint.
     */
    private static MobileKeys endpoint() {
        MobileKeys keys = MobileKeysApi.getInstance().getMobileKeys();
        keys.endpointSetup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
            }
        }, "INVITE-CODE");
        return keys;
    }

    @Test
    public void keyScreenScansForTheLockNamedInTheKeyLabel() throws Exception {
        // Granted before any screen starts, because the test expects the scan to be running right
        // after setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The label ends in 4242, and 4242 must become the only lock service code of the scan.
        endpoint().addIssuedKey(new MobileKey("58310427", "Room 503 4242", new Date(), new Date()));
        ScanConfiguration scan = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration();
        Scan probe = new Scan();
        // As a child of the root trigger, the probe is started and stopped together with the
        // reader scan.
        scan.getRootOpeningTrigger().add(probe);

        TopMenuActivity top = start(TopMenuActivity.class);
        top.findViewById(R.id.cardBack).performClick();
        // The key screen is built from the intent the top menu started, so it gets the same
        // extras.
        Intent keyIntent = Screens.started(top, MobileKeySetActivity.class);
        ActivityController<MobileKeySetActivity> keyScreen = org.robolectric.Robolectric.buildActivity(MobileKeySetActivity.class, keyIntent).setup();
        assertEquals(Collections.singleton(4242), scan.lockServiceCodeUuids().keySet());
        assertTrue(probe.running);
        // A key is present, so no retry dialog may show.
        assertNull(dialog());
        // The count lives in an array because the lambda can only capture effectively final
        // locals.
        int[] pauses = {0};
        // A dynamic proxy implements every lifecycle callback. Only onActivityPaused counts; the
        // others return null, which void methods ignore.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> method.getName().equals("onActivityPaused") ? pauses[0]++ : null));
        keyScreen.pause();
        assertFalse(probe.running);
        // Exactly one pause: the key screen's, with the scan stopped by then.
        assertEquals(1, pauses[0]);
    }

    @Test
    public void keyLabelWithoutALockCodeStillScans() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        endpoint().addIssuedKey(new MobileKey("58310427", "Room 503 Twin", new Date(), new Date()));
        ScanConfiguration scan = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration();
        Scan probe = new Scan();
        scan.getRootOpeningTrigger().add(probe);
        start(MobileKeySetActivity.class);
        assertTrue(probe.running);
        // A label with no trailing number still scans, with 9 as its single lock code.
        assertEquals(Collections.singleton(9), scan.lockServiceCodeUuids().keySet());
        // With no reader nearby the screen's trigger reports no lock present.
        boolean[] present = {true};
        // present starts as true, so the assertion below only passes if the trigger called its
        // listener with false.
        new BleOpeningTrigger(inRange -> present[0] = inRange).onStart();
        assertFalse(present[0]);
    }

    @Test
    public void withoutKeysTheRetryDialogOffersHome() throws Exception {
        // Keys that cannot be listed (no endpoint yet) end in the same retry dialog, spinner closed.
        MobileKeySetActivity unlisted = start(MobileKeySetActivity.class);
        assertEquals("鍵の取得に失敗しました。\nリトライしますか？", message());
        // The spinner must be closed when the retry dialog opens.
        assertFalse(unlisted.progressDialog.isShowing());
        endpoint();
        MobileKeySetActivity keyScreen = start(MobileKeySetActivity.class);
        assertEquals("鍵の取得に失敗しました。\nリトライしますか？", message());
        // The negative button leads home: after the looper runs, the key screen is finishing.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyScreen.isFinishing());
        // The web screen builds it as a plain object to scan: no screen, so no dialog either.
        new MobileKeySetActivity(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the QR reader with a reservation number and hotel id. It checks that the reader hands
     * off to the external scanner's SCAN action, then returns the given result to it. A null
     * result is returned as RESULT_CANCELED with no data, and the reader must finish either way.
     */
    private static Activity scan(String hotel, Intent result) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeReaderActivity.class)
                .putExtra("ResvNo", "58310427").putExtra("hotel_id", hotel);
        QRCodeReaderActivity reader = start(QRCodeReaderActivity.class, intent);
        Intent scanner = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(reader).receiveResult(scanner, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        assertTrue(reader.isFinishing());
        return reader;
    }

    @Test
    public void checkInQrMustBeTheHotelsCodeOfTheDay() throws Exception {
        // The code of the day is the MD5 of "hotelId,yyyyMMdd" as hex, for example "1001,"
        // followed by today's date. %032x keeps the leading zeros that BigInteger drops.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String code = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(("1001," + today).getBytes())));
        Activity ok = scan("1001", new Intent().putExtra("SCAN_RESULT", code));
        // An accepted scan returns OK and passes the reservation number back.
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertEquals("58310427", shadowOf(ok).getResultIntent().getStringExtra("ResvNo"));

        // The same code scanned for hotel 1002, and a cancelled scan, both end as RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan("1002", new Intent().putExtra("SCAN_RESULT", code))).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan("1001", null)).getResultCode());
    }
}
