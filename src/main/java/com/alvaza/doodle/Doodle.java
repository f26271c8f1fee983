/*
 * Holds a doodle layer: committed stroke items, a redo stack of undone items, the brush config, an
 * angle, a timeline in seconds and a preview size. From these it drives a lazily created
 * DoodleObject. Touch input flows startPaint, painting, endPaint, but each does nothing until
 * getDoodleObject or refreshConfig(false) has created the DoodleObject. revoke and reduction move
 * the last item between the two lists and replay the history through revert. Only the
 * non-transient fields are parcelled.
 */
package com.alvaza.doodle;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.util.ArrayList;
import java.util.List;

public class Doodle implements Parcelable {
	private transient DoodleObject mDoodleObject;
	private DoodleConfig mConfig;
	private transient DoodleItem mCurrentItem;
	private float mAngle = 0;
	private float mTimelineStart;
	private float mTimelineEnd;
	private final RectF mShowRectF = new RectF(0, 0, 1, 1);
	private final ArrayList<DoodleItem> mDoodleItemList = new ArrayList();
	/**
	 * Redo stack of items taken off by revoke, newest last; cleared when a new stroke is
	 * committed.
	 */
	private final transient ArrayList<DoodleItem> mDoodleReductionItemList = new ArrayList();
	// 预览大小,生成doodle需要使用
	private float mPreviewWidth, mPreviewHeight;

	private int secondsToMillis(float s) {
		// The timeline is kept in seconds, so 1.5 s gives 1500 ms; the cast truncates, so 0.0019 s
		// gives 1 ms.
		return (int) (s * 1000f);
	}

	private ArrayList<DoodleObject.Stroke> getHistory() {
		ArrayList<DoodleObject.Stroke> history = new ArrayList<>();
		for (DoodleItem item : mDoodleItemList) {
			// Each item is rebuilt at the current preview size and angle, so strokes replayed
			// after a resize or angle change use the new values.
			DoodleObject.Stroke stroke = item.getDoodleOp(mPreviewWidth,
					mPreviewHeight);
			stroke.setAngle(mAngle);
			history.add(stroke);
		}
		return history;
	}

	private void rebuild() {
		if (null != mDoodleObject) {
			mDoodleObject.setEnabledFlag(true);
		}
	}

	public void clear() {
		mDoodleReductionItemList.clear();
		mDoodleItemList.clear();
		// With both lists empty, revert pushes an empty stroke history to the DoodleObject.
		revert();
	}

	/**
	 * Copies through a Parcel round trip; the DoodleObject, the current item and the redo stack
	 * are not carried over.
	 */
	public Doodle copy() {
		Doodle newObj = new Doodle();
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		newObj.readFromParcel(parcel);
		parcel.recycle();
		return newObj;
	}

	public void endPaint() {
		if (null != mDoodleObject) {
			mDoodleObject.resetTransform();
			if (null != mCurrentItem) {
				// Committing a new stroke drops everything that could be redone.
				mDoodleItemList.add(mCurrentItem);
				mDoodleReductionItemList.clear();
			}
			mCurrentItem = null;
			rebuild();
		}
	}

	public float getAngle() {
		return mAngle;
	}

	public ArrayList<DoodleItem> getDoodleItemList() {
		return mDoodleItemList;
	}

	public DoodleObject getDoodleObject() {
		if (null == mDoodleObject) {
			mDoodleObject = new DoodleObject();
		}
		return mDoodleObject;
	}

	public ArrayList<DoodleItem> getDoodleReductionItemList() {
		return mDoodleReductionItemList;
	}

	public RectF getShowRectF() {
		return mShowRectF;
	}

	public float getTimelineEnd() {
		return mTimelineEnd;
	}

	public float getTimelineStart() {
		return mTimelineStart;
	}

	public boolean isReduction() {
		return mDoodleReductionItemList.size() > 0;
	}

	public boolean isRevoke() {
		return mDoodleItemList.size() > 0;
	}

	public void painting(float x, float y, float pressure, long eventTime) {
		if (null != mDoodleObject) {
			if (null != mCurrentItem) {
				mCurrentItem.painting(x, y, pressure, eventTime);
			}
			// Coordinates are scaled by the preview size, so x 0.5 with width 1080 gives 540,
			// while the item keeps the unscaled values.
			mDoodleObject.setTranslation(x * mPreviewWidth, y * mPreviewHeight,
					pressure);
			rebuild();
		}
	}

	public void readFromParcel(Parcel in) {
		mAngle = in.readFloat();
		mTimelineStart = in.readFloat();
		mTimelineEnd = in.readFloat();
		RectF rectF = in.readParcelable(RectF.class.getClassLoader());
		// Copies into the final mShowRectF instead of replacing it.
		mShowRectF.set(rectF);
		mConfig = in.readParcelable(DoodleConfig.class.getClassLoader());
		mPreviewWidth = in.readFloat();
		mPreviewHeight = in.readFloat();
		ArrayList<DoodleItem> list = in.createTypedArrayList(DoodleItem.CREATOR);
		// Appends to the existing items; a new Doodle starts empty, as in copy and the Parcel
		// constructor.
		mDoodleItemList.addAll(list);
	}

	public void recycle() {
		if (null != mDoodleObject) {
			mDoodleObject.release();
		}
		mDoodleObject = null;
	}

	public void reduction() {
		if (mDoodleReductionItemList.size() > 0) {
			DoodleItem item = mDoodleReductionItemList
					.remove(mDoodleReductionItemList.size() - 1);
			mDoodleItemList.add(item);
			revert();
		}
	}

	/**
	 * With undo true it only replays the history onto an existing DoodleObject. With undo false it
	 * creates the object if needed, sets the timeline in milliseconds and reapplies the config,
	 * scaled by one sixth of the shorter preview side (720x1280 gives a scale of 120).
	 */
	public void refreshConfig(boolean undo) {
		if (mConfig == null) {
			// Created on both paths, so strokes started later have a config to build from.
			mConfig = new DoodleConfig();
		}
		if (undo) {
			if (null != mDoodleObject) {
				mDoodleObject.setStrokesNative(getHistory());
			}
		} else {
			if (null == mDoodleObject) {
				mDoodleObject = new DoodleObject();
			}
			mDoodleObject.setTimelineRange(secondsToMillis(mTimelineStart),
					secondsToMillis(mTimelineEnd));
			mConfig.initConfig(mDoodleObject, Math.min(mPreviewWidth, mPreviewHeight)/6).setAngle(mAngle);
		}
	}

	public void revert() {
		if (null != mDoodleObject) {
			mDoodleObject.refreshPlacement();
			mDoodleObject.setStrokes(getHistory());
			rebuild();
		}
	}

	public void revoke() {
		if (mDoodleItemList.size() > 0) {
			DoodleItem item = mDoodleItemList.remove(mDoodleItemList.size() - 1);
			mDoodleReductionItemList.add(item);
			revert();
		}
	}

	public void setAngle(float angle) {
		this.mAngle = angle;
	}

	public void setConfig(DoodleConfig config) {
		this.mConfig = config;
	}

	/**
	 * Replaces the items; the redo stack is untouched and nothing is replayed until revert or
	 * refreshConfig(true).
	 */
	public void setDoodleList(List<DoodleItem> doodleList) {
		mDoodleItemList.clear();
		if (null != doodleList) {
			mDoodleItemList.addAll(doodleList);
		}
	}



	public void setPreviewSize(float width, float height) {
		this.mPreviewWidth = width;
		this.mPreviewHeight = height;
	}

	public void setShowRectF(RectF showRectF) {
		if (null != showRectF) {
			mShowRectF.set(showRectF);
		}
	}

	public void setTimeline(float timelineStart, float timelineEnd) {
		this.mTimelineStart = timelineStart;
		this.mTimelineEnd = timelineEnd;
	}

	public void startPaint(float x, float y, float pressure, long eventTime) {
		if (null != mDoodleObject) {
			// Transform sub-key 1 opens the stroke at the touch point; painting moves it (2) and
			// endPaint resets it (3).
			mDoodleObject.beginStroke(x * mPreviewWidth, y * mPreviewHeight, pressure);
			// Each stroke item is built from the mConfig current at touch-down.
			mCurrentItem = new DoodleItem(mConfig);
			mCurrentItem.startPaint(x, y, pressure, eventTime);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.mAngle);
		dest.writeFloat(this.mTimelineStart);
		dest.writeFloat(this.mTimelineEnd);
		dest.writeParcelable(this.mShowRectF, flags);
		dest.writeParcelable(this.mConfig, flags);
		dest.writeFloat(this.mPreviewWidth);
		dest.writeFloat(this.mPreviewHeight);
		// The field order here must match readFromParcel.
		dest.writeTypedList(this.mDoodleItemList);
	}

	public Doodle() {
	}

	protected Doodle(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<Doodle> CREATOR = new Parcelable.Creator<Doodle>() {
		@Override
		public Doodle createFromParcel(Parcel source) {
			return new Doodle(source);
		}

		@Override
		public Doodle[] newArray(int size) {
			return new Doodle[size];
		}
	};
}
