/*
 * Configures an image-based transition whose state comes only from a Parcel: CREATOR builds an
 * empty instance, and readFromParcel restores the base state and then imagePath, in the order
 * writeToParcel writes them. When canAdjust runs, both visuals get static animation and zero
 * offset; the first shows a region of its group and the second loads imagePath.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VisualM;

public class TApng extends TransitionVisual {

    /**
     * Set only by readFromParcel; canAdjust hands it to the second visual through setPath2.
     */
    private String imagePath;

    private TApng() {
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        imagePath = in.readString();
    }

    @Override
    protected boolean canAdjust(EnhanceVideoEditor editor) {
        getFirstVisual().setAnimation(VisualM.AnimationType.STATIC);

        // Picks the first visual's region by fallback: the frame rect, then the content rect if
        // the frame is empty, then the full frame from (0, 0) to (getHighWord(), getLowWord()) if
        // both are empty.
        Rect contentRect = getFirst(true).getFrameRect();
        if (contentRect.isEmpty())
            contentRect = getFirst(true).getContentRect();
        if (contentRect.isEmpty())
            contentRect.set(0, 0, getHighWord(), getLowWord());

        getFirstVisual().setOffset(0, 0);
        getFirstVisual().setRegion(contentRect);

        getSecondVisual().setAnimation(VisualM.AnimationType.STATIC);
        getSecondVisual().setPath2(imagePath);

        // The second visual skips the frame rect and starts from its content rect.
        contentRect = getSecond(true).getContentRect();
        if (contentRect.isEmpty())
            contentRect.set(0, 0, getHighWord(), getLowWord());

        getSecondVisual().setRegion(contentRect);
        getSecondVisual().setOffset(0, 0);
        // Always reports success.
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state so readFromParcel finds it at the same position.
        dest.writeString(imagePath);
    }

    public static final Parcelable.Creator<TApng> CREATOR = new Parcelable.Creator<TApng>() {

        public TApng createFromParcel(Parcel source) {
            TApng visual = new TApng();
            visual.readFromParcel(source);
            return visual;
        }

        public TApng[] newArray(int size) {
            return new TApng[size];
        }
    };
}
