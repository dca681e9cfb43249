/*
 * Drives the page bridge behind check-in and check-out through WebJobBase. send issues a command
 * with a page path, await returns the value given with a named notification, awaitPage waits for a
 * page, and until polls a condition. profile and register set up the guest and the reservation
 * against HotelServer, and each test calls them before checking in. Stored reservations are read
 * back from prefs to see what each step saved, and the QR reader is observed as an activity
 * started for a result.
 */
package jp.co.bribenia.mobeee.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.QRCodeReaderActivity;
import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.ble.MobileKeysProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The check-in list and count, check-in (payment, signature, QR reader) and check-out. */
public class CheckInJobTest extends WebJobBase {

    /**
     * Scans the stored reservations for the entry numbered no and returns one field, or null when
     * none matches.
     */
    private Object stored(String no, String key) {
        for (HashMap<String, Object> r : prefs.getReservations(true)) {
            if (r.get("ResvNo").equals(no)) return r.get(key);
        }
        return null;
    }

    /**
     * Sends registCheckIn for the reservation from the check-in list page and returns the
     * notifyRegistCheckIn value.
     */
    private String checkIn(String no) throws Exception {
        send("jp/checkInList.html", "registCheckIn/" + no);
        return await("notifyRegistCheckIn");
    }

    private ShadowActivity.IntentForResult qrReader() throws Exception {
        // A one-slot array lets the lambda keep the intent it found once until succeeds.
        ShadowActivity.IntentForResult[] hit = new ShadowActivity.IntentForResult[1];
        until(() -> (hit[0] = started(QRCodeReaderActivity.class)) != null);
        return hit[0];
    }

    @Test
    public void countsAndListsTodaysCheckIns() throws Exception {
        profile("ヤマダ", "タロウ", "09012345678");
        send("jp/home.html", "requestCheckInCount");
        assertEquals("1", await("notifyCheckInCount"));
        send("jp/checkInList.html", "requestCheckInList");
        // Before register runs, the list request leads to the not-found page.
        awaitPage("jp/reservation_not_found.html");

        register("0427", "1001", "09012345678");
        send("jp/checkInList.html", "requestCheckInList");
        // Listed from noon of the arrival day (Tokyo) to noon of the next day.
        if (LocalTime.now(ZoneId.of("Asia/Tokyo")).getHour() >= 12) {
            assertTrue(await("notifyCheckInList").contains("\"ResvNo\":\"58310427\""));
        } else {
            awaitPage("jp/reservation_not_found.html");
        }
    }

    @Test
    public void checksInThroughPaymentSignatureAndTheQrReader() throws Exception {
        profile("ヤマダ", "タロウ", "09012345678");
        register("0427", "1001", "09012345678");
        // An endpoint and an issued key for 58310427 are set up before check-in; both callbacks do
        // nothing.
        MobileKeys keys = ((MobileKeysProvider) activity.getApplication()).getMobileKeys();
        keys.endpointSetup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
            }
        }, "TEST-CODE");
        keys.addIssuedKey(new MobileKey("58310427", "Room 503", null, null));

        // The first attempt answers '1' and the repeated one '99'. After payment is recorded on
        // the server, the home button refreshes the store until PayStatus reads 1.0, and check-in
        // answers '1' again, now opening the QR reader with request code 200.
        assertEquals("'1'", checkIn("58310427"));
        assertEquals("'99'", checkIn("58310427"));
        HotelServer.pay("58310427");
        activity.findViewById(R.id.buttonHome).performClick();
        until(() -> "1.0".equals(stored("58310427", "PayStatus")));
        assertEquals("'1'", checkIn("58310427"));
        ShadowActivity.IntentForResult qr = qrReader();
        assertEquals(200, qr.requestCode);
        assertEquals("58310427", qr.intent.getStringExtra("ResvNo"));
        assertEquals("1001", qr.intent.getStringExtra("hotel_id"));

        // Signing answers '2' and opens the QR reader again.
        send("jp/sign.html", "signCheckIn/58310427/" + enc("ヤマダ"));
        assertEquals("'2'", await("notifyRegistCheckIn"));
        assertEquals("58310427", qrReader().intent.getStringExtra("ResvNo"));
        // A successful scan leaves checkout stored as false, while a cancelled scan shows the QR
        // mismatch alert.
        activity.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("ResvNo", "58310427"));
        assertEquals("false", stored("58310427", "checkout"));
        activity.onActivityResult(200, Activity.RESULT_CANCELED, null);
        assertEquals("QRコードの照合に失敗しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After these steps, a further check-in returns a full JSON reply with status 0 and
        // movelocation 100.
        assertEquals("{\"data\":{\"ResvNo\": \"58310427\",\"movelocation\": \"100\"},\"status\": \"0\",\"api\": \"\"}", checkIn("58310427"));
    }

    @Test
    public void checksOutToThePageOfTheHotelsAnswer() throws Exception {
        // Each checkout lands on a completion page chosen by the hotel's answer: the card page
        // here, the go page for the checked-in 58310427, and the front page for 61772045.
        send("jp/checkout.html", "checkout/61772911/808/1002");
        awaitPage("jp/checkout_complete_card.html");

        profile("ヤマダ", "タロウ", "09012345678");
        register("0427", "1001", "09012345678");
        checkIn("58310427");
        send("jp/checkout.html", "checkout/58310427/503/1001");
        awaitPage("jp/checkout_complete_go.html");
        // Checkout marks the stored entry. The home button then refreshes it to RoomStatus 2.0,
        // and the stay appears in the lodging history.
        until(() -> "true".equals(stored("58310427", "checkout")));
        activity.findViewById(R.id.buttonHome).performClick();
        until(() -> "2.0".equals(stored("58310427", "RoomStatus")));
        send("jp/lodging_history.html", "getLodgingHistory");
        assertTrue(await("notifyLodgingHistoryList").contains("\"ResvNo\":\"58310427\""));

        send("jp/checkout.html", "checkout/58310427/503/1001");
        // Checking out the same stay a second time gives a network-error notification with an
        // empty value.
        assertEquals("", await("notifyNetworkError"));

        // A second guest and reservation are registered, and check-in answers '2' for that stay.
        profile("スズキ", "ハナコ", "08098765432");
        register("2045", "1003", "08098765432");
        assertEquals("'2'", checkIn("61772045"));
        send("jp/checkout.html", "checkout/61772045/1205/1003");
        awaitPage("jp/checkout_complete_front.html");
    }
}
