/*
 * Collects a handwritten signature for one reservation, uploads it, and then routes the guest by
 * payment state. onCreate reads the reservation number and an optional earlier signature from the
 * intent and wires handlers that keep isSigned in step with the pad. Pressing OK with a signature
 * starts a chain of calls: saveSignature stores and uploads the pad image, its success callback
 * marks the reservation checked in locally and calls checkPaymentStatus, and that either finishes
 * with a result or opens the QR code screen. Any return from that screen finishes this activity
 * with the same result.
 */
package jp.co.bribenia.mobeee.checkin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.api.GuestImageUploader;
import jp.co.bribenia.mobeee.api.PaymentStatusFetcher;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.response.PaymentStatusResponse;
import jp.co.bribenia.mobeee.response.StatusResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class WriteSignAvtivity extends BaseActivity {
    private SignDrawingView signView;
    private Bitmap signBitmap;
    private String reserveNo;
    private LinearLayout hintLayout;
    private MobileKeyPreferences languageSettings;
    private TextView headerText;
    private TextView clearButton;
    private TextView okButton;
    private TextView signHintText;
    /**
     * Set by a finger movement on the pad or by a preloaded image, and cleared by Reset; OK
     * refuses to upload while it is false.
     */
    private boolean isSigned = false;
    private GuestImageUploader signSender;
    private PaymentStatusFetcher paymentStatusLoader;
    private TextView familyNameView;
    private TextView middleNameView;
    private TextView givenNameView;
    private String encodedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_sign_avtivity);
        Intent intent = getIntent();
        // Passed on to the uploader, the payment fetcher and the QR screen; it is null if the
        // extra is absent.
        reserveNo = intent.getStringExtra("reserveNo");
        hintLayout = (LinearLayout) findViewById(R.id.signHintLayout);
        signView = (SignDrawingView) findViewById(R.id.signDrawView);
        headerText = (TextView) findViewById(R.id.headerText);
        clearButton = (TextView) findViewById(R.id.clearBt);
        okButton = (TextView) findViewById(R.id.okbt);
        signHintText = (TextView) findViewById(R.id.signText);
        languageSettings = new MobileKeyPreferences(getApplicationContext());
        familyNameView = (TextView) findViewById(R.id.nameColumn1);
        middleNameView = (TextView) findViewById(R.id.nameColumn2);
        givenNameView = (TextView) findViewById(R.id.nameColumn3);
        showHomeButtonWithResult();
        signView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE counts as signing, so a tap with no movement leaves isSigned
                // false. Returning false lets the event continue to the pad's own touch handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        isSigned = true;
                        break;
                }
                return false;
            }
        });

        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the hint overlay uncovers the pad; nothing in this activity shows it
                // again.
                hintLayout.setVisibility(View.GONE);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the strokes alone would leave a preloaded signature showing, so the
                // background is removed and painted white before isSigned is reset.
                signView.clear();
                signView.setBackground(null);
                signView.setBackgroundColor(Color.WHITE);
                isSigned = false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the language code matches none of the three constants, no message is shown
                // and the press does nothing.
                if (isSigned == false) {
                    switch (languageSettings.getLanguageCode()) {
                        case LANG_JA:
                            showInputError("", "サインを入力してください");
                            break;
                        case LANG_ZH:
                            showInputError("", "请输入您的签名");
                            break;
                        case LANG_EN:
                            showInputError("", "Please enter your signature");
                            break;
                    }
                } else {
                    // The sending dialog stays open across both network calls; each callback path
                    // below dismisses it before it shows an error or leaves.
                    showSendingDialog();
                    saveSignature();
                }
            }
        });

        // An optional earlier signature may arrive as a Base64 "image" extra. If the extra is
        // missing, decoding throws before the hint is hidden, so the pad stays empty and isSigned
        // stays false.
        try {
            encodedImage = intent.getStringExtra("image");
            Log.d("maita", "image:" + encodedImage);
            byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            Log.d("a", "" + decodedBitmap);
            BitmapDrawable bg = new BitmapDrawable(decodedBitmap);
            signView.setBackground(bg);
            hintLayout.setVisibility(View.GONE);
            isSigned = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are set here, not in onCreate, so they follow the stored language each time the
        // screen comes back to the foreground. Japanese and Chinese show two name columns and hide
        // the middle one; English shows all three.
        switch (languageSettings.getLanguageCode()) {
            case LANG_JA:
                headerText.setText("署名入力");
                okButton.setText("OK");
                clearButton.setText("リセット");
                signHintText.setText("手書きでサイン(フルネーム)を入力してください");
                familyNameView.setText("姓");
                givenNameView.setText("名");
                familyNameView.setVisibility(View.VISIBLE);
                middleNameView.setVisibility(View.GONE);
                givenNameView.setVisibility(View.VISIBLE);
                break;
            case LANG_ZH:
                headerText.setText("签名");
                okButton.setText("确定");
                clearButton.setText("订正");
                signHintText.setText("请手写输入全名");
                familyNameView.setText("姓");
                givenNameView.setText("名");
                familyNameView.setVisibility(View.VISIBLE);
                middleNameView.setVisibility(View.GONE);
                givenNameView.setVisibility(View.VISIBLE);
                break;
            case LANG_EN:
                headerText.setText("Signature");
                okButton.setText("OK");
                clearButton.setText("Reset");
                signHintText.setText("Please enter your full name by handwriting");
                familyNameView.setText("Family name");
                middleNameView.setText("Middle name");
                givenNameView.setText("Given name");
                familyNameView.setVisibility(View.VISIBLE);
                middleNameView.setVisibility(View.VISIBLE);
                givenNameView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Captures the pad, background image included, as a bitmap, saves it as sign.png in
     * app-private storage and uploads the bitmap held in memory. A failure to write the file is
     * only logged, and the upload still goes ahead because it uses the bitmap, not the file.
     */
    private void saveSignature() {
        // キャンバスの内容を取得
        signView.setDrawingCacheEnabled(true);
        // Destroying the cache before reading it makes getDrawingCache render the current strokes,
        // not a bitmap from an earlier capture.
        signView.destroyDrawingCache();
        signBitmap = signView.getDrawingCache();
        File file = new File(getFilesDir() + "/sign.png");
        Log.d("maita", "" + file);

        FileOutputStream outputStream = null;
        try {
            // 既存ファイルは上書き
            outputStream = new FileOutputStream(file, false);
            // png形式で保存 (品質: 100)
            signBitmap.compress(Bitmap.CompressFormat.PNG  , 100, outputStream);

            // バッファをフラッシュし、ファイルに残っているデータをすべて書き出す
            outputStream.flush();
            Log.d("maita", "成功");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("maita", "失敗");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                }
            }
        }

        // 署名画像を送信する
        signSender = new GuestImageUploader(getApplicationContext(), reserveNo, signBitmap);
        // Any nonzero status counts as failure and leaves sign.png in place; the next save
        // overwrites it because the stream is opened without append.
        signSender.upload(new GuestImageUploader.UploadCallback() {
            @Override
            public void onResult(int status, Response<StatusResponse> response) {

                if (status != 0) {
                    progressDialog.dismiss();
                    switch (languageSettings.getLanguageCode()) {
                        case LANG_JA:
                            showInputError("", "サインの送信に失敗しました");
                            break;
                        case LANG_ZH:
                            showInputError("", "签名图像的传输失败");
                            break;
                        case LANG_EN:
                            showInputError("", "Failed to send the sign");
                            break;
                    }
                } else {
                    Log.d("maita", "status:" + status);
                    // On success the local copy is deleted, the check-in is recorded only if the
                    // local database opens for writing, and the payment check follows; if the
                    // database does not open, that step is skipped silently.
                    file.delete();
                    if (reservationDatabase.openWritable()) reservationDatabase.markCheckedIn(reserveNo);
                    checkPaymentStatus();
                }
            }
        });
    }

    /**
     * Asks the server for the reservation's payment state; a status of 0 is taken to mean that the
     * response body and its data are present.
     */
    private void checkPaymentStatus() {
        paymentStatusLoader = new PaymentStatusFetcher(
                getApplicationContext(),
                reserveNo
        );

        paymentStatusLoader.fetch(new PaymentStatusFetcher.PaymentStatusCallback() {
            @Override
            public void onResult(int status, Response<PaymentStatusResponse> response) {
                if (status != 0) {
                    progressDialog.dismiss();
                    switch (languageSettings.getLanguageCode()) {
                        case LANG_JA:
                            showInputError("", "決済ステータスの取得に失敗しました");
                            break;
                        case LANG_ZH:
                            showInputError("", "通讯失败");
                            break;
                        case LANG_EN:
                            showInputError("", "Failed to communicate");
                            break;
                    }
                } else {

                    int paymentState = response.body().getData().getPaymentStatus();
                    // State 2 is the paid case: the guest is told to wait for the key, and the
                    // activity returns RESULT_OK with ResultValue 1. Any other state opens the QR
                    // code screen for a result and passes it the reservation number.
                    if (paymentState == 2) {
                        progressDialog.dismiss();
                        switch (languageSettings.getLanguageCode()) {
                            case LANG_JA:
                                Toast.makeText(getApplicationContext(), "お支払いは完了しています\n鍵が届くまでお待ちください", Toast.LENGTH_LONG).show();
                                break;
                            case LANG_ZH:
                                Toast.makeText(getApplicationContext(), "已付款。\n电子钥匙即将发送，请稍等。", Toast.LENGTH_LONG).show();
                                break;
                            case LANG_EN:
                                Toast.makeText(getApplicationContext(), "Payment is finished. \nThe Mobile Key is about to send. Please wait.", Toast.LENGTH_LONG).show();
                                break;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("ResultValue", 1);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Log.d("maita", "status:" + status);
                        Intent intent = new Intent(getApplicationContext(), QRcodeActivity.class);
                        intent.putExtra("reserveNo", reserveNo);
                        progressDialog.dismiss();
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
    }

    /**
     * The request and result codes are ignored, so whatever the QR code screen returns, a back
     * press included, this activity finishes with the same RESULT_OK and ResultValue 1 as the paid
     * path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent();
        intent.putExtra("ResultValue", 1);
        setResult(RESULT_OK, intent);
        finish();
    }
}
