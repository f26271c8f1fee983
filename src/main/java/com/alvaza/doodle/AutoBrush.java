/*
 * Parcelable settings for a procedural brush whose mask is generated from a shape name, size,
 * hardness, roundness and scatter, on top of the common fields in BrushDefinition. createObject
 * builds the editor-side brush from these values and then lets applyTo set the shared fields;
 * rootPath is not used here. The parcel layout writes the base fields first, then the six own
 * fields in the order the Parcel constructor reads them.
 */
package com.alvaza.doodle;

import android.os.Parcel;

/**
 * 自定义笔刷
 */
public class AutoBrush extends BrushDefinition {

	String shape = "circle";
	/**
	 * Has no initializer, so a fresh AutoBrush passes size 0 to the mask generator.
	 */
	float size;
	/**
	 * 笔刷硬度
	 */
	float hardness = 0;
	/**
	 * 笔触间距
	 */
	float spacing = 0;
	/**
	 * 圆度
	 */
	float roundness = 0;
	/**
	 * 散射
	 */
	float scatter = 0;

	/**
	 * Instantiates a brush definition instance.
	 */
	public AutoBrush() {
	}

	public com.alvaza.internal.editor.modal.DoodleObject.BaseBrush createObject(
			String rootPath) {
		com.alvaza.internal.editor.modal.DoodleObject.AutoBrush brush = new com.alvaza.internal.editor.modal.DoodleObject.AutoBrush()
				.setMaskGenerator(shape, size, hardness, roundness, scatter, 1);
		// Spacing belongs to the base brush; roundness is the mask's ratio, scatter its randomness.
		brush.setSpacing(spacing);
		applyTo(brush);
		return brush;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(shape);
		dest.writeFloat(this.size);
		dest.writeFloat(hardness);
		dest.writeFloat(spacing);
		dest.writeFloat(roundness);
		dest.writeFloat(scatter);
	}

	protected AutoBrush(Parcel in) {
		super(in);
		shape = in.readString();
		this.size = in.readFloat();
		hardness = in.readFloat();
		spacing = in.readFloat();
		roundness = in.readFloat();
		scatter = in.readFloat();
	}

	public static final Creator<AutoBrush> CREATOR = new Creator<AutoBrush>() {
		@Override
		public AutoBrush createFromParcel(Parcel source) {
			return new AutoBrush(source);
		}

		@Override
		public AutoBrush[] newArray(int size) {
			return new AutoBrush[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
