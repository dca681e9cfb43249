/*
 * Checks a scanned QR code against the value expected for the current day, then hands the
 * reservation number back to the caller. onCreate reads hotel_id and ResvNo from the launching
 * intent and starts a ZXing QR scan right away. The scan result comes back in onActivityResult,
 * which compares the scanned text with the MD5 hex of "hotelId,yyyyMMdd". On a match it sets
 * RESULT_OK with ResvNo. Every path through onActivityResult finishes the activity. The button
 * slides a panel in or out with translate animations, and opening the panel starts another scan.
 */
package jp.co.bribenia.mobeee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QRCodeReaderActivity extends AppCompatActivity{
    View slideView; // 開閉対象とするView
    Button button;  // 開閉するためのボタン代わり

    boolean isOpen; // 状態フラグ。宣言のみでfalse、つまり閉じた状態
    String hotelId;
    String resvNo;

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. It returns an empty string if MD5 is unavailable.
     */
    public String md5(String str) {
        byte[] buf;
        String result;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            buf = md.digest(str.getBytes());

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < buf.length; i++) {
                // Masking with 0xff stops sign extension, so a byte of -1 prints as "ff" and not
                // as eight hex digits.
                sb.append(String.format("%02x", buf[i] & 0xff));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try{
            com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                Date date=new Date();
                // The date uses the device's default time zone, so a printed code matches only on
                // that local calendar day.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
                String strDate =sdf.format(date);
                // A cancelled scan gives null contents. A missing hotel ID cannot be checked. Both
                // cases return RESULT_CANCELED.
                if (scanResult.getContents() == null || hotelId == null) {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                    return;
                }

                // For example, hotel ID "12" gives "12,yyyyMMdd" with today's digits, and the QR
                // text must equal the MD5 hex of that string.
                String hotelAndDate = hotelId + "," + strDate;
                if(scanResult.getContents().equals(md5(hotelAndDate))) {
                    super.onActivityResult(requestCode, Activity.RESULT_OK, intent);
                    Intent sendIntent = new Intent();
                    sendIntent.putExtra("ResvNo", resvNo);
                    setResult(Activity.RESULT_OK, sendIntent);
                }
                else
                {
                    // No setResult is made on a mismatch, so the caller receives the activity's
                    // default result, RESULT_CANCELED.
                    super.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent);
                }
            } else {
                // A null result means the request was not the scanner's. It is passed on
                // unchanged, and the activity still finishes below.
                super.onActivityResult(requestCode, resultCode, intent);
            }
            finish();
        }catch (Exception ex){
            ex.printStackTrace();
            finish();
        }

    }

    public void onButtonClick(View v) {
        if(isOpen) {    // 開いているなら閉じる
            // 下に隠しておく。これで親Viewの一番下に画面外で隠れるはず。
            slideDown(slideView);
            button.setText("Open.");
        } else {        // 閉じているなら開く。
            // This scan leaves orientation unlocked, unlike the scan started in onCreate.
            com.google.zxing.integration.android.IntentIntegrator zxing=new com.google.zxing.integration.android.IntentIntegrator(this);
            zxing.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.QR_CODE_TYPES);
            zxing.setOrientationLocked(false);
            zxing.initiateScan();

            slideUp(slideView);
            button.setText("Close.");
        }
        // The flag is flipped after either branch, so consecutive clicks alternate between closing
        // the panel and opening it with a new scan.
        isOpen = (isOpen)? false: true; // フラグ値を反転させる
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);
        Log.d("QRCodeReaderActivity", "onCreate");

        Intent intent = getIntent();
        hotelId = intent.getStringExtra("hotel_id");
        resvNo = intent.getStringExtra("ResvNo");

        // Without a reservation number there is nothing to return, so the app goes back to the
        // splash screen.
        if(resvNo != null) {
            Log.d("QRCodeReaderActivity", resvNo);
            slideView = findViewById(R.id.my_view);
            button = (Button)findViewById(R.id.my_button);

            button.setText("Open.");

            com.google.zxing.integration.android.IntentIntegrator zxing=new com.google.zxing.integration.android.IntentIntegrator(this);
            zxing.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.QR_CODE_TYPES);
            zxing.setOrientationLocked(true);
            zxing.initiateScan();

            // The panel starts hidden, matching isOpen = false, so the first button click opens
            // it.
            slideDown(slideView);
            isOpen = false;
        }else{
            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("QRCodeReaderActivity", "onDestroy");
    }

    public void slideDown(View view){
        // The view moves down by its current height. Because fillAfter is set, it stays offset
        // after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f, // X方向への移動なし
                0.0f, view.getHeight()  // ここが肝。Viewの高さ分だけ下へ
        );
        // 0.5秒かけて表示
        animation.setDuration(500);
        // 表示後はそのままの状態を維持
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public void slideUp(View view){
        // The view is made visible first, so a hidden panel shows while it slides back from one
        // height below to its layout position.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f,
                view.getHeight(), 0.0f  // slideDownの逆
        );
        animation.setDuration(500);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
