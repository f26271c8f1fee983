/*
 * Leftward slide transition built on TCustomShaderBase, using shader type 3 with direction (-1, 0)
 * and DECELERATE easing.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * 转场效果：从右往左移动转场
 */
public class TLeft extends TCustomShaderBase {
    private TLeft() {
    }

    /**
     * see {@link TRight#TRight(MGroup, MGroup, int)}
     */
    public TLeft(MGroup first, MGroup second, int transitionDuration) {
        // Shader type 3 with direction (-1, 0), moving left. Easing is set after super,
        // overriding LINER.
        super(first, second, 3, TRight.directionParam(-1f, 0f), transitionDuration);
        easing = VisualM.Interpolation.DECELERATE;
    }

    /**
     * CREATOR skips the public constructor, so no params are encoded again; readFromParcel
     * restores the stored type list.
     */
    public static final Parcelable.Creator<TLeft> CREATOR = new Parcelable.Creator<TLeft>() {
        public TLeft createFromParcel(Parcel source) {
            TLeft visual = new TLeft();
            visual.readFromParcel(source);
            return visual;
        }

        public TLeft[] newArray(int size) {
            return new TLeft[size];
        }
    };
}
