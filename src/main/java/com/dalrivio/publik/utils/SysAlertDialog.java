package com.dalrivio.publik.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalrivio.publik.ui.HorizontalProgressDialog;

/**
 * The SDK screens' dialogs: one loading dialog at a time, progress and alert dialogs.
 */
public class SysAlertDialog {
    private static Dialog sLoadingDialog;

    /** Shows a spinning loading dialog with msg, replacing one already shown. */
    public static void showLoadingDialog(Context context, String msg) {
        cancelLoadingDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
        sLoadingDialog = dialog;
    }

    public static void cancelLoadingDialog() {
        if (sLoadingDialog != null) {
            if (sLoadingDialog.isShowing()) {
                sLoadingDialog.dismiss();
            }
            sLoadingDialog = null;
        }
    }

    /**
     * Shows a {@link HorizontalProgressDialog}.
     *
     * @param cancelable     whether back cancels it
     * @param showCancel     whether it has a cancel button
     * @param cancelListener called when it is cancelled
     */
    public static HorizontalProgressDialog showHoriProgressDialog(Activity activity, String msg, boolean cancelable,
                                                                  boolean showCancel,
                                                                  DialogInterface.OnCancelListener cancelListener) {
        HorizontalProgressDialog dialog = new HorizontalProgressDialog(activity, msg, cancelable, showCancel);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a two-button alert. Either button closes it after its listener.
     */
    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negative, DialogInterface.OnClickListener negativeListener,
                                         String positive, DialogInterface.OnClickListener positiveListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negative, negativeListener)
                .setPositiveButton(positive, positiveListener)
                .show();
    }
}
