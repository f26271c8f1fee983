/*
 * Overlap transition using shader type 1 with no custom params, so the base encodes a default
 * EffectParams whose index is the duration.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;

public class TOverlap extends TCustomShaderBase {
    private TOverlap() {
    }

    public TOverlap(MGroup first, MGroup second, int transitionDuration) {
        super(first, second, 1, transitionDuration);
    }

  /**
   * Restored instances keep their shader type through the parceled type list.
   */
  public static final Parcelable.Creator<TOverlap> CREATOR = new Parcelable.Creator<TOverlap>() {
        public TOverlap createFromParcel(Parcel source) {
            TOverlap visual = new TOverlap();
            visual.readFromParcel(source);
            return visual;
        }

        public TOverlap[] newArray(int size) {
            return new TOverlap[size];
        }
    };
}
