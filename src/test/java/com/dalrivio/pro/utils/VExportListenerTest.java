/*
 * Drives VExportListener through an export's callbacks under Robolectric and checks both what the
 * user sees and what the caller receives. setUp builds a started activity, a listener whose end
 * callback records one string, and a save path. Each test then calls onExportStart, onExporting
 * and onExportEnd in the order an exporter would. The progress dialog is taken from
 * ShadowDialog.getLatestDialog, and its widgets are found by walking its view tree.
 */
package com.dalrivio.pro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalrivio.publik.ui.HorizontalProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The export's progress screen: a progress dialog while exporting, a cancel that asks first and
 * then stops the export, and the end handed on to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VExportListenerTest {
    private Activity activity;
    /**
     * Each end callback adds one string, the result code and the save path joined by a space, so
     * the assertions check both the order and the count of ends.
     */
    private final List<String> ends = new ArrayList<>();
    private VExportListener listener;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new VExportListener(activity, (result, errCode, describe, path) -> ends.add(result + " " + path));
        // This is the path that onExportEnd hands to the caller; every expected end string
        // finishes with it.
        listener.setStrSaveMp4FileName("/sdcard/Movies/out.mp4");
    }

    /**
     * Depth-first search that returns the first view, in child order, that is an instance of type,
     * or null when there is none. The view itself is checked before its children.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The test expects this flag to be set from onExportStart until onExportEnd.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void cancelAsksFirstThenStopsTheExport() {
        listener.onExportStart();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof HorizontalProgressDialog);
        assertTrue(progress.isShowing());
        assertTrue(keepsScreenOn());
        // onExporting returns whether the export should go on, and the bar takes its arguments as
        // progress 30 of a maximum of 200.
        assertTrue(listener.onExporting(30, 200));
        ProgressBar bar = find(progress.getWindow().getDecorView(), ProgressBar.class);
        assertEquals(200, bar.getMax());
        assertEquals(30, bar.getProgress());

        // "no" keeps exporting
        Button cancel = find(progress.getWindow().getDecorView(), Button.class);
        // The first Button in the progress dialog's tree is taken as its cancel button; clicking
        // it opens the confirmation, which becomes the latest dialog.
        cancel.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the click's dismiss and callback messages run before the
        // progress dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShowing());
        assertTrue(listener.onExporting(60, 200));

        // "yes" cancels: the exporter is told to stop at its next progress report
        cancel.performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After "yes", the next progress report returns false, and that return value is what tells
        // the exporter to stop.
        assertFalse(listener.onExporting(90, 200));

        // The cancelled export ends with result -3. The dialog closes, the screen flag is cleared,
        // and the caller gets exactly one end.
        listener.onExportEnd(-3, 0, "Export cancel");
        assertFalse(progress.isShowing());
        assertFalse(keepsScreenOn());
        assertEquals(List.of("-3 /sdcard/Movies/out.mp4"), ends);

        // a new export on the same listener is not cancelled by the old answer
        listener.onExportStart();
        assertTrue(listener.onExporting(1, 200));
    }

    @Test
    public void theEndReachesTheCallerAfterItsScreenIsClosing() {
        listener.onExportStart();
        // The activity is finishing before the end arrives, but the caller's callback must still
        // run.
        activity.finish();
        listener.onExportEnd(-401, 0, "AlvaZa auth faild");
        assertEquals(List.of("-401 /sdcard/Movies/out.mp4"), ends);
    }
}
