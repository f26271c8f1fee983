/*
 * Vertical slide transition using shader type 3 with direction (0, 1) and DECELERATE easing;
 * CREATOR restores it from a Parcel.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * 转场效果：从上往下移动转场
 */
public class TDown extends TCustomShaderBase {
    private TDown() {
    }

    /**
     * see {@link TRight#TRight(MGroup, MGroup, int)}
     */
    public TDown(MGroup first, MGroup second, int transitionDuration) {
        // Same setup as TRight except for the direction vector; the easing line after super
        // replaces the base LINER used by canAdjust.
        super(first, second, 3, TRight.directionParam(0f, 1f), transitionDuration);
        easing = VisualM.Interpolation.DECELERATE;
    }

    public static final Parcelable.Creator<TDown> CREATOR = new Parcelable.Creator<TDown>() {
        public TDown createFromParcel(Parcel source) {
            TDown visual = new TDown();
            visual.readFromParcel(source);
            return visual;
        }

        public TDown[] newArray(int size) {
            return new TDown[size];
        }
    };
}
