/*
 * Collects a family and a given name, checks them against the rule for the stored language code,
 * saves them in MobileKeyPreferences joined by one space, and then opens UserPhoneSettingActivity.
 * Three image buttons switch the stored language code and relabel the header, hints and button.
 * onResume applies the same labels from the stored code, so the screen matches whatever language
 * was last chosen on either registration screen. The middle name field is hidden in every mode and
 * never read, so a saved name always has exactly two parts. Any touch hides the soft keyboard.
 */
package jp.co.bribenia.mobeee.profile;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class UserNameSettingActivity extends BaseActivity {

    private Button nextButton;
    private ImageButton backButton3;

    private EditText familyNameInput;
    private EditText middleNameInput;
    private EditText givenNameInput;

    private TextView headerText;

    private RelativeLayout rootLayout;
    private InputMethodManager inputMethodManager;

    /**
     * Runs before any child view gets the touch, so tapping anywhere hides the keyboard and moves
     * focus to the root layout. The event is still passed on, so buttons and fields keep working.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        rootLayout.requestFocus();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_name_setting);



        nextButton = (Button) findViewById(R.id.next);
        // Stops mixed-case labels such as "Next" from being shown in capitals.
        nextButton.setAllCaps(false);

        // The family name is read from the view with id inputFirstName and the given name from
        // inputLastName; the saved "family given" order depends on this pairing.
        familyNameInput = (EditText) findViewById(R.id.inputFirstName);
        middleNameInput = (EditText) findViewById(R.id.inputMiddleName);
        givenNameInput = (EditText) findViewById(R.id.inputLastName);
        headerText = (TextView)findViewById(R.id.headerText);
        firstTabButton = (ImageButton) findViewById(R.id.japan);
        secondTabButton = (ImageButton) findViewById(R.id.english);
        thirdTabButton = (ImageButton) findViewById(R.id.china);

        backButton3 = (ImageButton)findViewById(R.id.back);

        // Language code, first-run flag and user name are all read and written through this
        // object, which the phone screen also creates over the same application context.
        localeSettings = new MobileKeyPreferences(getApplicationContext());

        rootLayout = (RelativeLayout)findViewById(R.id.activity_user_name_setting);
        inputMethodManager = (InputMethodManager)this.getSystemService(Service.INPUT_METHOD_SERVICE);


        // The first-run flag is cleared by UserPhoneSettingActivity after a valid number is saved,
        // so the home button appears only once registration has been completed.
        if(!localeSettings.isFirstFlag()){
            this.showHomeButton();
        }

        // Japanese header by default; onResume replaces it with the header for the stored
        // language.
        headerText.setText("ユーザー登録");

        backButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Asks for the keyboard to be shown whenever this window gets focus.
        UserNameSettingActivity.this
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        // Prefill the stored name, saved as "family given"
        if(!localeSettings.isFirstFlag()&&localeSettings.getUserName()!=null){
            // Splits on the single space written at save time, with limit -1 so a trailing empty
            // part is kept. For example, a stored "ヤマダ タロウ" gives ["ヤマダ", "タロウ"].
            String[] name = localeSettings.getUserName().split(" ", -1);
            Log.d("kotaro", "name:"+localeSettings.getUserName());
            familyNameInput.setText(name[0]);
            givenNameInput.setText(name[1]);
        }


        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Removes both ASCII spaces and full-width spaces (U+3000), so neither part can
                // contain the space used as the separator. For example, "ヤマ ダ" becomes "ヤマダ".
                String familyName = (familyNameInput.getText().toString()).replace(" ", "").replace("　", "");
                String givenName = (givenNameInput.getText().toString()).replace(" ", "").replace("　","");

                // The default case does nothing, so with an unrecognised language code the button
                // has no effect.
                switch (localeSettings.getLanguageCode()){
                    case LANG_JA:{
                        // Passes if either field is non-empty. Each regex below needs at least one
                        // character, so a single empty field still ends in the same error message.
                        if(familyName.length() > 0 || givenName.length() > 0){
                            // Accepts only the Katakana block U+30A0 to U+30FF, which already
                            // includes the long vowel mark U+30FC. For example, "ヤマダ" passes,
                            // while "山田", "やまだ" and half-width "ﾔﾏﾀﾞ" fail.
                            if(familyName.matches("^[\\u30A0-\\u30FF\u30FC]+$") && givenName.matches("^[\\u30A0-\\u30FF\u30FC]+$")){
                                // Saved in the "family given" form that the prefill step splits
                                // again.
                                localeSettings.setUserName(familyName+" " +  givenName);
                                Intent intent = new Intent(getApplicationContext(), UserPhoneSettingActivity.class);
                                // This activity stays on the back stack, so going back from the
                                // phone screen returns here with the fields intact.
                                UserNameSettingActivity.this.startActivity(intent);
                            }else{
                                showInputError("入力エラー", "姓名は全角カタカナで入力して下さい。");
                            }
                        } else {
                            showInputError("入力エラー", "姓名は全角カタカナで入力して下さい。");
                            Log.d("kotaro", "error");
                        }
                        break;
                    }
                    case LANG_ZH:{
                        if(familyName.length() > 0 || givenName.length() > 0){
                            // Only ASCII letters pass, so pinyin with tone marks fails. Names are
                            // stored upper-cased; for example, "zhang" and "wei" become "ZHANG
                            // WEI".
                            if(familyName.matches("^[a-zA-Z]+$") && givenName.matches("^[a-zA-Z]+$")){
                                localeSettings.setUserName(familyName.toUpperCase()+" " +  givenName.toUpperCase());
                                Intent intent = new Intent(getApplicationContext(), UserPhoneSettingActivity.class);
                                UserNameSettingActivity.this.startActivity(intent);
                            }else{
                                showInputError("输入错误", "请输入正确的姓名拼音。");
                            }
                        } else {
                            showInputError("输入错误", "请输入正确的姓名拼音。");
                            Log.d("kotaro", "error");
                        }

                        break;
                    }
                    case LANG_EN:{
                        // Same letters-only rule and upper-casing as the Chinese mode; only the
                        // messages differ.
                        if(familyName.length() > 0 || givenName.length() > 0){

                            Log.d("kotaro", "input1:" + familyName+"\ninput3:" + givenName);
                            if(familyName.matches("^[a-zA-Z]+$") && givenName.matches("^[a-zA-Z]+$")){
                                localeSettings.setUserName(familyName.toUpperCase()+" " +  givenName.toUpperCase());
                                Intent intent = new Intent(getApplicationContext(), UserPhoneSettingActivity.class);
                                UserNameSettingActivity.this.startActivity(intent);
                            }else{
                                showInputError("Error", "Please enter your name correctly");
                            }
                        } else {
                            showInputError("Error", "Please enter your name correctly");
                            Log.d("kotaro", "error");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // Each tab saves the language code at once, so the choice also applies to the name check,
        // to onResume and to the phone screen.
        firstTabButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                localeSettings.setLanguageCode(LANG_JA);
                headerText.setText("ユーザー登録");

                familyNameInput.setHint("姓(全角カタカナ)");
                // middleNameInput is hidden in all three modes.
                middleNameInput.setVisibility(View.GONE);
                givenNameInput.setHint("名(全角カタカナ)");

                nextButton.setText("続ける");
                highlightFirstTab();
            }
        });
        // Chinese tab. It gives the same hints as the English rules would, but uses Chinese labels
        // and messages.
        thirdTabButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                localeSettings.setLanguageCode(LANG_ZH);
                headerText.setText("用户注册");

                headerText.setText("用户注册");
                familyNameInput.setHint("姓(Pingyin)");
                middleNameInput.setVisibility(View.GONE);
                givenNameInput.setHint("名(Pingyin)");

                nextButton.setText("下一步");
                highlightThirdTab();
            }
        });
        // English tab. It sets a middle name hint, but the field is still hidden, so the hint is
        // never seen.
        secondTabButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                localeSettings.setLanguageCode(LANG_EN);
                headerText.setText("Registration");

                familyNameInput.setHint("Family name");

                middleNameInput.setHint("Middle name");

                givenNameInput.setHint("Given name");

                nextButton.setText("Next");
                middleNameInput.setVisibility(View.GONE);

                highlightSecondTab();
            }
        });



    }

    /**
     * Reapplies the labels for the stored code each time the screen returns to the front,
     * including after a tab was changed on the phone screen. If the code matches none of the
     * cases, the header from onCreate and the layout's labels stay.
     */
    @Override protected void onResume() {
        super.onResume();
        switch (localeSettings.getLanguageCode()){
            case LANG_JA:{

                headerText.setText("ユーザー登録");
                highlightFirstTab();
                familyNameInput.setHint("姓(全角カタカナ)");
                middleNameInput.setVisibility(View.GONE);
                givenNameInput.setHint("名(全角カタカナ)");
                nextButton.setText("続ける");
                break;
            }
            case LANG_ZH:{
                headerText.setText("用户注册");

                familyNameInput.setHint("姓(Pingyin)");
                middleNameInput.setVisibility(View.GONE);
                givenNameInput.setHint("名(Pingyin)");
                nextButton.setText("下一步");
                highlightThirdTab();
                break;
            }
            case LANG_EN:{
                headerText.setText("Registration");

                familyNameInput.setHint("Family name");

                middleNameInput.setHint("Middle name");

                givenNameInput.setHint("Given name");
                nextButton.setText("Next");
            middleNameInput.setVisibility(View.GONE);
                highlightSecondTab();
                break;
            }
        }

    }

}
