/*
 * Pairs an integer index with a RectF region; both are fixed at construction and returned as
 * stored.
 */
package com.alvaza.models.internal.animation;

import android.graphics.RectF;

public class AnimationRegion {
	
	private int index;
	
	private RectF rect;

	public AnimationRegion(int index, RectF rect) {
		super();
		this.index = index;
		this.rect = rect;
	}

	public RectF getRect() {
		return rect;
	}

	public int getIndex() {
		return index;
	}
	
	

}
