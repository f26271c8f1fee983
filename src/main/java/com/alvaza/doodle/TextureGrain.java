/*
 * Holds the settings of a grain texture file and builds the matching DoodleObject.GrainTexture,
 * passing the blend mode, offset, enabled flag, strength and scale. Its fields cross a Parcel in
 * one fixed order. The Parcel constructor and the public readFromParcel share one reader, so an
 * existing instance can also be refilled.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

public class TextureGrain implements Parcelable {

    String fileName;
    int blendMode;
    float offsetX;
    float offsetY;
    boolean enabled;
    float strength;
    /**
     * Both scales start at 1, so an unset grain gets scale 1 and ratio 1.
     */
    float scaleX = 1;
    float scaleY = 1;


    public DoodleObject.GrainTexture createDoodleObject(String dir) {
        DoodleObject.GrainTexture g = new DoodleObject.GrainTexture(dir + File.separator + fileName);
        // ratio is the height scale over the width scale, as an auto brush's roundness is sent.
        return g.setMode(blendMode).setOffset(offsetX, offsetY).setEnabled(enabled)
        .setStrength(strength).setScale(scaleX).setRatio(scaleY / scaleX);

    }

    public TextureGrain() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeInt(this.blendMode);
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.strength);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);

    }

    protected TextureGrain(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Booleans come back true for any nonzero
     * byte.
     */
    public void readFromParcel(Parcel in) {
        this.fileName = in.readString();
        this.blendMode = in.readInt();
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.enabled = in.readByte() != 0;
        this.strength = in.readFloat();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
    }

    public static final Parcelable.Creator<TextureGrain> CREATOR = new Parcelable.Creator<TextureGrain>() {
        public TextureGrain createFromParcel(Parcel source) {
            return new TextureGrain(source);
        }

        public TextureGrain[] newArray(int size) {
            return new TextureGrain[size];
        }
    };

}
