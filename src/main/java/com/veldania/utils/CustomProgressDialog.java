package com.veldania.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while pages and server calls load.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    /**
     * Creates and shows an indeterminate, non-cancelable progress dialog.
     *
     * @param context - activity showing the dialog
     * @param title   - dialog title
     * @param message - dialog message
     * @return the dialog shown
     */
    public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Indeterminate: a spinner with no progress numbers.
        dialog.setIndeterminate(true);
        // Back key and outside taps leave it up, so the caller must dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
