/*
 * Holds a shader uniform value, either a single int or a float array, optionally bound to a
 * timeline range and an interpolation mode. A 16-float array can also be read as a 4x4 matrix. The
 * value is stored untyped, and each typed getter checks the runtime type and returns 0 or null on
 * a mismatch, so callers must ask for the type they stored. Setters return this so calls can be
 * chained.
 */
package com.alvaza.customFilter;

import android.renderscript.Matrix4f;

import com.alvaza.internal.editor.modal.VisualM;

public final class UniformValue {
	private int timelineFrom;
	private int timelineTo;
	private VisualM.Interpolation interpolation = VisualM.Interpolation.LINER;
	private Object value;

	/**
	 * Untimed value: timelineFrom and timelineTo stay 0.
	 */
	public UniformValue(int value) {
		super();
		this.value = value;
	}

	public UniformValue(int timelineFrom, int timelineTo) {
		super();
		this.timelineFrom = timelineFrom;
		this.timelineTo = timelineTo;
	}

	public UniformValue(int timelineFrom, int timelineTo, int value) {
		this(timelineFrom, timelineTo, VisualM.Interpolation.LINER, value);
	}

	public UniformValue(int timelineFrom, int timelineTo,
			VisualM.Interpolation interpolation, int value) {
		super();
		this.timelineFrom = timelineFrom;
		this.timelineTo = timelineTo;
		this.interpolation = interpolation;
		this.value = value;
	}

	public UniformValue(float[] value) {
		super();
		this.value = value;
	}

	public UniformValue(int timelineFrom, int timelineTo, float[] value) {
		this(timelineFrom, timelineTo, VisualM.Interpolation.LINER, value);
	}

	public UniformValue(int timelineFrom, int timelineTo,
			VisualM.Interpolation interpolation, float[] value) {
		super();
		this.timelineFrom = timelineFrom;
		this.timelineTo = timelineTo;
		this.interpolation = interpolation;
		this.value = value;
	}

	public float[] getFloatArrayValue() {
		if (value instanceof float[])
			return (float[]) value;
		return null;
	}

	public int getIntegerValue() {
		if (value instanceof Integer) {
			return (Integer) value;
		}
		return 0;
	}

	public VisualM.Interpolation getInterpolation() {
		// Null-safe, because the interpolation constructors and the setter accept null.
		if (null == interpolation)
			return VisualM.Interpolation.LINER;
		return this.interpolation;
	}

	public Matrix4f getMat4Value() {
		if (value instanceof float[]) {
			float[] values = (float[]) value;
			// Only exactly 16 floats form a matrix; a 9-float array yields null here while
			// getFloatArrayValue still returns it.
			if (values.length == 16)
				return new Matrix4f(values);
		}
		return null;
	}

	public int getTimelineFrom() {
		return this.timelineFrom;
	}

	public int getTimelineTo() {
		return this.timelineTo;
	}

	public Object getValue() {
		return this.value;
	}

	public UniformValue setInterpolation(VisualM.Interpolation interpolation) {
		this.interpolation = interpolation;
		return this;
	}

	public UniformValue setTimeline(int timelineFrom, int timelineTo) {
		this.timelineFrom = timelineFrom;
		this.timelineTo = timelineTo;
		return this;
	}

	public UniformValue setValue(int value) {
		this.value = value;
		return this;
	}

	public UniformValue setValue(float[] value) {
		this.value = value;
		return this;
	}

	public UniformValue setValue(Matrix4f matrix) {
		// Stored as its float array, so getMat4Value builds a new Matrix4f from it rather than
		// returning this instance.
		this.value = matrix.getArray();
		return this;
	}

}
