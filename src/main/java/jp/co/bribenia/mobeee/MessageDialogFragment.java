/*
 * Builds a centered alert dialog with a single OK button, using a title and message handed in
 * beforehand.
 */
package jp.co.bribenia.mobeee;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

public class MessageDialogFragment extends DialogFragment {
    private String title;
    private String message;
    private Context context;

    /**
     * Must be called before the fragment is shown, because onCreateDialog reads the title and
     * message from these fields. Any value not set stays null.
     */
    public void configure( Context context, String title, String message) {
    	this.context=context;
        this.title = title;
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                getActivity()
        );
        builder.setMessage(message).setTitle(title).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        android.support.v7.app.AlertDialog dialog = builder.create();
        // The window exists once create() has run, so its gravity can be set here to center the
        // dialog.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }
}
