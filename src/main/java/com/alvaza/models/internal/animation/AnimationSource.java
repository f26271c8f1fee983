package com.alvaza.models.internal.animation;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.List;

/**
 * Gives a SimpleAnimation per frame type; existsAnimation reports whether there is any.
 * The setters return the implementing object (E) for chaining.
 */
public interface AnimationSource<E> {
	boolean existsAnimation();

	SimpleAnimation getAnimation(int frameType);

	/**
	 * Sets the animation of a frame type (1 in, 2 out) by its id, lasting duration seconds.
	 */
	E setAnimation(int frameType, int animId, float duration);

	E setAnimation(int frameType, IAnimation animation, float duration);

	/**
	 * Key-frame animation: the object's place, turn and alpha at given times.
	 */
	E setAnimationList(List<AnimationObject> animationList);
}
