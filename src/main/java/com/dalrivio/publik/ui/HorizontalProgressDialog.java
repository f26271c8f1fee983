/*
 * Builds a progress dialog in code: a padded vertical layout holding the message, a horizontal
 * progress bar filling the width and, when asked for, a cancel button aligned to the end. Callers
 * drive the bar through setMax and setProgress, and hear the button through a listener set after
 * construction. Tapping the button neither dismisses nor cancels the dialog by itself, while back
 * cancels it only when cancelable is true.
 */
package com.dalrivio.publik.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a message, a horizontal progress bar and a cancel button. The button does not
 * cancel the dialog itself: it calls the {@link OnCancelClickListener}, which may ask first.
 */
public class HorizontalProgressDialog extends Dialog {
    private final ProgressBar mProgressBar;
    private OnCancelClickListener mOnCancelClickListener;

    public interface OnCancelClickListener {
        void onCancel();
    }

    public HorizontalProgressDialog(Context context, String message, boolean cancelable, boolean showCancel) {
        super(context);
        setCancelable(cancelable);
        // 16dp of padding in pixels, e.g. 32 at density 2; the cast drops any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(message);
        root.addView(text);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(mProgressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        // The listener is read at click time, so one set after construction still takes effect;
        // with none set the click does nothing.
        cancel.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onCancel();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        if (showCancel) {
            root.addView(cancel, lp);
        }
        setContentView(root);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        mOnCancelClickListener = listener;
    }
}
