/*
 * Exercises the booking-check screens: the guest's reservations are listed from HotelServer, one
 * opens in a detail dialog fragment, and one is looked up by the end of its number. Rows are read
 * straight from the list adapter, which the rows helper waits for because it is set after the
 * screen starts. getView is called directly, with and without a recycled view, to check that
 * reused rows are fully reset. In the lookup flow, BookingNoInputActivity starts
 * BookingListActivity with the found number in the "reserve" extra, or an empty string when
 * nothing matches, and the list then toasts whether a reservation was added.
 */
package jp.co.bribenia.mobeee.bookinglist;

import static jp.co.bribenia.mobeee.Screens.guest;
import static jp.co.bribenia.mobeee.Screens.imageOf;
import static jp.co.bribenia.mobeee.Screens.message;
import static jp.co.bribenia.mobeee.Screens.next;
import static jp.co.bribenia.mobeee.Screens.start;
import static jp.co.bribenia.mobeee.Screens.started;
import static jp.co.bribenia.mobeee.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.TopMenuActivity;

/** Booking check: the guest's reservations, one opened in the detail dialog, one added by its number's end. */
@RunWith(RobolectricTestRunner.class)
public class BookingCheckTest {

    /**
     * Text of the TextView with this id inside a row or fragment view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The adapter appears only once the reservations arrive, so this polls until it is non-null
     * before returning it.
     */
    private static Adapter rows(ListView list) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void reservationsAreListedAndOneOpensInTheDetailDialog() throws Exception {
        guest("YAMADA TARO", "09012345678");
        TopMenuActivity top = start(TopMenuActivity.class);
        top.findViewById(R.id.reservationCheck).performClick();
        BookingInputActivity input = next(top, BookingInputActivity.class);
        ListView list = input.findViewById(R.id.cardList);
        Adapter rows = rows(list);
        // This guest has two reservations, and the first row shows room 503.
        assertEquals(2, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("503号室", text(row, R.id.type2));
        // The detail button adds a fragment tagged "dialog" after the click returns, so the test
        // waits for it before reading its views.
        row.findViewById(R.id.detail).performClick();
        waitFor(() -> input.getFragmentManager().findFragmentByTag("dialog") != null);
        Fragment dialog = input.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("58310427", text(dialog.getView(), R.id.bookingNo));
        assertEquals("ホテルさくら なんば", text(dialog.getView(), R.id.hotelName));
        assertEquals("503", text(dialog.getView(), R.id.roomNo));
    }

    @Test
    public void numberEndAddsTheReservationFirstAndHighlighted() throws Exception {
        guest("YAMADA TARO", "09012345678");
        BookingInputActivity input = start(BookingInputActivity.class);
        input.findViewById(R.id.bookCheckBt).performClick();
        BookingNoInputActivity byNumber = next(input, BookingNoInputActivity.class);
        ((EditText) byNumber.findViewById(R.id.inputBookingNo)).setText("40427");
        byNumber.findViewById(R.id.bookingCheckBt).performClick();
        Intent added = started(byNumber, BookingListActivity.class);
        assertEquals("70040427", added.getStringExtra("reserve"));
        assertTrue(HotelServer.reservation("70040427").contains("\"confirmed\":true"));

        // Started with the intent the lookup produced, the list gains the added reservation as a
        // third row.
        BookingListActivity booked = start(BookingListActivity.class, added);
        ListView list = booked.findViewById(R.id.cardList);
        Adapter rows = rows(list);
        assertEquals("新しい予約情報が\n追加されました", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows.getCount());
        View first = rows.getView(0, null, list);
        // The added reservation comes first and uses the orange card, while the room-503 row moves
        // to second place.
        assertEquals(R.drawable.card_orange, imageOf(first.findViewById(R.id.cardImage)));
        View second = rows.getView(1, null, list);
        assertEquals("503号室", text(second, R.id.type2));
        // Rows scrolled out of sight are handed back for reuse: nothing of the old row may stay.
        assertEquals(R.drawable.card_blue, imageOf(rows.getView(2, first, list).findViewById(R.id.cardImage)));
        // Reusing the room-503 view for the new first row must clear its room text, which is empty
        // for the added reservation.
        assertEquals("", text(rows.getView(0, second, list), R.id.type2));
    }

    @Test
    public void emptyOrUnknownNumbersFindNothing() throws Exception {
        guest("YAMADA TARO", "09012345678");
        BookingNoInputActivity byNumber = start(BookingNoInputActivity.class);
        // With the field empty, the tap shows a message and starts no screen.
        byNumber.findViewById(R.id.bookingCheckBt).performClick();
        assertEquals("予約番号を入力してください", message());
        assertNull(shadowOf(byNumber).getNextStartedActivity());
        ((EditText) byNumber.findViewById(R.id.inputBookingNo)).setText("9999");
        byNumber.findViewById(R.id.bookingCheckBt).performClick();
        // An unmatched number still opens the list, with an empty reserve extra.
        Intent none = started(byNumber, BookingListActivity.class);
        assertEquals("", none.getStringExtra("reserve"));
        BookingListActivity booked = start(BookingListActivity.class, none);
        // Waiting for the adapter is enough here; once the list is filled, the not-found toast is
        // in place.
        rows(booked.findViewById(R.id.cardList));
        assertEquals("該当する予約情報は\nありませんでした", ShadowToast.getTextOfLatestToast());
        // Opened with no number at all: the list still shows, and nothing is found.
        ShadowToast.reset();
        // Toasts are reset first, so the same not-found toast is shown to come from this
        // extra-less start, while the two existing reservations are still listed.
        assertEquals(2, rows(start(BookingListActivity.class).findViewById(R.id.cardList)).getCount());
        assertEquals("該当する予約情報は\nありませんでした", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestWithoutReservationsIsSentToTheNumberScreen() throws Exception {
        // A guest with no reservations on the server skips the list and lands on the number input
        // screen.
        guest("SATO JIRO", "09000000000");
        TopMenuActivity top = start(TopMenuActivity.class);
        top.findViewById(R.id.reservationCheck).performClick();
        next(top, BookingNoInputActivity.class);
    }
}
