/*
 * Wraps a MediaObject with the state the editor needs to render it: show, scene and media
 * rectangles, a timeline range, groups, animation lists, and a map from each EffectInfo to an
 * EffectResource placed on that range. setLineRange stores the range and then rebuilds the map
 * through resetEffects, while applyEffectInfos clears the map and fills it from a list it is
 * given. The class is also a BroadcastReceiver: setDrawFrameListener and refreshDrawListener
 * register it with BroadcastManager, one action per group child or one for the bound image object.
 * onReceive then hands each ExtraDrawIntent to the listener. release unregisters it and drops the
 * groups and animation effects.
 */
package com.alvaza.models.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.BroadcastManager;
import com.alvaza.utils.internal.ClipLayoutHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExtMediaObject extends BroadcastReceiver {

    /**
     * Starts as the full unit rectangle (0,0)-(1,1); setCoreShowRect stores a copy, so later edits
     * to the caller's RectF do not reach it.
     */
    private RectF mCoreShowRectF = new RectF(0, 0, 1.f, 1.f);

    private RectF mShowRectF;

    private boolean isSkipped = false;

    private boolean isDrawEnabled = false;

    private Rect mSceneRect = new Rect();

    private Rect mMediaRect = new Rect();

    private boolean isInvalidated = false;

    private final MediaObject mMediaObject;

    /**
     * Timeline range of the media; buildEffect shifts effect times by nLineFrom and clips their
     * end to nLineTo when nLineTo is positive.
     */
    private float nLineFrom, nLineTo;

    private MGroup mMGroup;

    private MGroup childGroup;


    /**
     * Keyed by the EffectInfo itself, so an info maps to at most one resource; resetEffects
     * removes and re-inserts each key.
     */
    private Map<EffectInfo, EffectResource> effectMap = new HashMap<>();

    private int nMediaType = 0;

    /**
     * animEffects is owned here: setAnimationEffects copies the given list and clearAnimEffects
     * empties it, while groupAnimEffects is stored as passed and never cleared by this class.
     */
    private List<AnimationEffects> animEffects, groupAnimEffects;

    private boolean isMediaGroup;

    private VisualM visualM = null;

    public ExtMediaObject(MediaObject from) {
        mMediaObject = from;
    }

    public List<AnimationEffects> getGroupAnimEffects() {
        return groupAnimEffects;
    }

    public MGroup getChildGroup() {
        return childGroup;
    }

    public RectF getCoreShowRect() {
        return mCoreShowRectF;
    }

    /**
     * Length of the timeline range passed through MiscUtils.s2ms, e.g. from 2.0 to 5.5 gives
     * s2ms(3.5).
     */
    public int getLineDuration() {
        return MiscUtils.s2ms(nLineTo - nLineFrom);
    }

    /**
     * Returns null rather than an empty list when no effects are mapped; otherwise a new list in
     * HashMap iteration order, which is not the order of the media's effect infos.
     */
    public List<EffectResource> getEffectList() {
        if (effectMap == null || effectMap.size() <= 0) return null;
        List<EffectResource> list = new ArrayList<>();
        for (Map.Entry<EffectInfo, EffectResource> entry : effectMap.entrySet()) {
            if (entry != null) {
                EffectResource entry2 = entry.getValue();
                if (entry2 != null) {
                    list.add(entry2);
                }
            }
        }
        return list;
    }

    public VisualM getVisualM() {
        return visualM;
    }

    public MGroup getMGroup() {
        return mMGroup;
    }

    public int getMediaType() {
        return nMediaType;
    }

    public Rect getMediaRect() {
        return mMediaRect;
    }

    public Rect getSceneRect() {
        return mSceneRect;
    }

    // visual objects keyed by the hash of their draw intent action
    private SparseArray<VisualM> visualByAction = new SparseArray<>();

    private ExtraDrawFrameListener drawFrameListener;

    /**
     * Rebuilds the map entry for each of the media's effect infos from the current line range. An
     * info with a null type loses its entry but stays in the list. Any other info whose resource
     * cannot be built is removed from the media's own list, so this changes the MediaObject.
     */
    public void resetEffects() {
        final ArrayList<EffectInfo> effectInfos = mMediaObject.getEffectInfos();
        if (null != effectInfos) {
            for (int i = 0; i < effectInfos.size(); i++) {
                EffectInfo info = effectInfos.get(i);
                EffectType type;
                effectMap.remove(info);
                if (info.getEffectType() == null) continue;
                final EffectResource res;
                // speed effects (SLOW..REVERSE) keep their own time range
                if ((type = info.getEffectType()).ordinal() >= EffectType.SLOW
                        .ordinal()
                        && type.ordinal() <= EffectType.REVERSE.ordinal()) {
                    res = new EffectResource(null, -1, 0, type,
                            info.getStartTime(), info.getEndTime(), null, 1);
                } else {
                    res = buildEffect(info, new Object[0]);
                }
                if (null != res) {
                    effectMap.put(info, res);
                } else {
                    // step back so that the element moved into slot i is not skipped
                    effectInfos.remove(i--);
                }

            }

        }
    }

    /**
     * Called at the start of applyEffectInfos so that entries from an earlier call or from
     * resetEffects do not survive.
     */
    private void resetEffectMap() {
        if (effectMap == null)

        {
            effectMap = new HashMap<>();
        } else {
            effectMap.clear();
        }
    }

    public void setCoreShowRect(RectF rectf) {
        mCoreShowRectF = new RectF(rectf);
    }

    /**
     * Stores a copy, unlike setMediaRect and setShowRect, which keep the caller's object.
     */
    public void setSceneRect(Rect sceneRect) {
        mSceneRect = new Rect(sceneRect);
    }

    private boolean isNeedRender = false;

    public void setNeedRender(boolean in) {
        this.isNeedRender = in;
    }

    public void setMediaGroup(boolean in) {
        isMediaGroup = in;
    }

    public void setDrawEnabled(boolean in) {
        isDrawEnabled = in;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener no intent is answered; intents that are not ExtraDrawIntent are
        // ignored too.
        if (null == drawFrameListener)
            return;
        if (intent instanceof ExtraDrawIntent) {
            final ExtraDrawIntent drawIntent = (ExtraDrawIntent) intent;
            long pts = drawIntent.timestamp;
            String action = intent.getAction();
            VisualM visualM = action != null ? visualByAction.get(action.hashCode()) : null;
            if (visualM != null) {
                // Children registered by refreshDrawListener are looked up by the hash of their
                // action. A video child supplies its flag bits in place of the intent's pts. An
                // action with no entry falls back to the bound image object.
                if (visualM instanceof VideoObject) {
                    pts = ((VideoObject) visualM).getFlagBits();
                }
            } else if (mMediaObject.getBindedImageObject() instanceof VideoObject) {
                pts = ((VideoObject) mMediaObject.getBindedImageObject()).getFlagBits();
            }
            // The listener's return value is written to the intent's result field; the listener
            // receives the surface and the pts, or the flag bits chosen above.
            drawIntent.result = drawFrameListener.onDrawFrame(drawIntent.getSurface(), pts,
                    null);
        }
    }

    public boolean isNeedRender() {
        return isNeedRender;
    }

    public boolean isDrawEnabled() {
        return isDrawEnabled;
    }

    public boolean isInvalidated() {
        return isInvalidated;
    }

    public boolean isSkipped() {
        return isSkipped;
    }


    /**
     * True only for an unmodified video: mix factor 100, not muted, no effect infos, no flip, no
     * clip, speed 1, duration equal to intrinsic duration, angle 0, fit mode null or
     * KEEP_ASPECTRATIO, no animation groups. On top of that, either no filter configs or exactly
     * one that is not valid. E.g. a single invalid filter still counts as plain, but two filters
     * do not.
     */
    public boolean isPlainMedia() {
        if (mMediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE)
            return false;
        if (mMediaObject.getMixFactor() != 100)
            return false;
        if (mMediaObject.isAudioMute())
            return false;
        ArrayList<EffectInfo> filters = mMediaObject.getEffectInfos();
        if (null != filters && filters.size() != 0) {
            return false;
        } else if (!isFlipNone(mMediaObject.getFlipType())) {
            return false;
        } else if (!isClear(mMediaObject.getClipRectF())) {
            return false;
        } else if (mMediaObject.getSpeed() != 1.0f) {
            return false;
        } else if (mMediaObject.getDuration() != mMediaObject
                .getIntrinsicDuration()) {

            return false;
        } else if (mMediaObject.getAngle() != 0) {

            return false;
        } else if (mMediaObject.getAspectRatioFitMode() != null
                && !(mMediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO)) {

            return false;
        } else if (!(mMediaObject.getAnimGroupList() == null || mMediaObject
                .getAnimGroupList().size() == 0)) {

            return false;
        } else {
            List<VisualFilterConfig> filterConfigs = mMediaObject
                    .getFilterList();
            if (filterConfigs == null || filterConfigs.size() == 0) {
                return true;
            } else {
                if (filterConfigs != null) {
                    if (filterConfigs.size() == 1
                            && !filterConfigs.get(0).isValid()) {
                        return true;
                    } else if (filterConfigs.size() > 0) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private boolean isFlipNone(FlipType flipType) {
        return flipType == null || flipType == FlipType.FLIP_TYPE_NONE;
    }

    /**
     * A null clip rect, or one with no area (left >= right or top >= bottom), means the media is
     * not clipped.
     */
    private boolean isClear(RectF recfFrom) {
        return recfFrom == null ? true : recfFrom.isEmpty();
    }

    @Override
    public String toString() {
        return "ExtMediaObject{" +
                "mCoreShowRectF=" + mCoreShowRectF +
                ", mShowRectF=" + mShowRectF +
                ", mSceneRect=" + mSceneRect +
                ", mMediaObject=" + mMediaObject +
                ", nLineFromForVirtual=" + nLineFrom +
                ", nLineToForVirtaul=" + nLineTo +
                ", mMGroup=" + mMGroup +
                ", childGroup=" + childGroup +
                ", nMediaType=" + nMediaType +
                ", isMediaGroup=" + isMediaGroup +
                '}';
    }


    /**
     * Unregistering here stops onReceive from being called for any action the receiver was
     * registered for.
     */
    public void release() {
        visualM = null;
        mMGroup = null;
        childGroup = null;
        isMediaGroup = false;
        isNeedRender = false;
        clearAnimEffects();
        BroadcastManager.getInstance().unregisterReceiver(this);
    }

    public void disableDraw() {
        isDrawEnabled = false;
    }

    public void setMediaRect(Rect rect) {
        mMediaRect = rect;
    }

    public void setShowRect(RectF rect) {
        mShowRectF = rect;
    }

    /**
     * Videos always become a VideoObject using the intrinsic duration. Other media use the path
     * when it is non-empty, or else the raw bytes from getBytes. The byte constructor takes no
     * duration, so it is set afterwards. Auto-recycling is turned off on both image branches.
     */
    public ImageObject createImageObject() {
        String mPath = mMediaObject.getMediaPath();
        int nDuration = MiscUtils.s2ms(mMediaObject.getIntrinsicDuration());
        if (mMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            return new VideoObject(mPath, nDuration,
                    mMediaObject.getWidthInternal(),
                    mMediaObject.getHeightInternal(), false);
        }
        final ImageObject object;
        if (!TextUtils.isEmpty(mPath)) {
            object = new ImageObject(mPath, nDuration,
                    mMediaObject.getWidthInternal(),
                    mMediaObject.getHeightInternal());
        } else {
            byte[] imgData = mMediaObject.getBytes();
            object = new ImageObject(1004, imgData,
                    mMediaObject.getWidthInternal(),
                    mMediaObject.getHeightInternal());
            object.setDuration(nDuration);
        }
        object.setAutoRecycle(false);
        return object;
    }

    public boolean hasDrawListener() {
        return null != drawFrameListener;
    }

    public List<AnimationEffects> getAnimEffects() {
        return animEffects;
    }

    public void setInvalidated(boolean in) {
        isInvalidated = in;
    }

    public void setSkipped(boolean in) {
        isSkipped = in;
    }

    public void setMediaType(int in) {
        nMediaType = in;
    }

    public void setMGroup(MGroup in) {
        mMGroup = in;
    }

    public void setChildGroup(MGroup in) {
        childGroup = in;
    }


    /**
     * Empties the list before dropping it; because setAnimationEffects stores a copy, this does
     * not touch a list a caller passed in there.
     */
    public void clearAnimEffects() {
        if (null != animEffects) {
            animEffects.clear();
            animEffects = null;
        }
    }

    public void setGroupAnimEffects(List<AnimationEffects> in) {
        groupAnimEffects = in;
    }

    /**
     * Creates the list lazily, so the first add after clearAnimEffects starts a fresh list.
     */
    public void addAnimEffect(AnimationEffects fx) {
        if (null == animEffects) {
            animEffects = new ArrayList<>();
        }
        animEffects.add(fx);
    }

    public void setVisualM(VisualM in) {
        visualM = in;
    }

    /**
     * The range is stored before resetEffects runs, because buildEffect reads nLineFrom and
     * nLineTo.
     */
    public void setLineRange(float from, float to) {
        nLineFrom = from;
        nLineTo = to;
        if (null != mMediaObject) {
            resetEffects();
        }
    }

    /**
     * Shifts the effect's times by nLineFrom and clips the end to nLineTo, returning null when
     * nothing is left. E.g. range 10..14 with an effect at 1..6 gives 11..16, clipped to 11..14.
     * An effect at 5..6 gives 15 >= 14, so the result is null. When nLineTo <= 0 the end is not
     * clipped.
     */
    private EffectResource buildEffect(EffectInfo info,
                                       final Object... Pasters) {
        final float lineFrom = nLineFrom + info.getStartTime();
        final float lineTo = nLineFrom + info.getEndTime();
        float lineTo2Limit;
        if (nLineTo > 0) {
            lineTo2Limit = Math.min(nLineTo, lineTo);
        } else {
            lineTo2Limit = lineTo;
        }
        if (lineFrom < lineTo2Limit)
            return new EffectResource(info.getFilterConfig(),
                    info.getFilterId(), MiscUtils.s2ms(info.getDuration()),
                    info.getEffectType(), lineFrom, lineTo2Limit,
                    info.getPIPMediaobject(), info.getApplyRange(), Pasters);
        return null;
    }

    /**
     * Effects with a filter id other than -1 are only added to newAdded and get no map entry.
     * Speed types are always added and mapped with their own times. Other typed effects are added
     * only when buildEffect yields a range. Null infos, and infos with filter id -1 and no type,
     * are dropped.
     */
    public void applyEffectInfos(final ArrayList<EffectInfo> in

            , final ArrayList<EffectInfo> newAdded, ImageObject bindedImageObject) {
        resetEffectMap();
        if (null == in || null == mMediaObject || in.size() <= 0) {
            // With no usable input, the bound image object's effect type is reset to 0 and filters
            // are not reapplied.
            if (null != bindedImageObject)
                bindedImageObject.setEffectType(0);
            return;
        }
        final int size = in.size();

        for (int j = 0; j < size; j++) {
            EffectInfo info = in.get(j);
            if (null == info)
                continue;
            if (-1 != info.getFilterId()) {
                newAdded.add(info);
            } else if (info.getEffectType() != null) {
                EffectType type = info.getEffectType();
                final EffectResource res;
                if (type.ordinal() >= EffectType.SLOW.ordinal()
                        && type.ordinal() <= EffectType.REVERSE.ordinal()) {
                    newAdded.add(info);
                    res = new EffectResource(null, -1, 0, type,
                            info.getStartTime(), info.getEndTime(), null, 1);
                    effectMap.put(info, res);
                } else {
                    res = buildEffect(info, new Object[0]);
                    if (null != res) {
                        newAdded.add(info);
                        effectMap.put(info, res);
                    }
                }
            }
        }

        // Filters are applied after the loop, so they see the completed newAdded list and map.
        ClipLayoutHelper.applyFiltersToImages(mMediaObject,
                mMediaObject.getOutputAspectRatio(),
                Collections.singletonList(bindedImageObject));
    }

    public void setDrawFrameListener(ExtraDrawFrameListener drawListener) {
        drawFrameListener = drawListener;
        refreshDrawListener();
    }

    /**
     * Unregisters first, so registrations from an earlier call are dropped before the current set
     * is registered.
     */
    public void refreshDrawListener() {
        BroadcastManager.getInstance().unregisterReceiver(this);
        if (null != drawFrameListener) {
            if (null != mMGroup) {
                for (int j = 0; j < mMGroup.getChildCount(); j++) {
                    VisualM m = mMGroup.getChild(j);
                    if (null != m) {
                        m.setExtraDrawEnabled(true);
                        final String action;
                        // The hash of the action is the key onReceive uses to find the child that
                        // asked to be drawn.
                        visualByAction.put((action = ExtraDrawIntent.buildAction(m)).hashCode(), m);
                        BroadcastManager.getInstance().registerReceiver(this, new IntentFilter(action));
                    }
                }
            } else if (null != mMediaObject.getBindedImageObject()) {
                mMediaObject.getBindedImageObject().setExtraDrawEnabled(true);
                BroadcastManager.getInstance()
                        .registerReceiver(
                                this,
                                new IntentFilter(
                                        ExtraDrawIntent
                                                .buildAction(mMediaObject
                                                        .getBindedImageObject())));
            }
        } else {
            // With no listener, extra drawing is switched off on the same objects and the action
            // map is emptied.
            if (null != mMGroup) {
                for (int j = 0; j < mMGroup.getChildCount(); j++) {
                    mMGroup.getChild(j).setExtraDrawEnabled(false);
                }
            } else if (null != mMediaObject.getBindedImageObject()) {
                mMediaObject.getBindedImageObject().setExtraDrawEnabled(false);
            }
            visualByAction.clear();
        }
    }

    // ---- build state the utils keep on the media

    private MGroup parentGroup;

    private boolean editable, hasKeyFrame, animated, groupCreated, linearGroup, fixedAngle;

    private int backgroundColor, buildState;

    private MGroup sceneGroup;

    /**
     * The timeline container that holds the media's main group.
     */
    public MGroup getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(MGroup group) {
        parentGroup = group;
    }

    public boolean isEditMode() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHasKeyFrame(boolean hasKeyFrame) {
        this.hasKeyFrame = hasKeyFrame;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setGroupCreated(boolean groupCreated) {
        this.groupCreated = groupCreated;
    }

    /**
     * Set when the media's group was laid out by keyframes in a linear scene.
     */
    public void setLinearGroup(boolean linearGroup) {
        this.linearGroup = linearGroup;
    }

    /**
     * True when the media keeps its angle through keyframes.
     */
    public boolean isFixedAngle() {
        return fixedAngle;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * The group of the scene border the media was laid into.
     */
    public void setSceneGroup(MGroup group) {
        sceneGroup = group;
    }

    /**
     * 0 while built, 1 from resetBuild() until finishBuild().
     */
    public void setBuildState(int state) {
        buildState = state;
    }

    /**
     * resetBuild and finishBuild set the same field as setBuildState, with the values 1 and 0.
     */
    public void resetBuild() {
        buildState = 1;
    }

    public void finishBuild() {
        buildState = 0;
    }

    public boolean isFlip() {
        return !isFlipNone(mMediaObject.getFlipType());
    }

    /**
     * A multi-frame (animated) image.
     */
    public boolean isMultiFrame() {
        return mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && mMediaObject.isMotionImage();
    }

    public void setAnimationEffects(List<AnimationEffects> effects) {
        // Copies the list so that clearAnimEffects and addAnimEffect never change the caller's
        // list; null clears it.
        animEffects = effects != null ? new ArrayList<>(effects) : null;
    }

    /**
     * The editor params of the media's filter effects; null when it has none.
     */
    public List<VisualM.EffectParams> getEffects() {
        ArrayList<EffectInfo> infos = mMediaObject.getEffectInfos();
        List<VisualM.EffectParams> list = new ArrayList<>();
        if (infos != null) {
            for (EffectInfo info : infos) {
                // Uses the same split as applyEffectInfos: only infos with a filter id other than
                // -1 produce editor params.
                if (info.getFilterId() != -1) {
                    list.add(info.build());
                }
            }
        }
        return list.isEmpty() ? null : list;
    }
}
