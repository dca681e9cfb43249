/*
 * Shows one reservation's details in a dialog. Field labels, dates and the unknown-room
 * placeholder are chosen by the language code stored in MobileKeyPreferences, where 1, 2 and 3
 * give Japanese, Chinese and English text. The caller must hand over the server response through
 * setBookingResponse before the view is built, because onCreateView reads it directly. onCreate
 * loads the preferences first, and the framework runs it before onCreateView, so regionSettings is
 * ready when labels and dates are formatted. A non-zero status in the response body swaps the
 * details block for the error text; otherwise the two private formatters turn the raw date strings
 * into display text.
 */
package jp.co.bribenia.mobeee.bookinglist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.response.ReservationResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class BookingDetailDialog extends DialogFragment {
    private MobileKeyPreferences regionSettings;
    private TextView accommodationDateText;
    private TextView bookingNoText;
    private TextView hotelNameText;
    private TextView roomNoText;
    private TextView planNameText;
    private TextView checkinTimeText;
    private TextView errorText;
    private TextView itemLabel1;
    private TextView itemLabel2;
    private TextView itemLabel3;
    private TextView itemLabel4;
    private TextView itemLabel5;
    private TextView itemLabel6;
    private ImageButton dismissButton;
    private RelativeLayout contentLayout;

    /**
     * onCreateView treats body status 0 as success, and only in that case does it read getData().
     */
    private Response<ReservationResponse> bookingResponse;

    /**
     * Parses a yyyy-MM-dd string in Tokyo time and reformats it as yyyy/MM/dd, followed by the
     * weekday in full-width parentheses. The weekday name comes from the locale matching the
     * language code. A code other than 1, 2 or 3, or any parse failure, leaves the empty string as
     * the result, so the caller shows blank text rather than stopping.
     */
    private String formatDate(String date){

        String result ="";
        try {
            SimpleDateFormat parseFormat= new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
            // Parsing and formatting in the same zone keeps the calendar day unchanged; mixing in
            // the device zone on one side could shift the day.
            parseFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            Date parsedDate = parseFormat.parse(date);
            switch (regionSettings.getLanguageCode()){
                case 1:
                    // The three branches differ only in locale, which decides the language of the
                    // weekday abbreviation printed for EEE.
                    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd（EEE）", Locale.JAPAN);
                    displayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    result = displayFormat.format(parsedDate);
                    break;
                case 2:
                    displayFormat = new SimpleDateFormat("yyyy/MM/dd（EEE）", Locale.CHINA);
                    displayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    result = displayFormat.format(parsedDate);
                    break;
                case 3:
                    displayFormat = new SimpleDateFormat("yyyy/MM/dd（EEE）", Locale.US);
                    displayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    result = displayFormat.format(parsedDate);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns a server timestamp that has seconds into yyyy/MM/dd HH:mm in Tokyo time, dropping the
     * seconds. Every '-' is replaced by '/', so dash- and slash-separated dates both parse with
     * one pattern. A null input throws inside the try, and so does an unparsable string; either
     * way the result is an empty string.
     */
    private String formatDateTime(String date){
        String result = "";
        try {
            SimpleDateFormat parseFormat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
            parseFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            Date parsedDate = parseFormat.parse(date.replace("-","/"));
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
            displayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            result = displayFormat.format(parsedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booking_detail_dialog_layout, null);
        contentLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout);
        accommodationDateText = (TextView)view.findViewById(R.id.accommondationDate);
        bookingNoText = (TextView)view.findViewById(R.id.bookingNo);
        hotelNameText = (TextView)view.findViewById(R.id.hotelName);
        roomNoText = (TextView)view.findViewById(R.id.roomNo);
        planNameText = (TextView)view.findViewById(R.id.planName);
        checkinTimeText = (TextView)view.findViewById(R.id.checkinTime);
        errorText = (TextView)view.findViewById(R.id.errorText);
        dismissButton = (ImageButton)view.findViewById(R.id.dismissBt);
        itemLabel1 = (TextView)view.findViewById(R.id.textItem1);
        itemLabel2 = (TextView)view.findViewById(R.id.textItem2);
        itemLabel3 = (TextView)view.findViewById(R.id.textItem3);
        itemLabel4 = (TextView)view.findViewById(R.id.textItem4);
        itemLabel5 = (TextView)view.findViewById(R.id.textItem5);
        itemLabel6 = (TextView)view.findViewById(R.id.textItem6);

        //Make the error text invisible;
        errorText.setVisibility(View.GONE);

        // Labels are set in code so they follow the stored language; with any other code they keep
        // whatever text the layout gives them.
        switch(regionSettings.getLanguageCode()) {
            case 1:
                itemLabel1.setText("宿泊日");
                itemLabel2.setText("予約番号");
                itemLabel3.setText("ホテル名");
                itemLabel4.setText("部屋番号");
                itemLabel5.setText("プラン名");
                itemLabel6.setText("チェックイン");
                break;
            case 2:
                itemLabel1.setText("入住期间");
                itemLabel2.setText("预约号码");
                itemLabel3.setText("酒店名");
                itemLabel4.setText("房间号码");
                itemLabel5.setText("套餐类型");
                itemLabel6.setText("入住日期");
                break;
            case 3:
                itemLabel1.setText("During the stay");
                itemLabel2.setText("Reservation No");
                itemLabel3.setText("Hotel Name");
                itemLabel4.setText("Room No");
                itemLabel5.setText("The name of Plan");
                itemLabel6.setText("Check in Date");
                break;
        }

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //assign data to views
        if (bookingResponse.body().getStatus() != 0) {
            // A non-zero status hides the whole detail block and shows only the error text, so no
            // data field is read in that case.
            contentLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
        }
        else {
            // Stay start and end dates go through formatDate, so a date that fails to parse shows
            // as blank on its side of the range.
            String checkInDate = formatDate(bookingResponse.body().getData().getStayStartDate());
            String checkOutDate =  formatDate(bookingResponse.body().getData().getStayEndDate());
            // The range is built as start date, a wave dash, a line break and the end date, which
            // puts the two dates on separate lines.
            accommodationDateText.setText(checkInDate + "～\n" + checkOutDate);
            bookingNoText.setText(bookingResponse.body().getData().getReserveNo());
            Log.d("ReserveNo", bookingResponse.body().getData().getReserveNo());
            hotelNameText.setText(bookingResponse.body().getData().getHotelName());

            // A missing room number is replaced by a placeholder word in the current language
            // ("Unsettled" in English); with an unknown language code the field keeps its layout
            // text.
            if(bookingResponse.body().getData().getRoomNo() == null){
                switch(regionSettings.getLanguageCode()){
                    case 1 :
                        roomNoText.setText("未定");
                        break;
                    case 2:
                        roomNoText.setText("有待");
                        break;
                    case 3:
                        roomNoText.setText("Unsettled");
                        break;
                }
            }
            else {
                roomNoText.setText(bookingResponse.body().getData().getRoomNo());
            }

            planNameText.setText(bookingResponse.body().getData().getPlanName());
            // Check-in is shown to the minute through formatDateTime, or blank if the timestamp
            // cannot be parsed.
            checkinTimeText.setText(formatDateTime(bookingResponse.body().getData().getCheckinDatetime()));
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the TransParentDialog theme; setStyle has to run here,
        // before the dialog is created, to take effect.
        setStyle(STYLE_NO_TITLE, R.style.TransParentDialog);
        // Lets the back key close the dialog as well as the dismiss button.
        setCancelable(true);

        regionSettings = new MobileKeyPreferences(getActivity());
    }

    /**
     * Must be called before the dialog is shown, since onCreateView reads the stored response
     * unconditionally.
     */
    public void setBookingResponse(Response<ReservationResponse> bookingResponse) {
        this.bookingResponse = bookingResponse;
    }
}
