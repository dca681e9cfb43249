/*
 * Collects part of a reservation number and sends it to PartialReserveRegistrar together with the
 * stored user name, phone number and device id. It then opens BookingListActivity with the
 * outcome. Three tab buttons inherited from BaseActivity save a language choice in
 * MobileKeyPreferences and relabel the header, hint and button at once. onResume applies the same
 * texts from the stored choice, so the two sets of strings must stay identical. An empty field
 * shows a localized error instead of calling the server, and any touch on the screen first closes
 * the soft keyboard.
 */
package jp.co.bribenia.mobeee.bookinglist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Response;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.api.PartialReserveRegistrar;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.response.ReservationDetailResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class BookingNoInputActivity extends BaseActivity {
    private PartialReserveRegistrar bookingQuery;
    private MobileKeyPreferences regionSettings;
    private RelativeLayout rootLayout;
    private EditText bookingNoInput;
    private TextView headerText;
    private Button bookingCheckButton;
    private InputMethodManager inputMethodManager;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs for every touch, including touches on the input field, before any view sees it.
        // Hiding the keyboard and moving focus to the root layout happen first, then super passes
        // the event on, so a tap on the field can still focus it again.
        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        rootLayout.requestFocus();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_no_input);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_booking_no_input);
        headerText = (TextView)findViewById(R.id.headerText);
        // The three tab buttons are fields of BaseActivity. Their ids tie the first to Japanese,
        // the second to English and the third to Chinese, and the click handlers below follow that
        // mapping.
        firstTabButton = (ImageButton)findViewById(R.id.japan);
        secondTabButton = (ImageButton)findViewById(R.id.english);
        thirdTabButton = (ImageButton)findViewById(R.id.china);
        bookingNoInput = (EditText)findViewById(R.id.inputBookingNo);
        bookingCheckButton = (Button)findViewById(R.id.bookingCheckBt);
        regionSettings = new MobileKeyPreferences(getApplicationContext());

        // Asks for the keyboard to be shown whenever this window gets focus, so the number can be
        // typed right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //Language change
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The choice is saved before the texts change, so onResume and any other screen
                // reading the preferences see the same language.
                regionSettings.setLanguageCode(LANG_JA);
                headerText.setText("予約番号入力");
                bookingNoInput.setHint("予約番号の下4桁を入力して下さい");
                bookingCheckButton.setText("登　録");
                highlightFirstTab();
            }
        });
        thirdTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                regionSettings.setLanguageCode(LANG_ZH);
                headerText.setText("输入预约号码");
                bookingNoInput.setHint("输入预约号码的后4位");
                bookingCheckButton.setText("登　录");
                highlightThirdTab();
            }
        });
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                regionSettings.setLanguageCode(LANG_EN);
                headerText.setText("Enter\nReservation No.");
                bookingNoInput.setHint("Please enter the last 4 digits of \n" +
                                                    "the Reservation No.");
                bookingCheckButton.setText("O　K");
                highlightSecondTab();
            }
        });

        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        //Home Buttn enable
        showHomeButton();

        //Intent to booking list activity
        bookingCheckButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked; any non-empty text, whatever its length, is sent. The
                // error message follows the stored language, and nothing is shown for a code
                // outside the three handled.
                if(bookingNoInput.getText().length() == 0){
                    switch(regionSettings.getLanguageCode()){
                        case LANG_JA :
                            showInputError("", "予約番号を入力してください");
                            break;
                        case LANG_ZH :
                            showInputError("", "请输入预约号码");
                            break;
                        case LANG_EN :
                            showInputError("", "Please enter reservation number");
                            break;
                    }
                }
                else {
                    // The receiving dialog stays up until the callback dismisses it on either
                    // outcome.
                    showReceivingDialog();
                    // Spaces are stripped from the stored user name before it is sent, while the
                    // typed text goes exactly as entered.
                    bookingQuery = new PartialReserveRegistrar(getApplicationContext(), bookingNoInput.getText().toString(), regionSettings.getUserName().replace(" ", ""), regionSettings.getUserPhoneNumber(), regionSettings.getUdid());
                    bookingQuery.register(new PartialReserveRegistrar.RegisterCallback() {
                        @Override
                        //Register booking api callback here
                        public void onResult(int status, Response<ReservationDetailResponse> apiResult) {
                            // Any non-zero status still opens the booking list, with an
                            // empty "reserve" and flg 1.
                            if(status != 0){
                                progressDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), BookingListActivity.class);
                                intent.putExtra("reserve", "");
                                intent.putExtra("flg", 1);
                                progressDialog.dismiss();
                                startActivity(intent);
                            }
                            else {
                                // flg defaults to 1 and drops to 0 only when the typed text
                                // contains the reservation number the server returned. For
                                // example, with a returned number 1234, typing 1234 gives 0 and
                                // typing 5678 gives 1.
                                int errorFlag=1;
                                if (bookingNoInput.getText().toString().contains(apiResult.body().getData().getReserveNo())) {
                                    Log.d("hayama", "flg:" + errorFlag);
                                    errorFlag = 0;
                                }
                                Intent intent = new Intent(getApplicationContext(), BookingListActivity.class);
                                // The returned reservation number is passed even when flg stays 1,
                                // so the list screen always receives both values on this path.
                                intent.putExtra("reserve", apiResult.body().getData().getReserveNo());
                                intent.putExtra("flg", errorFlag);

                                progressDialog.dismiss();
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the texts and tab highlight from the stored language each time the screen
        // returns to the foreground, which picks up a language changed on another screen. An
        // unknown code leaves the layout defaults.
        switch(regionSettings.getLanguageCode()){
            case LANG_JA :
                headerText.setText("予約番号入力");
                bookingNoInput.setHint("予約番号の下4桁を入力して下さい");
                bookingCheckButton.setText("登　録");
                highlightFirstTab();
                break;
            case LANG_ZH :
                headerText.setText("输入预约号码");
                bookingNoInput.setHint("输入预约号码的后4位");
                bookingCheckButton.setText("登　录");
                highlightThirdTab();
                break;
            case LANG_EN :
                headerText.setText("Enter\nReservation No.");
                bookingNoInput.setHint("Please enter the last 4 digits of \n" +
                                                    "the Reservation No.");
                bookingCheckButton.setText("O　K");
                highlightSecondTab();
                break;
        }
    }
}
