/*
 * Covers registering a reservation by its 4-character number and reading stored reservations back
 * through page commands, against the local HotelServer. WebJobBase's register sends
 * registReserveNumber with the hotel's JSON, and the reply is either the reservation data or
 * 'not_found'. Counts, lists, details and lodging history are then read, online and offline;
 * offline, image URLs give way to a bundled placeholder.
 */
package jp.co.bribenia.mobeee.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registering a reservation by its number, and the lists read from the device's store. */
public class ReservationJobTest extends WebJobBase {

    @Test
    public void registersAReservationByItsNumber() throws Exception {
        profile("ヤマダ", "タロウ", "09012345678");
        String reply = register("0427", "1001", "090-1234-5678");
        // In this data, the reservation number is 5831 followed by the 4 characters entered.
        assertTrue(reply, reply.startsWith("'{\"status\":0,") && reply.contains("\"ResvNo\":\"58310427\""));
        // The phone is saved with its hyphens removed.
        assertEquals("09012345678", prefs.getUserPhoneNumber());
        // An unknown number is not found, and so is 0519 under hotel 1001, since it belongs to
        // hotel 1004.
        assertEquals("'not_found'", register("9999", "1001", "09012345678"));
        assertEquals("'not_found'", register("0519", "1001", "09012345678"));
    }

    /**
     * Hotel JSON "x" is enough here because the number fails checking first: nothing reaches the
     * page, and the dialog's message is returned.
     */
    private String inputError(String no) {
        ShadowAlertDialog.reset();
        send("jp/reservation_input.html", "registReserveNumber/" + no + "/1001/x/09012345678/false");
        assertTrue(WebJobBase.Recorder.urls.isEmpty());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aBadNumberGetsTheInputErrorDialog() {
        // Three characters break the length rule, and a hyphen breaks the character rule, each
        // with its own message.
        assertEquals("予約番号は4桁の半角英数字（ハイフンを除く）で入力して下さい", inputError("042"));
        assertEquals("予約番号は半角英数で入力して下さい", inputError("04-7"));
    }

    @Test
    public void listsCountsAndShowsTheStoredReservations() throws Exception {
        send("jp/home.html", "requestBookingCount");
        // With nothing registered, the count is -1 and the details are an empty array.
        assertEquals("-1", await("notifyBookingCount"));
        send("jp/checkout.html", "requestReserveInfo/58310427");
        assertEquals("'[]'", await("notifyReserveInfo"));

        profile("ヤマダ", "タロウ", "09012345678");
        register("0427", "1001", "09012345678");
        register("0519", "1004", "09012345678");
        send("jp/home.html", "requestBookingCount");
        // After two registrations, the count is 2.
        assertEquals("2", await("notifyBookingCount"));
        send("jp/reservation_list.html", "requestBookingList");
        String list = await("notifyBookingList");
        assertTrue(list, list.contains("\"ResvNo\":\"58310427\"") && list.contains("\"ResvNo\":\"58310519\"")
                && list.contains("\"image_url\":\"https://img.example/1001.jpg\""));
        send("jp/checkout.html", "requestReserveInfo/58310519");
        String info = await("notifyReserveInfo");
        // The details hold only the requested reservation, with its own hotel's name.
        assertTrue(info, info.contains("\"ResvNo\":\"58310519\"") && info.contains("\"name\":\"Hotel 1004\"") && !info.contains("58310427"));
        send("jp/lodging_history.html", "getLodgingHistory");
        assertEquals("'{\"data\":[]}'", await("notifyLodgingHistoryList"));

        offline();
        send("jp/reservation_list.html", "requestBookingList");
        list = await("notifyBookingList");
        // Offline, image URLs are replaced by img/noimage.png, its slash escaped as \/ in the
        // JSON.
        assertTrue(list, list.contains("\"image_url\":\"img\\/noimage.png\"") && !list.contains("img.example"));
        send("jp/checkout.html", "requestReserveInfo/58310519");
        info = await("notifyReserveInfo");
        assertTrue(info, info.contains("\"mark_image_url\":\"img\\/noimage.png\"") && !info.contains("img.example"));
    }
}
