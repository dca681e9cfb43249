package jp.co.bribenia.mobeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/** Shared steps of the native screen tests (not a test: outside surefire's name patterns). */
public final class Screens {
    private Screens() {
    }

    // On a device Retrofit hands its replies to the main looper; it tells a device by the VM name,
    // which Robolectric leaves as the host's. Its platform is chosen once, when first loaded.
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Screens.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The stand-in hotel server, fresh, and a registered guest as the profile screens store one. */
    public static MobileKeyPreferences guest(String name, String tel) throws Exception {
        HotelServer.start();
        HotelServer.reset();
        MobileKeyPreferences prefs = new MobileKeyPreferences(RuntimeEnvironment.getApplication());
        prefs.setUserName(name);
        prefs.setUserPhoneNumber(tel);
        prefs.setFirstFlag(false);
        return prefs;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next screen the activity starts (requests to the system, such as Bluetooth, skipped). */
    public static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i;
            while (next[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) next[0] = i;
            }
            return next[0] != null;
        });
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return start(type, started(from, type));
    }

    /** The message of the message or choice dialog showing last (progress spinners left out). */
    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    public static String message() {
        AlertDialog d = dialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    public static int imageOf(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Rows of the m_reserve table: "reserve_no start end flag". */
    public static List<String> reserveRows() {
        List<String> rows = new ArrayList<>();
        ReservationDatabase db = new ReservationDatabase(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT reserve_no, reserve_start_date, reserve_end_date, reserve_checkin_flg FROM m_reserve", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3));
        }
        db.close();
        return rows;
    }

    /** A day from today in the hotel's time, as the server writes stay dates. */
    public static String day(int fromToday) {
        return LocalDate.now(ZoneId.of("Asia/Tokyo")).plusDays(fromToday).toString();
    }
}
