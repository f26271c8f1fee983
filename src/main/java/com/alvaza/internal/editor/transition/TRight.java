/*
 * Rightward slide transition that also holds directionParam, which TLeft, TUp and TDown use to
 * build their type-3 params.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * 转场效果：从左往右移动转场<br>
 *
 * @see VisualM.Interpolation#DECELERATE
 */
public class TRight extends TCustomShaderBase {
    private TRight() {
    }

    /**
     * see {@link TCustomShaderBase#TCustomShaderBase(MGroup, MGroup, int, VisualM.EffectParams, int)}
     */
    public TRight(MGroup first, MGroup second, int transitionDuration) {
        // Shader type 3 with direction (1, 0), moving right. The DECELERATE easing below replaces
        // the base LINER.
        super(first, second, 3, directionParam(1f, 0f), transitionDuration);
        easing = VisualM.Interpolation.DECELERATE;
    }

    /**
     * Builds params with one point named "direction": (1, 0) here, (-1, 0) for TLeft, (0, 1) for
     * TDown and (0, -1) for TUp. It is package-private, so it can be called only within this
     * package.
     */
    static VisualM.EffectParams directionParam(float x, float y) {
        return new VisualM.EffectParams().setPointF("direction", new PointF(x, y));
    }

    public static final Parcelable.Creator<TRight> CREATOR = new Parcelable.Creator<TRight>() {
        public TRight createFromParcel(Parcel source) {
            TRight visual = new TRight();
            visual.readFromParcel(source);
            return visual;
        }

        public TRight[] newArray(int size) {
            return new TRight[size];
        }
    };
}
