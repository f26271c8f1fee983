/*
 * Stand-in for the LoadingDailog library (not served from Maven Central), with the app's
 * Builder.setTextStr that changes the text of the dialog the builder created. A small dialog with
 * a spinner and a message.
 */
package com.android.tu.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDailog extends Dialog {
    private final TextView message;

    private LoadingDailog(Context context, String text) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setText(text);
        message.setPadding(pad, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    public CharSequence getMessage() {
        return message.getText();
    }

    public static class Builder {
        private final Context context;
        private String message = "";
        private boolean cancelable = true;
        private boolean cancelOutside = true;
        private LoadingDailog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        /** Changes the text of the dialog this builder created (before create: its message). */
        public void setTextStr(String text) {
            message = text;
            if (dialog != null) {
                dialog.message.setText(text);
            }
        }

        public LoadingDailog create() {
            dialog = new LoadingDailog(context, message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
