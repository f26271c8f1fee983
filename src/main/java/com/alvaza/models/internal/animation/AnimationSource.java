package com.alvaza.models.internal.animation;

import com.alvaza.models.internal.SimpleAnimation;

/**
 * Gives a SimpleAnimation per frame type; existsAnimation reports whether there is any.
 */
public interface AnimationSource<E> {
	boolean existsAnimation();

	SimpleAnimation getAnimation(int frameType);
}
