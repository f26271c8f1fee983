/*
 * Holds the settings of one effect: filter id and config, duration, type, apply range, start and
 * end time, a media object and extra arguments. It is filled either from an EffectInfo or from
 * explicit values, and copy duplicates every field while sharing each referenced object. getData
 * and setData pass through to an EffectResourceStore, which only the explicit constructor can
 * attach, taken from the first extra argument.
 */
package com.alvaza.models.internal;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.Arrays;

public final class EffectResource implements EffectResourceStore {
	private VisualFilterConfig          filterConfig;
	/**
	 * These defaults are short-lived: both public constructors and copy overwrite filterId,
	 * durationMs and applyRange.
	 */
	private int                         filterId         = -1;
	private int                         durationMs       = 0;
	private EffectType                  effectType;
	private int                         applyRange       = 1;
	private float                       timeStart, timeEnd;
	private Object[]                    extraArgs;
	/**
	 * Non-null only when the explicit constructor's first extra argument is an
	 * EffectResourceStore; getData and setData depend on it.
	 */
	private EffectResourceStore         resourceStore;
	private MediaObject                 pipMediaObject;

	private EffectResource() {
	}

	/**
	 * Shallow copy: the new resource shares filterConfig, extraArgs, resourceStore and
	 * pipMediaObject with this one, so data set through the shared store is seen by both.
	 */
	public EffectResource copy() {
		EffectResource resource  = new EffectResource();
		resource.effectType = effectType;
		resource.filterConfig = filterConfig;
		resource.filterId = filterId;
		resource.durationMs = durationMs;
		resource.timeStart = timeStart;
		resource.timeEnd = timeEnd;
		resource.resourceStore = resourceStore;
		resource.extraArgs = extraArgs;
		resource.applyRange = applyRange;
		resource.pipMediaObject = pipMediaObject;
		return resource;
	}

	public int getApplyRange() {
		return applyRange;
	}

	public int getDurationMs() {
		return durationMs;
	}

	public EffectType getEffectType() {
		return effectType;
	}

	public Object[] getExtraArgs() {
		return extraArgs;
	}

	public VisualFilterConfig getFilterConfig() {
		return filterConfig;
	}

	public int getFilterId() {
		return filterId;
	}

	@Override
	public Object getData() {
		// Returns null when no store was attached, which is the case for every resource built from
		// an EffectInfo.
		return resourceStore != null ? resourceStore.getData() : null;
	}

	public MediaObject getMediaObject() {
		return pipMediaObject;
	}

	public float getTimeEnd() {
		return timeEnd;
	}

	public float getTimeStart() {
		return timeStart;
	}

	@Override
	public void setData(Object data) {
		// With no store attached the data is dropped without any error.
		if (resourceStore != null) resourceStore.setData(data);
	}

	@Override
	public String toString() {
		// Only type, id, times, store and extra arguments appear; Arrays.toString prints "null"
		// for a null array.
		return "EffectResource{" + "mEffectType=" + effectType + ", nFilterId=" + filterId + ", mTimeStart=" + timeStart + ", mTimeEnd=" + timeEnd
				+ ", mResourceStore=" + resourceStore + ", extraArgs=" + Arrays.toString(extraArgs) + '}';
	}

	/**
	 * Leaves extraArgs and resourceStore null, so getData returns null; durationMs is
	 * effctInfo.getDuration() passed through MiscUtils.s2ms.
	 */
	public EffectResource(EffectInfo effctInfo) {
		filterId = effctInfo.getFilterId();
		durationMs = MiscUtils.s2ms(effctInfo.getDuration());
		filterConfig = effctInfo.getFilterConfig();
		effectType = effctInfo.getEffectType();
		timeStart = effctInfo.getStartTime();
		timeEnd = effctInfo.getEndTime();
		applyRange = effctInfo.getApplyRange();
		pipMediaObject = effctInfo.getPIPMediaobject();
	}

	public EffectResource(VisualFilterConfig filterConfig, final int nFilterId, final int durationMs, final EffectType effectTag, final float timeStart,
						  final float timeEnd, MediaObject pipMediaObject, int applyRange, final Object... extraArgs) {
		this.filterConfig = filterConfig;
		this.filterId = nFilterId;
		this.durationMs = durationMs;
		this.effectType = effectTag;
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
		this.extraArgs = extraArgs;
		this.applyRange = applyRange;
		this.pipMediaObject = pipMediaObject;
		// A caller can pass an explicit null array, hence the check. Only index 0 is examined:
		// extra arguments (store, "x") attach store, while ("x", store) attach nothing.
		if (extraArgs != null && extraArgs.length > 0) {
			final Object obj = extraArgs[0];
			if (obj != null && obj instanceof EffectResourceStore) {
				this.resourceStore = (EffectResourceStore) obj;
			}
		}

	}

}
