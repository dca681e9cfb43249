/*
 * Checks the mobile-key list and the room card's scanning through page commands. The guest is set
 * up in English, with a name, a phone and a registered reservation. The first list request returns
 * empty data; the test then waits for the MobileKeys endpoint setup and finds the device token and
 * invitation code on the HotelServer. A key added to the MobileKeys object then shows in the list.
 * showRoomCard is tried with Bluetooth off, then on, and scanning is checked across pause and
 * resume.
 */
package jp.co.bribenia.mobeee.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.ble.BleOpeningTrigger;
import jp.co.bribenia.mobeee.ble.MobileKeysProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mobile-key list (device registration first) and the room card's scanning. */
public class MobileKeyJobTest extends WebJobBase {

    /**
     * Scanning counts as on when the scan configuration's root opening trigger holds a
     * BleOpeningTrigger.
     */
    private boolean scanning(MobileKeysProvider app) {
        for (OpeningTrigger t : app.getScanConfiguration().getRootOpeningTrigger().getOpeningTriggers()) {
            if (t instanceof BleOpeningTrigger) return true;
        }
        return false;
    }

    @Test
    public void listsTheGuestsKeysAndScansWithTheScreen() throws Exception {
        // Language code 3 switches the pages to en/; the command's spelling is the one the pages
        // send.
        send("jp/home.html", "setLanguege/3");
        send("en/welcome.html", "registUserName/SMITH/JOHN");
        send("en/welcome.html", "registUserPhone/14155550123");
        register("2911", "1002", "14155550123");
        MobileKeysProvider app = (MobileKeysProvider) activity.getApplication();
        MobileKeys keys = app.getMobileKeys();

        send("en/unlock.html", "requestMobileKeyList");
        // Before the endpoint setup completes, the list holds empty data.
        assertEquals("'{\"data\":{}}'", await("notifyMobileKeyList"));
        // until keeps running the main looper, where background work posts back, until setup
        // reports complete.
        until(keys::isEndpointSetupComplete);
        assertEquals(MyFire.getToken(), HotelServer.devices().get(0).get("device_token"));
        assertEquals(prefs.getInvCode(), HotelServer.devices().get(0).get("invitation_cd"));
        // The key id is the reservation number made from "2911", so the list can join the key to
        // the stored reservation.
        keys.addIssuedKey(new MobileKey("61772911", "Room 808", null, null));
        send("en/unlock.html", "requestMobileKeyList");
        String list = await("notifyMobileKeyList");
        assertTrue(list, list.contains("\"ResvNo\":\"61772911\"")
                && list.matches(".*\"ExpDateFrom\":\"\\d{4}-\\d\\d-\\d\\d 15:00:00\\+0900\".*"));

        send("en/unlock.html", "showRoomCard");
        // With Bluetooth off, showRoomCard shows this alert instead of starting a scan.
        assertEquals("You can't open the door because Bluetooth is off. please turn on the Bluetooth.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth on and location granted let the second showRoomCard start scanning.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        send("en/unlock.html", "showRoomCard");
        // Pausing removes the BLE trigger and resuming restores it, so scanning follows the
        // screen's visibility.
        controller.pause();
        assertFalse(scanning(app));
        controller.resume();
        assertTrue(scanning(app));
        controller.pause();
        assertFalse(scanning(app));
    }
}
