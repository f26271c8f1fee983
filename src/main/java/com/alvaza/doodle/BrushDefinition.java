/*
 * Common parcelable settings for doodle brushes: minimum size, pressure toggle and scale, blend
 * mode, opacity and flow. A subclass writes these fields first through super and reads them back
 * in the same order, then appends its own. applyTo copies them onto an editor brush.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BrushDefinition implements Parcelable {

	/**
	 * 最小线宽
	 */
	float minSize = 0;

	/**
	 * 是否开启接触面积宽度
	 */
	boolean pressureEnabled = true;

	/**
	 * 接触面积宽度系数
	 */
	float pressureScale = 1f;

	/**
	 * 笔刷混合模式
	 */
	int blendMode = 0;

	/**
	 * 不透明度
	 */
	float opacity = 1f;
	/**
	 * 流量
	 */
	float flow = 1f;

	public void applyTo(
			com.alvaza.internal.editor.modal.DoodleObject.BaseBrush brush) {
		brush.setMinSize(minSize).setOpacity(opacity).setBrushApplication(blendMode)
				.setPressure(pressureEnabled, pressureScale).setFlow(flow);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(minSize);
		// The flag travels as a byte, 1 or 0; on read any nonzero byte counts as true.
		dest.writeByte(pressureEnabled ? (byte) 1 : (byte) 0);
		dest.writeFloat(pressureScale);
		dest.writeInt(this.blendMode);
		dest.writeFloat(opacity);
		dest.writeFloat(flow);
	}

	public BrushDefinition() {

	}

	protected BrushDefinition(Parcel in) {
		minSize = in.readFloat();
		pressureEnabled = in.readByte() != 0;
		pressureScale = in.readFloat();
		this.blendMode = in.readInt();
		opacity = in.readFloat();
		flow = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
