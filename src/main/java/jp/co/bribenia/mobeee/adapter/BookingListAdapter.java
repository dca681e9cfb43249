/*
 * Binds each booking to a list row that shows its stay dates, plan name and room number, with
 * labels in the language held in the stored settings. getView reloads that setting on every call
 * and keeps it in a field that formatDate then reads, so the dates follow the same language as the
 * labels. A row whose reservation number occurs in the highlight string gets an orange card
 * instead of a blue one. Tapping a row's detail area passes its reservation number to the listener
 * given at construction.
 */
package jp.co.bribenia.mobeee.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.bookinglist.BookingListActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/**
 * The row views are held in fields, not in a per-row holder, so each getView call looks them up
 * again and overwrites them; they only ever describe the row being bound at that moment.
 */
public class BookingListAdapter extends ArrayAdapter<BookingItem> {
    private TextView dateView;
    private TextView typeView;
    private LinearLayout detailLayout;
    private RelativeLayout rowLayout;
    private ImageView cardImageView;
    private BookingListActivity.ReservationSelectListener onItemClickListener;
    private TextView type2View;
    private MobileKeyPreferences languageSettings;
    private TextView item1View;
    private TextView item2View;
    private TextView item3View;
    /**
     * A single string searched with contains, so a reservation is highlighted when its number
     * occurs anywhere inside it; it must be non-null because every getView call reads it.
     */
    private String highlightIds;
    private int orangeCount = 0;
    private Context context;

    public BookingListAdapter(Context context, int textViewResourceId, String ids, List<BookingItem> objects, BookingListActivity.ReservationSelectListener onItemClickListener) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.highlightIds = ids;
    }

    /**
     * Turns a yyyy-MM-dd string into a short month/day form with the weekday in the Japanese,
     * Chinese or US locale for codes 1, 2 and 3, parsing and printing both in the Tokyo zone so
     * the day cannot shift. Any other code, or text that fails to parse, gives an empty string.
     * languageSettings must already be set by getView.
     */
    private String formatDate(String line) {
        String str = "";
        try {
            switch (languageSettings.getLanguageCode()) {
                case 1:
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                    fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    Date date = fmt.parse(line);
                    SimpleDateFormat outFmt = new SimpleDateFormat("M/d (EEE) ", Locale.JAPAN);
                    outFmt.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    str = outFmt.format(date);
                    break;
                case 2:
                    SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                    fmt1.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    Date date1 = fmt1.parse(line);
                    SimpleDateFormat outFmt1 = new SimpleDateFormat("M/d(EEE)", Locale.CHINA);
                    outFmt1.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    str = outFmt1.format(date1);

                    break;
                case 3:
                    SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                    fmt2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    Date date2 = fmt2.parse(line);
                    SimpleDateFormat outFmt2 = new SimpleDateFormat("M/d(EEE)", Locale.US);
                    outFmt2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    str = outFmt2.format(date2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read again on every bind so a language change made elsewhere shows the next time rows
        // are drawn; formatDate relies on this field being set first.
        languageSettings = new MobileKeyPreferences(context);
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.booking_list_adapter, null);
        }

        dateView = (TextView) view.findViewById(R.id.date);
        typeView = (TextView) view.findViewById(R.id.type);
        detailLayout = (LinearLayout) view.findViewById(R.id.detail);
        type2View = (TextView) view.findViewById(R.id.type2);
        cardImageView = (ImageView) view.findViewById(R.id.cardImage);
        // The image is reset to blue on every bind because converted views are reused.
        cardImageView.setImageResource(R.drawable.card_blue);

        rowLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        item1View = (TextView) view.findViewById(R.id.item1);
        item2View = (TextView) view.findViewById(R.id.item2);
        item3View = (TextView) view.findViewById(R.id.item3);
        // Codes other than 1, 2 and 3 leave whatever labels the layout or the reused view already
        // had.
        switch (languageSettings.getLanguageCode()) {
            case 1:
                item1View.setText("宿泊日");
                item2View.setText("プラン名");
                item3View.setText("部屋番号");
                break;
            case 2:
                item1View.setText("入住期间");
                item2View.setText("套餐类型");
                item3View.setText("房间号码");
                break;
            case 3:
                item1View.setText("During the stay");
                item2View.setText("The name\nof Plan");
                item3View.setText("Room No");
                break;
        }
        final BookingItem item = super.getItem(position);
        // For a highlighted row, this replaces the blue card set just above with orange.
        if (highlightIds.contains(item.getReserveNo())) {
            cardImageView.setImageResource(R.drawable.card_orange);
            orangeCount++;
        }

        // A null or empty room number clears the text so a reused view does not keep another
        // booking's room; only language code 1 adds a room suffix.
        if (item.getRoomNo() != null && item.getRoomNo().equals("") == false) {
            switch (languageSettings.getLanguageCode()) {
                case 1:
                    type2View.setText(item.getRoomNo() + "号室");
                    break;
                default:
                    type2View.setText(item.getRoomNo());
                    break;
            }
        } else type2View.setText("");
        // A date that fails to parse becomes empty, so that side of the " - " range is left blank.
        dateView.setText(formatDate(item.getCheckInDate()) + " - " + formatDate(item.getCheckOutDate()));
        typeView.setText(item.getPlanName());
        // The listener captures this position's item, and each bind sets a new one, so a reused
        // view always reports the booking it now shows.
        detailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("maita", "get" + item.getReserveNo());
                onItemClickListener.onReservationSelected(item.getReserveNo());
            }
        });
        return view;
    }
}
