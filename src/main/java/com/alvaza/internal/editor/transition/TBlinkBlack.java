/*
 * Black flash transition that reuses TBlinkWhite's shader setup and only changes the color it
 * passes in; CREATOR restores instances through the inherited readFromParcel.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;

public class TBlinkBlack extends TBlinkWhite {
    private TBlinkBlack() {
    }

    public TBlinkBlack(MGroup first, MGroup second, int transitionDuration) {
        // Goes through TBlinkWhite's protected color constructor, so the shader type and the
        // forced-off auto adjust stay the same.
        super(first, second, transitionDuration, Color.BLACK);
    }


    public static final Parcelable.Creator<TBlinkBlack> CREATOR = new Parcelable.Creator<TBlinkBlack>() {

        public TBlinkBlack createFromParcel(Parcel source) {
            TBlinkBlack visual = new TBlinkBlack();
            visual.readFromParcel(source);
            return visual;
        }

        public TBlinkBlack[] newArray(int size) {
            return new TBlinkBlack[size];
        }
    };
}
