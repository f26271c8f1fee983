/*
 * Models one composite caption built from text items plus optional animated-frame images, and
 * turns it into objects that a preview player can draw. Setters store geometry, timing, animations
 * and nine-patch data. refresh() then rebuilds the CaptionLiteObject list from frameInfos and
 * applies geometry, animation and timeline to it through refreshLiteCaptions. It also rebuilds one
 * LabelObject per CaptionItem through refreshLabelObjects, then hands the whole object to the
 * player. Rectangles are fractions of the preview and become pixels only when multiplied by
 * parentSize. The player-facing methods return early until setVirtualVideo has supplied both a
 * player and a preview view.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Scene;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.animation.AnimationSource;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.AnimationEffectUtils;
import com.alvaza.utils.internal.BroadcastManager;
import com.alvaza.utils.internal.CoreConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CaptionExtObject implements Parcelable, AnimationSource<CaptionExtObject> {
    /**
     * Parcelable factory; createFromParcel delegates to the Parcel constructor, which checks the
     * leading tag before reading any field.
     */
    public final static Parcelable.Creator<CaptionExtObject> CREATOR = new Parcelable.Creator<CaptionExtObject>() {
        @Override
        public CaptionExtObject createFromParcel(Parcel parcel) {
            return new CaptionExtObject(parcel);
        }

        @Override
        public CaptionExtObject[] newArray(int size) {
            return new CaptionExtObject[size];
        }
    };
    /**
     * Tag written first by writeToParcel so the Parcel constructor can tell this layout apart from
     * other data; compared with equals, not by reference.
     */
    private static final String CAPTION_OBJ = "210613NewObject";
    /**
     * Layout version written after the tag; readers only expect the id string when the stored
     * version is at least this value.
     */
    private static final int CAPTION_OBJ_2 = 2;
    /**
     * An empty rect here means "no nine-patch": refreshLiteCaptions and refreshSize both test
     * isEmpty() before using the scale and inset values.
     */
    private final RectF ninePatchRect = new RectF();//九宫格区域
    /**
     * Index 0 holds the horizontal rate and index 1 the vertical rate, as passed to setNinePatch.
     */
    private final float[] ninePatchScale = new float[2];//九宫格缩放比例
    /**
     * Inset fractions used by refreshSize; the right and bottom values are used as 1 - value, so
     * they are measured from the left and top edges.
     */
    private final RectF ninePatchInset = new RectF();
    /**
     * Unscaled show area; refreshSize maps showRectF through a 1/scale matrix into it, and
     * refreshShowRectF divides by its size to derive scale.
     */
    private final RectF originShowRect = new RectF();
    //描述框在预览窗口的显示区域
    private RectF showRectF = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
    //相对显示区域的归一化区域
    private RectF normalRectF = new RectF(0f, 0f, 1f, 1f);
    //描述字幕
    private final transient ArrayList<LabelObject> labelObjectList = new ArrayList<>();
    /**
     * Text items of the caption; index selects which one getText, setText and registered act on.
     */
    private ArrayList<CaptionItem> captionItems = new ArrayList<>();
    private ArrayList<CaptionLiteObject> captionLiteList = new ArrayList<>();//lite 动图字幕
    /**
     * Frames of the animated image; the first entry supplies the base path and each later entry
     * adds a path at its time.
     */
    private ArrayList<FrameInfo> frameInfos = new ArrayList<>();
    /**
     * Stored, copied and parcelled here, but not read by any method in this class.
     */
    private ArrayList<TimeArray> timeArrays = new ArrayList<>();
    /**
     * Applied with its sign flipped both to lite objects and to label rotation.
     */
    private float rotateCaption;//预览字幕角度
    private float scale = 1;//默认为1
    /**
     * Starts at 1x1, so scaleRectToParent leaves rectangles unchanged until setParentSize or
     * setVirtualVideo supplies the preview size.
     */
    private Point parentSize;
    private boolean autoSize;//大小是否自动
    /**
     * Seconds, going by the ms2s conversions and the ×1000 in buildKeyFrames; endTimeline defaults
     * to 1.
     */
    protected float startTimeline;
    protected float endTimeline = 1f;
    private float opacity = 1;
    private CaptionAnimation normalAnimate;
    /**
     * Null or key frames; kept mutually exclusive with normalAnimate by setKeyAnimate and
     * setNormalAnimate.
     */
    private List<AnimationObject> keyAnimateList;

    /**
     * Keyed by animation type, which setAdvanceAnimate limits to 1 or 2, so the map holds at most
     * two entries.
     */
    private final HashMap<Integer, SimpleAnimation> advanceAnimations = new HashMap<>();


    /**
     * Not parcelled, so an object rebuilt from a Parcel starts at item 0.
     */
    private int index = 0;
    /**
     * A fresh random UUID in the default constructor; the copy constructor keeps the source id and
     * the Parcel constructor reads it for layout version 2 and later.
     */
    private String id;
    private transient BaseVirtualView previewView;
    private transient BaseVirtual virtualVideo;
    private transient Scene applyScene;


    /**
     * Width ratio between the current and previous preview, multiplied into label and key-frame
     * scales whenever autoSize is false.
     */
    private float parentScaleFactor = 1f;

    /**
     * The assignments repeat the field initialisers; the copy and Parcel constructors start with
     * the same defaults before filling fields.
     */
    public CaptionExtObject() {
        parentSize = new Point(1, 1);
        autoSize = false;
        endTimeline = 1f;
        opacity = 1f;
        index = 0;
        parentScaleFactor = 1f;
        id = UUID.randomUUID().toString();
    }

    /**
     * Dereferences virtualVideo without a check; every caller first returns early when the player
     * or preview is null.
     */
    private void updateVirtualCaption(boolean reset) {
        // 预览界面
        virtualVideo.updateCaptionExtObject(this, reset);
    }

    /**
     * 拷贝关键帧，转化为绝对坐标
     *
     * @return 关键帧列表
     */
    private List<AnimationObject> copyKeyAnimateList() {
        // Returns null rather than an empty list, and refreshLiteCaptions passes that null
        // straight to setAnimationList.
        if (keyAnimateList == null || keyAnimateList.size() <= 0) {
            return null;
        }
        List<AnimationObject> animateObjects = new ArrayList<AnimationObject>();
        for (AnimationObject animObj : keyAnimateList) {
            AnimationObject obj = animObj.copy();
            // Negates the rotation of each copy; the stored key frames keep their original sign.
            obj.setRotate(-obj.getRotate());
            // Treats the key frame's rect as the base and normalRectF as fractions inside it,
            // producing a new rect on the copy.
            obj.setRectPosition(toAbsoluteRect(animObj.getRectPosition(),normalRectF));
            animateObjects.add(obj);
        }
        return animateObjects;
    }

    /**
     * 获取相对所在场景开始位置的时间偏移（秒）。
     *
     * @return 时间偏移
     */
    private float getTimelineOffset() {
        // Needs a scene, an ext scene and its group to exist; callers only reach this after
        // checking getApplyScene() for null.
        M m = getApplyScene().getExtScene().getMGroup();
        final float beginTime = MiscUtils.ms2s(m.getTimelineStart());
        MiscUtils.ms2s(m.getTimelineEnd());
        // Example: startTimeline 5 s and a scene starting at 2000 ms give an offset of 3 s into
        // the scene.
        return startTimeline - beginTime;
    }

    /**
     * False for an empty item list, so getter-style methods that depend on it return null instead
     * of throwing.
     */
    private boolean isIndexValid() {
        return index >= 0 && index < captionItems.size();
    }

    public void addLabel(CaptionItem captionItem) {
        captionItems.add(captionItem);
    }


    /**
     * Goes through the copy constructor, so items, lite objects and animations are duplicated
     * while the player, preview and scene references are shared.
     */
    public CaptionExtObject copy() {
        return new CaptionExtObject(this);
    }

    /**
     * The order matters: the old lite and label objects are taken off the player first, the lists
     * are rebuilt, the label objects are recreated, and only then is the caption sent back to the
     * player.
     */
    public void cutoverCaption(BroadcastReceiver receiver) {
        if (virtualVideo == null || previewView == null)
            return;
        // 1. 移除已经显示的
        removeListLiteObject();
        // 2. 构建新的列表
        captionLiteList.clear();
        // Without frame data the lite list stays empty and only text labels are produced.
        if (frameInfos.size() > 0) {
            CaptionLiteObject captionObject = new CaptionLiteObject(CoreConfigStore.getAppContext(), frameInfos.get(0).path);
            for (int j = 1; j < frameInfos.size(); j++) {
                FrameInfo captionInfo = frameInfos.get(j);
                captionObject.addMediaFilePath(MiscUtils.ms2s(captionInfo.time), captionInfo.path);
                captionObject.setShowRectF(new RectF(0, 0, 0, 0));
                captionObject.setTimelineRange(0, 0);
            }
            captionLiteList.add(captionObject);
        }
        // Forces asynchronous creation with auto-measuring; geometry on the lite objects is
        // applied by the player update, not by refreshLiteCaptions here.
        refreshLabelObjects(true, true);
        // Registers on the currently indexed item only, before the player is updated.
        registered(receiver);
        updateVirtualCaption(false);
    }

    /**
     * True once setAdvanceAnimate has stored at least one type; key frames and normal animation do
     * not count.
     */
    @Override
    public boolean existsAnimation() {
        return advanceAnimations.size() > 0;
    }

    /**
     * With autoSize on, the size is left to the player and no measurement runs.
     */
    public void fixAsp() {
        if (!isAutoSize()) {
            refreshSize();
        }
    }


    @Override
    public SimpleAnimation getAnimation(int type) {
        return advanceAnimations.get(type);
    }

    public Scene getApplyScene() {
        return applyScene;
    }

    /**
     * @return 获取所有的caption 信息 <br>
     * 更改，然后再CaptionItem, 然后调用refresh(boolean, boolean)刷新即可显示效果。
     */
    public ArrayList<CaptionItem> getCaptionAll() {
        // Shallow copy: adding or removing on the result leaves the caption unchanged, but edits
        // to the CaptionItem objects are shared.
        return new ArrayList<>(captionItems);
    }

    /**
     * @return 指定的索引的caption信息 <br>
     * 更改，然后再CaptionItem, 然后调用refresh(boolean, boolean)刷新即可显示效果。
     */
    public CaptionItem getCaptionItem() {
        // Returns null when the list is empty or the index is out of range.
        if (isIndexValid())
            return captionItems.get(index);
        return null;
    }

    /**
     * 获取字幕动图（inner）
     *
     * @param refreshCaption 列表为空时是否创建，并刷新字幕动图
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList(boolean refreshCaption) {
        // With no frame data the live list is returned as is, with no creation or refresh.
        if (frameInfos != null && frameInfos.size() > 0) {
            // Creates the lite object only when asked and the list is empty, so an existing object
            // is never replaced here.
            if (refreshCaption && captionLiteList.size() <= 0) {
                CaptionLiteObject captionObject = new CaptionLiteObject(CoreConfigStore.getAppContext(), frameInfos.get(0).path);
                for (int j = 1; j < frameInfos.size(); j++) {
                    FrameInfo captionInfo = frameInfos.get(j);
                    captionObject.addMediaFilePath(MiscUtils.ms2s(captionInfo.time), captionInfo.path);
                }
                captionLiteList.add(captionObject);
            }
            // Existing lite objects are refreshed when at least one already has a non-empty show
            // area, even if refreshCaption is false.
            boolean hasShowRect = false;
            for (CaptionLiteObject obj : captionLiteList) {
                RectF rect = obj.getShowRectF();
                if (rect != null && !rect.isEmpty()) {
                    hasShowRect = true;
                    break;
                }
            }
            if (hasShowRect || refreshCaption) {
                refreshLiteCaptions();
            }
        }
        // Returns the live list, not a copy.
        return captionLiteList;
    }

    /**
     * @return
     * 获取字幕动图（inner）
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList() {
        return captionLiteList;
    }

    public float getEndTimeline() {
        return endTimeline;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 获取关键动画
     */

    public List<AnimationObject> getKeyFrameAnimateList() {
        // Shallow copy of the list; the AnimationObject elements are the stored ones.
        return keyAnimateList == null ? null : new ArrayList<>(keyAnimateList);
    }

    public ArrayList<LabelObject> getLabelObjectList(boolean autoMeasure) {
        // Rebuilding clears the list and creates fresh LabelObjects, so references from an earlier
        // call go stale.
        if(autoMeasure) refreshLabelObjects(true, false);
        return labelObjectList;
    }

    /**
     * 获取普通动画
     */
    public CaptionAnimation getNormalAnimate() {
        // Returns a copy, so edits need setNormalAnimate to take effect.
        return normalAnimate == null?null:normalAnimate.copy();
    }

    /**
     * 获取原始字幕的显示区域大小
     */
    public RectF getOriginShow() {
        // Returns the live rect; changing it affects scale derivation and label placement.
        return originShowRect;
    }

    public float getRotateCaption() {
        return rotateCaption;
    }

    public float getScale() {
        return scale;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public float getStartTimeline() {
        return startTimeline;
    }

    /**
     * @return 当前索引CaptionItem的文本
     */
    public String getText() {
        if (isIndexValid())
            return captionItems.get(index).getTextContent();
        return null;
    }

    /**
     * 是否自动换行
     *
     * @return true
     */
    public boolean isAutoSize() {
        return autoSize;
    }

    public boolean isCaptionLite() {
        return frameInfos.size() > 0;
    }

    /**
     * True as soon as any single item reports a mask; an empty item list gives false.
     */
    public boolean isTransparent() {
        for (CaptionItem item : captionItems) {
            if (item.isMask())
                return true;
        }
        return false;
    }

    /**
     * Each slot receives the object returned by moveToDraft on the old one.
     */
    public void moveToDraft(String destFolder) {
        int size = captionLiteList.size();
        for (int i = 0; i < size; i++) {
            CaptionLiteObject obj = captionLiteList.get(i);
            String cachePath = obj.getPath();
            CaptionLiteObject obj2 = obj.moveToDraft(destFolder);
            captionLiteList.set(i, obj2);
            // Deletes the old cache path only when the object moved to a different, non-empty
            // path, so files already in place are kept.
            if (!TextUtils.isEmpty(cachePath) && obj2 != null && !cachePath.equals(obj2.getPath())) {
                FileUtils.deleteAll(cachePath);
            }
        }
    }

    /**
     * 刷新，如果您修改内部参数，调用这个方法来更新显示。
     *
     * @param needAsync     是否重新创建lite字幕
     * @param autoMeasuring 是否自动测量换行
     */
    public void refresh(boolean needAsync, boolean autoMeasuring) {
        // Without a player and preview nothing is rebuilt, including the lite objects.
        if (virtualVideo == null || previewView == null)
            return;
        boolean notRebuildLite = false;
        // Keeps the existing objects only when no rebuild is requested, any frame data already has
        // a lite object, and labels already exist; otherwise everything is rebuilt.
        if (!needAsync && (frameInfos.size() <= 0 || captionLiteList.size() > 0) && labelObjectList.size() > 0) {
            // 原来就有lite的，并且不需要重新创建
            notRebuildLite = true;
        } else {
            // Takes the old objects off the player before the lists are cleared and repopulated.
            removeListLiteObject();
            captionLiteList.clear();
            if (frameInfos.size() > 0) {
                CaptionLiteObject captionObject = new CaptionLiteObject(CoreConfigStore.getAppContext(), frameInfos.get(0).path);
                for (int j = 1; j < frameInfos.size(); j++) {
                    FrameInfo captionInfo = frameInfos.get(j);
                    captionObject.addMediaFilePath(MiscUtils.ms2s(captionInfo.time), captionInfo.path);
                }
                captionLiteList.add(captionObject);
            }
            // A rebuilt lite list always forces asynchronous label creation, whatever the caller
            // passed.
            needAsync = true;
        }
        refreshLiteCaptions();
        // Labels are rebuilt on every refresh; afterwards the player update receives
        // notRebuildLite as its reset flag.
        refreshLabelObjects(needAsync, autoMeasuring);
        // 预览界面
        updateVirtualCaption(notRebuildLite);
    }

    /**
     * 刷新字体大小
     *
     * @return 所有CaptionItem都刷新成功时为true
     */
    public boolean refreshFontSize() {
        int size = captionItems.size();
        if (size > 0) {
            boolean equals = true;
            for (CaptionItem item : captionItems) {
                // The refresh call is evaluated before the && so every item is refreshed even
                // after an earlier one returns false.
                equals = item.refreshFontSize()&& equals;
            }
            return equals;
        }
        // An empty item list counts as failure.
        return false;
    }

    /**
     * 自动换行和字体测量，非自动大小时自动测量<br/>
     * 等同于 refresh(false, !isAutoSize())
     */
    public void refreshMeasuring() {
        // Auto-measuring is requested only for captions whose size is not automatic.
        refresh(false, !isAutoSize());
    }

    /**
     * 更新显示区域
     *
     * @param showRect     新的区域(showRect)
     * @param reCalculator true 代表使用新区域(showRect)大小重新计算缩放比例。<br/>
     *                     false 代表只更新区域。
     */
    public void refreshShowRectF(RectF showRect, boolean reCalculator) {
        // A null or empty rect is ignored and the previous area and scale stay unchanged.
        if (showRect == null || showRect.isEmpty()) {
            return;
        }
        showRectF.set(showRect);
        // Scale is derived only when an original area exists, otherwise the ratio would divide by
        // zero.
        if (reCalculator && !originShowRect.isEmpty()) {
            // Example: original height 0.2 and new height 0.3 give scale 1.5.
            if (isAutoSize() || captionItems.size() <= 0)
                scale = showRectF.height() / originShowRect.height();
            else {
                CaptionItem first = captionItems.get(0);
                // Falls back to the hint text when the first item has no text.
                String textContent = TextUtils.isEmpty(first.getTextContent()) ? first.getHintContent() : first.getTextContent();
                // When both texts are empty the area is updated but scale is left as it was.
                if (TextUtils.isEmpty(textContent))
                    return;
                // Vertical value 0 scales by height; any other value scales by width.
                if (first.getVertical() == 0)
                    scale = showRectF.height() / originShowRect.height();
                else
                    scale = showRectF.width() / originShowRect.width();
            }
        }
    }

    /**
     * 自动换行和字体测量，保持显示区域中心不变<br/>
     * 等同于 refreshSize(true)
     */
    public void refreshSize() {
        refreshSize(true);
    }

    /**
     * 注册广播接收器
     *
     * @param receiver 接收器
     * @return 当前索引CaptionItem注册返回的Id
     */
    public String registered(BroadcastReceiver receiver) {
        // Returns null without registering when the index is invalid.
        if (isIndexValid())
            return captionItems.get(index).registered(receiver);
        return null;
    }

    /**
     * Without a player the lists are not cleared here; reset still clears them itself afterwards.
     */
    public void removeListLiteObject() {
        if (virtualVideo == null || previewView == null)
            return;
        // The player is asked to delete only when something was built, then both lists are
        // emptied.
        if (labelObjectList.size() > 0 || captionLiteList.size() > 0) {
            virtualVideo.deleteSubtitleObject(this);
        }
        labelObjectList.clear();
        captionLiteList.clear();
    }

    /**
     * Clears content lists but keeps geometry, timeline, animations, scene and player references.
     */
    public void reset() {
        removeListLiteObject();
        labelObjectList.clear();
        captionItems.clear();
        captionLiteList.clear();
        frameInfos.clear();
        timeArrays.clear();
    }


    /**
     * 设置高级动画<br>
     * 字幕类型(LabelObject),可以使用 getLabelObjectList() 获取来设置要动画的参数
     *
     * @param animType       动画类型（1 或 2）
     * @param animId         动画id，小于等于0时移除该类型的动画
     * @param duration       动画持续时间
     * @param repeatDuration 循环持续时间
     * @return this
     */
    public CaptionExtObject setAdvanceAnimate(int animType, int animId, float duration, float repeatDuration) {
        // Any type other than 1 or 2 is ignored and the map is unchanged.
        if (!(animType == 1 || animType == 2)) {
            return this;
        }
        // A non-positive id removes the type; a positive id with a negative duration leaves any
        // existing entry in place.
        if (animId <= 0) {
            advanceAnimations.remove(animType);
        } else if (duration >= 0) {
            advanceAnimations.put(animType, new SimpleAnimation(animId, duration, repeatDuration, false));
        }
        return this;
    }

    /**
     * 设置高级动画<br>
     * 等同于 setAdvanceAnimate(aniType, animId, duration, 0)
     *
     * @param aniType 动画类型
     * @param animId 动画id
     * @param duration 动画持续时间
     * @return this
     */
    @Override
    public CaptionExtObject setAnimation(int aniType, int animId, float duration) {
        // The cycle duration is always 0 through this path.
        setAdvanceAnimate(aniType, animId, duration, 0);
        return this;
    }

    /**
     * 设置高级动画<br>
     * 等同于 setAdvanceAnimate(aniType, animation.getId(), duration, 0)
     * @param aniType 动画类型
     * @param animation 动画
     * @param duration 动画时间
     * @return this
     */
    @Override
    public CaptionExtObject setAnimation(int aniType, IAnimation animation, float duration) {
        // Only the id of the given animation is used; duration is passed on as given.
        int animationId = animation.getId();
        return setAdvanceAnimate(aniType, animationId, duration, 0);
    }


    /**
     * 添加关键动画
     *
     * @param animateObjectList
     */
    @Override
    public CaptionExtObject setAnimationList(List<AnimationObject> animateObjectList) {
        return this;
    }

    /**
     * 设置所在场景
     *
     * @param scene
     */
    public void setApplyScene(Scene scene) {
        // A non-null scene switches timeline handling to scene-relative offsets in
        // refreshLiteCaptions and refreshLabelObjects.
        applyScene = scene;
    }

    /**
     * 设置是否自动换行
     */
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Moves the area so its centre lands on the point, keeping width and height; an empty area is
     * not moved.
     */
    public void setCenter(PointF point) {
        if (point == null) {
            return;
        }
        if (!showRectF.isEmpty()) {
            showRectF.offset(point.x - showRectF.centerX(), point.y - showRectF.centerY());
        }
    }

    /**
     * 设置动图的帧信息 <br/>
     * @param arrays
     * @param timeArrays
     */
    public void setFrameArray(SparseArray<FrameInfo> arrays,
                              ArrayList<TimeArray> timeArrays) {
        // Replaces, never appends: both lists are cleared before copying, and a null argument
        // leaves its list empty.
        frameInfos.clear();
        this.timeArrays.clear();
        if (arrays != null) {
            int size = arrays.size();
            for (int i = 0; i < size; i++) {
                // valueAt walks a SparseArray in ascending key order, so frames are stored sorted
                // by key.
                frameInfos.add(arrays.valueAt(i));
            }
        }
        if (timeArrays != null) {
            int size = timeArrays.size();
            for (int i = 0; i < size; i++) {
                this.timeArrays.add(timeArrays.get(i));
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 要操作哪一个CaptionItem的index <br>
     * caption 允许多个设置多个字样，但是只允许指定一个进行修改
     *
     * @param index 在CaptionItems数组的位置。
     */
    public void setIndex(int index) {
        // Out-of-range values are ignored, so an empty item list keeps index at its previous
        // value.
        if (index < 0 || index >= captionItems.size())
            return;
        this.index = index;
    }

    /**
     * 设置关键动画
     *
     * @param animateObjectList 关键动画列表
     */
    public void setKeyAnimate(List<AnimationObject> animateObjectList) {
        // Installing key frames drops any normal animation, since the two are used exclusively
        // during refresh.
        this.normalAnimate = null;
        // Reuses the existing list instance when present; the given elements are added by
        // reference.
        if (this.keyAnimateList == null) {
            this.keyAnimateList = new ArrayList<>();
        } else {
            this.keyAnimateList.clear();
        }
        if (animateObjectList != null && animateObjectList.size() > 0) {
            this.keyAnimateList.addAll(animateObjectList);
        }
    }

    /**
     * 九宫格分割
     *
     * @param bgRect     九宫格区域
     * @param padInset   各个方向的间距
     * @param widthRate  水平方向缩放比例
     * @param heightRate 垂直方向缩放比例
     */
    public void setNinePatch(RectF bgRect, RectF padInset, float widthRate, float heightRate) {
        // Both rects are reset first, so passing a null bgRect disables the nine-patch; the scale
        // array keeps its old values in that case.
        ninePatchRect.set(0, 0, 0, 0);
        ninePatchInset.set(0, 0, 0, 0);
        if (bgRect != null) {
            ninePatchRect.set(bgRect);
            ninePatchInset.set(padInset);
            ninePatchScale[0] = widthRate;
            ninePatchScale[1] = heightRate;
        }
    }

    /**
     * 设置普通动画 设置后关键帧会被重置掉
     */
    public void setNormalAnimate(CaptionAnimation captionAnimation) {
        // Clears key frames so refreshLiteCaptions and refreshLabelObjects use only this
        // animation.
        this.normalAnimate = captionAnimation;
        this.keyAnimateList = null;
    }

    /**
     * 设置透明度 0-1
     * @param opacity
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * 设置原始区域和显示区域
     */
    public void setOriginalRectF(RectF originalRectF,RectF showRectF) {
        // A null or empty original rect leaves originShowRect empty, which disables scale
        // derivation in refreshShowRectF.
        this.originShowRect.set(0, 0, 0, 0);
        if (originalRectF != null && !originalRectF.isEmpty()) {
            this.originShowRect.set(originalRectF);
        }
        // A null or empty show rect keeps the current area.
        if (showRectF != null && !showRectF.isEmpty()) {
            this.showRectF.set(showRectF);
        }
    }

    /**
     * 设置预览区域的大小, 使用previewView 初始化CaptionExtObject无需调用此接口
     *
     * @param width
     * @param height
     * @param recalculator 是否按上次的宽度重新计算缩放比
     */
    public void setParentSize(int width, int height, boolean recalculator) {
        // Non-positive sizes are ignored. The factor is computed before parentSize is overwritten:
        // a previous width of 720 and a new width of 1080 give 1.5, while recalculator false
        // resets it to 1.
        if (width > 0 && height > 0) {
            // 缓存预览尺寸，计算关键帧时参考此缩放比绝对缩放
            if (recalculator) this.parentScaleFactor = width * 1f / this.parentSize.x;
            else this.parentScaleFactor = 1f;
            parentSize.set(width, height);
        }
    }

    /**
     * 设置预览旋转角度
     * @param rotation 旋转角度
     */
    public void setRotateCaption(float rotation) {
        this.rotateCaption = rotation;
    }

    /**
     * @param scale 指定缩放比例
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * index位置修改
     *
     * @param text text
     */
    public void setText(String text) {
        if (isIndexValid())
            captionItems.get(index).setTextContent(text);
    }

    /**
     * 设置显示时间。
     *
     * @param start 开始显示时间。
     * @param end   结束时间
     */
    public void setTimeline(final float start, final float end) {
        startTimeline = start;
        endTimeline = end;
    }

    /**
     * 设置预览播放器信息
     *
     * @param virtual     预览视频播放器
     * @param nextPreview 预览视图
     * @throws InvalidArgumentException 参数不能为 null
     */
    public void setVirtualVideo(BaseVirtual virtual, BaseVirtualView nextPreview) throws InvalidArgumentException {
        // Parent size is taken from the preview with recalculation off, so parentScaleFactor
        // returns to 1.
        virtualVideo = virtual;
        previewView = nextPreview;
        if (virtualVideo == null || previewView == null)
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        setParentSize(previewView.getPreviewWidth(), previewView.getPreviewHeight(), false);
    }

    @Override
    public String toString() {
        return "CaptionExtObject{" +
                ", mLabelObjectList=" + labelObjectList +
                ", mCaptionLiteList=" + captionLiteList +
                '}';
    }

    /**
     * Unregisters through the shared BroadcastManager rather than through the caption item that
     * registered it.
     */
    public void unRegistered(BroadcastReceiver receiver) {
        BroadcastManager.getInstance().unregisterReceiver(receiver);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; labelObjectList,
        // index, parentScaleFactor and the player references are not written.
        dest.writeString(CAPTION_OBJ);
        // Writing version 2 means the id string that follows is read back.
        dest.writeInt(CAPTION_OBJ_2);
        dest.writeString(id);
        dest.writeParcelable(this.originShowRect, flags);
        dest.writeParcelable(this.ninePatchInset, flags);
        dest.writeFloatArray(this.ninePatchScale);
        dest.writeParcelable(this.ninePatchRect, flags);
        dest.writeParcelable(this.normalAnimate, flags);
        dest.writeTypedList(keyAnimateList);
        dest.writeMap(advanceAnimations);
        dest.writeParcelable(this.normalRectF, flags);
        // Booleans are stored as one byte, 1 for true.
        dest.writeByte((byte) (this.autoSize ? 1 : 0));
        dest.writeParcelable(this.showRectF, flags);
        dest.writeTypedList(this.captionItems); // ArrayList<CaptionItem>
        dest.writeTypedList(this.captionLiteList); // ArrayList<CaptionLiteObject>
        dest.writeTypedList(this.frameInfos);
        dest.writeTypedList(this.timeArrays);
        dest.writeFloat(this.rotateCaption);
        dest.writeParcelable(parentSize, flags);
        dest.writeFloat(this.startTimeline);
        dest.writeFloat(this.endTimeline);
        dest.writeFloat(this.scale);
        dest.writeFloat(this.opacity);
    }

    /**
     * 复制构造
     *
     * @param obj CaptionExtObject
     */
    public CaptionExtObject(CaptionExtObject obj) {
        // Starts from the same defaults as the other constructors; the transient label list starts
        // empty.
        parentSize = new Point(1, 1);
        autoSize = false;
        endTimeline = 1f;
        opacity = 1f;
        index = 0;
        parentScaleFactor = 1f;
        // The copy keeps the source id rather than generating a new one.
        id = obj.id;
        // Player, preview and scene are shared, so refreshing the copy updates the same player.
        this.previewView = obj.previewView;
        this.virtualVideo = obj.virtualVideo;
        this.applyScene = obj.applyScene;
        this.showRectF.set(obj.getShowRectF());
        this.normalRectF.set(obj.normalRectF);
        // Items are deep-copied so text edits on the copy leave the source unchanged.
        this.captionItems.clear();
        for (CaptionItem captionItem : obj.captionItems) {
            captionItems.add(captionItem.copy());
        }
        // Passing false means no lite object is created, though existing ones with a non-empty
        // area are refreshed on the source before being copied.
        ArrayList<CaptionLiteObject> list = obj.getCaptionLiteList(false);
        for (CaptionLiteObject captionLiteObject : list) {
            captionLiteList.add(captionLiteObject.copy());
        }
        // Frame and time entries are shared by reference, not copied.
        this.frameInfos.addAll(obj.frameInfos);
        this.timeArrays.addAll(obj.timeArrays);
        this.rotateCaption = obj.getRotateCaption();
        this.parentSize.set(obj.parentSize.x, obj.parentSize.y);
        setTimeline(obj.getStartTimeline(), obj.getEndTimeline());
        this.scale = obj.scale;
        this.opacity = obj.opacity;
        if (obj.normalAnimate != null) {
            this.normalAnimate = obj.normalAnimate.copy();
        }

        // An empty source list leaves keyAnimateList null on the copy.
        if (obj.keyAnimateList != null && obj.keyAnimateList.size() > 0) {
            keyAnimateList = new ArrayList<>();
            for (AnimationObject animateObj : obj.keyAnimateList) {
                keyAnimateList.add(animateObj.copy());
            }
        }
        if (obj.advanceAnimations.size() > 0) {
            for (Map.Entry<Integer, SimpleAnimation> entry : obj.advanceAnimations.entrySet()) {
                advanceAnimations.put(entry.getKey(), entry.getValue().copy());
            }
        }
        // Copied after the lists, so the earlier default does not affect the result.
        this.autoSize = obj.autoSize;
        index = obj.index;
        // Routed through setNinePatch so the same empty-rect handling applies.
        RectF pathRects = obj.ninePatchRect;
        RectF inset = obj.ninePatchInset;
        float[] scale = obj.ninePatchScale;
        this.setNinePatch(pathRects, inset, scale[0], scale[1]);
        this.originShowRect.set(obj.originShowRect);
        this.parentScaleFactor = obj.parentScaleFactor;
    }

    /**
     * 刷新动图字幕的显示区域、动画、九宫格及时间线
     */
    private void refreshLiteCaptions() {
        // An empty normal area is restored to the full unit rect, so toAbsoluteRect below returns
        // showRectF unchanged.
        if (normalRectF.isEmpty()) {
            normalRectF.set(0f, 0f, 1f, 1f);
        }
        // Example: showRectF (0.3, 0.3, 0.6, 0.7) with normalRectF left 0.5 gives left 0.3 + 0.5 ×
        // 0.3 = 0.45 and right 0.6.
        RectF showRect = toAbsoluteRect(showRectF, normalRectF);
        for (CaptionLiteObject liteObject : captionLiteList) {
            RectF rect = new RectF(showRect);
            // Normal animation wins; key frames are sent only when it is null, and then as
            // converted copies.
            if (normalAnimate != null) {
                liteObject.setCaptionAnimation(normalAnimate);
                liteObject.setAnimationList(null);
            } else {
                liteObject.setCaptionAnimation(null);
                liteObject.setAnimationList(copyKeyAnimateList());
            }
            // Each stored type is forwarded to every lite object with its id, duration and cycle
            // duration.
            if (existsAnimation()) {
                for (Map.Entry<Integer, SimpleAnimation> entry : advanceAnimations.entrySet()) {
                    SimpleAnimation animation = entry.getValue();
                    liteObject.setAnimation(entry.getKey(), animation.getAnimId(), animation.getDuration(),
                            animation.getCycleDuration());
                }
            }
            if (!ninePatchRect.isEmpty()) {
                // Aspect in pixels; example: a 0.4 × 0.2 area on a 1080 × 1920 preview gives 432 /
                // 384 = 1.125.
                float aspect = showRect.width() * parentSize.x / (showRect.height() * parentSize.y);
                // The horizontal rate is derived from the vertical rate times that aspect, keeping
                // the border proportional on a stretched area.
                float widthRate = ninePatchScale[1] * aspect;
                liteObject.setNinePatch(ninePatchRect, widthRate, ninePatchScale[1]);
            } else {
                liteObject.setNinePatch(ninePatchRect, 0f, 0f);
            }
            // Truncated to whole degrees and negated.
            liteObject.setAngle((int) -rotateCaption);
            liteObject.setShowRectF(new RectF(rect));
            if (getApplyScene() != null) {
                // Scene-relative start; a value equal to the sentinel leaves the lite object's
                // timeline untouched.
                float offset = getTimelineOffset();
                // -2.1474836E9F 代表无效位置
                if (offset != -2.1474836E9F) {
                    // Start is clamped at 0 but the end keeps the full duration from the raw
                    // offset: offset -1 with a 3 s duration gives the range 0 to 2.
                    liteObject.setTimelineRange(Math.max(0f, offset), offset + (endTimeline - startTimeline));
                }
                // Skips the absolute timeline below, so a scene always takes priority.
                continue;
            }
            liteObject.setTimelineRange(startTimeline, endTimeline);
        }
    }

    /**
     * 自动换行（当showRect区域发生改变的时候）
     *
     * @param flag true 代表保持原区域中心位置。<br/>
     *             false 代表保持原区域左边位置和垂直中心。
     */
    public void refreshSize(boolean flag) {
        // Needs at least one item, since measurement is driven by the first one.
        if (captionItems.size() <= 0)
            return;
        CaptionItem first = captionItems.get(0);
        // Only non-automatic sizes are recomputed here; with autoSize true nothing changes and no
        // refresh happens.
        if (!isAutoSize()) {
            // Copy of the area before measurement, used afterwards to restore its centre or its
            // left edge.
            RectF originFrame = new RectF(this.showRectF);
            //刷新showrect显示区域
            if (frameInfos.size() > 0 && !ninePatchRect.isEmpty()) {
                // The nine-patch path needs frame data, a nine-patch rect and a positive measured
                // size; otherwise showRectF keeps its previous value.
                float[] size = first.getSize(scale, parentSize.x, parentSize.y);
                if (size != null && size[0] > 0 && size[1] > 0) {
                    // Border sizes converted from pixels to preview fractions: rate 100, insets
                    // 0.1 and 0.9, and a 1000-pixel preview give 0.01 on each side.
                    float left = ninePatchScale[0] * ninePatchInset.left / parentSize.x;
                    float right = ninePatchScale[0] * (1 - ninePatchInset.right) / parentSize.x;
                    float top = ninePatchScale[1] * ninePatchInset.top / parentSize.y;
                    float bottom = ninePatchScale[1] * (1 - ninePatchInset.bottom) / parentSize.y;
                    // Text size divided by scale plus both borders; with text 0.2 wide and scale
                    // 1, totalWidth is 0.22.
                    float totalWidth = size[0] / scale + (right + left);
                    float totalHeight = size[1] / scale + (bottom + top);
                    // Share of the total taken by text: 1 - 0.02 / 0.22 ≈ 0.909.
                    float w = 1 - (right + left) / totalWidth;
                    float h = 1 - (bottom + top) / totalHeight;
                    // Text size expanded by that share, so with scale 1 the new width equals
                    // totalWidth, 0.22.
                    float width = size[0] / w;
                    float height = size[1] / h;
                    // Grows from the current top-left; recentring happens after the matrix step.
                    this.showRectF.right = this.showRectF.left + width;
                    this.showRectF.bottom = this.showRectF.top + height;
                    // Text offset within the whole area: 0.01 / 0.22 ≈ 0.045, giving a text rect
                    // from about 0.045 to 0.955.
                    float textLeft = left / totalWidth;
                    float textTop = top / totalHeight;
                    RectF rectF = new RectF(
                            textLeft,
                            textTop,
                            w + textLeft,
                            h + textTop);
                    first.setShowRect(rectF);
                }
            } else {
                // Without a nine-patch the first item computes the new area itself, and the
                // returned rect replaces showRectF.
                this.showRectF = first.refreshSize(this.showRectF, scale, parentSize.x, parentSize.y);
            }

            // Shrinks the new area by 1/scale about its own centre into originShowRect: a 0.4-wide
            // area at scale 2 stores a 0.2-wide original.
            Matrix matrix = new Matrix();
            // Local variable shadowing the field; this.scale is still the field value.
            float scale = 1 / this.scale;
            matrix.postScale(scale, scale,
                    this.showRectF.centerX(), this.showRectF.centerY());
            matrix.mapRect(originShowRect, this.showRectF);
            // The unscaled original is stored before the shift, which moves only showRectF.
            if (flag) {
                float dx = originFrame.centerX() - this.showRectF.centerX();
                float dy = originFrame.centerY() - this.showRectF.centerY();
                this.showRectF.offset(dx, dy);
            } else {
                // Keeps the left edge and vertical centre, so the area grows rightwards.
                float dx = originFrame.left - this.showRectF.left;
                float dy = originFrame.centerY() - this.showRectF.centerY();
                this.showRectF.offset(dx, dy);
            }

            // Applies the new geometry without forcing a rebuild or auto-measuring; it does
            // nothing until a player is set.
            this.refresh(false, false);
        }
    }

    /**
     * 重建每个CaptionItem对应的LabelObject
     *
     * @param needAsync     是否异步创建
     * @param autoMeasuring 是否自动测量换行
     */
    private void refreshLabelObjects(boolean needAsync, boolean autoMeasuring) {
        // Cleared even for an empty item list, so stale labels never survive a refresh.
        labelObjectList.clear();
        if (captionItems.size() <= 0) {
            return;
        }
        for (CaptionItem item : captionItems) {
            // Item rects are fractions of the caption area, not of the preview.
            RectF itemRect = item.getShowRect();
            // Pixel area from the unscaled original: item (0, 0, 0.5, 1), original (0.2, 0.2, 0.6,
            // 0.4) and a 1000 × 500 preview give (200, 100, 400, 200).
            RectF parentRect = new RectF((itemRect.left * originShowRect.width() + originShowRect.left) * parentSize.x,
                    (itemRect.top * originShowRect.height() + originShowRect.top) * parentSize.y,
                    (itemRect.right * originShowRect.width() + originShowRect.left) * parentSize.x,
                    (itemRect.bottom * originShowRect.height() + originShowRect.top) * parentSize.y);
            // Duration in the same unit as the timeline, used both for the scene range and for the
            // advanced effects.
            float duration = endTimeline - startTimeline;
            LabelObject labelObject = null;
            if (getApplyScene() != null) {
                // When the scene offset equals the sentinel, no label is created for this item.
                float offset = getTimelineOffset();
                // -2.1474836E9F 代表无效位置
                if (offset != -2.1474836E9F) {
                    labelObject = item.getLabelObject(Math.max(0f, offset), offset + duration, parentRect, autoSize, needAsync);
                }
            } else {
                // Without a scene the absolute timeline is used.
                labelObject = item.getLabelObject(startTimeline, endTimeline, parentRect, autoSize, needAsync);
            }
            // A null label from the item is skipped, so the label list can be shorter than the
            // item list.
            if (labelObject != null) {
                // Same item fractions mapped into the scaled show area; this rect gives the
                // position, while parentRect gave the size.
                RectF itemShowRect = new RectF(itemRect.left * showRectF.width() + showRectF.left,
                        itemRect.top * showRectF.height() + showRectF.top,
                        itemRect.right * showRectF.width() + showRectF.left,
                        itemRect.bottom * showRectF.height() + showRectF.top);
                RectF absoluteRect = scaleRectToParent(itemShowRect);
                labelObject.setPosition(new PointF(absoluteRect.left, absoluteRect.top));
                // Item angle plus caption rotation, both negated and truncated to whole degrees.
                int angle = (int) (-item.getAngle() - rotateCaption);
                // 以整体显示区域中心为旋转中心，相对该项区域的比例
                float pivotX = (showRectF.centerX() - itemShowRect.centerX() + itemShowRect.width() / 2f) / itemShowRect.width();
                // Pivot as a fraction of the item's rect placed on the caption's centre, so every
                // item turns about the shared centre: showRectF (0.3, 0.3, 0.6, 0.7) and the
                // left-half item give pivotX = (0.45 - 0.375 + 0.075) / 0.15 = 1.
                float pivotY = (showRectF.centerY() - itemShowRect.centerY() + itemShowRect.height() / 2f) / itemShowRect.height();
                labelObject.setRotation(angle, angle, new PointF(pivotX, pivotY));
                // The parent factor applies only when the size is not automatic, matching
                // buildKeyFrames.
                labelObject.setScale3(autoSize ? scale : scale * parentScaleFactor);
                // Key frames are attached only without a normal animation; buildKeyFrames returns
                // null when none exist.
                if (normalAnimate == null) {
                    labelObject.setKeyFrames(buildKeyFrames(item.getShowRect(), -item.getAngle()));
                }
                // The item's filter list is modified in place by applyAnimations, with the
                // duration passed through s2ms, and is then set on the label.
                if (existsAnimation()) {
                    ArrayList<VisualM.EffectParams> filterList = item.getFilterList();
                    AnimationEffectUtils.applyAnimations(filterList, this, MiscUtils.s2ms(duration), true);
                    labelObject.setEffects(filterList);
                }
                labelObject.setFlag4(autoMeasuring);
                labelObjectList.add(labelObject);
            }
        }
    }

    /**
     * @return 坐标转换 相对 preRectF 的百分比区域转为绝对区域
     */
    private RectF toAbsoluteRect(RectF preRectF, RectF normalRect) {
        // Treats normalRect as fractions of preRect; with the unit rect (0, 0, 1, 1) the result
        // equals preRect.
        RectF rectF = new RectF(preRectF.left + normalRect.left * preRectF.width(),
                preRectF.top + normalRect.top * preRectF.height(),
                preRectF.left + normalRect.right * preRectF.width(),
                preRectF.top + normalRect.bottom * preRectF.height());
        return rectF;
    }

    /**
     * Converts preview fractions to pixels; a null input gives null.
     */
    private RectF scaleRectToParent(RectF rect) {
        if (rect != null) {
            RectF rectF = new RectF(rect);
            rectF.left *= parentSize.x;
            rectF.top *= parentSize.y;
            rectF.right *= parentSize.x;
            rectF.bottom *= parentSize.y;
            return rectF;
        }
        return null;
    }

    /**
     * @return 通过绝对坐标，以及本身的作为字幕片段设置和显示 转化为关键帧。显示
     */
    private List<VisualM.KeyFrame> buildKeyFrames(RectF rectF, int angle) {
        // Null rather than an empty list when there are no key frames.
        if (keyAnimateList == null || keyAnimateList.size() <= 0) {
            return null;
        }
        List<VisualM.KeyFrame> keyFrames = new ArrayList<>();
        for (AnimationObject animObj : keyAnimateList) {
            // Seconds to whole milliseconds with truncation: 1.25 gives 1250.
            int time = (int) (animObj.getAtTime() * 1000);
            RectF preRect = animObj.getRectPosition();
            //叠加原始比例
            RectF transformRect = toAbsoluteRect(preRect, rectF);
            //转换坐标
            transformRect = scaleRectToParent(transformRect);
            // Cannot be null here because toAbsoluteRect always returns a rect; the check only
            // guards scaleRectToParent.
            if (transformRect == null)
                continue;
            // Position is the pixel top-left of the key-frame rect placed inside the item's own
            // rect.
            VisualM.KeyFrame baseParam = new
                    VisualM.KeyFrame(time,
                    new PointF(transformRect.left, transformRect.top),
                    autoSize ? animObj.getScale() : animObj.getScale() * parentScaleFactor);
            // The caller passes the negated item angle, so the key-frame rotation is subtracted
            // from it and stored with setLayer.
            int keyangle = angle - animObj.getRotate();
            baseParam.setLayer(keyangle);
            keyFrames.add(baseParam);
        }
        return keyFrames;
    }

    /**
     * Starts from the same defaults as the other constructors so an unrecognised Parcel still
     * yields a usable object.
     */
    protected CaptionExtObject(Parcel in) {
        parentSize = new Point(1, 1);
        autoSize = false;
        endTimeline = 1f;
        opacity = 1f;
        index = 0;
        parentScaleFactor = 1f;
        // Start position remembered so the Parcel can be rewound when the tag does not match.
        final int p = in.dataPosition();
        String str = in.readString();
        // Only data that begins with the tag is read field by field, in exactly the order
        // writeToParcel uses.
        if (CAPTION_OBJ.equals(str)) {
            int datav2 = in.readInt();//读取版本号
            // Versions below 2 carry no id, so a new random one is generated.
            if (datav2 >= CAPTION_OBJ_2) {
                id = in.readString();
            } else id = UUID.randomUUID().toString();
            // The inset is read before the scale array and the rect, matching the write order, and
            // all three are then applied through setNinePatch.
            this.originShowRect.set((RectF) in.readParcelable(RectF.class.getClassLoader()));
            RectF inset = in.readParcelable(RectF.class.getClassLoader());
            in.readFloatArray(this.ninePatchScale);
            RectF ninePatchRect = in.readParcelable(RectF.class.getClassLoader());
            this.setNinePatch(ninePatchRect, inset, ninePatchScale[0], ninePatchScale[1]);
            this.normalAnimate = in.readParcelable(CaptionAnimation.class.getClassLoader());
            this.keyAnimateList = in.createTypedArrayList(AnimationObject.CREATOR);
            // Fills the existing map, so entries are added to the empty map the field starts with.
            in.readMap(advanceAnimations, CaptionExtObject.class.getClassLoader());
            this.normalRectF = in.readParcelable(RectF.class.getClassLoader());
            this.autoSize = in.readByte() == 1 ? true : false;
            this.showRectF = in.readParcelable(RectF.class.getClassLoader());
            this.captionItems = in.createTypedArrayList(CaptionItem.CREATOR);
            this.captionLiteList = in.createTypedArrayList(CaptionLiteObject.CREATOR);
            this.frameInfos = in.createTypedArrayList(FrameInfo.CREATOR);
            this.timeArrays = in.createTypedArrayList(TimeArray.CREATOR);
            this.rotateCaption = in.readFloat();
            // Replaces the default 1x1 point with the stored preview size; parentScaleFactor stays
            // at 1.
            parentSize = in.readParcelable(Point.class.getClassLoader());
            this.startTimeline = in.readFloat();
            this.endTimeline = in.readFloat();
            this.scale = in.readFloat();
            this.opacity = in.readFloat();
        } else {
            // Rewinds to where reading began and keeps all defaults with a fresh id, leaving the
            // Parcel for other readers.
            in.setDataPosition(p);
            id = UUID.randomUUID().toString();
        }
    }


}
