/*
 * Upward slide transition using shader type 3 with direction (0, -1) and DECELERATE easing.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * 转场效果：从下往上移动转场
 */
public class TUp extends TCustomShaderBase {
    private TUp() {
    }

    /**
     * see {@link TRight#TRight(MGroup, MGroup, int)}
     */
    public TUp(MGroup first, MGroup second, int transitionDuration) {
        // Direction (0, -1) mirrors TDown's (0, 1); everything else matches TRight.
        super(first, second, 3, TRight.directionParam(0f, -1f), transitionDuration);
        easing = VisualM.Interpolation.DECELERATE;
    }

    public static final Parcelable.Creator<TUp> CREATOR = new Parcelable.Creator<TUp>() {
        public TUp createFromParcel(Parcel source) {
            TUp visual = new TUp();
            visual.readFromParcel(source);
            return visual;
        }

        public TUp[] newArray(int size) {
            return new TUp[size];
        }
    };
}
