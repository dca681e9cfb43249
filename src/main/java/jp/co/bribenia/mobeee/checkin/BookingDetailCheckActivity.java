/*
 * Shows the first reservation from the "roomData" intent extra, records it locally as a pending
 * check-in, and runs check-in when the button is pressed. Three tab buttons switch the labels
 * between Japanese, English and Chinese and store the choice in MobileKeyPreferences, and onResume
 * reapplies it. Pressing check-in calls CheckInRegistrar. If the server reports the reservation as
 * signed, PaymentStatusFetcher chooses between opening WriteSignAvtivity and returning to
 * TopMenuActivity after marking the reservation checked in. Each result path in the callbacks
 * dismisses the progress dialog shown before the request.
 */
package jp.co.bribenia.mobeee.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.bribenia.mobeee.CheckInRequest;
import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.ReservationDatabase;
import jp.co.bribenia.mobeee.TopMenuActivity;
import jp.co.bribenia.mobeee.api.PaymentStatusFetcher;
import jp.co.bribenia.mobeee.api.CheckInRegistrar;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.response.PaymentStatusResponse;
import jp.co.bribenia.mobeee.response.SignResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class BookingDetailCheckActivity extends BaseActivity {
    /**
     * Patterns passed in pairs to formatDate to turn the server's dash-separated values into
     * slash-separated display text.
     */
    private String dashDateFormat = "yyyy-MM-dd";
    private String slashDateFormat = "yyyy/MM/dd";
    private String dashDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * Display pattern with two spaces between date and time; converting from dashDateTimeFormat
     * also drops the seconds.
     */
    private String slashDateTimeFormat = "yyyy/MM/dd  HH:mm";
    private TextView bookingNoText,hotelNameText,dateText,planNameText,checkInDateText,headerText;
    private String hotelName,stayStartDate,stayEndDate,planName,checkInDatetime,reserveNo;
    private Button checkInButton;
    private MobileKeyPreferences localeManager;
    /**
     * Only the first entry of this list is read, both for display and for the check-in request.
     */
    private List<HashMap<String, String>> roomDataList;
    private TextView bookingNoLabel,hotelNameLabel,dateLabel,planNameLabel,checkInDateLabel;
    private CheckInRegistrar checkInLoader;
    private PaymentStatusFetcher paymentStatusLoader;
    /**
     * Parses with inputFormat, then formats with outputFormat. Both use the Japan locale and Tokyo
     * time zone, so the clock value is unchanged. Any exception, including a null date from a
     * missing map key or text that does not match inputFormat, is printed and gives an empty
     * string instead of propagating.
     */
    private String formatDate(String date,String inputFormat,String outputFormat){
        String outputDate="";
        try {

            SimpleDateFormat sdfInput = new SimpleDateFormat(inputFormat,Locale.JAPAN);
            sdfInput.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            Date d = sdfInput.parse(date);
            SimpleDateFormat sdfOutput = new SimpleDateFormat(outputFormat,Locale.JAPAN);
            sdfOutput.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            outputDate = sdfOutput.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputDate;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail_check);
        bookingNoText=(TextView) findViewById(R.id.bookingNo);
        hotelNameText=(TextView) findViewById(R.id.hotelName);
        dateText=(TextView) findViewById(R.id.date);
        planNameText=(TextView) findViewById(R.id.planName);
        checkInDateText=(TextView) findViewById(R.id.checkInDate);
        headerText = (TextView) findViewById(R.id.headerText);
        // The tab buttons are inherited fields that this screen binds to its own layout views.
        firstTabButton =(ImageButton) findViewById(R.id.japan);
        secondTabButton =(ImageButton) findViewById(R.id.english);
        thirdTabButton =(ImageButton) findViewById(R.id.china);
        localeManager = new MobileKeyPreferences(getApplicationContext());
        bookingNoLabel=(TextView)findViewById(R.id.bookingNoColumn);
        hotelNameLabel=(TextView)findViewById(R.id.hotelNameColumn);
        dateLabel=(TextView)findViewById(R.id.dateColumn);
        planNameLabel=(TextView)findViewById(R.id.planNameColumn);
        checkInDateLabel=(TextView)findViewById(R.id.checkInDateColumn);
        // Each tab listener stores the language code and then rewrites every label with the same
        // text that onResume uses for that code. It also sets checkInButton, which is assigned
        // later in onCreate; that happens before any click can be dispatched.
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                localeManager.setLanguageCode(LANG_JA);
                headerText.setText("予約内容確認");
                bookingNoLabel.setText("予約番号");
                hotelNameLabel.setText("ホテル名");
                dateLabel.setText("宿泊日");
                planNameLabel.setText("プラン名");
                checkInDateLabel.setText("チェックイン");
                checkInButton.setText("チェックイン");
                highlightFirstTab();
            }});
        thirdTabButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               localeManager.setLanguageCode(LANG_ZH);
               headerText.setText("预约内容确认");
               bookingNoLabel.setText("预约号码");
               hotelNameLabel.setText("酒店名");
               dateLabel.setText("入住期间");
               planNameLabel.setText("套餐类型");
               checkInDateLabel.setText("入住日期");
               checkInButton.setText("入住手续");
               highlightThirdTab();
           }
       });
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            public void  onClick(View v) {
                localeManager.setLanguageCode(LANG_EN);
                headerText.setText("Booking Details");
                bookingNoLabel.setText("Reservation No");
                hotelNameLabel.setText("Hotel Name");
                dateLabel.setText("During the stay");
                planNameLabel.setText("The name of Plan");
                checkInDateLabel.setText("Check in Date");
                checkInButton.setText("Check in");
                highlightSecondTab();
            }});
        // The dialog is shown and dismissed within onCreate, because the display values below come
        // from the intent rather than from a network call.
        showReceivingDialog();
        // Unchecked cast of the serialized extra. A missing extra gives null, and an empty list
        // makes the get(0) calls below throw, so callers must pass at least one room map.
        roomDataList=(List<HashMap<String, String>>) getIntent().getSerializableExtra("roomData");
        reserveNo=roomDataList.get(0).get("reserve_no");
    hotelName=roomDataList.get(0).get("hotel_name");
        // Stay dates go from dash to slash form; the same converted strings are also stored in the
        // local CheckInRequest below.
        stayStartDate=formatDate(roomDataList.get(0).get("stay_start_date"),dashDateFormat,slashDateFormat);
        stayEndDate=formatDate(roomDataList.get(0).get("stay_end_date"),dashDateFormat,slashDateFormat);
        planName=roomDataList.get(0).get("plan_name");
        checkInDatetime=formatDate(roomDataList.get(0).get("checkin_datetime"),dashDateTimeFormat,slashDateTimeFormat);
        bookingNoText.setText(reserveNo);
        hotelNameText.setText(hotelName);
        // Start and end dates are joined with a full-width tilde as the range separator.
        dateText.setText(stayStartDate+"～"+stayEndDate);
        planNameText.setText(planName);
        checkInDateText.setText(checkInDatetime);
        progressDialog.dismiss();
        // A request with status 0 is inserted on every onCreate, using the slash-formatted stay
        // dates. These are empty strings if parsing failed. Nothing is inserted when openWritable()
        // returns false.
        CheckInRequest checkInRequest=new CheckInRequest();
        checkInRequest.setReserveNo(reserveNo);
        checkInRequest.setStayStartDate(stayStartDate);
        checkInRequest.setStayEndDate(stayEndDate);
        checkInRequest.setStatus(0);
        if (reservationDatabase.openWritable()) {
            reservationDatabase.insertReservation(checkInRequest);
            reservationDatabase.close();
        }
        // onResume runs after onCreate and calls setText on this button, so it must be found here
        // before onCreate returns.
        checkInButton =(Button) findViewById(R.id.roomNoCheckBt);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new registrar is built on every press, so repeated presses send separate
                // requests.
                showProcessingDialog();
                // The check-in uses the first room's reserve_sub_no and the device id stored in
                // preferences.
                checkInLoader = new CheckInRegistrar(getApplicationContext(),reserveNo,roomDataList.get(0).get("reserve_sub_no"),localeManager.getUdid());
                checkInLoader.register(new CheckInRegistrar.RegisterCallback() {
                    @Override
                    public void onResult(int statusCode, Response<SignResponse> result) {
                        Log.d("yamada","status:"+statusCode);
                        // A status code of 0 is treated as success, and body() is then read
                        // without a null check.
                        if (statusCode == 0) {
                            // Saved before the payment lookup so the nested callback can pass the
                            // same image to the signing screen.
                            String strBase64 = result.body().getData().getSignImage();
                            // Signed value 1 leads to the payment lookup; any other value goes
                            // straight to the signing screen with the server's image.
                            if (result.body().getData().getSigned() == 1){
                                paymentStatusLoader = new PaymentStatusFetcher(getApplicationContext(),reserveNo);
                                paymentStatusLoader.fetch(new PaymentStatusFetcher.PaymentStatusCallback() {
                                    @Override
                                    public void onResult(int statusCode, Response<PaymentStatusResponse> result) {
                                        if (statusCode==0){
                                            // Payment status 1 opens the signing screen with the
                                            // saved image. Any other value is treated as paid and
                                            // ends check-in on this device.
                                            if (result.body().getData().getPaymentStatus()==1){
                                                Intent intent = new Intent(getApplicationContext(), WriteSignAvtivity.class);
                                                intent.putExtra("reserveNo",reserveNo);
                                                intent.putExtra("image", strBase64);
                                                progressDialog.dismiss();
                                                startActivity(intent);
                                            }else {
                                                Intent intent = new Intent(getApplicationContext(), TopMenuActivity.class);
                                                // Clearing the task makes TopMenuActivity the only
                                                // screen, so Back cannot return to this booking.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                // Replaces the inherited database field with a new
                                                // instance, then flags this reserve number as
                                                // checked in before navigating.
                                                reservationDatabase = new ReservationDatabase(getApplicationContext());
                                                reservationDatabase.openWritable();
                                                reservationDatabase.markCheckedIn(reserveNo);
                                                reservationDatabase.close();
                                                progressDialog.dismiss();
                                                // With no default case, a language code outside the
                                                // three constants shows no toast, but navigation
                                                // still happens below.
                                                switch (localeManager.getLanguageCode()){
                                                    case LANG_JA:
                                                        Toast.makeText(getApplicationContext(),"お支払いは完了しています\n鍵が届くまでお待ちください",
                                                                Toast.LENGTH_LONG).show();
                                                        break;
                                                    case LANG_ZH:
                                                        Toast.makeText(getApplicationContext(), "已付款。\n电子钥匙即将发送，请稍等。", Toast.LENGTH_LONG).show();
                                                        break;
                                                    case LANG_EN:
                                                        Toast.makeText(getApplicationContext(),"Payment is finished. \nThe Mobile Key is about to send. Please wait.",
                                                                Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                                progressDialog.dismiss();
                                                startActivity(intent);
                                            }
                                        }else{
                                            progressDialog.dismiss();
                                            // A failed payment lookup leaves the user on this
                                            // screen with a localized error and no navigation.
                                            switch (localeManager.getLanguageCode()){
                                                case LANG_JA:
                                                    showInputError("","予約情報の取得に失敗しました");
                                                    break;
                                                case LANG_ZH:
                                                    showInputError("","获取预订信息失败");
                                                    break;
                                                case LANG_EN:
                                                    showInputError("","Acquisition of reservation information failed");
                                                    break;
                                            }
                                        }
                                    }
                                });

                            }else{
                                progressDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), WriteSignAvtivity.class);
                                intent.putExtra("reserveNo",reserveNo);
                                intent.putExtra("image", result.body().getData().getSignImage());
                                startActivity(intent);
                            }


                        }else{
                            progressDialog.dismiss();
                            // A failed check-in request also stays on this screen; the error text
                            // follows the stored language code.
                            switch (localeManager.getLanguageCode()){
                                case LANG_JA:
                                    showInputError("","チェックイン処理に失敗しました");
                                    break;
                                case LANG_ZH:
                                    showInputError("","入住登记失败");
                                    break;
                                case LANG_EN:
                                    showInputError("","Check-in failed");
                                    break;
                            }

                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored language each time the screen becomes visible, including on return
        // from WriteSignAvtivity. A code outside the three cases leaves the layout's default text
        // and no tab highlighted.
        switch (localeManager.getLanguageCode()){
            case LANG_JA:
                headerText.setText("予約内容確認");
                bookingNoLabel.setText("予約番号");
                hotelNameLabel.setText("ホテル名");
                dateLabel.setText("宿泊日");
                planNameLabel.setText("プラン名");
                checkInDateLabel.setText("チェックイン");
                checkInButton.setText("チェックイン");
                highlightFirstTab();
                break;
            case LANG_ZH:
                headerText.setText("预约内容确认");
                bookingNoLabel.setText("预约号码");
                hotelNameLabel.setText("酒店名");
                dateLabel.setText("入住期间");
                planNameLabel.setText("套餐类型");
                checkInDateLabel.setText("入住日期");
                checkInButton.setText("入住手续");
                highlightThirdTab();
                break;
            case LANG_EN:
                headerText.setText("Booking Details");
                bookingNoLabel.setText("Reservation No");
                hotelNameLabel.setText("Hotel Name");
                dateLabel.setText("During the stay");
                planNameLabel.setText("The name of Plan");
                checkInDateLabel.setText("Check in Date");
                checkInButton.setText("Check in");
                highlightSecondTab();
                break;
        }
    }
}
