/*
 * Shows the payment-finished screen in Japanese, English or Chinese. The Home button returns
 * RESULT_OK with ResultValue 1 and closes the screen. QRcodeActivity starts this screen for a
 * result and finishes itself whenever any result comes back, so this button closes both screens.
 * The tab buttons save the chosen code to localeSettings and relabel the screen, and onResume
 * applies the stored code on each return.
 */
package jp.co.bribenia.mobeee.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class CheckInCompleteActivity extends BaseActivity {
  private Button commitButton;
  private TextView titleText;
  private TextView messageText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_check_in_complete);
    commitButton = (Button) findViewById(R.id.commitBt);
    firstTabButton = (ImageButton) findViewById(R.id.japan);
    secondTabButton = (ImageButton) findViewById(R.id.english);
    thirdTabButton = (ImageButton) findViewById(R.id.china);
    titleText = (TextView) findViewById(R.id.compText1);
    messageText = (TextView) findViewById(R.id.compText2);
    // localeSettings is inherited from BaseActivity and must be assigned here because the tab
    // handlers and onResume read it.
    localeSettings = new MobileKeyPreferences(getApplicationContext());
    showHomeButton();
    commitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        // The caller receives the extra ResultValue = 1 together with RESULT_OK.
        intent.putExtra("ResultValue", 1);
        setResult(RESULT_OK, intent);
        finish();
      }

    });
    firstTabButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        localeSettings.setLanguageCode(LANG_JA);
        titleText.setText("決済完了");
        messageText.setText("鍵が届くまで\nしばらくお待ち下さい");
        commitButton.setText("ホーム");
        highlightFirstTab();
      }
    });
    thirdTabButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        localeSettings.setLanguageCode(LANG_ZH);
        titleText.setText("已付款");
        messageText.setText("电子钥匙即将发送，请稍等");
        commitButton.setText("返回首页");
        highlightThirdTab();
      }
    });
    secondTabButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        localeSettings.setLanguageCode(LANG_EN);
        titleText.setText("Payment is finished");
        messageText.setText("The Mobile key is about to send, please wait");
        commitButton.setText("Home");
        highlightSecondTab();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Repeats the strings set by the tab handlers, so a wording change must be made in both
    // places. A code other than the three constants keeps the layout's own text.
    switch (localeSettings.getLanguageCode()){
      case LANG_JA:
        highlightFirstTab();
        titleText.setText("決済完了");
        messageText.setText("鍵が届くまで\nしばらくお待ち下さい");
        commitButton.setText("ホーム");
        break;
      case LANG_ZH:
        highlightThirdTab();
        titleText.setText("已付款");
        messageText.setText("电子钥匙即将发送，请稍等");
        commitButton.setText("返回首页");
        break;
      case LANG_EN:
        highlightSecondTab();
        titleText.setText("Payment is finished");
        messageText.setText("The Mobile key is about to send, please wait");
        commitButton.setText("Home");
        break;
    }
  }
}
