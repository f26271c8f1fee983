/*
 * Describes a brush backed by a brush file and builds the matching DoodleObject.GbrBrush texture
 * brush from it. createDoodleObject joins the given directory and fileName, sets the
 * randomization, size range, repeat and antialias options, and then passes the brush to applyTo.
 * The fields cross a Parcel after the superclass data, in one fixed order that the Parcel
 * constructor reads back.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

public class GbrBrush extends BrushDefinition {
    String fileName;
    boolean randomized = false;
    int seed = 0;
    float minSize2 = 0;
    float maxSize = 0;
    boolean antialias = false;
    boolean repeat = false;

    /**
     * Creates the brush object for the brush file in the given directory.
     *
     * @param dir directory holding the brush file
     * @return the brush object
     */
    public DoodleObject.BaseBrush createDoodleObject(String dir) {
        // The path is dir, the platform separator and fileName joined as text, so a null fileName
        // becomes the text null and a dir ending in a separator gives a doubled one.
        DoodleObject.TextureBrush b = new DoodleObject.GbrBrush(dir + File.separator + fileName);
        b.setParams(randomized, seed, minSize2, maxSize).setRepeat(repeat).setAntialias(antialias);
        applyTo(b);
        return b;
    }


    public GbrBrush() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.fileName);
        dest.writeByte(this.randomized ? (byte) 1 : (byte) 0);
        dest.writeInt(this.seed);
        dest.writeFloat(this.minSize2);
        dest.writeFloat(this.maxSize);
        dest.writeByte(this.antialias ? (byte) 1 : (byte) 0);
        dest.writeByte(this.repeat ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<GbrBrush> CREATOR = new Parcelable.Creator<GbrBrush>() {
        public GbrBrush createFromParcel(Parcel source) {
            return new GbrBrush(source);
        }

        public GbrBrush[] newArray(int size) {
            return new GbrBrush[size];
        }
    };

    protected GbrBrush(Parcel in) {
        super(in);
        this.fileName = in.readString();
        // Each boolean travels as one byte, 1 for true, and any nonzero byte reads back as true.
        this.randomized = in.readByte() != 0;
        this.seed = in.readInt();
        this.minSize2 = in.readFloat();
        this.maxSize = in.readFloat();
        this.antialias = in.readByte() != 0;
        this.repeat = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
