/*
 * Describes a PNG-file brush and builds the matching DoodleObject.PngBrush from it, with either an
 * alpha source or a grid layout. createDoodleObject picks at most one of those two setups. It then
 * sets the shared randomization, size, repeat and antialias options and passes the brush to
 * applyTo. All fields cross a Parcel after the superclass data, in one fixed order that the Parcel
 * constructor mirrors.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

public class PngBrush extends BrushDefinition {

    String fileName;
    int colorMode;
    int width;
    int height;
    int rotation;
    String alphaPath;

    boolean randomized = false;
    int seed = 0;
    float minSize4 = 0;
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
        DoodleObject.TextureBrush b = new DoodleObject.PngBrush(dir + File.separator + fileName);
        // alphaPath takes precedence over the grid. The grid is set only when alphaPath is null or
        // empty and both width and height are positive; for example, a 4x0 size with no alphaPath
        // sets neither.
        if(!TextUtils.isEmpty(alphaPath)){
            ((DoodleObject.PngBrush)b).setParasite(alphaPath);
        }else if (width > 0 && height > 0) {
            ((DoodleObject.PngBrush)b).setGrid(colorMode, width, height, rotation);
        }

        b.setParams(randomized, seed, minSize4, maxSize).setRepeat(repeat).setAntialias(antialias);
        applyTo(b);
        return b;
    }


    public PngBrush() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.fileName);
        dest.writeInt(this.colorMode);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.rotation);
        dest.writeString(this.alphaPath);
        dest.writeByte(this.randomized ? (byte) 1 : (byte) 0);
        dest.writeInt(this.seed);
        dest.writeFloat(this.minSize4);
        dest.writeFloat(this.maxSize);
        dest.writeByte(this.antialias ? (byte) 1 : (byte) 0);
        dest.writeByte(this.repeat ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<PngBrush> CREATOR = new Parcelable.Creator<PngBrush>() {
        public PngBrush createFromParcel(Parcel source) {
            return new PngBrush(source);
        }

        public PngBrush[] newArray(int size) {
            return new PngBrush[size];
        }
    };

    protected PngBrush(Parcel in) {
        // super(in) has to run first because writeToParcel writes the superclass data before these
        // fields. A change to the field order on either side must be made in both.
        super(in);
        this.fileName = in.readString();
        this.colorMode = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.rotation = in.readInt();
        this.alphaPath = in.readString();
        this.randomized = in.readByte() != 0;
        this.seed = in.readInt();
        this.minSize4 = in.readFloat();
        this.maxSize = in.readFloat();
        this.antialias = in.readByte() != 0;
        this.repeat = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
