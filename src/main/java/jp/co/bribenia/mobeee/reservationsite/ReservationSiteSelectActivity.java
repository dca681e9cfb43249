/*
 * Shows a hotel reservation site picker with six image buttons and three language tabs. Every site
 * button opens WebReservationActivity the same way, with no extras. Each tab click saves a
 * language code through localeSettings, rewrites the header and instruction texts, and highlights
 * its tab. onResume reads the saved code back and applies the same texts and highlight, so the
 * screen matches the saved choice when first shown and on return from the web screen, which reads
 * the same preference. onCreate must run first because onResume uses the views and localeSettings
 * assigned there.
 */
package jp.co.bribenia.mobeee.reservationsite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/**
 * ホテル予約サイトの選択画面を実装したクラス
 */
public class ReservationSiteSelectActivity extends BaseActivity {
    /***********************************************
     *   ATTRIBUTES
     **********************************************/
    /**
     * 予約サイトをボタン
     */
    private ImageButton site1Button, site2Button, site3Button, site4Button, site5Button, site6Button;

    /**
     * 予約サイトの画像などの解説テキスト
     */
    private TextView hotelTextView,headerTextView;

    /***********************************************
     *  OVERRIDDEN METHODS
     **********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reservation_site_select);

        site1Button = (ImageButton) findViewById(R.id.site1);
        site2Button = (ImageButton) findViewById(R.id.site2);
        site3Button = (ImageButton) findViewById(R.id.site3);
        site4Button = (ImageButton) findViewById(R.id.site4);
        site5Button = (ImageButton) findViewById(R.id.site5);
        site6Button = (ImageButton) findViewById(R.id.site6);
        hotelTextView = (TextView) findViewById(R.id.hotelText);
        // The tab buttons and localeSettings are not declared in this class, so they are inherited
        // fields; they must be assigned here before the tab listeners or onResume use them.
        firstTabButton = (ImageButton) findViewById(R.id.japan);
        secondTabButton = (ImageButton) findViewById(R.id.english);
        thirdTabButton = (ImageButton) findViewById(R.id.china);
        // The language code saved through this object outlives the screen and is read again in
        // onResume and by WebReservationActivity.
        localeSettings = new MobileKeyPreferences(getApplicationContext());
        headerTextView = (TextView) findViewById(R.id.headerText);

        showHomeButton();

        //reservation site button
        site1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // web view syori
                Intent reservationIntent = new Intent(getApplicationContext(), WebReservationActivity.class);
                startActivity(reservationIntent);
            }
        });

        site2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // web view syori
                Intent reservationIntent = new Intent(getApplicationContext(), WebReservationActivity.class);
                startActivity(reservationIntent);

            }
        });

        site3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // web view syori
                Intent reservationIntent = new Intent(getApplicationContext(), WebReservationActivity.class);
                startActivity(reservationIntent);

            }
        });

        site4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // web view syori
                Intent reservationIntent = new Intent(getApplicationContext(), WebReservationActivity.class);
                startActivity(reservationIntent);

            }
        });

        site5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // web view syori
                Intent reservationIntent = new Intent(getApplicationContext(), WebReservationActivity.class);
                startActivity(reservationIntent);

            }
        });

        site6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // web view syori
                Intent reservationIntent = new Intent(getApplicationContext(), WebReservationActivity.class);
                startActivity(reservationIntent);

            }
        });

        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is saved before the texts change, so a later onResume or the web screen
                // sees the same language; these escaped strings match the LANG_JA case in onResume
                // and must be kept in step with it.
                localeSettings.setLanguageCode(LANG_JA);
                headerTextView.setText("\u30db\u30c6\u30eb\u4e88\u7d04");
                hotelTextView.setText("\u30db\u30c6\u30eb\u4e88\u7d04\u30b5\u30a4\u30c8\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044");
                highlightFirstTab();

            }
        });
        // The listeners are wired in first, third, second order, which makes no difference because
        // each acts only on its own click.
        thirdTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localeSettings.setLanguageCode(LANG_ZH);
                headerTextView.setText("\u9152\u5e97\u9884\u8ba2");
                hotelTextView.setText("\u8bf7\u9009\u62e9\u9152\u5e97\u9884\u8ba2\u7f51\u7ad9");
                highlightThirdTab();

            }
        });
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localeSettings.setLanguageCode(LANG_EN);
                // "HotelBooking" has no space, the same as in the LANG_EN case of onResume.
                headerTextView.setText("HotelBooking");
                hotelTextView.setText("Please select hotel reservation site");
                highlightSecondTab();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the saved language on every return, because tab clicks change only the live
        // views. If the code matches none of the three cases, nothing is set and the layout's
        // texts and highlight stay. Example: pick the second tab, open a site, come back; onResume
        // finds LANG_EN and highlights the second tab again.
        switch (localeSettings.getLanguageCode()){
            case LANG_JA:
                headerTextView.setText("\u30db\u30c6\u30eb\u4e88\u7d04");
                hotelTextView.setText("\u30db\u30c6\u30eb\u4e88\u7d04\u30b5\u30a4\u30c8\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044");
                highlightFirstTab();
                break;
            case LANG_ZH:
                headerTextView.setText("\u9152\u5e97\u9884\u8ba2");
                hotelTextView.setText("\u8bf7\u9009\u62e9\u9152\u5e97\u9884\u8ba2\u7f51\u7ad9");
                highlightThirdTab();
                break;
            case LANG_EN:
                headerTextView.setText("HotelBooking");
                hotelTextView.setText("Please select hotel reservation site");
                highlightSecondTab();
                break;
        }
    }
}
