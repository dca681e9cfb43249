/*
 * Collects a phone number, checks its length and characters, saves it with hyphens removed, clears
 * the first-run flag and starts TopMenuActivity as the root of a fresh task. Three image buttons
 * change the stored language code and relabel the header, button and hint. onResume applies the
 * same labels from the stored code, and that code is shared with UserNameSettingActivity. After
 * the first run, the saved number is filled in again. Any touch hides the soft keyboard.
 */
package jp.co.bribenia.mobeee.profile;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.TopMenuActivity;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class UserPhoneSettingActivity extends BaseActivity{

    private Button nextButton;

    private RelativeLayout rootLayout;
    private InputMethodManager inputMethodManager;
    private TextView headerText;

    /**
     * Runs before any child view gets the touch, so tapping anywhere hides the keyboard and
     * focuses the root layout. The event is still passed on to the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        rootLayout.requestFocus();
        return super.dispatchTouchEvent(ev);
    }

    private EditText phoneInput;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_phone_setting);

        showBackButton();

        nextButton = (Button) findViewById(R.id.next);
        nextButton.setAllCaps(false);

        phoneInput = (EditText) findViewById(R.id.inputPhoneNo);
        headerText = (TextView)findViewById(R.id.headerText);
        // Same preferences store the name screen writes, so the language chosen there applies
        // here.
        localeSettings = new MobileKeyPreferences(getApplicationContext());

        firstTabButton = (ImageButton) findViewById(R.id.japan);
        secondTabButton = (ImageButton) findViewById(R.id.english);
        thirdTabButton = (ImageButton) findViewById(R.id.china);

        rootLayout = (RelativeLayout)findViewById(R.id.activity_user_phone_setting);
        inputMethodManager = (InputMethodManager)this.getSystemService(Service.INPUT_METHOD_SERVICE);

        // Prefilled only after the first run. The stored number has no hyphens, so that is how it
        // appears.
        if(!localeSettings.isFirstFlag()&&localeSettings.getUserPhoneNumber()!=null){
            phoneInput.setText(localeSettings.getUserPhoneNumber());
        }



        // Asks for the keyboard to be shown whenever this window gets focus.
        UserPhoneSettingActivity.this
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // No default case, so an unrecognised language code makes the button do nothing.
                switch (localeSettings.getLanguageCode()){
                    case LANG_JA:{
                        // Length is counted on the raw text, so hyphens and plus signs count
                        // toward the 9 to 15 limit. For example, "090-1234-5678" has 13 characters
                        // and passes, while "12345678" has 8 and fails.
                        if(phoneInput.getText().length()>=9&&phoneInput.getText().length()<=15){
                            // Spaces, letters and full-width digits fail, so "090 1234 5678" is
                            // rejected.
                            if(phoneInput.getText().toString().matches("^[0-9-+]+$")){
                                // The first-run flag is cleared only after a valid number. From
                                // then on, both screens prefill their fields and the name screen
                                // shows its home button.
                                if(localeSettings.isFirstFlag()){
                                    localeSettings.setFirstFlag(false);
                                }
                                // Hyphens are removed before saving, so "090-1234-5678" is stored
                                // as "09012345678". A plus sign is kept.
                                localeSettings.setUserPhoneNumber(phoneInput.getText().toString().replace("-", ""));
                                Intent intent = new Intent(getApplicationContext(), TopMenuActivity.class);
                                // CLEAR_TASK with NEW_TASK makes TopMenuActivity the root of a new
                                // task and removes both registration screens, so back does not
                                // return to them.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                UserPhoneSettingActivity.this.startActivity(intent);
                            }else{
                                showInputError("入力エラー", "電話番号は半角数字で入力して下さい。");
                            }
                        }else {
                            showInputError("入力エラー", "電話番号は半角数字で入力して下さい。");
                        }
                        break;
                    }
                    // Same length and character rules as the Japanese case; only the error
                    // messages differ.
                    case LANG_ZH:{
                        if(phoneInput.getText().length()>=9&&phoneInput.getText().length()<=15) {
                            if(phoneInput.getText().toString().matches("^[0-9-+]+$")) {
                                if(localeSettings.isFirstFlag()){
                                    localeSettings.setFirstFlag(false);
                                }
                                localeSettings.setUserPhoneNumber(phoneInput.getText().toString().replace("-", ""));
                                Intent intent = new Intent(getApplicationContext(), TopMenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                UserPhoneSettingActivity.this.startActivity(intent);
                            }else{
                                showInputError("输入错误", "请输入正确的电话号码。");
                            }
                        }else {
                            showInputError("输入错误", "请输入正确的电话号码。");
                        }
                        break;
                    }
                    // Same length and character rules as the Japanese case; only the error
                    // messages differ.
                    case LANG_EN:{
                        if(phoneInput.getText().length()>=9&&phoneInput.getText().length()<=15) {
                            if(phoneInput.getText().toString().matches("^[0-9-+]+$")) {
                                if(localeSettings.isFirstFlag()){
                                    localeSettings.setFirstFlag(false);
                                }
                                localeSettings.setUserPhoneNumber(phoneInput.getText().toString().replace("-", ""));
                                Intent intent = new Intent(getApplicationContext(), TopMenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                UserPhoneSettingActivity.this.startActivity(intent);
                            }else{
                                showInputError("Error", "Please enter the correct phone number");
                            }
                        }else {
                            showInputError("Error", "Please enter the correct phone number");
                        }
                        break;
                    }
                }
            }
        });

        // Each tab saves the language code at once, so the name screen's onResume shows it after
        // going back. Only the Japanese mode gives the hint "電話番号"; the other two use "Tel.".
        firstTabButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                localeSettings.setLanguageCode(LANG_JA);
                nextButton.setText("続ける");
                phoneInput.setHint("電話番号");
                headerText.setText("ユーザー登録");
                highlightFirstTab();
            }
        });
        thirdTabButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                localeSettings.setLanguageCode(LANG_ZH);
                headerText.setText("用户注册");
                nextButton.setText("下一步");
                phoneInput.setHint("Tel.");
                highlightThirdTab();
            }
        });
        secondTabButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                localeSettings.setLanguageCode(LANG_EN);
                headerText.setText("Registration");
                nextButton.setText("Next");
                phoneInput.setHint("Tel.");
                highlightSecondTab();
            }
        });

    }

    /**
     * onCreate sets no header text, so this switch is what labels the screen on first display, and
     * again after returning to it. If the code matches none of the cases, the layout's own labels
     * stay.
     */
    @Override protected void onResume() {
        super.onResume();
        switch (localeSettings.getLanguageCode()){
            case LANG_JA:{
                headerText.setText("ユーザー登録");
                nextButton.setText("続ける");
                phoneInput.setHint("電話番号");
                highlightFirstTab();
                break;
            }
            case LANG_ZH:{
                headerText.setText("用户注册");
                nextButton.setText("下一步");
                phoneInput.setHint("Tel.");
                highlightThirdTab();
                break;
            }
            case LANG_EN:{
                headerText.setText("Registration");
                nextButton.setText("Next");
                phoneInput.setHint("Tel.");
                highlightSecondTab();
                break;
            }
        }
    }
}
