/*
 * Base activity for the app's screens. It holds a reservation database that is open from onCreate
 * to onDestroy, shows localized spinner and message dialogs, and wires the back and home header
 * buttons. The language code from MobileKeyPreferences picks Japanese, Chinese or English text
 * (codes 1, 2, 3). Any other code leaves the text unset. deleteReservation ties these pieces
 * together: a confirmation dialog, then a spinner while GuestDataClearer runs, then the local
 * reservations are cleared and the caller's callback runs. All spinners share the single
 * progressDialog field, so each show call replaces the previous reference.
 */
package jp.co.bribenia.mobeee.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import retrofit2.Response;

import jp.co.bribenia.mobeee.MessageDialogFragment;
import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.ReservationDatabase;
import jp.co.bribenia.mobeee.TopMenuActivity;
import jp.co.bribenia.mobeee.api.GuestDataClearer;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;
import jp.co.bribenia.mobeee.response.SimpleStatusResponse;

public class BaseActivity extends AppCompatActivity {

    /**
     * Written by every show*Dialog method and by nothing else here. Dismissing it only affects the
     * spinner shown most recently.
     */
    public ProgressDialog progressDialog;

    /**
     * Opened readable in onCreate and closed in onDestroy, so it can only be used between those
     * two callbacks.
     */
    public ReservationDatabase reservationDatabase;

    /**
     * Of these buttons, this class only assigns back and home, through findViewById. The tab
     * buttons used by the highlight methods must be assigned by the subclass before those methods
     * are called.
     */
    public ImageButton homeButton;
    public ImageButton reserveButton;
    public ImageButton searchButton;
    public ImageButton menuButton;
    public ImageButton firstTabButton;
    public ImageButton secondTabButton;
    public ImageButton thirdTabButton;
    public ImageButton backButton;
    public ImageButton cancelButton;

    /**
     * Replaced with a fresh MobileKeyPreferences each time a dialog method runs, so it reads the
     * language stored at that moment.
     */
    public MobileKeyPreferences localeSettings;

    /**
     * Compared with getLanguageCode() in every switch. They are final fields with constant
     * initializers, which is why they are allowed as case labels.
     */
    public final int LANG_JA = 1;
    public final int LANG_ZH = 2;
    public final int LANG_EN = 3;

    /**
     * The title and message are shown as given. deleteReservation also uses this method with an
     * empty title for its success and failure notices.
     */
    public void showInputError(String title, String message) {
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        messageDialogFragment.configure(
                getApplicationContext(),
                title,
                message
        );
        messageDialogFragment.show(getFragmentManager(), "inputErrorDialog");
    }

    /**
     * Asks for confirmation, then erases the guest's data on the server and then locally.
     * callback.apply() runs only when the server reports success, after the local reservation
     * table has been cleared.
     */
    public void deleteReservation(final TopMenuActivity.ViewSwitchCallback callback) {

        localeSettings = new MobileKeyPreferences(getApplicationContext());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // With a language code outside 1–3, the confirmation dialog shows only its OK and Cancel
        // buttons, with no question text.
        switch (localeSettings.getLanguageCode()) {
            case LANG_JA:
                alertDialog.setMessage("確認済みの予約を削除しますか？");
                break;
            case LANG_ZH:
                alertDialog.setMessage("要删除已确认的预约吗？");
                break;
            case LANG_EN:
                alertDialog.setMessage("Do you want to delete confirmed reservations?");
            default:
                break;
        }

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface clickDialog, int which) {
                // Assigns progressDialog before the request starts, so the result handler below
                // can dismiss it.
                showProcessingDialog();
                // The guest is identified to the server by the stored user name, phone number and
                // device id.
                GuestDataClearer dataClearer = new GuestDataClearer(
                        getApplicationContext(),
                        localeSettings.getUserName(),
                        localeSettings.getUserPhoneNumber(),
                        localeSettings.getUdid()

                );

                dataClearer.clear(new GuestDataClearer.ClearCallback() {
                    @Override
                    public void onResult(int result, Response<SimpleStatusResponse> response) {
                        // A result of 0 counts as success. Any other value dismisses the spinner,
                        // leaves local data untouched and shows a failure notice.
                        if (result != 0) {
                            progressDialog.dismiss();

                            // If the language code is unknown, the spinner is still dismissed but
                            // no notice appears.
                            switch (localeSettings.getLanguageCode()) {
                                case LANG_JA:
                                    showInputError("", "削除に失敗しました");
                                    break;
                                case LANG_ZH:
                                    showInputError("", "删除失败");
                                    break;
                                case LANG_EN:
                                    showInputError("", "Delete failed");
                                default:
                                    break;
                            }

                        } else {

                            progressDialog.dismiss();

                            // Uses a separate database instance that is opened and closed here.
                            // The activity's own reservationDatabase field therefore stays open.
                            ReservationDatabase reservationDatabase = new ReservationDatabase(getApplicationContext());
                            reservationDatabase.openReadable();
                            reservationDatabase.clearReservations();
                            reservationDatabase.closeDatabase();

                            switch (localeSettings.getLanguageCode()) {
                                case LANG_JA:
                                    showInputError("", "データ削除が完了しました");
                                    break;
                                case LANG_ZH:
                                    showInputError("", "数据删除完成");
                                    break;
                                case LANG_EN:
                                    showInputError("", "Data deletion is complete");
                                default:
                                    break;
                            }
                            // Lets the caller refresh its view once the data is gone, then closes
                            // the confirmation dialog.
                            callback.apply();
                            clickDialog.dismiss();

                        }
                    }
                });
            }
        });

        // Cancel has a null listener, so it only closes the dialog. setCancelable(true) also lets
        // the back key close it.
        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.setCancelable(true);
        alertDialog.create().show();

    }

    /**
     * Shows a non-cancelable "receiving data" spinner. The user cannot close it, so the caller
     * must dismiss progressDialog when the work finishes.
     */
    public void showReceivingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        localeSettings = new MobileKeyPreferences(getApplicationContext());

        switch (localeSettings.getLanguageCode()) {
            case LANG_JA:
                progressDialog.setMessage("情報取得中…");
                break;
            case LANG_ZH:
                progressDialog.setMessage("正在获取数据…");
                break;
            case LANG_EN:
                progressDialog.setMessage("receiving data...");
                break;
            default:
                break;
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opens the shared database after super.onCreate, so it is ready before subclass code that
        // runs after this call.
        super.onCreate(savedInstanceState);
        reservationDatabase = new ReservationDatabase(getApplicationContext());
        reservationDatabase.openReadable();
    }

    @Override
    protected void onDestroy() {
        // Closes the database before super.onDestroy, matching the open in onCreate.
        reservationDatabase.closeDatabase();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks the first tab active by giving it full opacity and dimming the other two to 0.3. The
     * three highlight methods differ only in which button gets 1.0.
     */
    public void highlightFirstTab() {
        firstTabButton.setAlpha(1.0f);
        secondTabButton.setAlpha(0.3f);
        thirdTabButton.setAlpha(0.3f);
    }

    public void highlightThirdTab() {
        firstTabButton.setAlpha(0.3f);
        secondTabButton.setAlpha(0.3f);
        thirdTabButton.setAlpha(1.0f);
    }

    public void highlightSecondTab() {
        firstTabButton.setAlpha(0.3f);
        secondTabButton.setAlpha(1.0f);
        thirdTabButton.setAlpha(0.3f);
    }

    /**
     * Same pattern as showReceivingDialog with "processing" text. deleteReservation relies on it
     * to set progressDialog.
     */
    public void showProcessingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        localeSettings = new MobileKeyPreferences(getApplicationContext());

        switch (localeSettings.getLanguageCode()) {
            case LANG_JA:
                progressDialog.setMessage("処理中…");
                break;
            case LANG_ZH:
                progressDialog.setMessage("正在处理中…");
                break;
            case LANG_EN:
                progressDialog.setMessage("processing...");
                break;
            default:
                break;
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Spinner with "sending" text, also non-cancelable and left for the caller to dismiss.
     */
    public void showSendingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        localeSettings = new MobileKeyPreferences(getApplicationContext());

        switch (localeSettings.getLanguageCode()) {
            case LANG_JA:
                progressDialog.setMessage("送信中…");
                break;
            case LANG_ZH:
                progressDialog.setMessage("正在发送数据…");
                break;
            case LANG_EN:
                progressDialog.setMessage("sending data...");
                break;
            default:
                break;
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Spinner shown while the room number is being confirmed. The caller dismisses it through
     * progressDialog.
     */
    public void showRoomNumberDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        localeSettings = new MobileKeyPreferences(getApplicationContext());

        switch (localeSettings.getLanguageCode()) {
            case LANG_JA:
                progressDialog.setMessage("部屋番号確認中…");
                break;
            case LANG_ZH:
                progressDialog.setMessage("正在确认房间号码…");
                break;
            case LANG_EN:
                progressDialog.setMessage("receiving Room No...");
                break;
            default:
                break;
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Spinner shown while a key is being fetched. The caller dismisses it through progressDialog.
     */
    public void showKeyDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        localeSettings = new MobileKeyPreferences(getApplicationContext());

        switch (localeSettings.getLanguageCode()) {
            case LANG_JA:
                progressDialog.setMessage("鍵取得中…");
                break;
            case LANG_ZH:
                progressDialog.setMessage("正在获取钥匙…");
                break;
            case LANG_EN:
                progressDialog.setMessage("receiving Key...");
                break;

            default:
                break;
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Switches the header to a back button that finishes the activity, and hides home. Both ids
     * must exist in the current layout, or findViewById returns null and the next call throws.
     */
    public void showBackButton() {
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton = (ImageButton) findViewById(R.id.homeButton);

        homeButton.setVisibility(View.GONE);
    }

    /**
     * The reverse of showBackButton: hides back and shows home. Here home also just finishes the
     * activity.
     */
    public void showHomeButton() {
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.GONE);
        homeButton = (ImageButton) findViewById(R.id.homeButton);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only rebinds the home button's click; visibility is not changed. On click it returns
     * RESULT_CANCELED with the extra "ResultValue" set to 1, which a caller that used
     * startActivityForResult receives.
     */
    public void showHomeButtonWithResult() {
        homeButton = (ImageButton) findViewById(R.id.homeButton);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                resultIntent.putExtra("ResultValue", 1);

                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
            }
        });
    }
}
