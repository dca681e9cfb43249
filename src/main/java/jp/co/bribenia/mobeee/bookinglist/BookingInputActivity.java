/*
 * Shows the signed-in user's reservations as a list on a screen with a button to the
 * reservation-number entry screen and three language tabs. onCreate binds the views, wires the
 * tabs to store a language code and re-label the screen, then fetches the list and shows a
 * progress dialog until the result arrives. Tapping a row starts a second fetch for that
 * reservation and opens BookingDetailDialog with the response. The inherited localeSettings field
 * carries the language and user identity between the tab listeners, both fetch callbacks and
 * onResume.
 */
package jp.co.bribenia.mobeee.bookinglist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import retrofit2.Response;

import java.util.List;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.adapter.BookingItem;
import jp.co.bribenia.mobeee.adapter.BookingListAdapter;
import jp.co.bribenia.mobeee.api.CheckinListFetcher;
import jp.co.bribenia.mobeee.api.ReserveInfoFetcher;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.response.ReservationResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class BookingInputActivity extends BaseActivity {

    private Button bookCheckButton;
    private ListView cardList;
    /**
     * Created once in onCreate with the stored user name, phone number, a fixed 0 and the device
     * id; its callback builds the adapter.
     */
    private CheckinListFetcher listLoader;
    /**
     * Null until the list fetch succeeds, which is why each tab listener checks it before
     * refreshing.
     */
    private BookingListAdapter cardAdapter;
    /**
     * Replaced by a new fetcher on every row tap, so it only holds the loader for the latest
     * selection.
     */
    private ReserveInfoFetcher detailLoader;
    private TextView headerText, bookingText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // レイアウト設定
        setContentView(R.layout.activity_booking_input);

        // Viewの設定
        headerText = (TextView) findViewById(R.id.headerText);
        // The three tab buttons are inherited fields; by their listeners, the first stores
        // LANG_JA, the second LANG_EN and the third LANG_ZH.
        firstTabButton = (ImageButton) findViewById(R.id.japan);
        secondTabButton = (ImageButton) findViewById(R.id.english);
        thirdTabButton = (ImageButton) findViewById(R.id.china);
        cardList = (ListView) findViewById(R.id.cardList);
        bookCheckButton = (Button)findViewById(R.id.bookCheckBt);
        bookingText = (TextView) findViewById(R.id.bookingText);

        // Must be assigned before the listeners and the fetch below run, since every language,
        // user name, phone and device id read goes through it.
        localeSettings = new MobileKeyPreferences(getApplicationContext());

        bookCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the reservation-number entry screen without finishing this one, so going
                // back returns here and onResume re-applies the stored language.
                Intent intent = new Intent(getApplicationContext() , BookingNoInputActivity.class);
                startActivity(intent);
            }
        });

        // ホームボタンを表示
        showHomeButton();

        // 日本語ボタンのクリックリスナを設定
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the code first means later reads, such as the error messages in the fetch
                // callbacks and onResume, follow the language just picked.
                localeSettings.setLanguageCode(LANG_JA);
                headerText.setText("予約情報確認");
                bookCheckButton.setText("　予約番号入力　");
                bookingText.setText("最新の予約が表示されない場合は、\n該当する予約番号を入力してください");
                highlightFirstTab();
                // 一覧の取得前はアダプターが未生成
                if (cardAdapter != null) {
                    // Asks the list to redraw its rows after the language change.
                    cardAdapter.notifyDataSetChanged();
                }
            }
        });
        thirdTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localeSettings.setLanguageCode(LANG_ZH);
                headerText.setText("预约信息确认");
                bookCheckButton.setText("　输入预约号码　");
                bookingText.setText("若最新的预约信息没有显示，\n请输入最新的预约号码");
                highlightThirdTab();
                if (cardAdapter != null) {
                    cardAdapter.notifyDataSetChanged();
                }
            }
        });
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localeSettings.setLanguageCode(LANG_EN);
                headerText.setText("My Reservation");
                bookCheckButton.setText("　Enter Reservation No　");
                bookingText.setText("If the latest Reservation Information is not displayed,\n please enter the corresponding Reservation No.");
                highlightSecondTab();
                if (cardAdapter != null) {
                    cardAdapter.notifyDataSetChanged();
                }
            }
        });

        // プログレスダイアログの表示
        showReceivingDialog();

        // ユーザーの予約情報一覧を取得
        listLoader = new CheckinListFetcher(getApplicationContext(),localeSettings.getUserName(),localeSettings.getUserPhoneNumber(),0,localeSettings.getUdid());
        // The progress dialog shown just before this call is dismissed on both branches. A
        // non-zero code is a failure; the language switch has no default, so with an unknown
        // stored code the dialog closes with no message.
        listLoader.fetch(new CheckinListFetcher.CheckinListCallback() {
            @Override
            public void onResult(int resultCode, List<BookingItem> reservationList) {
                if(resultCode != 0){
                    progressDialog.dismiss();
                    switch (localeSettings.getLanguageCode()){
                        case LANG_JA:
                            showInputError("", "予約詳細情報の取得に失敗しました");
                            break;
                        case LANG_EN:
                            showInputError("", "Failed to acquire reservation details information");
                            break;
                        case LANG_ZH:
                            showInputError("", "获取预订详细信息失败");
                            break;
                    }
                }else{
                    // 取得成功
                    // 取得したリスト情報をカードアダプターにセット
                    cardAdapter = new BookingListAdapter(getApplicationContext(), 0,"",reservationList, new BookingListActivity.ReservationSelectListener() {
                        // On a tap this shows the progress dialog, builds a fresh
                        // ReserveInfoFetcher for the chosen code with the stored name and phone,
                        // and hands the whole Response to the detail dialog.
                        @Override
                        public void onReservationSelected(String selectedReserveCode) {
                            // リストからの予約詳細情報の取得
                            // プログレスダイアログの表示
                            showReceivingDialog();
                            // ReserveInfoFetcherを生成して予約情報取得
                            detailLoader = new ReserveInfoFetcher(getApplicationContext(),selectedReserveCode,localeSettings.getUserName(),localeSettings.getUserPhoneNumber());
                            detailLoader.fetch(new ReserveInfoFetcher.InfoCallback() {
                                @Override
                                public void onResult(int resultCode, Response<ReservationResponse> result) {
                                    // Only -1 is handled as an error; any other code takes the
                                    // success branch and the Response goes to the dialog as it is.
                                    if (resultCode == -1) {
                                        // エラー時
                                        progressDialog.dismiss();
                                        switch (localeSettings.getLanguageCode()){
                                            case LANG_JA:
                                                showInputError("", "予約詳細情報の取得に失敗しました");
                                                break;
                                            case LANG_EN:
                                                showInputError("", "Failed to acquire reservation details information");
                                                break;
                                            case LANG_ZH:
                                                showInputError("", "获取预订详细信息失败");
                                                break;
                                        }
                                    } else {
                                        // 取得成功
                                        // 予約詳細情報のダイアログを表示
                                        BookingDetailDialog dialog = new BookingDetailDialog();
                                        dialog.setBookingResponse(result);
                                        // Shown through the support fragment manager under the tag
                                        // "dialog"; the progress dialog is dismissed only after
                                        // this.
                                        dialog.show(getSupportFragmentManager(), "dialog");

                                        // プログレスダイアログを非表示
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                    // The adapter is attached only on success, so the list stays blank after a
                    // failed fetch. This screen passes no reservation code to the adapter, where
                    // the list screen passes the one from its Intent.
                    progressDialog.dismiss();
                    cardList.setAdapter(cardAdapter);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies texts and tab highlight from the stored language each time the screen comes
        // back, so a language chosen on another screen shows here. An unknown code matches no case
        // and leaves the texts unchanged.
        switch (localeSettings.getLanguageCode()){
            case LANG_JA:
                headerText.setText("予約情報確認");
                bookCheckButton.setText("　予約番号入力　");
                bookingText.setText("最新の予約が表示されない場合は、\n該当する予約番号を入力してください");
                highlightFirstTab();
                break;

            case LANG_ZH:
                highlightThirdTab();
                headerText.setText("预约信息确认");
                bookCheckButton.setText("　输入预约号码　");
                bookingText.setText("若最新的预约信息没有显示，\n请输入最新的预约号码");
                break;

            case LANG_EN:
                highlightSecondTab();
                headerText.setText("My Reservation");
                bookCheckButton.setText("　Enter Reservation No　");
                bookingText.setText("If the latest Reservation Information is not displayed,\n please enter the corresponding Reservation No.");
                break;
        }
    }

}
