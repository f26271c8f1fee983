/*
 * Holds doodle brush settings and applies them to a DoodleObject or to a single Stroke. The
 * settings are size, colour, opacity, hardness, blend, pressure and angle options, an optional
 * grain texture and several optional brush sources. getBrush picks the brush by fixed priority:
 * autoBrush, then pngBrush, gihBrush and gbrBrush, and otherwise a default circle mask. Both
 * initConfig overloads multiply the stored size by the caller's scale. The whole state, nested
 * brushes included, round-trips through a Parcel in one field order.
 */
package com.alvaza.doodle;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

public class DoodleConfig implements Parcelable {
	private boolean active = true;
	private float coeff = 1;
	private boolean pressure = true;
	private boolean angleSensor = false;
	private int blendFunc = 0;
	private float opacityValue = 1f;
	private TextureGrain textureGrain;
	private com.alvaza.doodle.AutoBrush autoBrush;
	private PngBrush pngBrush;
	private GihBrush gihBrush;
	private GbrBrush gbrBrush;
	private String rootPath;

	private float mSize = 1;
	/**
	 * New configs paint white until setColor is called.
	 */
	private int mColor = Color.WHITE;
	private float mOpacity = 1f;
	/**
	 * 笔刷硬度
	 */
	private float mHardness = 0;

	private DoodleObject.Paint2 getBrush() {
		DoodleObject.Paint2 paint = new DoodleObject.Paint2();
		DoodleObject.BaseBrush brush;
		if (null != autoBrush) {
			// The config's hardness overwrites the AutoBrush's own value and stays in it, so
			// setHardness is what counts for that brush.
			autoBrush.hardness = mHardness;
			brush = autoBrush.createObject(rootPath);

		} else if (null != pngBrush) {
			brush = pngBrush.createDoodleObject(rootPath);
		} else if (null != gihBrush) {
			brush = gihBrush.createDoodleObject(rootPath);
		} else if (null != gbrBrush) {
			brush = gbrBrush.createDoodleObject(rootPath);
		} else {
			// Fallback when no brush source is set: circle mask, size 100, hardness 1, roundness
			// 1, scatter 0, in the AutoBrush argument order.
			brush = new DoodleObject.AutoBrush().setMaskGenerator("circle", 100, 1, 1, 0, 1);
		}
		paint.setOpacity(opacityValue).setBrush(brush).setBlendFunc(blendFunc);
		if (angleSensor) {
			paint.addOption(DoodleObject.DynamicOption.rotation().addSensor());
		}
		if (null != textureGrain) {
			// The grain texture is built from the same rootPath as the brush.
			paint.setGrainTexture(textureGrain.createDoodleObject(rootPath));
		}
		return paint;
	}

	/**
	 * A Parcel round trip, so nested brush objects come back as new instances too.
	 */
	public DoodleConfig copy() {
		DoodleConfig newObj = new DoodleConfig();
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		newObj.readFromParcel(parcel);
		parcel.recycle();
		return newObj;
	}

	public float getCoeff() {
		return coeff;
	}

	public int getColor() {
		return mColor;
	}

	public float getHardness() {
		return mHardness;
	}

	public float getOpacity() {
		return mOpacity;
	}

	public float getSize() {
		return mSize;
	}

	/**
	 * 重新配置参数
	 */
	public DoodleObject initConfig(DoodleObject doodleObject, float scale) {
		if (null != doodleObject) {
			// Unlike the Stroke overload, this also calls setVisible2 with the pressure flag
			// inverted.
			doodleObject.setPaint(getBrush()).setVisible2(!pressure)
					.setSize(mSize * scale).setColor(mColor)
					.setOpacity(mOpacity);
		}
		return doodleObject;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isDisabledHardness() {
		// Hardness only reaches an autoBrush in getBrush, so it counts as disabled whenever none
		// is set.
		return null == autoBrush;
	}


	/**
	 * Mirrors writeToParcel field for field; a brush written as null reads back as null.
	 */
	public void readFromParcel(Parcel in) {
		active = in.readByte() != 0;
		coeff = in.readFloat();
		pressure = in.readByte() != 0;
		angleSensor = in.readByte() != 0;
		blendFunc = in.readInt();
		opacityValue = in.readFloat();
		textureGrain = in.readParcelable(TextureGrain.class.getClassLoader());
		autoBrush = in.readParcelable(com.alvaza.doodle.AutoBrush.class
				.getClassLoader());
		pngBrush = in.readParcelable(PngBrush.class.getClassLoader());
		gihBrush = in.readParcelable(GihBrush.class.getClassLoader());
		gbrBrush = in.readParcelable(GbrBrush.class.getClassLoader());
		rootPath = in.readString();
		mSize = in.readFloat();
		mColor = in.readInt();
		mOpacity = in.readFloat();
		mHardness = in.readFloat();
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public void setHardness(float hardness) {
		this.mHardness = hardness;
	}

	public void setOpacity(float opacity) {
		this.mOpacity = opacity;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public void setSize(float size) {
		this.mSize = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(active ? (byte) 1 : (byte) 0);
		dest.writeFloat(this.coeff);
		dest.writeByte(pressure ? (byte) 1 : (byte) 0);
		dest.writeByte(angleSensor ? (byte) 1 : (byte) 0);
		dest.writeInt(this.blendFunc);
		dest.writeFloat(opacityValue);
		dest.writeParcelable(textureGrain, flags);
		dest.writeParcelable(autoBrush, flags);
		dest.writeParcelable(pngBrush, flags);
		dest.writeParcelable(gihBrush, flags);
		dest.writeParcelable(gbrBrush, flags);
		dest.writeString(rootPath);
		dest.writeFloat(mSize);
		dest.writeInt(this.mColor);
		dest.writeFloat(this.mOpacity);
		dest.writeFloat(this.mHardness);
	}

	public com.alvaza.internal.editor.modal.DoodleObject.Stroke initConfig(
			com.alvaza.internal.editor.modal.DoodleObject.Stroke stroke, float scale) {
		if (null != stroke) {
			// Same as the DoodleObject overload without setVisible2; mSize 2 with scale 120 gives
			// size 240.
			stroke.setPaint(getBrush()).setSize(mSize * scale).setColor(mColor).setOpacity(mOpacity);
		}
		return stroke;
	}

	public DoodleConfig() {

	}

	protected DoodleConfig(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<DoodleConfig> CREATOR = new Parcelable.Creator<DoodleConfig>() {
		@Override
		public DoodleConfig createFromParcel(Parcel source) {
			return new DoodleConfig(source);
		}

		@Override
		public DoodleConfig[] newArray(int size) {
			return new DoodleConfig[size];
		}
	};
}
