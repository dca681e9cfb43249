/*
 * Lists the user's reservations and moves one reservation, whose code arrives in the Intent, to
 * the top of the list. onCreate reads the "reserve" and "flg" extras, wires three language tabs
 * that store a language code and re-label the screen, then fetches the list behind a progress
 * dialog. On success, the callback searches the list for the passed code, builds the adapter,
 * reorders it and shows a toast saying whether a match was found. Tapping a row fetches that
 * reservation's details and shows them in BookingDetailDialog. The nested
 * ReservationSelectListener is also used by the input screen for its row taps.
 */
package jp.co.bribenia.mobeee.bookinglist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class BookingListActivity extends BaseActivity {

    private TextView headerText;
    private TextView notListText;
    private ListView cardList;
    private BookingListAdapter cardAdapter;
    private CheckinListFetcher listLoader;
    private ReserveInfoFetcher detailLoader;
    /**
     * Holds the language code and the user name, phone number and device id that both fetchers are
     * built from.
     */
    private MobileKeyPreferences appState;
    /**
     * Code passed by the caller under the "reserve" extra; kept non-null so the contains test in
     * the list callback can run.
     */
    private String reserveNumber;
    /**
     * After a successful fetch, 1 means no entry matched the passed code and 0 means one did; the
     * value picks which toast is shown.
     */
    private int addedFlag = 1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // レイアウト設定
        setContentView(R.layout.activity_booking_list);
        cardList =(ListView)findViewById(R.id.cardList);
        appState = new MobileKeyPreferences(getApplicationContext());

        // Viewの設定
        firstTabButton = (ImageButton) findViewById(R.id.japan);
        secondTabButton = (ImageButton) findViewById(R.id.english);
        thirdTabButton = (ImageButton) findViewById(R.id.china);
        headerText = (TextView) findViewById(R.id.headerText);
        notListText= (TextView) findViewById(R.id.notListText);
        // Stays hidden unless a successful fetch returns an empty list.
        notListText.setVisibility(View.GONE);

        // ホームボタンを表示
        showHomeButton();

        // Intentからパラメータを受け取る
        Intent intent = getIntent();
        // Any exception while reading the extra falls back to the same value as a missing one.
        try {
            // 一意の確認用予約コード
            reserveNumber = intent.getStringExtra("reserve");
            if (reserveNumber == null) reserveNumber = "";
        } catch (Exception e) {
            reserveNumber = "";
        }
        try {
            // Read from the "flg" extra with 0 as the default; the success callback resets it
            // before the toast check.
            addedFlag = intent.getIntExtra("flg",0);
        } catch (Exception e) {
            addedFlag = 1;
        }
        // 日本語ボタンのクリックリスナを設定
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved first so onResume, the error messages and the toasts use the language just
                // picked.
                appState.setLanguageCode(LANG_JA);
                headerText.setText("予約一覧");
                notListText.setText("現在予約情報はありません");
                highlightFirstTab();
                // 予約が無い場合や取得前はアダプターが未生成
                if (cardAdapter != null) {
                    // Redraws the rows after the language change.
                    cardAdapter.notifyDataSetChanged();
                }

            }
        });
        thirdTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appState.setLanguageCode(LANG_ZH);
                headerText.setText("已预定房间列表");
                notListText.setText("没有预约信息");
                highlightThirdTab();
                if (cardAdapter != null) {
                    cardAdapter.notifyDataSetChanged();
                }               }
        });
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appState.setLanguageCode(LANG_EN);
                headerText.setText("Booking List");
                notListText.setText("No Reservation Information.");
                highlightSecondTab();
                if (cardAdapter != null) {
                    cardAdapter.notifyDataSetChanged();
                }
            }
        });

            // プログレスダイアログの表示
            showReceivingDialog();

            // ユーザーの予約情報一覧を取得
            listLoader = new CheckinListFetcher(getApplicationContext(), appState.getUserName(), appState.getUserPhoneNumber(), 0, appState.getUdid());
            // Every branch of this callback dismisses the progress dialog shown just above.
            listLoader.fetch(new CheckinListFetcher.CheckinListCallback() {
                @Override
                public void onResult(int resultCode, List<BookingItem> reservationList) {
                    // Cleared on each result, so the message only appears in the empty-list case
                    // below.
                    notListText.setVisibility(View.GONE);
                    // Any non-zero code is a failure. The message follows the stored language, and
                    // with no default case an unknown code shows nothing.
                    if (resultCode != 0) {
                        progressDialog.dismiss();
                        switch (appState.getLanguageCode()) {
                        case LANG_JA:
                            showInputError("", "予約詳細情報の取得に失敗しました");
                            break;
                        case LANG_EN:
                            showInputError("", "Failed to acquire reservation details information");
                            break;
                        case LANG_ZH:
                            showInputError("", "获取预订详细信息失败");
                            break;}
                    } else {
                        //  取得成功
                        BookingItem addedReservation = null ;
                        // Reset before the scan so the flag reflects only this fetch.
                        addedFlag = 1 ;
                        // 予約一覧から、指定の予約番号に該当するものを抽出
                        for(int c = 0 ;c < reservationList.size();c++){
                            // Tests containment, not equality. With reserveNumber "R100", entries
                            // "R100" and "R10" both match, and since the loop does not stop, the
                            // later match replaces the earlier one.
                            if(reserveNumber.contains(reservationList.get(c).getReserveNo())){
                                addedReservation = reservationList.get(c);
                                addedFlag = 0;
                            }
                        }
                        // A successful but empty list shows the no-reservations text and skips the
                        // adapter and toasts, leaving cardAdapter null.
                        if(reservationList.size()==0){
                            progressDialog.dismiss();
                            notListText.setVisibility(View.VISIBLE);
                        }else {
                            // 取得したリスト情報をカードアダプターにセット
                            cardAdapter = new BookingListAdapter(getApplicationContext(), 0, reserveNumber, reservationList, new ReservationSelectListener() {
                                @Override
                                public void onReservationSelected(String selectedReserveCode) {
                                    // リストからの予約詳細情報の取得
                                    // プログレスダイアログの表示
                                    showReceivingDialog();
                                    // ReserveInfoFetcherを生成して予約情報取得
                                    detailLoader = new ReserveInfoFetcher(getApplicationContext(), selectedReserveCode, appState.getUserName(), appState.getUserPhoneNumber());
                                    detailLoader.fetch(new ReserveInfoFetcher.InfoCallback() {
                                        @Override
                                        public void onResult(int resultCode, Response<ReservationResponse> result) {
                                            // Only -1 is treated as a failure; any other code
                                            // opens the detail dialog with the Response.
                                            if (resultCode == -1) {
                                                // エラー時
                                                progressDialog.dismiss();
                                                switch (appState.getLanguageCode()) {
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
                                                dialog.show(getSupportFragmentManager(), "dialog");
                                                // プログレスダイアログを非表示
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            });
                            progressDialog.dismiss();
                            // Removing and then inserting at index 0 moves the matched entry to
                            // the top. When nothing matched, addedReservation is null and the
                            // insert is skipped.
                            cardAdapter.remove(addedReservation);
                            //addした予約がある場合はリストの一番上に移動する
                            if (addedReservation != null) {
                                cardAdapter.insert(addedReservation,0);
                            }
                            // Attached after the reorder, so the list first appears with the
                            // matched entry already on top.
                            cardList.setAdapter(cardAdapter);
                            // Shown in the stored language: 1 gives the not-found toast and 0 the
                            // added toast.
                            if (addedFlag == 1){
                                switch (appState.getLanguageCode()){
                                    case LANG_JA:
                                        Toast.makeText(getApplicationContext(), "該当する予約情報は\nありませんでした", Toast.LENGTH_SHORT).show();
                                        break;
                                    case LANG_EN:
                                        Toast.makeText(getApplicationContext(),"No applicable reservation information was found", Toast.LENGTH_SHORT).show();
                                        break;
                                    case LANG_ZH:
                                        Toast.makeText(getApplicationContext(),  "没有找到适用的预订信息", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }else if(addedFlag == 0){
                                switch (appState.getLanguageCode()){
                                    case LANG_JA:
                                        Toast.makeText(getApplicationContext(), "新しい予約情報が\n追加されました", Toast.LENGTH_SHORT).show();
                                        break;
                                    case LANG_EN:
                                        Toast.makeText(getApplicationContext(),"New reservation information has been added", Toast.LENGTH_SHORT).show();
                                        break;
                                    case LANG_ZH:
                                        Toast.makeText(getApplicationContext(),  "添加了新的预订信息", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        }

                    }
                }
            });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores texts and tab highlight from the stored language each time the screen returns.
        // An unknown code matches no case and leaves the texts as they are.
        switch (appState.getLanguageCode()){
            case LANG_JA:
                headerText.setText("予約一覧");
                notListText.setText("現在予約情報はありません");
                highlightFirstTab();
                break;

            case LANG_ZH:
                headerText.setText("已预定房间列表");
                notListText.setText("没有预约信息");
                highlightThirdTab();
                break;

            case LANG_EN:
                headerText.setText("BookingList");
                notListText.setText("No Reservation Information.");
                highlightSecondTab();
                break;
        }
    }

    /**
     * Implemented by both list screens. It receives the selected entry's reservation code, which
     * is then passed to ReserveInfoFetcher to fetch the details shown in BookingDetailDialog.
     */
    public interface ReservationSelectListener {
        /**
         * 予約が選択された
         * @param selectedReserveCode 選択された予約ID
         */
        void onReservationSelected(String selectedReserveCode);
    }


}
