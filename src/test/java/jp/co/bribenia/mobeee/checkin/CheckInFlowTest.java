/*
 * Walks the check-in chain screen by screen on Robolectric with native graphics, so the payment QR
 * bitmap has real pixels that the ZXing reader can decode. Tests either follow the app from the
 * top menu or start a screen directly with a hand-built intent from details. Results are passed
 * back up the chain with receiveResult, in the order the activities return them. HotelServer plays
 * the hotel side: it tells a paid guest from an unpaid one, records the uploaded signature, and
 * refuses the unknown and far-off reservations used here. reserveRows shows what ended up in the
 * local table.
 */
package jp.co.bribenia.mobeee.checkin;

import static jp.co.bribenia.mobeee.Screens.day;
import static jp.co.bribenia.mobeee.Screens.guest;
import static jp.co.bribenia.mobeee.Screens.message;
import static jp.co.bribenia.mobeee.Screens.next;
import static jp.co.bribenia.mobeee.Screens.reserveRows;
import static jp.co.bribenia.mobeee.Screens.start;
import static jp.co.bribenia.mobeee.Screens.started;
import static jp.co.bribenia.mobeee.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.TopMenuActivity;

/** The check-in chain: list, details, check-in, signature, payment QR, completion; and the room card after it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckInFlowTest {

    /**
     * Text of the TextView with this id in an activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The reservation as CheckInBookingActivity hands it on. */
    private static Intent details(String no, int from, int to) {
        // The keys mirror the roomData entries the detail screen reads. from and to are offsets
        // passed to Screens.day, so details(no, 0, 2) spans offsets 0 to 2.
        Map<String, String> room = new HashMap<>();
        room.put("reserve_no", no);
        room.put("reserve_sub_no", "1");
        room.put("hotel_name", "ホテル");
        room.put("stay_start_date", day(from));
        room.put("stay_end_date", day(to));
        room.put("plan_name", "素泊まり");
        room.put("checkin_datetime", day(from) + " 15:00:00");
        // The list is cast to Serializable so that putExtra stores it as one extra; ArrayList and
        // HashMap are both serializable.
        List<Map<String, String>> data = new ArrayList<>(Collections.singletonList(room));
        return new Intent(RuntimeEnvironment.getApplication(), BookingDetailCheckActivity.class)
                .putExtra("roomData", (Serializable) data);
    }

    /**
     * One down, move and up stroke across the pad leaves ink to upload, and okbt then submits it.
     */
    private static void sign(Activity screen) {
        View pad = screen.findViewById(R.id.signDrawView);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 260, 40, 0));
        screen.findViewById(R.id.okbt).performClick();
    }

    @Test
    public void paidGuestChecksInAndTheTopMenuShowsTheRoom() throws Exception {
        guest("SUZUKI HANAKO", "08098765432");
        TopMenuActivity top = start(TopMenuActivity.class);
        top.findViewById(R.id.checkIn).performClick();
        CheckInBookingActivity list = next(top, CheckInBookingActivity.class);
        ListView rows = list.findViewById(R.id.checkInList);
        // The check-in list fills asynchronously; this guest has exactly one stay to check in.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.detail).performClick();

        BookingDetailCheckActivity detail = next(list, BookingDetailCheckActivity.class);
        assertEquals("61772045", text(detail, R.id.bookingNo));
        // The loading spinner must be dismissed once the details are shown.
        assertFalse("spinner left over the details", detail.progressDialog.isShowing());
        // The stay dates appear with slashes and a full-width tilde between them.
        assertEquals(day(0).replace('-', '/') + "～" + day(1).replace('-', '/'), text(detail, R.id.date));
        // Switching to Chinese rewrites the header and dims English to 0.3. Picking English then
        // gives it full opacity and relabels the check-in button.
        detail.findViewById(R.id.china).performClick();
        assertEquals("预约内容确认", text(detail, R.id.headerText));
        assertEquals(1f, detail.findViewById(R.id.china).getAlpha(), 0f);
        assertEquals(0.3f, detail.findViewById(R.id.english).getAlpha(), 0f);
        detail.findViewById(R.id.english).performClick();
        assertEquals(1f, detail.findViewById(R.id.english).getAlpha(), 0f);
        assertEquals("Check in", text(detail, R.id.roomNoCheckBt));

        // For this paid guest, the check-in button skips the signature and goes straight home with
        // the key toast.
        detail.findViewById(R.id.roomNoCheckBt).performClick();
        Intent home = started(detail, TopMenuActivity.class);
        assertEquals("Payment is finished. \nThe Mobile Key is about to send. Please wait.", ShadowToast.getTextOfLatestToast());
        // NEW_TASK together with CLEAR_TASK drops the check-in screens from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        TopMenuActivity card = start(TopMenuActivity.class, home);
        // Room 1205 arrives after the start, so it is polled; once it shows, the card replaces the
        // logo.
        waitFor(() -> text(card, R.id.roomNoText).equals("1205"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.logoLayout).getVisibility());
    }

    @Test
    public void unpaidGuestSignsAndIsShownThePaymentQr() throws Exception {
        guest("YAMADA TARO", "09012345678");
        // This guest has not paid, so check-in leads to the signature screen.
        BookingDetailCheckActivity detail = start(BookingDetailCheckActivity.class, details("58310427", 0, 2));
        detail.findViewById(R.id.roomNoCheckBt).performClick();
        WriteSignAvtivity signing = next(detail, WriteSignAvtivity.class);
        // An empty pad is refused: the screen stays open and no image reaches the server.
        signing.findViewById(R.id.okbt).performClick();
        assertEquals("サインを入力してください", message());
        assertFalse(signing.isFinishing());
        assertFalse(HotelServer.reservation("58310427").contains("\"sign_image\":\"iVBORw0KGgo"));
        sign(signing);
        Intent qrIntent = started(signing, QRcodeActivity.class);
        // Signing uploads the image to the server reservation and writes the local row with status
        // 1 before the QR screen starts.
        assertTrue(HotelServer.reservation("58310427").contains("\"sign_image\":\"iVBORw0KGgo"));
        assertEquals(Collections.singletonList("58310427 " + day(0).replace('-', '/') + " " + day(2).replace('-', '/') + " 1"), reserveRows());

        QRcodeActivity qr = start(QRcodeActivity.class, qrIntent);
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        // The bitmap is read as 500 by 500 pixels, which needs an image at least that large.
        // PURE_BARCODE tells the reader the image holds only the code, which must decode to the
        // reservation number.
        int[] pixels = new int[500 * 500];
        image.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, pixels)));
        assertEquals("58310427", new QRCodeReader().decode(scanned,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // OK on the QR screen starts the completion screen, and its commit button sets RESULT_OK.
        qr.findViewById(R.id.okBt).performClick();
        Intent doneIntent = started(qr, CheckInCompleteActivity.class);
        CheckInCompleteActivity done = start(CheckInCompleteActivity.class, doneIntent);
        assertEquals("決済完了", text(done, R.id.compText1));
        done.findViewById(R.id.commitBt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // Results are fed back by hand, first from completion to QR and then from QR to signing.
        // The signing screen then finishes with ResultValue 1.
        shadowOf(qr).receiveResult(doneIntent, Activity.RESULT_OK, shadowOf(done).getResultIntent());
        shadowOf(signing).receiveResult(qrIntent, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        assertTrue(signing.isFinishing());
        assertEquals(1, shadowOf(signing).getResultIntent().getIntExtra("ResultValue", 0));

        // Back on the top menu, the unpaid stay gives the payment-pending toast instead of a room
        // card.
        start(TopMenuActivity.class);
        waitFor(() -> "現在決済処理が完了していません。\n決済後鍵を取得することができます。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedCheckInOrUploadLeavesTheReservationUnmarked() throws Exception {
        guest("YAMADA TARO", "09012345678");
        // A stay 14 days ahead is refused at check-in by the server.
        BookingDetailCheckActivity notToday = start(BookingDetailCheckActivity.class, details("58310519", 14, 15));
        notToday.findViewById(R.id.roomNoCheckBt).performClick();
        waitFor(() -> "チェックイン処理に失敗しました".equals(message()));

        // 99999999 is unknown to the server, so its signature upload fails. Both reservations end
        // up in the local table with status 0, never 1.
        start(BookingDetailCheckActivity.class, details("99999999", 0, 1));
        WriteSignAvtivity signing = start(WriteSignAvtivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WriteSignAvtivity.class).putExtra("reserveNo", "99999999"));
        signing.findViewById(R.id.okbt).performClick();
        assertEquals("サインを入力してください", message());
        sign(signing);
        waitFor(() -> "サインの送信に失敗しました".equals(message()));
        assertEquals(Arrays.asList("58310519 " + day(14).replace('-', '/') + " " + day(15).replace('-', '/') + " 0",
                "99999999 " + day(0).replace('-', '/') + " " + day(1).replace('-', '/') + " 0"), reserveRows());
    }

    @Test
    public void guestWithNoStayTodayIsToldThereIsNone() throws Exception {
        // A guest with no stay to check in is sent to the no-booking screen.
        guest("SMITH JOHN", "14155550123");
        TopMenuActivity top = start(TopMenuActivity.class);
        top.findViewById(R.id.checkIn).performClick();
        CheckInNoBookingActivity none = next(top, CheckInNoBookingActivity.class);
        assertEquals("チェックインできる\n予約がありません", text(none, R.id.resevText));
    }
}
