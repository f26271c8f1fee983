/*
 * Part of the Android-PickerView replacement (the library is not served from Maven Central): what
 * both pickers share. The picker's layout sits in a content container at the bottom of either a
 * dialog (isDialog(true)) or, by default, a dimmed layer over the activity's content; show() puts
 * it on screen and dismiss() takes it off.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.contrarywind.view.WheelView;

public class BasePickerView {
    protected final Context context;
    /** Holds the picker's layout; its parent is a FrameLayout, in the dialog or on the layer. */
    protected final FrameLayout contentContainer;
    private final FrameLayout outerLayer;
    private Dialog mDialog;

    protected BasePickerView(Context context, boolean isDialog, int layoutRes) {
        this.context = context;
        contentContainer = new FrameLayout(context);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.setClickable(true);
        LayoutInflater.from(context).inflate(layoutRes, contentContainer, true);
        outerLayer = new FrameLayout(context);
        outerLayer.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (isDialog) {
            mDialog = new Dialog(context);
            mDialog.setContentView(outerLayer);
        } else {
            outerLayer.setBackgroundColor(0x60000000);
            outerLayer.setOnClickListener(v -> dismiss());
        }
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        } else if (outerLayer.getParent() == null) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(outerLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : outerLayer.getParent() != null;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (outerLayer.getParent() != null) {
            ((ViewGroup) outerLayer.getParent()).removeView(outerLayer);
        }
    }

    /** The dialog the picker shows in; null when it shows on the activity's layer. */
    public Dialog getDialog() {
        return mDialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    /** Adds a wheel, sharing the row's width equally with its sibling wheels. */
    protected WheelView addWheel(ViewGroup row) {
        WheelView wheel = new WheelView(context);
        row.addView(wheel, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }
}
