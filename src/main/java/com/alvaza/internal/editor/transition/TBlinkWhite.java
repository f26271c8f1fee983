/*
 * Flash transition built on shader type 4, with an EffectParams holding the color. The public
 * constructor uses white, and subclasses pass their own color through the protected one. Any call
 * to setAutoAdjust passes false to the base.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class TBlinkWhite extends TCustomShaderBase {

    protected TBlinkWhite() {
    }

    public TBlinkWhite(MGroup first, MGroup second, int transitionDuration) {
        this(first, second, transitionDuration, Color.WHITE);
    }

    protected TBlinkWhite(MGroup first, MGroup second, int transitionDuration, int color) {
        // The color travels inside the effect params, which the base encodes into native data
        // together with the duration.
        super(first, second, 4, new VisualM.EffectParams(color), transitionDuration);
        setAutoAdjust(false);
    }

    @Override
    public void setAutoAdjust(boolean auto) {
        // Ignores the argument and always passes false, so no caller can switch auto adjust back
        // on.
        super.setAutoAdjust(false);
    }

    public static final Parcelable.Creator<TBlinkWhite> CREATOR = new Parcelable.Creator<TBlinkWhite>() {

        public TBlinkWhite createFromParcel(Parcel source) {
            TBlinkWhite visual = new TBlinkWhite();
            visual.readFromParcel(source);
            return visual;
        }

        public TBlinkWhite[] newArray(int size) {
            return new TBlinkWhite[size];
        }
    };

}
