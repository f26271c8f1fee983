/*
 * Keeps an ordered list of media objects and, for each one, a visual group tree that is handed to
 * the playback host held by the SceneSessionBase callback. buildGroups rebuilds every tree against
 * a canvas size and must run first, because createGroup and the rebind mode of applyMedia read
 * that size. applyMedia either rebinds an existing tree in place (mode 1) or detaches it and
 * builds, registers and re-animates a new one. detachMedia undoes that registration and releases
 * the media's internal state. Each media is linked both ways: its internal object records its main
 * group, container group and visual, and the manager keeps the container in visualGroups.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.StateStore;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.playback.SceneSessionBase;
import com.alvaza.utils.internal.result.MediaResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体组管理器
 * 负责管理媒体对象的组创建、状态管理和生命周期
 */
public class MediaGroupManager {
    /**
     * Ordered media list; position decides what getNextVisual and getFirstMedia return, and
     * addMedia keeps it free of duplicates.
     */
    private List<MediaObject> mediaObjects;  // 媒体对象列表
    /**
     * Holds the container groups returned by createGroup, the same objects detachMedia later finds
     * through getParentGroup and removes.
     */
    private List<VisualM> visualGroups;      // 可视化组列表
    /**
     * Refreshed from the callback on each buildGroups and passed to AudioSettings.applyMixFactor
     * when audio is set up.
     */
    private StateStore mixContext;           // 混合上下文
    /**
     * Null until buildGroups runs; update returns early while it is null, but createGroup and mode
     * 1 of applyMedia dereference it directly.
     */
    private EnhanceVideoEditor.FrameSize canvasSize;  // 画布尺寸
    private final SceneSessionBase callback;  // 回调接口

    public MediaGroupManager(SceneSessionBase callback) {
        this.callback = callback;
        this.mediaObjects = new ArrayList<>();
        this.visualGroups = new ArrayList<>();
    }

    /**
     * 构建可视化组
     */
    public List<VisualM> buildGroups(Context context, BaseVirtual.Size canvasSize, boolean forceUpdate) {
        this.canvasSize = canvasSize;  // 保存画布尺寸

        // 获取视频对象列表
        List<VideoObject> videoObjects = callback.getVideoObjects();
        mixContext = callback.getStateStore();

        // 清理旧状态
        clearState(false);

        // 为每个媒体对象创建可视化组
        int mediaCount = mediaObjects.size();
        // Old groups and animation effects have just been cleared but the media list is kept, so
        // each media gets a fresh tree in list order.
        for (int i = 0; i < mediaCount; i++) {
            MediaObject media = mediaObjects.get(i);
            // createGroup may append the video object to videoObjects, which comes straight from
            // the callback, so audio registration lands in the callback's own list.
            MGroup group = createGroup(media, videoObjects);
            visualGroups.add(group);

            // 添加到内部对象
            media.getInternalObj().setVisualM(group);
        }

        // Returns the live list, not a copy, so later applyMedia and detachMedia calls change what
        // the caller holds.
        return visualGroups;
    }

    /**
     * 获取媒体对象列表
     */
    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    /**
     * 获取第一个可视化组
     */
    public VisualM getFirstVisual() {
        if (visualGroups.size() > 0)
            return visualGroups.get(0);
        return null;
    }

    /**
     * 获取第一个媒体对象
     */
    public MediaObject getFirstMedia() {
        if (hasMedia()) {
            return mediaObjects.get(0);
        }
        return null;
    }

    /**
     * 是否有媒体对象
     */
    public boolean hasMedia() {
        return mediaObjects.size() > 0;
    }

    /**
     * 重置所有数据和状态
     */
    public void resetAll() {
        clearState(true);
    }

    /**
     * 获取下一个可视化对象
     */
    public VisualM getNextVisual(MediaObject media) {
        if (media == null)
            return null;
        int index = mediaObjects.indexOf(media);
        // Only indexes 0 to size−2 have a successor; with three media, index 1 yields the third
        // media's visual, while index 2, or −1 for a media not in the list, yields null.
        if (index >= 0 && index <= mediaObjects.size() - 2) {
            return mediaObjects.get(index + 1).getInternalObj().getVisualM();
        }
        return null;
    }

    /**
     * Rebinds every media's group in place (mode 1), once buildGroups has set the canvas.
     */
    public synchronized void update() {
        // Without a canvas size, mode 1 of applyMedia could not build its rectangle, so nothing is
        // rebound before buildGroups.
        if (canvasSize == null) {
            return;
        }
        // Iterates a copy so that list changes made while applyMedia runs cannot disturb the loop.
        for (MediaObject media : new ArrayList<>(mediaObjects)) {
            applyMedia(media, null, false, 1, false);
        }
    }

    /**
     * 清除指定媒体对象
     */
    public synchronized void removeMedia(MediaObject media) {
        detachMedia(media, true);
    }

    /**
     * 添加媒体对象
     */
    public synchronized void addMedia(MediaObject media) {
        if (!mediaObjects.contains(media)) {
            mediaObjects.add(media);
        }
    }

    /**
     * 应用媒体到场景
     */
    public synchronized void applyMedia(MediaObject media, VisualM referenceVisual,
                                        boolean isMainStoryboard, int mode, boolean addEffect) {
        // Registering first lets applyMedia take a media not yet added; a media already present
        // keeps its position.
        addMedia(media);

        // Locks are taken as this, then callback, here and in detachMedia, and the whole body is
        // skipped when there is no playback host.
        synchronized (callback) {
            if (callback.getPlaybackHost() != null) {
                if (mode == 1) {
                    // 重新绑定已有的组
                    MGroup group = media.getInternalObj().getMGroup();
                    // Group and image are both bound to the full canvas, for example 0,0–1920,1080
                    // on a 1920×1080 canvas.
                    Rect canvasRect = new Rect(0, 0, canvasSize.width, canvasSize.height);

                    if (group != null) {
                        MediaGroupBinder.bindLayout(media, group, (ImageObject) media.getBindedImageObject(),
                                canvasRect, new Rect(canvasRect));
                        group.setEnabledFlag(true);
                    } else if (media.getBindedImageObject() != null) {
                        // With no group, the bound image object is enabled instead; a media that
                        // was never built has neither and is left as it is.
                        media.getBindedImageObject().setEnabledFlag(true);
                    }

                } else {
                    List<AnimationEffects> animations = media.getInternalObj().getAnimEffects();
                    if (animations != null) {
                        // Snapshotted before detaching, so the loop below, which calls
                        // addAnimEffect, walks a fixed list even if getAnimEffects returns the
                        // live one.
                        animations = new ArrayList<>(animations);
                    }

                    // 移除旧组
                    detachMedia(media, false);

                    // 创建新组
                    MGroup group = createGroup(media, callback.getVideoObjects());
                    media.getInternalObj().setVisualM(group);
                    visualGroups.add(group);

                    // 添加到时间轴
                    callback.getPlaybackHost().addVisual(group, referenceVisual, isMainStoryboard, addEffect);

                    // 添加动画
                    if (animations != null) {
                        int animCount = animations.size();
                        for (int i = 0; i < animCount; i++) {
                            AnimationEffects effect = animations.get(i);
                            // Each restored effect is masked to the newly built main group, not
                            // the one released by detachMedia.
                            effect.setMask(media.getInternalObj().getMGroup());
                            media.getInternalObj().addAnimEffect(effect);
                            callback.getPlaybackHost().addVisual(effect,
                                    callback.getBaseVirtual().getInsertAt(3), isMainStoryboard, addEffect);
                        }
                    }
                }
            }
        }
    }

    /**
     * 分离媒体对象
     */
    private synchronized void detachMedia(MediaObject media, boolean removeMedia) {
        synchronized (callback) {
            if (callback.getPlaybackHost() != null) {
                // The container group is what visualGroups and the playback host hold, so it is
                // the one removed and released.
                MGroup group = media.getInternalObj().getParentGroup();
                if (group != null) {
                    visualGroups.remove(group);
                    callback.getPlaybackHost().removeVisual(group, false);

                    // 清理关联
                    media.getInternalObj().setParentGroup(null);
                    media.getInternalObj().setMGroup(null);
                    media.getInternalObj().setVisualM(null);
                    media.cleanBindedImageObjectInternal();

                    group.release();
                }

                // With false the media stays listed so applyMedia can rebuild it at the same
                // position; removeMedia passes true.
                if (removeMedia) {
                    mediaObjects.remove(media);
                }
            }
        }
        // Runs even without a playback host, in which case nothing else is detached and the media
        // stays in the list.
        media.getInternalObj().release();
    }

    /**
     * 创建媒体组
     */
    private MGroup createGroup(MediaObject media, List<VideoObject> videoObjects) {
        // 设置显示区域
        Rect displayRect = new Rect(0, 0, canvasSize.width, canvasSize.height);
        // Two distinct Rect instances built from the same canvas bounds are handed to the binder.
        Rect displayRectCopy = new Rect(displayRect);

        // 创建图像对象
        ImageObject mainImageObject = MediaGroupBinder.bindImage(
                false, media, displayRect, displayRectCopy, 1, false);

        // 检查是否有动画
        List<AnimationGroup> animGroups = media.getAnimGroupList();
        boolean hasAnimation = animGroups != null && animGroups.size() > 0;

        // 处理音频
        if (media.isHasAudio() && mainImageObject instanceof VideoObject) {
            VideoObject videoObj = (VideoObject) mainImageObject;

            // 设置混合模式和隐藏状态
            videoObj.setBlendMode(media.isIndependentMixFactor() ? 2 : 0);
            videoObj.setHidden(media.isAudioMute());

            // An unmuted media always ends with blend mode 2; the independent-mix choice of 2 or 0
            // above only survives for muted media.
            if (!media.isAudioMute()) {
                // 设置音频属性
                videoObj.setBlendMode(2);
                AudioSettings.applyMixFactor(videoObj, media, mixContext);
                videoObj.setRateFactor(media.getMixFactor());
                videoObj.setOffset(MiscUtils.s2ms(media.getAudioFadeIn()),
                        MiscUtils.s2ms(media.getAudioFadeOut()));

                // Only unmuted videos that carry audio are appended, and the list is the one
                // supplied by the caller.
                videoObjects.add(videoObj);
            }
        }

        // 创建主组
        MGroup mainGroup = new MGroup();
        mainGroup.setLocked2(true);
        // The +0f forces float division: a 1920×1080 canvas gives 1.777… instead of the integer 1.
        mainGroup.setFixedAspectRatio(canvasSize.width / (canvasSize.height + 0f));

        // 有动画时重置缩放模式和显示区域
        if (hasAnimation) {
            // When animation groups exist, the image drops its scale mode and both rectangles are
            // set to the full canvas before layout binding.
            mainImageObject.setMode(0);
            mainImageObject.setRects(new Rect(displayRectCopy), new Rect(displayRectCopy));
        }

        // 绑定媒体属性
        MediaResult mediaResult = MediaGroupBinder.bindLayout(
                media, mainGroup, mainImageObject, displayRect, displayRectCopy);

        // 添加到主组
        mainGroup.addChild(mainImageObject);

        // 设置时间范围
        media.getInternalObj().setMGroup(null);
        // Converted with MiscUtils.s2ms for the container range and the duration given to
        // NativeBinder, while setLineRange receives the unconverted values.
        int fromTimeline = MiscUtils.s2ms(media.getTimelineFrom());
        int toTimeline = MiscUtils.s2ms(media.getTimelineTo());

        media.getInternalObj().setLineRange(
                media.getTimelineFrom(), media.getTimelineTo());
        media.getInternalObj().setEditable(true);

        // 创建时间容器组
        MGroup containerGroup = new MGroup();
        containerGroup.setFixedAspectRatio(canvasSize.width / (canvasSize.height + 0f));
        containerGroup.setTimelineRange(fromTimeline, toTimeline);

        // The duration passed is toTimeline − fromTimeline; the last flag is true only when the
        // media has no animation groups.
        NativeBinder.applyBinding(media, toTimeline - fromTimeline,
                mainGroup, mediaResult.getResult(), !hasAnimation);

        // 无关键帧时处理透明度
        if (!mediaResult.getHasKeyFrame()) {
            // Alpha is applied to the group directly only when layout binding produced no
            // keyframes.
            ClipLayoutHelper.applyAlphaToGroup(media, mainGroup);
        }

        // 设置内部状态
        media.getInternalObj().setHasKeyFrame(mediaResult.getHasKeyFrame());
        // The main group is recorded only now, after binding, while setParentGroup points at the
        // returned container that detachMedia later removes.
        media.getInternalObj().setMGroup(mainGroup);
        containerGroup.addChild(mainGroup);
        media.getInternalObj().setParentGroup(containerGroup);

        return containerGroup;
    }

    /**
     * 清除状态
     */
    private void clearState(boolean clearData) {
        // Effects are cleared for the current media before the group list is emptied.
        for (MediaObject media : mediaObjects) {
            media.getInternalObj().clearAnimEffects();
        }

        visualGroups.clear();

        if (clearData) {
            mediaObjects.clear();
        }

        releaseAll();
    }

    /**
     * 重置所有媒体的内部对象
     */
    public void releaseAll() {
        for (MediaObject media : mediaObjects) {
            media.getInternalObj().release();
        }
    }
}
