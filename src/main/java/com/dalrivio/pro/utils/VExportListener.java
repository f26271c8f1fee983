/*
 * Ties an export to the UI: it shows a horizontal progress dialog, keeps the screen on while
 * exporting, and lets the user ask for a cancel through a yes/no prompt. onExporting reports
 * !cancelExport back to the exporter. onExportEnd dismisses the dialogs and then always calls
 * ExportCallBack with the stored file name.
 */
package com.dalrivio.pro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import com.alvaza.listener.ExportListener;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.HorizontalProgressDialog;
import com.dalrivio.publik.utils.SysAlertDialog;

public class VExportListener implements ExportListener {
    private static final String TAG = "VExportListener";
    private Dialog mAlertCancelDialog = null;
    private HorizontalProgressDialog epdExport = null;
    private Activity mActivity;
    private ExportCallBack mCallBack;
    /**
     * Passed to the callback as the path; it is null if the setter was never called.
     */
    private String mStrSaveMp4FileName;

    public void setStrSaveMp4FileName(String fileName) {
        mStrSaveMp4FileName = fileName;
    }

    public interface ExportCallBack {
        void onExportEnd(int result, int errCode, String describe, String path);
    }

    private String getString(int id) {
        return mActivity.getString(id);


    }

    public VExportListener(Activity activity, ExportCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
    }


    @Override
    public boolean onExporting(int progress, int max) {
        if (epdExport != null) {
            // Progress is set before max on each update.
            epdExport.setProgress(progress);
            epdExport.setMax(max);
        }
        return !cancelExport;
    }

    /**
     * Reset to false at every onExportStart and set to true by the dismiss action given to the
     * progress dialog.
     */
    private boolean cancelExport = false;

    @Override
    public void onExportStart() {
        cancelExport = false;
        // The dialog is built only once while epdExport is non-null; a start with a live dialog
        // reuses it.
        if (epdExport == null) {

            epdExport = SysAlertDialog.showHoriProgressDialog(mActivity, getString(R.string.exporting), false, true,
                    dialog -> cancelExport = true);
            epdExport.setCanceledOnTouchOutside(false);
            // The cancel button opens a confirmation; "no" does nothing, and "yes" calls cancel()
            // on the progress dialog if it still exists.
            epdExport.setOnCancelClickListener(() -> mAlertCancelDialog = SysAlertDialog.showAlertDialog(mActivity, "", getString(R.string.cancel_export),
                    getString(R.string.no), (dialog, which) -> {
                    }, getString(R.string.yes), (dialog, which) ->
                    {
                        if (epdExport != null)
                            epdExport.cancel();
                    }));
        }
        // Cleared in onExportEnd, but only if the activity is not finishing by then.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onExportEnd(int result, int errCode, String describe) {

        // UI cleanup is skipped while the activity is finishing, but the callback below still
        // runs.
        if (!mActivity.isFinishing()) {

            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (null != epdExport) {

                if (epdExport.isShowing()) {
                    // The dialog's base context is checked so dismiss is skipped when its host
                    // activity is finishing or destroyed; epdExport is nulled either way.
                    Context context = ((ContextWrapper) epdExport.getContext()).getBaseContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (!activity.isFinishing() && !activity.isDestroyed()) {

                            epdExport.dismiss();
                        }
                    } else
                        epdExport.dismiss();
                }
                epdExport = null;
            }
            if (null != mAlertCancelDialog) {
                mAlertCancelDialog.dismiss();
                mAlertCancelDialog = null;
            }
        }
        // Runs on every end, cancelled or failed, with mStrSaveMp4FileName as the path.
        mCallBack.onExportEnd(result, errCode, describe, mStrSaveMp4FileName);
    }

    /**
     * Closes only the confirmation prompt; the progress dialog is left as it is.
     */
    public void cancelAlertDialog() {
        if (null != mAlertCancelDialog) {
            mAlertCancelDialog.dismiss();
            mAlertCancelDialog = null;
        }
    }
}
