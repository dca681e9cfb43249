/*
 * Runs the app's top menu. On each resume it looks for a reservation that is checked in and
 * current today in the local database. If it finds one, it asks the server for that reservation's
 * room number and shows it on a card in place of the logo. Four menu buttons open the booking-site
 * list, the booking or check-in screens chosen by a server list fetch, and the profile screen.
 * Three language tabs store a language code and swap the button images. On creation it also makes
 * sure Bluetooth is on and coarse location permission is granted, requesting whichever is missing.
 */
package jp.co.bribenia.mobeee;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import jp.co.bribenia.mobeee.adapter.BookingItem;
import jp.co.bribenia.mobeee.api.CheckinListFetcher;
import jp.co.bribenia.mobeee.api.ReserveInfoFetcher;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.bookinglist.BookingInputActivity;
import jp.co.bribenia.mobeee.bookinglist.BookingNoInputActivity;
import jp.co.bribenia.mobeee.checkin.CheckInBookingActivity;
import jp.co.bribenia.mobeee.checkin.CheckInNoBookingActivity;
import jp.co.bribenia.mobeee.profile.UserNameSettingActivity;
import jp.co.bribenia.mobeee.reservationsite.ReservationSiteSelectActivity;
import jp.co.bribenia.mobeee.response.ReservationResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/**
 * Views and helpers such as the tab and menu buttons, localeSettings, reservationDatabase and
 * progressDialog are assigned here but declared in BaseActivity. The card and logo layouts are
 * shown one at a time.
 */
public class TopMenuActivity extends BaseActivity {
    private final Gson gson = (new GsonBuilder()).create();
    private LinearLayout logoLayout;
    private LinearLayout cardLayout;
    private RelativeLayout topLayout;
    private ImageView logoImage;
    private ImageView cardBackImage;
    private TextView roomNoText;
    private MobileKey mobileKey = null;
    private ImageButton backButton2;

    /**
     * resultCode is not checked, so the permission check below runs even when the user declined to
     * turn Bluetooth on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2: result of the Bluetooth enable request
        if (requestCode == 2) {
            // permission is compared against the PackageManager permission constants. On DENIED,
            // ACCESS_COARSE_LOCATION is requested with request code 1.
            int permission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
            if (permission == PackageManager.PERMISSION_GRANTED)
                Log.d("taro", "bluetooth認証ok");
            else if (permission == PackageManager.PERMISSION_DENIED)
                android.support.v4.app.ActivityCompat.requestPermissions(TopMenuActivity.this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
        }
    }

    /**
     * Every view lookup must come right after setContentView, because each listener set up below
     * uses these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_menu);
        roomNoText = (TextView) findViewById(R.id.roomNoText);
        cardBackImage = (ImageView) findViewById(R.id.cardBack);
        // As the listeners below show, the first tab sets Japanese, the second English and the
        // third Chinese.
        firstTabButton = (ImageButton) findViewById(R.id.japan);
        secondTabButton = (ImageButton) findViewById(R.id.english);
        thirdTabButton = (ImageButton) findViewById(R.id.china);
        logoLayout = (LinearLayout) findViewById(R.id.logoLayout);
        cardLayout = (LinearLayout) findViewById(R.id.cardLayout);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        reserveButton = (ImageButton) findViewById(R.id.reservation);
        cancelButton = (ImageButton) findViewById(R.id.reservationCheck);
        searchButton = (ImageButton) findViewById(R.id.checkIn);
        menuButton = (ImageButton) findViewById(R.id.profileBt);
        logoImage = (ImageView) findViewById(R.id.logo);
        // Long-pressing the logo goes back through deleteReservation, whose callback hides the room card
        // and shows the logo again.
        logoImage.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The card and logo are switched only when deleteReservation invokes this
                // callback.
                deleteReservation(new ViewSwitchCallback() {
                    @Override
                    public void apply() {
                        cardLayout.setVisibility(View.GONE);
                        logoLayout.setVisibility(View.VISIBLE);
                    }
                });
                return true;
            }
        });

        // The preferences are created before any listener runs, because every fetch and tab
        // handler reads the user name, phone number, device id or language code from them.
        localeSettings = new MobileKeyPreferences(getApplicationContext());
        Log.d("taro", "id:" + localeSettings.getUdid());
        Log.d("taro", "endpointId:" + localeSettings.getEndpointId());
        // Only whether an invitation code exists is logged, not its value.
        Log.d("taro", "invitationCode:" + (localeSettings.getInvCode() != null ? "set" : "null"));
        // getDefaultAdapter returns null on a device without Bluetooth, and then neither the
        // permission check nor the enable request runs.
        BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothadapter != null)
            Log.d("taro", "Bluetooth\u304c\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u307e\u3059\u3002");
        else
            Log.d("taro", "Bluetooth\u304c\u30b5\u30dd\u30fc\u30c8\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        // With Bluetooth already on, location permission is checked now. Otherwise the user is
        // asked to turn Bluetooth on with request code 2, and onActivityResult runs the same check
        // once that request returns.
        if (bluetoothadapter != null && bluetoothadapter.isEnabled()) {
            int permission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
            if (permission == PackageManager.PERMISSION_GRANTED)
                Log.d("taro", "bluetooth認証ok");
            else if (permission == PackageManager.PERMISSION_DENIED)
                android.support.v4.app.ActivityCompat.requestPermissions(TopMenuActivity.this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
        } else if (bluetoothadapter != null) {
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(intent, 2);
        }
        // The back button is hidden because the top menu is where navigation starts.
        backButton2 = (ImageButton) findViewById(R.id.back);
        backButton2.setVisibility(View.GONE);
        // Tapping the room card opens the mobile key screen.
        cardBackImage.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MobileKeySetActivity.class);
                startActivity(intent);
            }
        });
        reserveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ReservationSiteSelectActivity.class);
                startActivity(intent);
            }
        });
        // Spaces are removed from the stored user name before the fetch. This button passes 0 as
        // the fourth argument, and the result picks between the two booking-list screens.
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReceivingDialog();
                new CheckinListFetcher(getApplicationContext(), localeSettings.getUserName().replace(" ", ""), localeSettings.getUserPhoneNumber(), 0, localeSettings.getUdid()).fetch(new CheckinListFetcher.CheckinListCallback() {
                    @Override
                    public void onResult(int status, List<BookingItem> checkinItemlist) {
                        Intent intent;
                        // A failed fetch (status != 0) and an empty list lead to the same screen. The
                        // dialog is dismissed in every branch before navigating, so none can leave
                        // it showing.
                        if (status != 0) {
                            Log.d("taro", "失敗");
                            intent = new Intent(getApplicationContext(), BookingNoInputActivity.class);
                            progressDialog.dismiss();
                            startActivity(intent);
                        } else if (checkinItemlist.size() == 0) {
                            Log.d("taro", "データ無し");
                            intent = new Intent(getApplicationContext(), BookingNoInputActivity.class);
                            progressDialog.dismiss();
                            startActivity(intent);
                        } else {
                            Log.d("taro", "データあり");
                            intent = new Intent(getApplicationContext(), BookingInputActivity.class);
                            progressDialog.dismiss();
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        // Same flow as the button above, but it passes 1 and picks between the two check-in
        // screens.
        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReceivingDialog();
                new CheckinListFetcher(getApplicationContext(), localeSettings.getUserName().replace(" ", ""), localeSettings.getUserPhoneNumber(), 1, localeSettings.getUdid()).fetch(new CheckinListFetcher.CheckinListCallback() {
                    @Override
                    public void onResult(int status, List<BookingItem> checkinItemlist) {
                        Intent intent;
                        if (status != 0) {
                            Log.d("taro", "失敗");
                            intent = new Intent(getApplicationContext(), CheckInNoBookingActivity.class);
                            progressDialog.dismiss();
                            startActivity(intent);
                        } else if (checkinItemlist.size() == 0) {
                            Log.d("taro", "データ無し");
                            intent = new Intent(getApplicationContext(), CheckInNoBookingActivity.class);
                            progressDialog.dismiss();
                            startActivity(intent);
                        } else {
                            Log.d("taro", "データあり");
                            intent = new Intent(getApplicationContext(), CheckInBookingActivity.class);
                            progressDialog.dismiss();
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        menuButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserNameSettingActivity.class);
                startActivity(intent);
            }
        });
        // Each tab handler saves the language first and then swaps the four button images. The
        // image sets must stay in step with the switch at the end of onResume, which restores them
        // on every resume.
        firstTabButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localeSettings.setLanguageCode(LANG_JA);
                highlightFirstTab();
                reserveButton.setImageResource(R.drawable.menu_booking_ja);
                cancelButton.setImageResource(R.drawable.menu_reservation_ja);
                searchButton.setImageResource(R.drawable.menu_checkin_ja);
                menuButton.setImageResource(R.drawable.menu_profile_ja);
            }
        });
        thirdTabButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localeSettings.setLanguageCode(LANG_ZH);
                highlightThirdTab();
                reserveButton.setImageResource(R.drawable.menu_booking_ch);
                cancelButton.setImageResource(R.drawable.menu_reservation_ch);
                searchButton.setImageResource(R.drawable.menu_checkin_ch);
                menuButton.setImageResource(R.drawable.menu_profile_ch);
            }
        });
        secondTabButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localeSettings.setLanguageCode(LANG_EN);
                highlightSecondTab();
                reserveButton.setImageResource(R.drawable.menu_booking_en);
                cancelButton.setImageResource(R.drawable.menu_reservation_en);
                searchButton.setImageResource(R.drawable.menu_checkin_en);
                menuButton.setImageResource(R.drawable.menu_profile_en);
            }
        });
    }

    /**
     * A fresh database helper replaces the old one on every resume. The room lookup runs only
     * while the room text is empty, so after a room number is shown, later resumes skip the lookup
     * and keep the card.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List checkedInReserveNos = new ArrayList();
        reservationDatabase.closeDatabase(); // the handle of onCreate or of the last resume
        reservationDatabase = new ReservationDatabase(getApplicationContext());
        // openReadable fills the shared handle, so openWritable below keeps that same handle and
        // only reports whether it is writable.
        reservationDatabase.openReadable();
        if (roomNoText.getText().length() == 0) {
            // The logo is shown until a lookup succeeds, so a failed or skipped lookup leaves the
            // card hidden.
            cardLayout.setVisibility(View.GONE);
            logoLayout.setVisibility(View.VISIBLE);
            if (reservationDatabase.openWritable()) {
                checkedInReserveNos = reservationDatabase.getCheckedInReservations();
                reservationDatabase.closeDatabase();
            }
            // Only the last reservation number in the returned list is looked up. An empty list
            // leaves the logo showing and starts no fetch.
            if (checkedInReserveNos.size() >= 1) {
                Log.d("taro", "count:" + checkedInReserveNos.size());
                Log.d("taro", "  max:" + checkedInReserveNos.get(checkedInReserveNos.size() - 1));
                String reserveNo = checkedInReserveNos.get(checkedInReserveNos.size() - 1).toString();
                showRoomNumberDialog();
                ReserveInfoFetcher infoFetcher = new ReserveInfoFetcher(getApplicationContext(), reserveNo, localeSettings.getUserName(), localeSettings.getUserPhoneNumber());
                // Every branch dismisses the dialog shown by showRoomNumberDialog before anything
                // else.
                infoFetcher.fetch(new ReserveInfoFetcher.InfoCallback() {
                    @Override
                    public void onResult(int status, Response<ReservationResponse> apiResult) {
                        // A failed request gets the same "not assigned yet" message as a missing
                        // room number. A language code outside the three cases shows no message.
                        if (status != 0) {
                            progressDialog.dismiss();
                            switch (localeSettings.getLanguageCode()) {
                                case LANG_JA:
                                    Toast.makeText(getApplicationContext(), "部屋番号がまだ割り当てられていません。\nしばらく経ってからアプリを立ち上げてください。", Toast.LENGTH_LONG).show();
                                    break;
                                case LANG_ZH:
                                    Toast.makeText(getApplicationContext(), "还未收到房间号码信息。\n请稍后尝试。", Toast.LENGTH_LONG).show();
                                    break;
                                case LANG_EN:
                                    Toast.makeText(getApplicationContext(), "The Room No. has not been assigned yet.\nPlease launch the application after a while.", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } else if (apiResult.body().getData().getPaymentStatus() == 1) {
                            progressDialog.dismiss();
                            switch (localeSettings.getLanguageCode()) {
                                case LANG_JA:
                                    Toast.makeText(getApplicationContext(), "現在決済処理が完了していません。\n決済後鍵を取得することができます。", Toast.LENGTH_LONG).show();
                                    break;
                                case LANG_ZH:
                                    Toast.makeText(getApplicationContext(), "目前的结算流程尚未完成。\n结算后您可以获得钥匙。", Toast.LENGTH_LONG).show();
                                    break;
                                case LANG_EN:
                                    Toast.makeText(getApplicationContext(), "The current settlement process is not completed yet.\nYou can obtain the key after settlement.", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } else if (apiResult.body().getData().getRoomNo() == null) {
                            progressDialog.dismiss();
                            switch (localeSettings.getLanguageCode()) {
                                case LANG_JA:
                                    Toast.makeText(getApplicationContext(), "部屋番号がまだ割り当てられていません。\nしばらく経ってからアプリを立ち上げてください。", Toast.LENGTH_LONG).show();
                                    break;
                                case LANG_ZH:
                                    Toast.makeText(getApplicationContext(), "还未收到房间号码信息。\n请稍后尝试。", Toast.LENGTH_LONG).show();
                                    break;
                                case LANG_EN:
                                    Toast.makeText(getApplicationContext(), "The Room No. has not been assigned yet.\nPlease launch the application after a while.", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } else {
                            progressDialog.dismiss();
                            roomNoText.setText(apiResult.body().getData().getRoomNo());
                            cardLayout.setVisibility(View.VISIBLE);
                            logoLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        // The language code may have been changed on another screen, so the tab highlight and
        // button images are restored from it on every resume.
        switch (localeSettings.getLanguageCode()) {
            case LANG_JA:
                highlightFirstTab();
                reserveButton.setImageResource(R.drawable.menu_booking_ja);
                cancelButton.setImageResource(R.drawable.menu_reservation_ja);
                searchButton.setImageResource(R.drawable.menu_checkin_ja);
                menuButton.setImageResource(R.drawable.menu_profile_ja);
                break;
            case LANG_ZH:
                highlightThirdTab();
                reserveButton.setImageResource(R.drawable.menu_booking_ch);
                cancelButton.setImageResource(R.drawable.menu_reservation_ch);
                searchButton.setImageResource(R.drawable.menu_checkin_ch);
                menuButton.setImageResource(R.drawable.menu_profile_ch);
                break;
            case LANG_EN:
                highlightSecondTab();
                reserveButton.setImageResource(R.drawable.menu_booking_en);
                cancelButton.setImageResource(R.drawable.menu_reservation_en);
                searchButton.setImageResource(R.drawable.menu_checkin_en);
                menuButton.setImageResource(R.drawable.menu_profile_en);
                break;
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * A single-method hook that deleteReservation calls back to switch which view is visible.
     */
    public interface ViewSwitchCallback {
        void apply();
    }
}
