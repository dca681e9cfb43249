/*
 * Drives the home screen through Robolectric using the Screens helpers: guest seeds the stored
 * profile, start launches an activity, and waitFor polls until a condition holds, so each test
 * seeds its state before starting the screen. The tests cover three behaviours. The language tabs
 * write a code into the preferences and swap the menu images. The room card stays hidden while a
 * checked-in stay has no room number. The logo long-press clears the local reservation table and
 * drops the confirmed flag on HotelServer, while a failed request keeps the local rows.
 */
package jp.co.bribenia.mobeee;

import static jp.co.bribenia.mobeee.Screens.dialog;
import static jp.co.bribenia.mobeee.Screens.guest;
import static jp.co.bribenia.mobeee.Screens.imageOf;
import static jp.co.bribenia.mobeee.Screens.message;
import static jp.co.bribenia.mobeee.Screens.reserveRows;
import static jp.co.bribenia.mobeee.Screens.start;
import static jp.co.bribenia.mobeee.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/** The home screen: language tabs, the room card's lookup, deleting the confirmed reservations. */
@RunWith(RobolectricTestRunner.class)
public class TopMenuActivityTest {

    @Test
    public void languageTabsStoreTheCodeAndSwapTheMenuImages() throws Exception {
        // prefs is the store the activity writes, so reading it after each click shows what the
        // tab saved: Chinese stores 2 and English stores 3.
        MobileKeyPreferences prefs = guest("YAMADA TARO", "09012345678");
        TopMenuActivity top = start(TopMenuActivity.class);
        // Before any tab is touched, the Japanese images are shown.
        assertEquals(R.drawable.menu_booking_ja, imageOf(top.findViewById(R.id.reservation)));
        top.findViewById(R.id.china).performClick();
        assertEquals(2, prefs.getLanguageCode());
        assertEquals(R.drawable.menu_checkin_ch, imageOf(top.findViewById(R.id.checkIn)));
        // The selected tab is drawn at full opacity. Once English is picked, the China tab drops
        // to 0.3, so alpha marks the active tab.
        assertEquals(1f, top.findViewById(R.id.china).getAlpha(), 0f);
        top.findViewById(R.id.english).performClick();
        assertEquals(3, prefs.getLanguageCode());
        assertEquals(R.drawable.menu_profile_en, imageOf(top.findViewById(R.id.profileBt)));
        assertEquals(0.3f, top.findViewById(R.id.china).getAlpha(), 0f);
    }

    /** A checked-in stay whose room the hotel has not given yet: no card, the "not assigned" toast. */
    @Test
    public void roomCardWaitsForTheRoomNumber() throws Exception {
        guest("YAMADA TARO", "09012345678");
        // The stay goes straight into the local table before the activity starts, because the top
        // menu reads it at launch. Status 1 is set and no room number is given.
        ReservationDatabase db = new ReservationDatabase(RuntimeEnvironment.getApplication());
        db.openWritable();
        CheckInRequest stay = new CheckInRequest();
        stay.setReserveNo("70040427");
        // The stay dates use slashes, so the dashes from day(0) and day(1) are replaced; the stay
        // runs from offset 0 to offset 1.
        stay.setStayStartDate(Screens.day(0).replace('-', '/'));
        stay.setStayEndDate(Screens.day(1).replace('-', '/'));
        stay.setStatus(1);
        db.insertReservation(stay);
        db.closeDatabase();
        TopMenuActivity top = start(TopMenuActivity.class);
        // The toast can appear after start returns, so it is polled rather than checked once.
        waitFor(() -> "部屋番号がまだ割り当てられていません。\nしばらく経ってからアプリを立ち上げてください。"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, top.findViewById(R.id.cardLayout).getVisibility());
        // With no room assigned, the room text stays empty.
        assertEquals("", ((android.widget.TextView) top.findViewById(R.id.roomNoText)).getText().toString());
    }

    /** A stay kept in the local table, then the top menu with its logo long-pressed. */
    private static TopMenuActivity longPressWithALocalStay() {
        // Reservation 58310427 is inserted locally with no dates or status; each caller sets up
        // the guest first.
        ReservationDatabase db = new ReservationDatabase(RuntimeEnvironment.getApplication());
        db.openWritable();
        CheckInRequest stay = new CheckInRequest();
        stay.setReserveNo("58310427");
        db.insertReservation(stay);
        db.closeDatabase();
        TopMenuActivity top = start(TopMenuActivity.class);
        // The long-press opens the delete confirmation that the callers then read through
        // dialog().
        top.findViewById(R.id.logo).performLongClick();
        return top;
    }

    @Test
    public void longPressOnTheLogoDeletesConfirmedReservations() throws Exception {
        guest("YAMADA TARO", "09012345678");
        TopMenuActivity top = longPressWithALocalStay();
        AlertDialog confirm = dialog();
        assertEquals("確認済みの予約を削除しますか？", message());
        // Confirming runs the deletion. Its result replaces the dialog message and arrives later,
        // hence the poll.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "データ削除が完了しました".equals(message()));
        assertEquals(Collections.emptyList(), reserveRows());
        // Only the locally held reservation loses its confirmed flag on the server; 61772045,
        // which is not in the local table, stays confirmed.
        assertTrue(HotelServer.reservation("58310427").contains("\"confirmed\":false"));
        assertTrue(HotelServer.reservation("61772045").contains("\"confirmed\":true"));
        // After the deletion the logo layout is still visible.
        assertEquals(View.VISIBLE, top.findViewById(R.id.logoLayout).getVisibility());
    }

    @Test
    public void failedDeletionKeepsTheLocalReservations() throws Exception {
        // With an empty phone number the delete request fails, so the local row and the server
        // flag both stay as they were.
        guest("YAMADA TARO", "");
        longPressWithALocalStay();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "削除に失敗しました".equals(message()));
        assertEquals(1, reserveRows().size());
        assertTrue(HotelServer.reservation("58310427").contains("\"confirmed\":true"));
    }
}
