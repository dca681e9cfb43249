/*
 * Shows the reservation number from the "reserveNo" intent extra as a QR code for a payment
 * machine, with instructions in one of three languages. OK opens CheckInCompleteActivity for a
 * result, and onActivityResult then passes RESULT_OK with ResultValue 1 up to this screen's caller
 * and finishes. The tab handlers and onResume share the stored language code through
 * MobileKeyPreferences, as the other check-in screens do.
 */
package jp.co.bribenia.mobeee.checkin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class QRcodeActivity extends BaseActivity {
    private ImageView qrImage;
    private Bitmap qrBitmap;
    private String reserveNo;
    private Button okButton;
    private TextView headerText;
    private TextView qrText;
    private MobileKeyPreferences session;

    /**
     * Encodes the content at error correction level H into a module matrix, draws one pixel per
     * module, and scales the result to size by size. Scaling uses no filtering, so module edges
     * stay hard. If the side does not divide evenly, modules come out unequal: a 21-module matrix
     * scaled to 500 gives about 23.8 px per module.
     */
    public static Bitmap createQrBitmap(String content, int size) throws WriterException {

        com.google.zxing.qrcode.encoder.ByteMatrix matrix = Encoder.encode(content, ErrorCorrectionLevel.H).getMatrix();

        // Width comes from matrix.getWidth() and height from matrix.getHeight(), matching the x and y loop bounds
        // below.
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(),
                matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A ByteMatrix cell equal to 1 becomes opaque black; any other value becomes
                // opaque white.
                int color = (matrix.get(x, y)==1) ? 0xFF000000 : 0xFFFFFFFF;
                bitmap.setPixel(x, y, color);
            }
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }

    /**
     * Ignores requestCode, resultCode and data, so even a back press out of
     * CheckInCompleteActivity closes this screen with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent();
        intent.putExtra("ResultValue", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        qrImage = (ImageView) findViewById(R.id.qrImage);
        firstTabButton = (ImageButton) findViewById(R.id.japan);
        secondTabButton = (ImageButton) findViewById(R.id.english);
        thirdTabButton = (ImageButton) findViewById(R.id.china);
        headerText = (TextView) findViewById(R.id.headerText);
        qrText = (TextView) findViewById(R.id.qrText);
        session = new MobileKeyPreferences(getApplicationContext());
        okButton = (Button) findViewById(R.id.okBt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CheckInCompleteActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        // The reservation number must be read before the bitmap is built, because it is the QR
        // content.
        reserveNo = getIntent().getStringExtra("reserveNo");
        showHomeButton();
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setLanguageCode(LANG_JA);
                headerText.setText("決済端末");
                okButton.setText("OK");
                qrText.setText("決済機の画面枠内に\nQRコードをかざして下さい");
                highlightFirstTab();
            }
        });
        thirdTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setLanguageCode(LANG_ZH);
                headerText.setText("自动付款");
                okButton.setText("确认");
                qrText.setText("请在自动付款机扫描此二维码，\n并根据自动付款机屏幕提示进行操作");
                highlightThirdTab();
            }
        });
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setLanguageCode(LANG_EN);
                headerText.setText("Auto Payment");
                okButton.setText("OK");
                qrText.setText("Please scan this QR code on the Auto Payment Machine, \nand make a payment based on the tips showed on the Auto Payment Machine’s display.");
                highlightSecondTab();
            }
        });
        // If encoding throws WriterException, the stack trace is printed and the image stays empty. The buttons
        // still work.
        try {
            // The requested side is a fixed 500 pixels, independent of screen density; the bitmap
            // is square.
            qrBitmap = createQrBitmap(reserveNo, 500);
            qrImage.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    /**
     * This still overrides Activity.onResume without the annotation, because the signature
     * matches. It re-applies the stored language, and an unknown code leaves the texts unchanged.
     */
    protected void onResume() {
        super.onResume();
        switch (session.getLanguageCode()){
            case LANG_JA:
                headerText.setText("決済端末");
                okButton.setText("OK");
                qrText.setText("決済機の画面枠内に\nQRコードをかざして下さい");
                highlightFirstTab();
                break;
            case LANG_ZH:
                headerText.setText("自动付款");
                okButton.setText("确认");
                qrText.setText("请在自动付款机扫描此二维码，\n并根据自动付款机屏幕提示进行操作");
                highlightThirdTab();
                break;
            case LANG_EN:
                headerText.setText("Auto Payment");
                okButton.setText("OK");
                qrText.setText("Please scan this QR code on the Auto Payment Machine, \nand make a payment based on the tips showed on the Auto Payment Machine’s display.");
                highlightSecondTab();
                break;
        }
    }
}
