/*
 * Shows a screen saying there is no reservation that can be checked in, with the header and
 * message in one of three languages. Each tab stores its language code in localeSettings, then
 * sets both texts and highlights its tab. onResume does the same from the stored code.
 */
package jp.co.bribenia.mobeee.checkin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class CheckInNoBookingActivity extends BaseActivity {
  private TextView headerText;
  private TextView messageText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_check_in_no_booking);
    firstTabButton = (ImageButton) findViewById(R.id.japan);
    secondTabButton = (ImageButton) findViewById(R.id.english);
    thirdTabButton = (ImageButton) findViewById(R.id.china);
    headerText = (TextView) findViewById(R.id.headerText);
    messageText = (TextView) findViewById(R.id.resevText);
    showHomeButton();
    // Assigned before the listeners are wired; those listeners and onResume both read this field.
    localeSettings = new MobileKeyPreferences(getApplicationContext());
    firstTabButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        localeSettings.setLanguageCode(LANG_JA);
        headerText.setText("予約情報確認");
        messageText.setText("チェックインできる\n予約がありません");
        highlightFirstTab();
      }
    });
    thirdTabButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        localeSettings.setLanguageCode(LANG_ZH);
        headerText.setText("已预定房间列表");
        messageText.setText("没有预约信息");
        highlightThirdTab();
      }
    });
    secondTabButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        localeSettings.setLanguageCode(LANG_EN);
        headerText.setText("Booked Rooms");
        messageText.setText("No Reservation Information");
        highlightSecondTab();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Any code outside the three constants leaves both texts as the layout defines them and
    // highlights no tab.
    switch (localeSettings.getLanguageCode()){
      case LANG_JA:
        headerText.setText("予約情報確認");
        messageText.setText("チェックインできる\n予約がありません");
        highlightFirstTab();
        break;
      case LANG_ZH:
        headerText.setText("已预定房间列表");
        messageText.setText("没有预约信息");
        highlightThirdTab();
        break;
      case LANG_EN:
        headerText.setText("Booked Rooms");
        messageText.setText("No Reservation Information");
        highlightSecondTab();
        break;
    }
  }

}
