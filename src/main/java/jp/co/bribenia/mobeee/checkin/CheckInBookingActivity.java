/*
 * Fetches the user's check-in bookings and shows them in a list; picking a row fetches that
 * reservation's detail and opens BookingDetailCheckActivity with it. Both requests use the name,
 * phone number and device id stored in MobileKeyPreferences. The stored language code sets the
 * header text, the highlighted tab and the error messages. The tab buttons write the code back and
 * refresh the adapter. BaseActivity's progress dialog is shown before each request and dismissed
 * on every result path; the adapter stays null until a non-empty list arrives.
 */
package jp.co.bribenia.mobeee.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.adapter.BookingItem;
import jp.co.bribenia.mobeee.adapter.BookingListAdapter;
import jp.co.bribenia.mobeee.api.CheckinListFetcher;
import jp.co.bribenia.mobeee.api.PartialReserveRegistrar;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.bookinglist.BookingListActivity;
import jp.co.bribenia.mobeee.response.ReservationDetailResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class CheckInBookingActivity extends BaseActivity {
  private CheckinListFetcher bookingLoader;
  private PartialReserveRegistrar detailLoader;
  private ListView bookingList;
  private BookingListAdapter bookingAdapter;
  private TextView headerText;
  /**
   * Holds the credentials passed to both requests and the language code read in onResume and in
   * the error branches.
   */
  private MobileKeyPreferences session;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_check_in_booking);
    bookingList=(ListView)findViewById(R.id.checkInList);
    headerText=(TextView)findViewById(R.id.headerText);
    // Must be created before loadBookings, which reads the user name, phone number and udid from
    // it.
    session=new MobileKeyPreferences(getApplicationContext());
    showHomeButton();
    loadBookings();
    firstTabButton=(ImageButton) findViewById(R.id.japan);
    secondTabButton=(ImageButton) findViewById(R.id.english);
    thirdTabButton=(ImageButton) findViewById(R.id.china);
    firstTabButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        session.setLanguageCode(LANG_JA);
        headerText.setText("予約情報確認");
        highlightFirstTab();
        // The adapter is still null if a tab is tapped before the fetch returns, or after a failed
        // or empty fetch, so this check prevents a NullPointerException.
        if(bookingAdapter!=null){
          bookingAdapter.notifyDataSetChanged();
        }
      }
    });
    thirdTabButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        session.setLanguageCode(LANG_ZH);
        headerText.setText("已预定房间列表");
        highlightThirdTab();
        if(bookingAdapter!=null){
          bookingAdapter.notifyDataSetChanged();
        }
      }
    });
    secondTabButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        session.setLanguageCode(LANG_EN);
        headerText.setText("Booked Rooms");
        highlightSecondTab();
        if(bookingAdapter!=null){
          bookingAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-applies the stored language each time the screen comes to the foreground. There is no
    // default case, so any other code leaves the header and tabs as they are.
    switch (session.getLanguageCode()){
      case LANG_JA:
        highlightFirstTab();
        headerText.setText("予約情報確認");
        break;
      case LANG_ZH:
        highlightThirdTab();
        headerText.setText("已预定房间列表");
        break;
      case LANG_EN:
        highlightSecondTab();
        headerText.setText("Booked Rooms");
        break;
    }
    if(bookingAdapter!=null){
      bookingAdapter.notifyDataSetChanged();
    }

  }

  private void loadBookings() {
    showReceivingDialog();
    // Each call builds a new fetcher from the current session values before fetching.
    bookingLoader=new CheckinListFetcher(getApplicationContext(), session.getUserName(), session.getUserPhoneNumber(), 1, session.getUdid());
    bookingLoader.fetch(new CheckinListFetcher.CheckinListCallback() {
      public void onResult(int code, List<BookingItem> bookings) {
        Log.d("kurobe","a");
      // A non-zero code is a failure: the dialog closes and a message in the stored language is
      // shown, and the list gets no adapter.
      if (code!=0){
        progressDialog.dismiss();
        switch (session.getLanguageCode()){
          case LANG_JA:showInputError("","予約情報の取得に失敗しました");
            break;
          case LANG_ZH:showInputError("","获取预订信息失败");
            break;
          case LANG_EN:showInputError("","Acquisition of reservation information failed");
            break;
        }
      }
      else {
        // For an empty result the list is made visible with no adapter set, so no rows appear.
        if(bookings.size()==0){
          progressDialog.dismiss();
          bookingList.setVisibility(View.VISIBLE);
          Log.d("kurobe","b");
        }
        else {
          Log.d("kurobe","c");
          // Each row's selection hands its reserveNo to the listener, which starts the second
          // request; the adapter is also what the tab handlers refresh.
          bookingAdapter=new BookingListAdapter(getApplicationContext(), 0, "", bookings, new BookingListActivity.ReservationSelectListener() {
            @Override
            public void onReservationSelected(final String reserveNo) {
              showReceivingDialog();
              // A new registrar replaces detailLoader on every tap, so each selection sends its
              // own request.
              detailLoader=new PartialReserveRegistrar(getApplicationContext(), reserveNo, session.getUserName(), session.getUserPhoneNumber(), session.getUdid());
              detailLoader.register(new PartialReserveRegistrar.RegisterCallback() {
                @Override
                public void onResult(int code, Response<ReservationDetailResponse> result) {
                  Log.d("kurobe", "e");
                  if (code != 0) {
                    progressDialog.dismiss();
                    switch (session.getLanguageCode()){
                      case LANG_JA:showInputError("","予約情報の取得に失敗しました");
                        break;
                      case LANG_ZH:showInputError("","获取预订信息失败");
                        break;
                      case LANG_EN:showInputError("","Acquisition of reservation information failed");
                        break;
                    }

                  } else {
                    // Copies ten fields of the single detail into a map and wraps it in a
                    // one-element list. The extra "roomData" therefore carries a
                    // List<Map<String,String>> with these exact keys, and the receiving screen
                    // must read the same keys. The Serializable cast works because ArrayList and
                    // HashMap implement it.
                    ReservationDetailResponse response=result.body();
                    List<Map<String,String>> roomDetailList=new ArrayList<Map<String,String>>();
                    ReservationDetailResponse.ReservationDetail roomDetail= response.getData();
                    Map<String,String>map=new HashMap<String,String>();
                    map.put("reserve_no",roomDetail.getReserveNo());
                    map.put("reserve_sub_no",roomDetail.getReserveSubNo());
                    map.put("hotel_name",roomDetail.getHotelName());
                    map.put("stay_start_date",roomDetail.getStayStartDate());
                    map.put("stay_end_date",roomDetail.getStayEndDate());
                    map.put("plan_name",roomDetail.getPlanName());
                    map.put("checkin_datetime",roomDetail.getCheckinDatetime());
                    map.put("allocate_flg",roomDetail.getAllocateFlg());
                    map.put("room_no",roomDetail.getRoomNo());
                    map.put("companion_flg",roomDetail.getCompanionFlg());
                    roomDetailList.add(map);
                    Intent intent=new Intent(getApplicationContext(),BookingDetailCheckActivity.class);
                    intent.putExtra("roomData",(Serializable)roomDetailList);
                    progressDialog.dismiss();
                    startActivity(intent);
                  }
                }
              });
            }
          });
          // The dialog is dismissed before the list gets its adapter, which is the last step of
          // the success path.
          progressDialog.dismiss();
          bookingList.setAdapter(bookingAdapter);
        }
      }
      }
    });
  }
}
