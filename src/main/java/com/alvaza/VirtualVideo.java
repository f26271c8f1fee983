package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.Region;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ExtraDrawHost;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.WatermarkEx;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.ExtMosaic;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.models.internal.StateStore;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.AETimelineHandler;
import com.alvaza.utils.internal.AudioSettings;
import com.alvaza.utils.internal.BuildHelper;
import com.alvaza.utils.internal.CaptionSegmentBuilder;
import com.alvaza.utils.internal.CustomDrawUtils;
import com.alvaza.utils.internal.ClipLayoutHelper;
import com.alvaza.utils.internal.MediaGroupManager;
import com.alvaza.utils.internal.MediaObjectUtils;
import com.alvaza.utils.internal.ObjectDispatcher;
import com.alvaza.utils.internal.SEOUtils;
import com.alvaza.utils.internal.SceneLayoutUtils;
import com.alvaza.utils.internal.SceneManager;
import com.alvaza.utils.internal.SingleMediaFinder;
import com.alvaza.utils.internal.playback.PlaybackSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A virtual video editor which sports multiple media objects undergoing
 * multiple Transition/filter effect options.{@link VirtualVideo} also provides
 * a method for exporting the media object to a file.
 * <p>
 */
public final class VirtualVideo extends BaseVirtual<PlaybackSession> {
    public static int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
    // 最小静态字幕展示时长(s)
    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0f;
    /**
     * Visuals built for playback by buildPreview; the list is replaced on each playback build and
     * emptied in clearResources.
     */
    private List<VisualM> visualList;
    /**
     * Released and emptied by clearResources; collectVisuals empties it without releasing its
     * items.
     */
    private List<M> pendingVisuals = new ArrayList<>();
    /**
     * Export length in milliseconds from setExportDuration, with 0 as the default; it goes to
     * BuildHelper and to SingleMediaFinder.
     */
    private int exportDurationMs = 0;
    /**
     * Timelines of AE fragments, filled by addAEFragmentAt and buildSceneFragments and read by
     * buildCustomDraw, hasAllSceneFragment, computeOutputAspect and buildEditorTimeline;
     * clearSceneFragments resets and empties it.
     */
    private List<FragmentTimeLine> aeFragments = new ArrayList<>();
    /**
     * Media added by addBackgroundMedia; addImageVideoObjects turns each image or video entry into
     * a full-frame visual on every build.
     */
    private List<MediaObject> backgroundMedias = new ArrayList<>();
    /**
     * Scratch list refilled by addImageVideoObjects on each build and then inserted at the front
     * of the build's visual list.
     */
    private List<VisualM> backgroundVisuals = new ArrayList<>();
    /**
     * Set by collectVisuals to its export argument; when true, clearResources leaves the image
     * bindings on the scene media in place.
     */
    private boolean keepImageBindings = false;
    /**
     * Passed to SingleMediaFinder; setFilterConfigs sets it to true only for more than one filter
     * config.
     */
    private boolean hasMultipleFilters = true;
    /**
     * Monitor used by prepareSnapshot to wait for the AE fragment callback; the flag it guards is
     * the one-element array built there.
     */
    private final Object waitLock = new Object();
    private Watermark watermark;
    /**
     * Stays -1 until exportInternal copies the export config's aspect ratio into it; BuildHelper
     * receives it, and clearResources sets it back to -1.
     */
    private float exportAspectRatio = -1;
    /**
     * Taken from the export config in exportInternal and cleared by buildEditor when fixOutputSize
     * reports an adjusted size; the final value is written back into the config.
     */
    private boolean enableHWEncoder = true;
    private WatermarkEx watermarkEx;
    private Trailer trailer;
    /**
     * Scene transition visuals for playback, rebuilt by buildPreview and released one by one in
     * clearResources.
     */
    private List<TransitionVisual> textLayers = new ArrayList<>();
    @Deprecated
    private List<CustomDrawObject> customDraws = new ArrayList<>();
    /**
     * Layer built by buildCustomDraw when there are custom draws or AE fragments;
     * applyCustomDrawFilters re-applies filter configs to it and clearResources releases it.
     */
    private CustomDrawM customDrawLayer;
    private WatermarkBuilder watermarkBuilder;
    /**
     * Audio objects of added music; setMusicMixFactor changes their factor and buildTimeline hands
     * them to the dispatcher as the second audio list.
     */
    private List<AudioObject> mixedMusicAudios = new ArrayList<>();
    /**
     * Original audio of the project; buildCustomDraw appends the audio of custom draws and
     * fragments to it, and the mix factor setters and applyMusicFilter walk it.
     */
    private List<AudioObject> originalAudios = new ArrayList<>();
    /**
     * Music objects added through addMusic; applyMusicFilter pushes the filter state into each of
     * them, and getCadenceTime reads them.
     */
    private List<Music> musicList = new ArrayList<>();
    private List<Watermark> watermarkList = new ArrayList<>();
    /**
     * Index from effect type to the resources added by addEffect(EffectType, ...), used by
     * clearEffect(EffectType) to find what to remove.
     */
    private Map<EffectType, List<EffectResource>> effectsByType = new HashMap<>();
    /**
     * Index from an EffectInfo key to its resources, used by clearEffect(EffectInfo).
     */
    private Map<Integer, List<EffectResource>> effectsByKey = new HashMap<>();
    /**
     * Set by buildPreview and cleared by clearResources; while true, export throws instead of
     * starting.
     */
    private boolean usedForPlayback;
    /**
     * Animation effects for dewatermark entries of the watermark type, rebuilt in buildTimeline
     * and extended or shrunk by updateDewatermark and removeDewatermarkBinding.
     */
    private List<AnimationEffects> animationEffects = new ArrayList<>();
    private List<CaptionLiteObject> subtitles = new ArrayList<>();
    private List<CaptionLiteObject> maskSubtitles = new ArrayList<>();
    private List<CaptionObject> captions = new ArrayList<>();
    private List<DewatermarkObject> dewatermarks = new ArrayList<>();
    private List<Particle> particles = new ArrayList<>();
    private List<BlendEffectObject> blendEffects = new ArrayList<>();
    /**
     * Holds the single media set by setEndMedia; only buildEditor places it on the timeline, so it
     * appears in export and snapshot output but not in playback.
     */
    private MediaGroupManager endMediaHolder;
    /**
     * Created at the end of buildPreview; updateScene, addScene and removeScene need it and log an
     * error while it is null.
     */
    private SceneManager previewSession;
    /**
     * The last BuildHelper created by collectVisuals; it is replaced on every build.
     */
    public BuildHelper helper;
    /**
     * Dispatcher for the playback view, kept so applyVisualConfig can apply new filters after the
     * build; it stays null until buildPreview runs.
     */
    private ObjectDispatcher captionRenderer;
    private AETimelineHandler timelineHandler;
    /**
     * Shared with the PlaybackSession made in the constructor, and used by getSubtitleVisuals to
     * build caption objects.
     */
    private CaptionSegmentBuilder captionContext;

    /**
     * Creation order matters: captionContext must exist before the PlaybackSession that takes it,
     * and both media group managers wrap that session, so they come after it.
     */
    public VirtualVideo() {
        enableTitlingAndSpEffectOuter = true;
        currentMvId = 0;
        exporting = false;
        timelineHandler = new AETimelineHandler();
        captionContext = new CaptionSegmentBuilder();
        extVirtual = new PlaybackSession(this, captionContext);
        mvManager = new MediaGroupManager(extVirtual);
        titleManager = new MediaGroupManager(extVirtual);
    }

    public static Scene createScene() {
        return new Scene();
    }

    /**
     * Delegates the all-key-frame check of a media file to the editor.
     */
    public static boolean isVideoAllKeyFrame(String path) {
        return EnhanceVideoEditor.checkAllKeyFrames(path);
    }

    /**
     * The flag goes to the timeline handler; buildCustomDraw then ends the custom draw span at
     * each fragment's trim end time instead of its end time.
     */
    public void setIsZishuo(boolean flag) {
        timelineHandler.setUseTrimEnd(flag);
    }

    /**
     * Releases the fragment timelines through the handler; the list itself is not emptied here.
     */
    void releaseAEFragments() {
        if (timelineHandler != null && aeFragments != null) {
            timelineHandler.releaseTimelines(aeFragments);
        }
    }

    /**
     * Asks the handler to set the zero-start flags on the current fragment timelines.
     */
    void resetAEFragments() {
        if (timelineHandler != null) {
            timelineHandler.setZeroStartFlags(aeFragments);
        }
    }

    /**
     * Only with a built view is the first media of titleManager removed; the new watermark's media
     * is then inserted at layer getInsertAt(7), and passing null just clears the stored value.
     */
    public VirtualVideo setWatermark(WatermarkEx watermarkEx) {
        if (virtualView != null && titleManager.hasMedia()) {
            titleManager.removeMedia((MediaObject) titleManager.getMediaObjects().get(0));
        }
        this.watermarkEx = watermarkEx;
        if (this.watermarkEx != null) {
            titleManager.applyMedia(watermarkEx.getMediaObject(), getInsertAt(7), false, 0, true);
        }
        return this;
    }

    /**
     * Only stored; exportInternal applies it to the export editor, and only when no
     * WatermarkBuilder is set.
     */
    public VirtualVideo setWatermark(Watermark watermark) {
        this.watermark = watermark;
        return this;
    }

    /**
     * Only stored; at export the builder's view is saved as an image and takes precedence over any
     * plain Watermark.
     */
    public VirtualVideo setWatermark(WatermarkBuilder builder) {
        this.watermarkBuilder = builder;
        return this;
    }

    /**
     * Applied in both buildPreview and exportInternal when not null.
     */
    public VirtualVideo setTrailer(Trailer trailer) {
        this.trailer = trailer;
        return this;
    }

    /**
     * Sets the media shown after all scenes.
     */
    public VirtualVideo setEndMedia(MediaObject media) {
        // A null media is ignored and keeps any earlier one; otherwise the holder is created once
        // and reset before adding, so it holds just the latest media.
        if (media != null) {
            if (endMediaHolder == null) {
                endMediaHolder = new MediaGroupManager(extVirtual);
            } else {
                endMediaHolder.resetAll();
            }
            endMediaHolder.addMedia(media);
        }
        return this;
    }

    /**
     * Adds the scene to the session's scene list; it must be called before build or export for the
     * scene to be part of the output.
     */
    public synchronized VirtualVideo addScene(Scene scene) {
        extVirtual.addScene(scene);
        return this;
    }

    /**
     * Resizes the preview by default after the update.
     */
    public boolean updateScene(Scene timeline) {
        return updateScene(timeline, true);
    }

    /**
     * Updates a scene of the built playback.
     */
    public boolean updateScene(Scene timeline, boolean updatePreviewSize) {
        // Works only after buildPreview has created previewSession; otherwise it logs and returns
        // false.
        if (virtualView != null && previewSession != null) {
            return previewSession.updateScene(timeline, updatePreviewSize);
        }
        Log.e("AlvaZa(VirtualVideo)", "updateScene while not built: " + virtualView + "," + previewSession);
        return false;
    }

    /**
     * Synchronizes the playback canvas by default.
     */
    public boolean addScene(Scene timeline, int fragmentIndex) {
        return addScene(timeline, fragmentIndex, true);
    }

    /**
     * Inserts a scene into the built playback.
     *
     * @param scene
     * @param syncToPlayback <p>Synchronize update playback canvas.</p>
     * @return
     */
    public boolean addScene(Scene scene, int fragmentIndex, boolean syncToPlayback) {
        // Needs a built playback; before build the scene is not stored anywhere and false is
        // returned.
        if (virtualView == null || previewSession == null) {
            Log.e("AlvaZa(VirtualVideo)", "addScene while not built: " + virtualView + " >" + previewSession);
            return false;
        }
        return previewSession.addScene(scene, fragmentIndex, syncToPlayback);
    }

    /**
     * Removes a scene from the built playback.
     */
    public boolean removeScene(Scene timeline) {
        // Playback is always synchronized for removals, as true is passed on.
        if (virtualView == null || previewSession == null) {
            Log.e("AlvaZa(VirtualVideo)", "removeScene while not built: " + virtualView + "," + previewSession);
            return false;
        }
        return previewSession.removeScene(timeline, true);
    }

    /**
     * Empties both effect indexes and the in/out lists of resources and built effects without
     * releasing the built effects; clearEffects releases those first.
     */
    private VirtualVideo clearAllEffectMaps() {
        effectsByType.clear();
        effectsByKey.clear();
        outEffects.clear();
        outEffectObjects.clear();
        inEffectObjects.clear();
        inEffects.clear();
        return this;
    }

    /**
     * Builds this virtual video onto a view for playback.
     *
     * @param view A view to build virtual video.
     */
    public synchronized void build(final VirtualVideoView view) throws InvalidStateException {
        // A null view is ignored silently; an uninitialized core reports error -10 to the view and
        // returns without building.
        if (view == null) {
            return;
        }
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            view.notifyError(-10, 0, "AlvaZa  not be initialized");
            return;
        }
        LogUtil.d("AlvaZa(VirtualVideo)", "build: " + view);
        // The view is stored before the fragment load so the load callback can reach it through
        // virtualView.
        virtualView = view;
        view.setPlaybackSession(extVirtual);
        // When the load call returns true the preview is built at once; otherwise the callback
        // sets the frame rate, takes the fragment's aspect ratio, adds a fragment covering all
        // scenes at time 0 and then builds.
        if (timelineHandler.loadAEFragment(view.getContext(), currentMvId, extVirtual.getScenes(), new AETimelineHandler.FragmentLoadCallback() {
            @Override
            public void onFragmentLoaded(AEFragmentInfoImpl info) {
                virtualView.setPreviewFrameRate(timelineHandler.getFrameRate());
                if (info != null) {
                    view.setPreviewAspectRatio(info.getRatio());
                    info.setUseAllScene(true);
                    // Passing true for add keeps currentMvId, which addAEFragmentAt resets only
                    // for fragments added with false.
                    addAEFragmentWithRange(info, 0, 0, true);
                }
                buildPreview(view);
            }
        })) {
            buildPreview(view);
        }
    }

    /**
     * Turns the stored project into playback objects on the view; the steps depend on each other,
     * as sizes must be known before visuals are made and fragments must be listed before
     * buildCustomDraw applies them.
     */
    private void buildPreview(VirtualVideoView view) {
        view.reset();
        // The height starts at 0 and getMediaObjectOutSize fills in the final size from the scenes
        // and the view's aspect ratio.
        previewSize.set(view.getPreviewMaxWH(), 0);
        previewAspectRatio = BaseVirtual.getMediaObjectOutSize(extVirtual.getScenes(), view.getPreviewAspectRatio(), previewSize);
        visualList = new ArrayList<>();
        textLayers.clear();
        // When a fragment uses all scenes, scene visuals and text transitions are skipped, so
        // visualList is filled only by background media, fragment layers and custom draws.
        if (!hasAllSceneFragment()) {
            visualList = this.collectVisuals(view, false, false);
            videoVisuals.addAll(visualList);
            List<TransitionVisual> tempTextLayers = getTextVisuals();
            if (!tempTextLayers.isEmpty()) {
                textLayers.addAll(tempTextLayers);
            }
        }
        // The session gets the final size before any object is created from it.
        extVirtual.updateSize(previewSize);
        // Background media are built with keepBindings false and go to the front of visualList.
        addImageVideoObjects(view.getContext(), visualList, false);
        // Fragment timelines must be listed before buildCustomDraw applies them and collects their
        // layer groups.
        buildSceneFragments();
        buildCustomDraw(view.getContext(), visualList, false);
        // Kept in a field so that later filter changes reach the playback objects through
        // applyVisualConfig.
        captionRenderer = new ObjectDispatcher(view.getExtVirtualView());
        buildTimeline(view.getContext(), captionRenderer, visualList, textLayers);
        updatePreviewSize(view);
        if (trailer != null) {
            applyTrailer(view.getInternalView());
        }
        // The view is flushed after all objects are added, then playback is positioned at the
        // start.
        view.flushExtView();
        view.seekTo(0);
        view.setBuildVirtualVideo(this);
        // Made last, after visualList is complete; from here on scene edits go through this
        // session and export is refused.
        this.previewSession = new SceneManager(extVirtual, view, visualList, view.getExtVirtualView());
        this.usedForPlayback = true;
    }

    /**
     * Adds a subtitle; subtitles applied by mask are kept apart.
     *
     * @param subtitle
     */
    public VirtualVideo addSubtitle(CaptionLiteObject subtitle) {
        // With assertions disabled a null subtitle fails at getPath with a NullPointerException.
        assert subtitle != null;
        // A subtitle with an empty path is not stored; only a warning is logged.
        if (!TextUtils.isEmpty(subtitle.getPath())) {
            // Mask subtitles become blend visuals in getBlendVisuals; the others become caption
            // objects in getSubtitleVisuals.
            if (subtitle.isAppliedByMask()) {
                maskSubtitles.add(subtitle);
            } else {
                subtitles.add(subtitle);
            }
        } else {
            Log.w("AlvaZa(VirtualVideo)", "Add subtitle failed,path not exists.");
        }
        return this;
    }

    /**
     * Update Caption   to current.
     *
     * @param sub
     */
    @Override
    public void updateSubtitleObject(BaseVirtualView view, CaptionLiteObject sub) {
        // The subtitle is stored once, then removed from and re-added to the live view at layer
        // getInsertAt(4), so calling it again replaces the shown version; null arguments do
        // nothing.
        if (sub != null && view != null) {
            if (!subtitles.contains(sub)) {
                subtitles.add(sub);
            }
            extVirtual.removeCaptionLite(view.getExtVirtualView(), sub, seoList);
            extVirtual.addCaptionLite(view.getExtVirtualView(), sub, seoList, getInsertAt(4));
        }
    }

    /**
     * With a null view only the stored list changes.
     */
    public void deleteSubtitleObject(BaseVirtualView view, CaptionLiteObject sub) {
        if (sub != null) {
            subtitles.remove(sub);
            if (view != null) {
                extVirtual.removeCaptionLite(view.getExtVirtualView(), sub, seoList);
            }
        }
    }

    /**
     * Uses the view from the last build, which may be null.
     */
    public void deleteSubtitleObject(CaptionLiteObject sub) {
        deleteSubtitleObject(virtualView, sub);
    }

    @Override
    public void updateCaption(BaseVirtualView view, CaptionObject caption) {
        if (caption != null && view != null) {
            if (!captions.contains(caption)) {
                captions.add(caption);
            }
            extVirtual.removeCaptionObject(view.getExtVirtualView(), caption, seoList);
            extVirtual.addCaptionObject(view.getExtVirtualView(), caption, seoList, getInsertAt(4));
        }
    }

    @Override
    public void deleteCaption(BaseVirtualView view, CaptionObject caption) {
        // Both arguments must be non-null, so without a view the caption also stays in the stored
        // list.
        if (caption != null && view != null) {
            if (captions.contains(caption)) {
                captions.remove(caption);
            }
            extVirtual.removeCaptionObject(view.getExtVirtualView(), caption, seoList);
        }
    }

    /**
     * Update Caption   to current.
     *
     * @param sub
     */
    @Override
    public void updateDewatermark(BaseVirtualView view, DewatermarkObject sub) {
        // Any earlier binding is released first, so calling it twice for one object leaves a
        // single visual or effect; the object is stored once.
        if (sub != null && view != null) {
            removeDewatermarkBinding(view, sub);
            if (!dewatermarks.contains(sub)) {
                dewatermarks.add(sub);
            }
            // Mosaic and blur types get a new ExtMosaic through addMosaicVisual, which also
            // appends to blendVisuals.
            if (sub.getType() == DewatermarkObject.Type.mosaic || sub.getType() == DewatermarkObject.Type.blur) {
                addMosaicVisual(sub, blendVisuals);
                Object bindInternalObject = sub.getBindInternalObject();
                if (bindInternalObject instanceof ExtMosaic) {
                    ExtMosaic bindMosaic = (ExtMosaic) bindInternalObject;
                    M seo = bindMosaic.getSeo();
                    // A range whose start is not before its end keeps the mosaic in blendVisuals
                    // but adds nothing to the view.
                    if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                        BlendVisualM visual = bindMosaic.getBlendVisual();
                        view.addVisualAt(visual, getInsertAt(6), false, false);
                    }
                }
            } else if (sub.getType() == DewatermarkObject.Type.watermark) {
                // The watermark type becomes an animation effect at layer getInsertAt(6); the view
                // is refreshed even when no effect is created.
                AnimationEffects effect = sub.createEffect();
                if (effect != null) {
                    sub.bindInternalObject(effect);
                    animationEffects.add(effect);
                    view.addVisualAt(effect, getInsertAt(6), false, false);
                }
                view.refresh();
            }
        }
    }

    /**
     * Stores the object for the next build without a duplicate check.
     */
    public VirtualVideo addDewatermark(DewatermarkObject obj) {
        dewatermarks.add(obj);
        return this;
    }

    @Override
    public void deleteDewatermark(BaseVirtualView view, DewatermarkObject obj) {
        if (obj != null) {
            dewatermarks.remove(obj);
            removeDewatermarkBinding(view, obj);
        }
    }

    /**
     * Export to file by {@link VideoConfig}.
     *
     * @param config   {@link VideoConfig}.
     * @param listener Call-back for processing exporting progress.
     * @return this.
     */
    public VirtualVideo export(final Context context, final String dstPath, final VideoConfig config,
                               final ExportListener listener) {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (listener != null) {
                listener.onExportEnd(-10, 0, "AlvaZa not be initialized");
            }
            return this;
        }
        if (usedForPlayback) {
            throw new IllegalArgumentException("Current object using for playback,Please create new one!");
        }
        // A non-null exportEditor counts as an export in progress. A second call gets
        // onExportEnd(-2) instead of starting another export; the field is nulled when an export
        // ends, is refused or fails, and by clearResources.
        if (exportEditor == null) {
            exportEditor = new EnhanceVideoEditor();
            exportEditor.reset();
            // Export is refused only when both auth checks return non-zero; the -401 result
            // carries the code of the first check.
            int ret = AlvaZaAuth.enableEditorBase();
            if (ret != 0 && AlvaZaAuth.enablePEAdv() != 0) {
                Log.e("AlvaZa(VirtualVideo)", "Export auth failed,result:" + ret);
                releaseExportEditor();
                if (listener != null) {
                    listener.onExportEnd(-401, ret, "AlvaZa auth faild");
                }
            } else {
                AlvaZaAuth.checkExport();
                // Same fragment handling as build: the export runs at once when the call returns
                // true, or from the callback after a fragment covering all scenes is added.
                if (timelineHandler.loadAEFragment(context, currentMvId, extVirtual.getScenes(), new AETimelineHandler.FragmentLoadCallback() {
                    @Override
                    public void onFragmentLoaded(AEFragmentInfoImpl info) {
                        if (info != null) {
                            info.setUseAllScene(true);
                            addAEFragmentWithRange(info, 0, 0, true);
                        }
                        exportInternal(dstPath, config, listener);
                    }
                })) {
                    exportInternal(dstPath, config, listener);
                }
            }
        } else {
            Log.e("AlvaZa(VirtualVideo)", "Exporting.");
            if (listener != null) {
                listener.onExportEnd(-2, 0, "Exporting");
            }
        }
        return this;
    }

    /**
     * Sizes and builds the export editor, applies watermark and trailer, then chooses between a
     * direct file copy and a full export.
     */
    private void exportInternal(String dstPath, VideoConfig config, final ExportListener listener) {
        // The requested size is only a start; buildEditor may rewrite previewSize.
        previewSize.set(config.getVideoWidth(), config.getVideoHeight());
        LogUtil.i("AlvaZa(VirtualVideo)", "Export config: " + config + " out:" + previewSize);
        exportAspectRatio = config.getAspectRatio();
        // The assignment also stores the config's HW flag in enableHWEncoder; svIntent is true
        // only when that flag is set and CoreUtils.hasP() is false.
        boolean svIntent = (enableHWEncoder = config.isEnableHWEncoder()) && !CoreUtils.hasP();
        // Must run before the two lines below. buildEditor may clear enableHWEncoder when
        // fixOutputSize adjusts the size, and it rewrites previewSize; both results are written
        // back into config.
        buildEditor(exportEditor, config.getAspectRatio(), svIntent, true, false);
        config.enableHWEncoder(enableHWEncoder);
        config.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
        LogUtil.i("AlvaZa(VirtualVideo)", "Export  fixed config:" + config);
        // Builder mode saves the builder's view as a PNG at its path, then makes a Watermark from
        // that file with gravity and offsets or a show rect, plus the start and end time.
        WatermarkBuilder builder = watermarkBuilder;
        if (builder != null) {
            ClipLayoutHelper.saveViewAsPng(builder.getView(), watermarkBuilder.getPath());
            Watermark mark = new Watermark(watermarkBuilder.getPath());
            if (watermarkBuilder.isGravityMode()) {
                mark.setGravity(watermarkBuilder.getGravity());
                mark.setXAdj(watermarkBuilder.getXAdj());
                mark.setYAdj(watermarkBuilder.getYAdj());
            } else {
                mark.setShowRect(watermarkBuilder.getShowRect());
            }
            mark.setStartTime(watermarkBuilder.getStartTime());
            mark.setEndTime(watermarkBuilder.getEndTime());
            applyWatermark(mark, exportEditor);
        } else {
            Watermark mark = watermark;
            if (mark != null) {
                applyWatermark(mark, exportEditor);
            }
        }
        if (trailer != null) {
            applyTrailer(exportEditor);
        }
        VideoConfiguration videoConfiguration = config.getVideoConfiguration();
        // An empty destination throws only after the editor, watermark and trailer have already
        // been set up; the editor is released first, so a later export is not refused as busy.
        if (TextUtils.isEmpty(dstPath)) {
            releaseExportEditor();
            throw new IllegalArgumentException("Export filepath is null.");
        }
        // Missing parent folders of the destination are created before writing.
        File parentFile = new File(dstPath).getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        // a single source media that needs no re-encoding is copied directly
        MediaObject media = SingleMediaFinder.findSingleMedia(config.getAspectRatio(), config.getVideoWidth(),
                currentMvId, hasMultipleFilters, musicList, watermarkBuilder, trailer, extVirtual.getScenes(),
                exportDurationMs, subtitles, maskSubtitles, captions, dewatermarks, blendEffects, outEffects,
                outEffectObjects, aeFragments, customDraws, inEffectObjects);
        // Any picture-in-picture media forces a full export.
        if (mvManager.hasMedia()) {
            media = null;
        }
        LogUtil.i("AlvaZa(VirtualVideo)", "Export :" + dstPath + ">> " + media);
        // The copy path is taken only for a non-empty media path that starts with "/".
        if (media != null && !TextUtils.isEmpty(media.getMediaPath()) && media.getMediaPath().startsWith("/")) {
            if (listener != null) {
                listener.onExportStart();
            }
            FileUtils.AsyncCopyFile(new File(media.getMediaPath()), new File(dstPath), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    // A copy error is reported as a cancel, with the same code as a user cancel.
                    VirtualVideo.this.releaseExportEditor();
                    if (listener != null) {
                        listener.onExportEnd(BaseVirtual.WHAT_EXPORT_CANCEL, 0, "Export cancel");
                    }
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    // While progress is below max, a false answer from onExporting cancels and a
                    // lost export permission ends with -401; both return true, and reaching max
                    // reports success.
                    if (progress < max) {
                        if (listener != null && !listener.onExporting(progress, max)) {
                            VirtualVideo.this.releaseExportEditor();
                            listener.onExportEnd(BaseVirtual.WHAT_EXPORT_CANCEL, 0, "Export cancel");
                            return true;
                        }
                        if (!AlvaZaAuth.exportEnable()) {
                            VirtualVideo.this.releaseExportEditor();
                            if (listener != null) {
                                listener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                            }
                            return true;
                        }
                    } else {
                        VirtualVideo.this.releaseExportEditor();
                        if (listener != null) {
                            listener.onExportEnd(BaseVirtual.RESULT_SUCCESS, 0, null);
                        }
                    }
                    return false;
                }
            });
        } else {
            startExport(dstPath, config, videoConfiguration, listener);
        }
    }

    /**
     * Runs the full export; the listener events go to the caller, and the editor is released in
     * onFinish or here on an immediate failure so a later export is not refused as busy.
     */
    private void startExport(String dstPath, VideoConfig config, VideoConfiguration videoConfiguration,
                             final ExportListener listener) {
        int result = exportEditor.export(dstPath, videoConfiguration, config.getAudioConfiguration(),
                new EnhanceVideoEditor.ExportListener() {
                    // Set once a cancel is requested, so later progress calls neither notify the
                    // caller nor cancel again.
                    private boolean cancelled;

                    @Override
                    public void onStart(EnhanceVideoEditor editor) {
                        if (listener != null) {
                            listener.onExportStart();
                        }
                    }

                    @Override
                    public void onProgress(EnhanceVideoEditor editor, int progress, int max) {
                        if (cancelled) {
                            return;
                        }
                        // A false answer from onExporting requests a cancel; a lost export
                        // permission also cancels, even without a listener.
                        if (listener != null && !listener.onExporting(progress, max)) {
                            cancelled = true;
                            exportEditor.cancelExport();
                        }
                        if (!AlvaZaAuth.exportEnable()) {
                            cancelled = true;
                            exportEditor.cancelExport();
                        }
                    }

                    @Override
                    public void onFinish(EnhanceVideoEditor editor, int code) {
                        // Success codes are passed through as is; other codes become -101 with the
                        // raw code as the second argument, and a lost permission gives -401
                        // instead.
                        VirtualVideo.this.releaseExportEditor();
                        if (AlvaZaAuth.exportEnable()) {
                            if (listener != null) {
                                if (ClipLayoutHelper.isSuccessCode(code)) {
                                    listener.onExportEnd(code, 0, null);
                                } else {
                                    listener.onExportEnd(-101, code, null);
                                }
                            }
                        } else {
                            android.util.Log.e("AlvaZa(VirtualVideo)", "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                            if (listener != null) {
                                listener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                            }
                        }
                    }
                }, -1.0F, false, config.getVideoDescription());
        // A negative start result means the export did not begin, so onFinish will not follow; the
        // editor is released and the code goes through the same success check as in onFinish.
        if (result < BaseVirtual.RESULT_SUCCESS) {
            releaseExportEditor();
            if (listener != null) {
                if (ClipLayoutHelper.isSuccessCode(result)) {
                    listener.onExportEnd(result, 0, null);
                } else {
                    listener.onExportEnd(-101, result, null);
                }
            }
        }
    }

    /**
     * Add an additional item to the background.
     *
     * @param item
     * @return this.
     */
    public synchronized VirtualVideo addBackgroundMedia(MediaObject item) {
        // Stored only; each build turns image and video entries into full-frame visuals.
        backgroundMedias.add(item);
        return this;
    }

    /**
     * Add a caption.
     *
     * @param obj
     * @return this.
     */
    public VirtualVideo addCaption(CaptionObject obj) {
        // Stored without a duplicate check; the caption is built on the next build.
        captions.add(obj);
        return this;
    }

    /**
     * Stored in the MV group manager; buildTimeline builds its groups, and its presence prevents a
     * direct copy at export.
     */
    public synchronized VirtualVideo addPIPMediaObject(MediaObject media) {
        mvManager.addMedia(media);
        return this;
    }

    public synchronized VirtualVideo updatePIPMediaObject(MediaObject media) {
        return updatePIPMediaObject(media, true);
    }

    /**
     * Mode 0 is used for updates.
     */
    public synchronized VirtualVideo updatePIPMediaObject(MediaObject media, boolean refresh) {
        return applyPIPMediaObject(media, 0, refresh);
    }

    /**
     * Needs a built view; a mode other than 0 or 1 becomes 0, and the media is re-applied into its
     * existing visual when one is found, or inserted at layer getInsertAt(2) otherwise.
     */
    private synchronized VirtualVideo applyPIPMediaObject(MediaObject media, int mode, boolean refresh) {
        if (media != null && virtualView != null) {
            VisualM visual = mvManager.getNextVisual(media);
            if (mode != 0 && mode != 1) {
                mode = 0;
            }
            if (visual != null) {
                mvManager.applyMedia(media, visual, false, mode, refresh);
            } else {
                mvManager.applyMedia(media, getInsertAt(2), false, mode, refresh);
            }
        }
        return this;
    }

    /**
     * Only with a built view is the media removed and its internal object released; without one
     * nothing changes.
     */
    public synchronized VirtualVideo deletePIPMediaObject(MediaObject media) {
        if (media != null && virtualView != null) {
            mvManager.removeMedia(media);
            media.getInternalObj().release();
        }
        return this;
    }

    /**
     * Returns false for a particle already in the list, by equals, and true when it was added.
     */
    public final boolean addParticle(Particle particle) {
        if (!particles.contains(particle)) {
            particles.add(particle);
            return true;
        }
        return false;
    }

    /**
     * A new particle adds its effect to the live view, while a known one only refreshes its
     * config; the view is refreshed in both cases, and nothing happens before build.
     */
    public final void updateParticle(Particle particle) {
        if (particle != null && virtualView != null) {
            if (addParticle(particle)) {
                virtualView.getExtVirtualView().addEffect(particle.getEffect(), false);
            } else {
                particle.refreshConfig();
            }
            virtualView.refresh();
        }
    }

    /**
     * Without a built view nothing happens and the particle stays in the list; with one, the
     * effect is removed, the particle recycled and dropped.
     */
    public final void deleteParticle(Particle particle) {
        if (particle != null) {
            BaseVirtualView view = virtualView;
            if (view != null) {
                view.getExtVirtualView().removeEffect(particle.getEffect(), false);
                particle.recycle();
                particles.remove(particle);
                virtualView.refresh();
            }
        }
    }

    /**
     * Sets the export duration, in seconds.
     *
     * @param export_seconds .
     */
    public void setExportDuration(float export_seconds) {
        // Seconds become whole milliseconds by truncation: 2.5 gives 2500 and 0.0015 gives 1.
        this.exportDurationMs = (int) (export_seconds * 1000);
    }

    /**
     * Sets the extra drawing listener used while playing back.
     *
     * @param listener to set.
     */
    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        extVirtual.setExtraDrawListener(listener);
    }

    /**
     * Choosing an MV drops all MV effects added so far, so addMVEffect must come after this call.
     */
    public void setMV(int mvId) {
        currentMvId = mvId;
        blendEffects.clear();
    }

    public void removeMVMusic(boolean remove) {
        // The flag is kept in the inherited exporting field, which buildTimeline passes to
        // dispatchTimeline; clearResources resets it to false.
        exporting = remove;
    }

    public void setMVFactor(int factor) {
        // Negative factors are clamped to 0, so -5 gives 0; the value is kept in progressMax for
        // dispatchTimeline and set on each AudioObject among mItems.
        progressMax = Math.max(factor, 0);
        List<M> _list = mItems;
        if (_list != null) {
            for (M item : _list) {
                if (item instanceof AudioObject) {
                    ((AudioObject) item).setFactor(progressMax);
                }
            }
        }
    }

    /**
     * Get the output frame size for the given source file.
     *
     * @param filePath    The filepath.
     * @param requestSize result.
     * @return aspect ratio.
     */
    public static float getMediaInfo(String filePath, VideoConfig requestSize) {
        return getMediaInfo(filePath, requestSize, false);
    }

    public static float getMediaInfo(String srcPath, VideoConfig config, boolean svIntent) {
        // Fills the config with the output size for the file and returns the aspect ratio.
        return ClipLayoutHelper.enhanceVideoFile(srcPath, config, svIntent);
    }

    /**
     * Sets the mix factor of all original audio.
     *
     * @param factor
     */
    public void setOriginalMixFactor(int factor) {
        // The factor goes to the session for all media, to each original audio and to each
        // AudioObject among mItems.
        extVirtual.setMixFactorAll(factor);
        for (int i = 0; i < originalAudios.size(); i++) {
            AudioObject audio = originalAudios.get(i);
            audio.setFactor(factor);
        }
        List<M> _list = mItems;
        if (_list != null) {
            for (int i = 0, size = _list.size(); i < size; i++) {
                M item = mItems.get(i);
                if (item instanceof AudioObject) {
                    ((AudioObject) item).setFactor(factor);
                }
            }
        }
    }

    /**
     * Sets the mix factor of the original audio with the given path.
     *
     * @param tag    music path
     * @param factor
     */
    public void setOriginalMixFactor(String tag, int factor) {
        // A null or empty tag does nothing; matching is by exact path equality, and mItems are not
        // touched.
        if (TextUtils.isEmpty(tag))
            return;
        extVirtual.setMixFactorByTag(tag, factor);
        for (int i = 0; i < originalAudios.size(); i++) {
            AudioObject audio = originalAudios.get(i);
            if (tag.equals(audio.getPath())) {
                audio.setFactor(factor);
            }
        }
    }

    /**
     * Sets the mix factor of the added music.
     *
     * @param factor
     */
    public void setMusicMixFactor(int factor) {
        // Only added music changes; original audio keeps its factor.
        for (int i = 0; i < mixedMusicAudios.size(); i++) {
            AudioObject audio = mixedMusicAudios.get(i);
            audio.setFactor(factor);
        }
    }

    /**
     * Sets the filter of music.
     *
     * @param musicPath  the music absolute path or media file path.
     * @param musicType  the filter type of music.{@link MusicFilterType}
     * @return this.
     */
    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType musicType) {
        // Uses a filter strength of 0.
        setMusicFilter(musicPath, musicType, 0);
        return this;
    }

    /**
     * Sets the filter of music.
     *
     * @param musicPath  the music absolute path or media file path.
     * @param musicType  the filter type of music.{@link MusicFilterType}
     * @return this.
     */
    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType musicType, float filterStrength) {
        return setMusicFilter(musicPath, musicType, filterStrength, null, null);
    }

    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType musicType, float factor,
                                       MusicFilterType.MusicReverbOption[] wetDry,
                                       MusicFilterType.MusicReverbOption[] gain) {
        setMusicFilter(musicPath, musicType, factor, wetDry, gain, 0.0F);
        return this;
    }

    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType musicType, float factor,
                                       MusicFilterType.MusicReverbOption[] wetDry,
                                       MusicFilterType.MusicReverbOption[] gain, float apulsatorDB) {
        return setMusicFilter(musicPath, musicType, factor, wetDry, gain, apulsatorDB, null);
    }

    /**
     * Sets the filter of music.
     *
     * @param musicType the filter type of music.{@link MusicFilterType}
     * @return this.
     */
    public VirtualVideo setMusicFilter(MusicFilterType musicType) {
        // Uses a factor of 0.5.
        setMusicFilter(musicType, 0.5f);
        return this;
    }

    /**
     * Sets the filter of music.
     *
     * @param type the filter type of music.{@link MusicFilterType}
     * @param factor it used for {@link MusicFilterType#MUSIC_FILTER_CUSTOM} ,The value is 0.0 to 1.0.
     * @return this.
     */
    public VirtualVideo setMusicFilter(MusicFilterType type, float factor) {
        return setMusicFilter(type, factor, null, null);
    }

    /**
     * Sets the filter of music.
     *
     * @param musicType      the filter type of music.{@link MusicFilterType}
     * @return this.
     */
    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType musicType, float speedFactor,
                                       MusicFilterType.MusicReverbOption[] wetDry,
                                       MusicFilterType.MusicReverbOption[] gain, float apulsatorDB, String audioPath) {
        // The filter is applied right away to the session's video objects and to the original
        // audio that matches the path.
        SceneLayoutUtils.applyMusicFilter(extVirtual.getVideoObjects(), originalAudios, musicPath, musicType, speedFactor, wetDry, gain, apulsatorDB, audioPath);
        return this;
    }

    /**
     * The times are a trim range in the music file; the timeline range is 0 to 0, speed is 1 and
     * the music is not added to preview.
     */
    public Music addMusic(String musicPath, float startTime, float endTime, int mixFactor) throws InvalidArgumentException {
        return addMusic(musicPath, startTime, endTime, mixFactor, MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    public Music addMusic(String musicPath, float startTime, float endTime, int mixFactor,
                          MusicFilterType musicType) throws InvalidArgumentException {
        return createMusic2(musicPath, startTime, endTime, 0, 0, mixFactor, 1, musicType, 0, false);
    }

    /**
     * @param musicPath    the music absolute path or media file path.
     * @param startTime    Begin time, meaning that it can select from one place of a music file.
     * @param endTime      End time, meaning that it can select from one place of a music file.
     * @param mixFactor    The mix factor.
     * @param speedFactor  The speed.
     * @param addToPreview True:Add to preview,else only add to export.
     * @see #addMusic(Music)
     */
    public Music addMusic(String musicPath, float startTime, float endTime,
                          int mixFactor, float speedFactor, boolean addToPreview) throws InvalidArgumentException {
        // Uses the normal filter type.
        return addMusic(musicPath, startTime, endTime, mixFactor, speedFactor, MusicFilterType.MUSIC_FILTER_NORMAL, addToPreview);
    }

    /**
     * @param musicPath      the music absolute path or media file path.
     * @param audioTrimStart trim start in the music file.
     * @param audioTrimEnd   trim end in the music file.
     * @param timelineStart  start on the timeline.
     * @param timelineEnd    end on the timeline.
     * @param mixFactor      The mix factor.
     * @param speedFactor    The speed.
     * @param addToPreview   True:Add to preview,else only add to export.
     * @see #addMusic(Music)
     */
    public Music addMusic(String musicPath, float audioTrimStart, float audioTrimEnd,
                          float timelineStart, float timelineEnd, int mixFactor, float speedFactor,
                          boolean addToPreview) throws InvalidArgumentException {
        // The trim and timeline ranges are given separately here, with the normal filter.
        return createMusic2(musicPath, audioTrimStart, audioTrimEnd, timelineStart, timelineEnd, mixFactor,
                speedFactor, MusicFilterType.MUSIC_FILTER_NORMAL, 0, addToPreview);
    }

    /**
     * @param filterType the filter type of music.{@link MusicFilterType}
     * @param factor it used for {@link MusicFilterType#MUSIC_FILTER_CUSTOM} ,The value is 0.0 to 1.0.
     */
    public VirtualVideo setMusicFilter(MusicFilterType filterType, float factor,
                                       MusicFilterType.MusicReverbOption[] wetDry,
                                       MusicFilterType.MusicReverbOption[] gain,
                                       int[] pitch, float[] pitchFactor) {
        // A null type becomes the normal filter; only the custom type changes the custom settings,
        // with the factor clamped to 0..1, so 1.4 gives 1.0 and -0.2 gives 0.
        if (filterType == null) {
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        StateStore state = extVirtual.getStateStore();
        state.setMusicFilterType(filterType);
        if (filterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            state.setCustomMusicFilter(Math.min(1.0f, Math.max(0, factor)), wetDry, gain, pitch, pitchFactor);
        }
        // The stored state is pushed into the video objects, original audio and music at once.
        applyMusicFilter();
        return this;
    }

    public void getCadenceTime(VirtualAudio.CadenceTimeCallback callback) {
        // Uses a smoothness of 0.5 over the added music.
        getCadenceTime(0.5F, callback);
    }

    public void getCadenceTime(float smoothness, VirtualAudio.CadenceTimeCallback callback) {
        VirtualAudio.computeCadenceTime(musicList, smoothness, callback);
    }

    public void addCustomDraw(CustomDrawObject customDrawObj) {
        // A null object is ignored; any earlier canvas binding is cleared before it is stored,
        // with no duplicate check.
        if (customDrawObj != null) {
            customDrawObj.bindCanvasObjectInternal(null, null);
            customDraws.add(customDrawObj);
        }
    }

    public VirtualVideo addMusic(Music music) throws InvalidArgumentException {
        // Export only by default.
        return addMusic(music, false);
    }

    public VirtualVideo addMusic(Music music, boolean addToPreview) throws InvalidArgumentException {
        // The music is placed in the audio and music lists according to addToPreview; an invalid
        // track throws InvalidArgumentException.
        VirtualAudio.addMusicTrack(music, addToPreview, originalAudios, mixedMusicAudios, musicList, "AlvaZa(VirtualVideo)");
        return this;
    }

    /**
     * The factor is handed to setMusicFilter together with the type, not used as a mix or speed
     * value.
     */
    public Music addMusic(String musicPath, float startTime, float endTime,
                          int mixFactor, MusicFilterType musicType, float factor) throws InvalidArgumentException {
        return createMusic2(musicPath, startTime, endTime, 0, 0, mixFactor, 1, musicType, factor, false);
    }

    /**
     * Unlike the overload taking a speed and a preview flag but no filter type, the times here are
     * the timeline range and the trim range stays 0 to 0.
     */
    public Music addMusic(String musicPath, float startTime, float endTime,
                          int mixFactor, float speedFactor, MusicFilterType musicType,
                          boolean addToPreview) throws InvalidArgumentException {
        return createMusic2(musicPath, 0, 0, startTime, endTime, mixFactor,
                speedFactor, musicType, 0, addToPreview);
    }

    public VirtualVideo setMusicFilter(MusicFilterType type, float factor,
                                       MusicFilterType.MusicReverbOption[] wetDry,
                                       MusicFilterType.MusicReverbOption[] gain) {
        return setMusicFilter(type, factor, wetDry, gain, null, null);
    }

    /**
     * Creates the music from the path, sets trim, timeline, mix, speed and filter in that order,
     * then registers it through addMusic(Music, boolean).
     */
    private Music createMusic2(String musicPath, float audioTrimStart, float audioTrimEnd,
                               float timelineStart, float timelineEnd, int mixFactor, float speedFactor,
                               MusicFilterType musicType, float apulsatorDB, boolean addToPreview) throws InvalidArgumentException {
        Music music = BaseVirtual.createMusic(musicPath);
        music.setTimeRange(audioTrimStart, audioTrimEnd);
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(mixFactor);
        music.setSpeed(speedFactor);
        music.setMusicFilter(musicType, apulsatorDB);
        addMusic(music, addToPreview);
        return music;
    }

    /**
     * Removes all music.
     */
    public VirtualVideo clearMusic() {
        originalAudios.clear();
        mixedMusicAudios.clear();
        musicList.clear();
        return this;
    }

    /**
     * Fetch duration of all scenes added to this {@link VirtualVideo}.
     *
     * @return Duration of this {@link VirtualVideo}.
     */
    public float getDuration() {
        // Sum of the scene durations as computed by SceneLayoutUtils, without fragments or end
        // media.
        return SceneLayoutUtils.getTotalSceneDuration(extVirtual.getScenes());
    }


    @Override
    void setFilterConfigs(List<VisualFilterConfig> list, boolean isUI) throws InvalidArgumentException {
        super.setFilterConfigs(list, isUI);
        // True only for more than one config; null or a single config gives false. The value is
        // passed to SingleMediaFinder when deciding on a direct copy.
        hasMultipleFilters = list != null && list.size() > 1;
        extVirtual.changeFilters(filterConfigs);
        applyVisualConfig();
        applyCustomDrawFilters();
        applyFilterConfigs();
    }

    /**
     * Does nothing until buildPreview has created the playback dispatcher.
     */
    private void applyVisualConfig() {
        ObjectDispatcher renderer = captionRenderer;
        if (renderer != null) {
            renderer.applyFilters(mvFilterEnabled, mItems, filterConfigs);
        }
    }

    /**
     * Each mosaic or blur dewatermark gets a new ExtMosaic binding; other types add nothing.
     */
    private List<BlendVisualM> collectMaskVisuals() {
        List<BlendVisualM> list = new ArrayList<>();
        for (int i = 0, size = dewatermarks.size(); i < size; i++) {
            addMosaicVisual(dewatermarks.get(i), list);
        }
        return list;
    }

    /**
     * Builds blend objects for mask subtitles at the current preview size.
     */
    private List<BlendVisualM> getBlendVisuals() {
        return SceneLayoutUtils.buildCaptionBlendObjects(maskSubtitles, previewSize);
    }

    /**
     * Builds caption objects for the plain subtitles and captions at the current preview size.
     */
    private List<SEO> getSubtitleVisuals() {
        return SceneLayoutUtils.buildCaptionObjects(subtitles, previewSize, captionContext, captions);
    }

    /**
     * Builds transition visuals from the scenes and the scene visuals of the current build.
     */
    private List<TransitionVisual> getTextVisuals() {
        return SceneLayoutUtils.buildSceneTransitions(extVirtual.getScenes(), videoVisuals);
    }

    /**
     * Times are converted from seconds to milliseconds; an entry without a lite object is skipped
     * and keeps its earlier binding.
     */
    private void addMosaicVisual(DewatermarkObject obj, List<BlendVisualM> list) {
        if (obj.getType() == DewatermarkObject.Type.mosaic || obj.getType() == DewatermarkObject.Type.blur) {
            CaptionLiteObject lite = obj.getLiteObject();
            if (lite != null) {
                SEO mosaicSeo = SEOUtils.createSubtitleSeo(lite, previewSize);
                ExtMosaic mosaic = new ExtMosaic(mosaicSeo, MiscUtils.s2ms(obj.getTimelineStart()), MiscUtils.s2ms(obj.getTimelineEnd()), obj.getType(), obj.getValue());
                obj.bindInternalObject(mosaic);
                list.add(mosaic.build());
            }
        }
    }


    /**
     * Each watermark-type dewatermark gets a new effect bound to it; entries whose effect is null
     * are left out.
     */
    private List<AnimationEffects> createWatermarkEffects() {
        List<AnimationEffects> watermarkEffects = new ArrayList<>();
        for (int i = 0, size = dewatermarks.size(); i < size; i++) {
            DewatermarkObject dewatermarkObject = dewatermarks.get(i);
            if (dewatermarkObject.getType() == DewatermarkObject.Type.watermark) {
                AnimationEffects effect = dewatermarkObject.createEffect();
                if (effect != null) {
                    dewatermarkObject.bindInternalObject(effect);
                    watermarkEffects.add(effect);
                }
            }
        }
        return watermarkEffects;
    }

    /**
     * Copies all settings of this {@link VirtualVideo} to an new object.
     *
     * @return a new {@link VirtualVideo} with the same settings.
     */
    @Override
    public VirtualVideo copy() {
        // New copies are made of template captions, scenes, captions, particles, doodles,
        // subtitles, mask subtitles, dewatermarks, in/out effect resources, background media,
        // custom draws and the MV id. Other settings start fresh in the new object.
        VirtualVideo newVV = new VirtualVideo();
        copyCaptionExts(newVV);
        int size = extVirtual.getScenes().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.extVirtual.getScenes().add(extVirtual.getScenes().get(i).copy());
            }
        }
        size = captions.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.captions.add(captions.get(i).copy());
            }
        }
        size = particles.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.particles.add(particles.get(i).copy());
            }
        }
        size = doodles.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.doodles.add(doodles.get(i).copy());
            }
        }
        size = subtitles.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.subtitles.add(subtitles.get(i).copy());
            }
        }
        size = maskSubtitles.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.maskSubtitles.add(maskSubtitles.get(i).copy());
            }
        }
        size = dewatermarks.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.dewatermarks.add(dewatermarks.get(i).copy());
            }
        }
        size = outEffectObjects.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.outEffectObjects.add(outEffectObjects.get(i).copy());
            }
        }
        size = inEffectObjects.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.inEffectObjects.add(inEffectObjects.get(i).copy());
            }
        }
        size = backgroundMedias.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                newVV.backgroundMedias.add(backgroundMedias.get(i).copy());
            }
        }
        // The MV id is copied through setMV, which also empties the copy's MV effect list.
        newVV.setMV(this.currentMvId);
        // A custom draw whose copy returns null is left out of the copy.
        size = customDraws.size();
        if (size > 0) {
            CustomDrawObject t;
            for (int i = 0; i < size; i++) {
                t = customDraws.get(i).copy();
                if (t != null) {
                    newVV.customDraws.add(t);
                }
            }
        }
        return newVV;
    }

    /**
     * <p>Get the frame of current time in the image of current {@link VirtualVideo}.
     * <strong>Note:This method must not be called on the main thread.</strong><p>
     *
     * @param time The specified time, unit: seconds.
     * @param dst  Frame capture image.
     * @return Frame screenshot obtained successfully or not.
     */
    @Override
    public synchronized boolean getSnapshot(Context context, float time, Bitmap dst,
                                            boolean accurate, boolean enableSWDecoder, int mode) {
        boolean result = false;
        // Calling on the main thread throws SnapshotOnMainThreadException before anything is
        // built.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("AlvaZa(VirtualVideo)", "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException("Snapshot on main thread.");
        }

        // The snapshot editor is built on the first call only, sized from the smaller side of the
        // first destination bitmap; later calls reuse it as built.
        if (editor == null) {
            if (context != null) {
                try {
                    // A failed preparation or a null context returns false instead of throwing.
                    prepareSnapshot(context, enableSWDecoder, mode, Math.min(dst.getWidth(), dst.getHeight()));
                } catch (InvalidStateException e) {
                    e.printStackTrace();
                    return result;
                }
            } else {
                Log.w("AlvaZa(VirtualVideo)", "Context is null while snapshot`s not built.");
                return result;
            }
        }
        // Time is given in seconds and passed to the editor in milliseconds.
        result = editor.captureSnapshot(MiscUtils.s2ms(time), dst, accurate);
        return result;
    }

    @Override
    public void reset() {
        // The snapshot editor is reset before clearResources releases it.
        if (null != editor) {
            editor.reset();
        }
        clearResources();
    }

    /**
     * Release all resource.
     */
    @Override
    synchronized void clearResources() {
        super.clearResources();
        watermark = null;
        watermarkEx = null;
        watermarkBuilder = null;
        trailer = null;
        exportAspectRatio = -1;
        previewAspectRatio = 0;
        usedForPlayback = false;
        exporting = false;
        currentMvId = 0;

        blendEffects.clear();
        if (null != visualList) {
            visualList.clear();
        }
        for (AudioObject audio : originalAudios) {
            audio.release();
        }
        originalAudios.clear();
        for (AudioObject audio : mixedMusicAudios) {
            audio.release();
        }
        mixedMusicAudios.clear();
        for (AnimationEffects effect : outEffects) {
            effect.release();
        }
        outEffects.clear();
        outEffectObjects.clear();
        for (AnimationEffects effect : inEffects) {
            effect.release();
        }
        inEffects.clear();
        inEffectObjects.clear();
        for (AnimationEffects effect : animationEffects) {
            effect.release();
        }
        animationEffects.clear();
        // Music objects are detached from their audio objects, which are released above with the
        // two audio lists.
        for (Music music : musicList) {
            music.setAudioObject(null);
        }
        musicList.clear();
        clearAllEffectMaps();
        for (M visualM : pendingVisuals) {
            visualM.release();
        }
        pendingVisuals.clear();
        // After a build with keepImageBindings true, the scene media keep their bound image
        // objects.
        if (!keepImageBindings) {
            for (int i = 0, size = extVirtual.getScenes().size(); i < size; i++) {
                List<MediaObject> medias = extVirtual.getScenes().get(i).getAllMedia();
                if (medias != null) {
                    for (int j = 0, sz = medias.size(); j < sz; j++) {
                        MediaObject mediaObject = medias.get(j);
                        mediaObject.cleanBindedImageObjectInternal();
                    }
                }
            }
        }
        for (CaptionObject captionObject : captions) {
            captionObject.bindInternalObject(null);
        }
        captions.clear();
        for (Particle particle : particles) {
            particle.recycle();
        }
        particles.clear();
        for (CaptionLiteObject liteObject : subtitles) {
            liteObject.bindInternalObject(null);
        }
        subtitles.clear();
        for (DewatermarkObject mosaic : dewatermarks) {
            mosaic.recycle();
        }
        dewatermarks.clear();
        for (SEO seo : seoList) {
            seo.release();
        }
        seoList.clear();
        for (VisualM blend : blendVisuals) {
            blend.release();
        }
        blendVisuals.clear();
        for (CaptionLiteObject liteObject : maskSubtitles) {
            liteObject.bindInternalObject(null);
        }
        maskSubtitles.clear();
        // Nulling exportEditor here also stops an export that is still running from blocking the
        // next one.
        if (null != exportEditor) {
            exportEditor.release();
            exportEditor = null;
        }
        if (null != editor) {
            editor.release();
            editor = null;
        }
        backgroundMedias.clear();
        enableTitlingAndSpEffectOuter = true;
        clearSceneFragments();
        if (null != customDrawLayer) {
            customDrawLayer.release();
            customDrawLayer = null;
        }
        if (null != endMediaHolder) {
            endMediaHolder.resetAll();
            endMediaHolder = null;
        }
        mvManager.resetAll();
        // The session is released after the managers that wrap it have been reset.
        extVirtual.release();
        if (null != customDraws) {
            customDraws.clear();
        }
        if(null != watermarkList) {
            watermarkList.clear();
        }
        previewSession = null;
        if (null != textLayers && !textLayers.isEmpty()) {
            for (TransitionVisual tv : textLayers) {
                tv.release();
            }
            textLayers.clear();
        }
        // Requests a garbage collection after the large objects have been dropped.
        System.gc();
    }

    /**
     * Lists the first AE fragment of each scene on one shared timeline, starting at the scene's
     * offset, with trim from 0 to the fragment duration and add set to false.
     */
    private void buildSceneFragments() {
        // only the first AE fragment of each scene is used
        float timelineStart = 0;
        for (int idx = 0, size = extVirtual.getScenes().size(); idx < size; idx++) {
            Scene timeline = extVirtual.getScenes().get(idx);
            List<FragmentTimeLine> fragmentTimeLines = timeline.getAllAEFragmentList();
            if (null != fragmentTimeLines) {
                // An empty fragment list gives a count of 0 and any other list gives 1.
                int count = Math.min(1, fragmentTimeLines.size());
                for (int i = 0; i < count; i++) {
                    FragmentTimeLine timeLine = fragmentTimeLines.get(i);
                    FragmentTimeLine fragmentTimeLine = new FragmentTimeLine(timeLine.getFragmentInfo()
                            , timeLine.getStartTime() + timelineStart
                            , 0, timeLine.getDuration(), false);
                    aeFragments.add(fragmentTimeLine);
                }
            }
            // Each scene's duration is added to the running offset.
            // Scenes of 3 and 5 give offsets 0 and 3; a 2.7 duration contributes 2.7.
            timelineStart += timeline.getDuration();
        }
    }

    private void clearSceneFragments() {
        timelineHandler.resetTimelines(aeFragments);
        aeFragments.clear();
    }

    /**
     * Applies the fragment timelines, then finds the span covered by custom draws and fragments
     * and makes one layer that draws both by offset within that span.
     */
    private void buildCustomDraw(Context context, List<VisualM> visualM, boolean reEncode) {
        List<FragmentTimeLine> fragments = new ArrayList<>();
        // The larger side of the preview size is the width handed to the timelines.
        int width = previewSize.max();
        // Applied before the loop below collects each fragment's layer groups and audio objects
        // into the visual and audio lists.
        timelineHandler.applyTimelines(context, aeFragments, width, reEncode, previewSize);
        //计算时间
        float start = Float.MAX_VALUE;
        // Float.MIN_VALUE is the smallest positive float, so the end starts just above 0.
        float end = Float.MIN_VALUE;
        for (CustomDrawObject t : customDraws) {
            start = Math.min(t.getTimelineFrom(), start);
            end = Math.max(t.getTimelineTo(), end);
            // Each custom draw's groups go into the caller's visual list and its audio into
            // originalAudios, which thus grows on every build.
            t.fixMediaList(previewSize);
            visualM.addAll(t.getMGroupList());
            originalAudios.addAll(t.getOriginalAudios());
        }
        for (FragmentTimeLine f : aeFragments) {
            start = Math.min(start, f.getStartTime());
            // With the flag from setIsZishuo the trim end time bounds the span instead of the end
            // time.
            if (timelineHandler.getUseTrimEnd()) {
                end = Math.max(end, f.getTrimEndTime());
            } else {
                end = Math.max(end, f.getEndTime());
            }
            fragments.add(f);
            visualM.addAll(f.getGroups());
            originalAudios.addAll(f.getAudioObjects());
        }
        if (fragments.size() > 0 || customDraws.size() > 0) {
            // For a custom draw from 1 to 4 and a fragment from 0 to 6, start is 0 and end 6, so
            // duration is 6 and durationMS is 6000.
            float duration = end - start;
            int durationMS = (int) (duration * 1000f);
            LogUtil.i("AlvaZa(VirtualVideo)", "buildCustomDraw: " + durationMS + " " + fragments);
            // The layer keeps the span length and the fragment list; drawing reads customDraws
            // each frame, so later additions to it are seen.
            customDrawLayer = new CustomDrawM(durationMS) {
                Paint paint = new Paint();

                @Override
                public void drawFrame(Canvas canvas, float progress) {
                    paint.setAntiAlias(true);
                    // -1 is the colour int for opaque white.
                    paint.setColor(-1);
                    // The offset counts from 0 across the span: with duration 6 and progress 0.5
                    // it is 3.
                    float offset = duration * progress;
                    Rect absRect = canvas.getClipBounds();
                    for (CustomDrawObject customDrawObject : customDraws) {
                        // A custom draw is drawn only when it has a positive duration and from <=
                        // offset < to.
                        if (customDrawObject.getDuration() > 0 && customDrawObject.getTimelineFrom() <= offset && offset < customDrawObject.getTimelineTo()) {
                            CustomDrawUtils.drawCustomObject(canvas, extVirtual, customDrawObject, offset, absRect, paint);
                        }
                    }
                    for (FragmentTimeLine fragment : fragments) {
                        // Besides offsets in [start, end), the exact end is drawn at progress 1 so
                        // the last frame keeps a fragment ending at 6 in a span of 6.
                        if ((offset >= fragment.getStartTime() && offset < fragment.getEndTime())
                                || (progress == 1f && offset == fragment.getEndTime())) {
                            CustomDrawUtils.drawCustomTimeline(canvas, fragment, offset, absRect, paint);
                        } else if (offset > fragment.getEndTime() + 10 && fragment instanceof FragmentTimeLine) {
                            fragment.setActive(fragment.getStartTime() == 0);
                        }
                    }
                }
            };
            // The config flag passed to setEffect is true only for the first filter.
            customDrawLayer.setTimelineRange(0, durationMS);
            for (int i = 0, size = filterConfigs.size(); i < size; i++) {
                VisualFilterConfig config = filterConfigs.get(i);
                customDrawLayer.setEffect(config.getId(), config.build(), i == 0);
            }
            customDrawLayer.commitEffects();
            extVirtual.setCustomDraw(customDrawLayer);
        }
    }

    /**
     * Starts at time 0 with add set to false.
     */
    public VirtualVideo addAEFragment(AEFragmentInfo info) {
        return addAEFragmentAt(info, 0, false);
    }

    public VirtualVideo addAEFragment(AEFragmentInfo info, float start) {
        return addAEFragmentAt(info, start, false);
    }

    /**
     * The trim end is written into the caller's info object before it is added.
     */
    public VirtualVideo addAEFragment(AEFragmentInfo info, float start, float end) {
        info.setTrimEnd(end);
        addAEFragmentAt(info, start, false);
        return this;
    }

    /**
     * Internal form with the add flag, used for fragments added from the load callbacks.
     */
    private VirtualVideo addAEFragmentWithRange(AEFragmentInfo info, float start, float end, boolean add) {
        info.setTrimEnd(end);
        addAEFragmentAt(info, start, add);
        return this;
    }

    /**
     * The info must be an AEFragmentInfoImpl or the cast throws; a fragment covering all scenes
     * that is added with false resets the MV id to 0.
     */
    private VirtualVideo addAEFragmentAt(AEFragmentInfo info, float start, boolean add) {
        aeFragments.add(new FragmentTimeLine((AEFragmentInfoImpl) info, start, info.getTrimStart(), info.getTrimEnd(), add));
        if (info.isUseAllScene() && !add) {
            currentMvId = 0;
        }
        return this;
    }

    /**
     * With a view, each built in and out effect is removed from it and released; with a null view
     * only the lists and maps are emptied, and the view is refreshed only when asked.
     */
    public VirtualVideo clearEffects(VirtualVideoView view, boolean refresh) {
        if (null != view && outEffects.size() > 0) {
            for (AnimationEffects effects : outEffects) {
                view.removeVisual(effects, false);
                effects.release();
            }
        }
        if (null != view && inEffects.size() > 0) {
            for (AnimationEffects effects : inEffects) {
                view.removeVisual(effects, false);
                effects.release();
            }
        }
        clearAllEffectMaps();
        if (null != view && refresh) {
            view.refresh();
        }
        return this;
    }

    /**
     * Get the current filter list.
     *
     * @return {@link VisualFilterConfig}.
     */
    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Returns the live list held by the base class.
        return filterConfigs;
    }

    /**
     * Any non-zero id marks the change as coming from the UI; an InvalidArgumentException is
     * printed and not rethrown.
     */
    @Override
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        List<VisualFilterConfig> list = new ArrayList<>();
        list.add(config);
        try {
            setFilterConfigs(list, config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeFilter(int id, float... adjust) throws InvalidArgumentException {
        VisualFilterConfig config = new VisualFilterConfig(id, adjust);
        List<VisualFilterConfig> list = new ArrayList<>();
        list.add(config);
        try {
            setFilterConfigs(list, config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false instead of throwing when the config is rejected.
     */
    public boolean changeFilter(int id) {
        List<VisualFilterConfig> list = new ArrayList<>();
        boolean isUI = id != 0;
        list.add(new VisualFilterConfig(id));
        try {
            setFilterConfigs(list, isUI);
            return true;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> list) throws InvalidArgumentException {
        setFilterConfigs(list, true);
    }

    /**
     * Add an effect.
     * <p>
     * You must call {@link #clearEffect(EffectType)} firstly if
     * wants to replace current effect.
     *
     * @param effectType effect type.{@link EffectType}
     * @param start      effect inpoint of video duration.
     * @param end        effect outpoint of video duration.
     * @param args       ...;
     * @return this.
     */
    public VirtualVideo addEffect(EffectType effectType, float start,
                                  float end, Object... args) throws InvalidArgumentException {
        // A null type is ignored; each call appends a new resource to the out list and to the type
        // index, so effects pile up until clearEffect removes them.
        if (effectType != null) {
            EffectResource effectResource = new EffectResource(null, -1, 0, effectType, start,
                    end, null, 1, args);
            outEffectObjects.add(effectResource);
            List<EffectResource> effect;
            if (effectsByType.containsKey(effectType)) {
                effect = effectsByType.get(effectType);
            } else {
                effect = new ArrayList<>();
            }
            if (null != effect) {
                effect.add(effectResource);
                effectsByType.put(effectType, effect);
            }
        }
        return this;
    }

    /**
     * Add an effect.
     * <p>
     * You must call {@link #clearEffect(EffectInfo)} firstly if
     * wants to replace current effect.
     *
     * @return this.
     */
    public VirtualVideo addEffect(EffectInfo info) throws InvalidArgumentException {
        // Accepted when a filter id other than -1 or an effect type is set; apply range 1 goes to
        // the in list, 0 to the out list, and other values are only indexed by key.
        if (info != null && (info.getFilterId() != -1 || info.getEffectType() != null)) {
            int fxKey = info.getKey();
            EffectResource eff = new EffectResource(info);
            if (info.getApplyRange() == 1) {
                inEffectObjects.add(eff);
            } else if (info.getApplyRange() == 0) {
                outEffectObjects.add(eff);
            }
            List<EffectResource> effect;
            if (effectsByKey.containsKey(fxKey)) {
                effect = effectsByKey.get(fxKey);
            } else {
                effect = new ArrayList<>();
            }
            if (null != effect) {
                effect.add(eff);
                effectsByKey.put(fxKey, effect);
            }
        }
        return this;
    }

    /**
     * Add an MV effect.
     *
     * @param eff effect behavior object.
     */
    public void addMVEffect(BlendEffectObject eff) {
        // Stored for dispatchTimeline; setMV and clearResources empty the list.
        blendEffects.add(eff);
    }


    /**
     * Clear an effect of effectType.
     *
     * @param effectType effect type.{@link EffectType}
     * @return this.
     */
    public VirtualVideo clearEffect(EffectType effectType) {
        // Removes the indexed resources from both lists and empties the index entry, whose key
        // stays; effects already built on a view are not touched.
        if (effectsByType.containsKey(effectType)) {
            List<EffectResource> list = effectsByType.get(effectType);
            if (null != list) {
                for (EffectResource eff : list) {
                    outEffectObjects.remove(eff);
                }
                for (EffectResource eff : list) {
                    inEffectObjects.remove(eff);
                }
                list.clear();
            }
        }
        return this;
    }

    /**
     * Clear an effect of EffectInfo.
     *
     * @return this.
     */
    public VirtualVideo clearEffect(EffectInfo effect) {
        // The same removal as above, found through the info's key.
        int fxKey = effect.getKey();
        if (effectsByKey.containsKey(fxKey)) {
            List<EffectResource> list = effectsByKey.get(fxKey);
            if (null != list) {
                for (EffectResource eff : list) {
                    outEffectObjects.remove(eff);
                }
                for (EffectResource eff : list) {
                    inEffectObjects.remove(eff);
                }
                list.clear();
            }
        }
        return this;
    }

    /**
     * Clear all effect.
     *
     * @param view to preview.{@link VirtualVideoView}.
     * @return this.
     */
    public VirtualVideo clearEffects(VirtualVideoView view) {
        // Does not refresh the view.
        return clearEffects(view, false);
    }

    /**
     * Removes and releases the media's old animation effects from the view, resets and rebuilds
     * them from its effect list, and inserts the new ones at layer getInsertAt(3) before
     * refreshing.
     */
    public void updateEffects(VirtualVideoView view, MediaObject media) {
        List<AnimationEffects> oldEffects = media.getInternalObj().getAnimEffects();
        if (oldEffects != null) {
            for (AnimationEffects effects : oldEffects) {
                view.removeVisual(effects, false);
                effects.release();
            }
            media.getInternalObj().setAnimationEffects(null);
        }
        media.getInternalObj().resetEffects();
        List<AnimationEffects> newEffects = convertEffects(media.getInternalObj().getEffectList());
        if (newEffects.size() > 0) {
            media.getInternalObj().setAnimationEffects(newEffects);
        }
        for (AnimationEffects effects : newEffects) {
            view.addVisualAt(effects, getInsertAt(3), false, false);
        }
        view.refresh();
    }

    /**
     * Sets the apulsator dB of the audio.
     *
     * @param factor
     */
    public VirtualVideo setApulsatorDB(float factor) {
        // Stored in the session state and pushed out by applyMusicFilter.
        extVirtual.getStateStore().setApulsatorDB(factor);
        applyMusicFilter();
        return this;
    }

    /**
     * Sets ffmpeg-filter for background audio.
     *
     * @param ffmpegFilter
     */
    public VirtualVideo setFFmpegFitler(String ffmpegFilter) {
        // Stored in the session state and pushed out by applyMusicFilter.
        extVirtual.getStateStore().setFFmpegFilter(ffmpegFilter);
        applyMusicFilter();
        return this;
    }

    /**
     * A null audio with true is sent first, then original audio and then added music, each with
     * false.
     */
    public synchronized void updateMusic(VirtualVideoView view) {
        view.addAudio((AudioObject) null, true);
        for (int k = 0; k < originalAudios.size(); k++) {
            view.addAudio(originalAudios.get(k), false);
        }
        for (int i = 0; i < mixedMusicAudios.size(); i++) {
            view.addAudio(mixedMusicAudios.get(i), false);
        }
    }

    /**
     * The filter type's ordinal selects the curve slot, and a new curve built from the state is
     * set on each video object and original audio.
     */
    private void applyMusicFilter() {
        StateStore state = extVirtual.getStateStore();
        MusicFilterType musicFilterType = state.getMusicFilterType();
        List<VideoObject> videoObjects = extVirtual.getVideoObjects();
        for (int i = 0; i < videoObjects.size(); i++) {
            videoObjects.get(i).setCurveValue(musicFilterType.ordinal(), AudioSettings.createCurve(state));
        }
        for (int i = 0; i < originalAudios.size(); i++) {
            originalAudios.get(i).setCurve(musicFilterType.ordinal(), AudioSettings.createCurve(state));
        }
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            music.setMusicFilter(musicFilterType, state.getReverbOptions(),
                    state.getReverbOptions2(), state.getReverbMixFactor());
            music.setApulsatorDB(state.getApulsatorDB());
            music.setFFmpegFilter(state.getFFmpegFilter());
        }
    }

    /**
     * Does nothing before buildCustomDraw has made the layer; the first config is flagged as for
     * the build.
     */
    private void applyCustomDrawFilters() {
        if (customDrawLayer != null) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                customDrawLayer.setEffect(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
            }
            customDrawLayer.commitEffects();
        }
    }

    /**
     * Needs an initialized core and throws InvalidStateException otherwise; the editor is created
     * or reset, sized, optionally given the AE fragment and then built.
     */
    private void prepareSnapshot(final Context context, final boolean enableSWDecoder
            , final int mode, int maxSize) throws InvalidStateException {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException("AlvaZa  not be initialized.");
        }
        if (editor == null) {
            editor = new EnhanceVideoEditor();
        } else {
            editor.reset();
        }
        // With the SW decoder the size is kept between 320 and 3840, so 200 gives 320 and 5000
        // gives 3840; without it only the 3840 cap applies.
        maxSize = Math.min(3840, enableSWDecoder ? Math.max(320, maxSize) : maxSize);
        previewSize.set(maxSize, 0);
        // The fragment is loaded only for SW decoding; when the call returns false the thread
        // waits until the callback sets the flag, and an interrupt ends the wait and the build
        // goes on.
        if (enableSWDecoder) {
            final boolean[] loaded = new boolean[1];
            if (!timelineHandler.loadAEFragment(context, currentMvId, extVirtual.getScenes(), new AETimelineHandler.FragmentLoadCallback() {
                @Override
                public void onFragmentLoaded(AEFragmentInfoImpl info) {
                    if (info != null) {
                        info.setUseAllScene(true);
                        addAEFragmentWithRange(info, 0, 0, true);
                    }
                    synchronized (waitLock) {
                        loaded[0] = true;
                        waitLock.notifyAll();
                    }
                }
            })) {
                // the fragment loads asynchronously; wait for it
                synchronized (waitLock) {
                    try {
                        // The loop covers a callback that runs before wait is reached and any
                        // wakeup without the flag set.
                        while (!loaded[0]) {
                            waitLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        buildEditorTimeline(enableSWDecoder, mode);
    }

    /**
     * The aspect ratio comes from the first fragment when there is one, such as 720 by 1280 giving
     * 0.5625; otherwise the current previewAspectRatio is used.
     */
    private void buildEditorTimeline(boolean forceSwDecodingTargetPic, int mode) {
        for (FragmentTimeLine timeLine : aeFragments) {
            previewAspectRatio = timeLine.getFragmentInfo().getWidth() / (timeLine.getFragmentInfo().getHeight() + 0.0f);
            break;
        }
        buildEditor(editor, previewAspectRatio, false, false, forceSwDecodingTargetPic);
        if (!forceSwDecodingTargetPic) {
            for (Scene scene : extVirtual.getScenes()) {
                // Any scene in combination mode forces SW decoding of the target picture and keeps
                // the ratio.
                if (scene.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    forceSwDecodingTargetPic = true;
                    break;
                }
            }
        }
        editor.setKeepRatio(forceSwDecodingTargetPic);
        editor.setMaxSize(previewSize.max());
        // The build ratio is width over height of the preview size set by buildEditor.
        editor.build(true, (float) previewSize.width / previewSize.height, forceSwDecodingTargetPic, false, false, mode);
    }

    /**
     * Sizes the output and fills the given editor with the same objects a playback build makes,
     * plus the end media.
     */
    private synchronized void buildEditor(EnhanceVideoEditor editor
            , float aspectRatio, boolean svIntent, final boolean forExport, boolean isScanTarget) {
        LogUtil.i("AlvaZa(VirtualVideo)", "build: " + forExport + " " + aspectRatio + "  " + previewSize);
        // An export with a positive ratio derives the size from that ratio; otherwise the size
        // comes from the scenes or, with no scenes, from computeOutputAspect.
        if (forExport && aspectRatio > 0) {
            ClipLayoutHelper.fillSizeFromRatio(aspectRatio, svIntent, previewSize);
        } else {
            if (extVirtual.getScenes().size() == 0) {
                computeOutputAspect(aspectRatio, previewSize, !forExport && svIntent);
            } else {
                // The svIntent argument takes effect here only for non-export builds.
                BaseVirtual.getMediaObjectOutSize(extVirtual.getScenes(), aspectRatio, previewSize, !forExport && svIntent, false);
            }
        }
        LogUtil.i("AlvaZa(VirtualVideo)", "build: " + previewSize);
        if (forExport) {
            // When fixOutputSize reports a change, the HW encoder is turned off for this export.
            if (ClipLayoutHelper.fixOutputSize(previewSize, svIntent)) {
                enableHWEncoder = false;
            }
            LogUtil.i("AlvaZa(VirtualVideo)", "build:" + svIntent + " aspectRatio:" + aspectRatio + " previewSize:" + previewSize);
        }
        List<VisualM> visuals = new ArrayList<>();
        List<TransitionVisual> textVisuals = new ArrayList<>();
        if (!hasAllSceneFragment()) {
            // The export flag passed on is the opposite of forExport, so export builds leave
            // keepImageBindings false.
            visuals = this.collectVisuals(editor, !forExport, isScanTarget);
            videoVisuals.addAll(visuals);
            textVisuals = getTextVisuals();
        }
        addImageVideoObjects(EnhanceVideoEditor.getAppContext(), visuals, !forExport);
        buildSceneFragments();
        buildCustomDraw(EnhanceVideoEditor.getAppContext(), visuals, forExport);

        ObjectDispatcher builder = new ObjectDispatcher(editor);
        int duration = buildTimeline(EnhanceVideoEditor.getAppContext(), builder, visuals, textVisuals);
        if (endMediaHolder != null) {
            MediaObject media = endMediaHolder.getFirstMedia();
            if (media != null) {
                // An end media without a valid range starts after the content: with a 12000 ms
                // timeline and a 15000 ms custom draw it starts at 15 s and ends at 15 s plus its
                // own duration.
                if (!(media.getTimelineFrom() >= 0 && media.getTimelineFrom() < media.getTimelineTo())) {
                    float start;
                    if (customDrawLayer != null) {
                        start = MiscUtils.ms2s(Math.max(duration, customDrawLayer.getDuration()));
                    } else {
                        start = MiscUtils.ms2s(duration);
                    }
                    media.setTimelineRange(start, media.getDuration() + start);
                }
                List<VisualM> visualMediaList = endMediaHolder.buildGroups(EnhanceVideoEditor.getAppContext(), previewSize, false);
                for (VisualM visualM : visualMediaList) {
                    editor.addDataSource(visualM);
                }
            }
        }
    }

    /**
     * Builds effects, MV groups and captions, hands them with the visuals to the dispatcher in a
     * fixed order, adds audio and filters, and returns the dispatcher's largest timeline end in
     * milliseconds.
     */
    private int buildTimeline(Context context, ObjectDispatcher builder, List<VisualM> visualList
            , List<TransitionVisual> textVisuals) {
        // Built effects are appended, so the in and out effect lists grow with each build until
        // they are cleared.
        List<AnimationEffects> inList = convertEffects(inEffectObjects);
        if (inList.size() > 0) {
            inEffects.addAll(inList);
        }
        List<VisualM> mvVisuals = mvManager.buildGroups(context, previewSize, false);
        List<AnimationEffects> outList = convertEffects(outEffectObjects);
        if (outList.size() > 0) {
            outEffects.addAll(outList);
        }
        builder.dispatchObjects(visualList, inEffects, mvVisuals, outEffects, customDrawLayer,
                this.particles);
        builder.dispatchDoodles(doodles, previewSize.width, previewSize.height);

        // Subtitle objects, mosaic blends and watermark effects are rebuilt from the stored
        // objects on every build.
        seoList.clear();
        seoList.addAll(getSubtitleVisuals());
        updateCaptionSeos(builder);

        blendVisuals.clear();
        blendVisuals.addAll(collectMaskVisuals());

        animationEffects.clear();
        animationEffects.addAll(createWatermarkEffects());

        // This local list holds the title manager's groups and is not the field of the same name.
        List<VisualM> watermarkList = titleManager.buildGroups(context, previewSize, false);
        builder.dispatchTimeline(enableTitlingAndSpEffectOuter, currentMvId,
                exporting, progressMax, mItems, mvFilterEnabled,
                blendEffects, filterConfigs, animationEffects,
                blendVisuals,
                getBlendVisuals(), seoList, textVisuals
                , watermarkList
                , captionSeos);
        builder.dispatchAudio(originalAudios, mixedMusicAudios);
        applyFilterConfigs();
        return builder.getMaxTimelineEnd();
    }

    /**
     * Background images and videos become visuals covering the whole preview rectangle; other
     * media types are skipped, and the results go to the front of the list.
     */
    private void addImageVideoObjects(Context context, List<VisualM> visuals, boolean keepBindings) {
        backgroundVisuals.clear();
        for (MediaObject media : backgroundMedias) {
            int mixMode = 0;
            ImageObject visual;
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // Intrinsic seconds become whole milliseconds, so 3.2555 s gives 3255 ms.
                visual = new ImageObject(media.getMediaPath(), (int) (media.getIntrinsicDuration() * 1000.0F),
                        media.getWidthInternal(), media.getHeightInternal());
            } else if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                visual = new VideoObject(media.getMediaPath(), (int) (media.getIntrinsicDuration() * 1000.0F),
                        media.getWidthInternal(), media.getHeightInternal(), media.isHasAudio());
            } else {
                continue;
            }
            Rect rect = new Rect(0, 0, previewSize.width, previewSize.height);
            MediaObjectUtils.fillImageObject(context, visual, media, keepBindings, rect, new Rect(rect), false, false);
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                VideoObject video = (VideoObject) visual;
                // The repeat test uses the trim and timeline set by fillImageObject, before the
                // explicit overrides below. For example, a 10000 ms timeline over a 4000 ms trim
                // repeats.
                int timelineDuration = video.getTimelineEnd() - video.getTimelineStart();
                // repeat when the timeline is longer than the trimmed source
                if (timelineDuration > 0 && timelineDuration > video.getClipEnd() - video.getClipStart()) {
                    video.setRepeat(true);
                }
                // Explicit trim and timeline ranges override the defaults only when the end is
                // after the start; otherwise the values from fillImageObject stay.
                if (media.getTrimEnd() > media.getTrimStart()) {
                    video.setClipRange(MiscUtils.s2ms(media.getTrimStart()), MiscUtils.s2ms(media.getTrimEnd()));
                }
                if (media.getTimelineTo() > media.getTimelineFrom()) {
                    video.setTimelineRange(MiscUtils.s2ms(media.getTimelineFrom()), MiscUtils.s2ms(media.getTimelineTo()));
                }
                video.setHidden(media.isAudioMute());
                video.setRateFactor(media.getMixFactor());
                video.setCurveBytes(AudioSettings.buildMixFactorCurve(media.getMixFactorPoints()));
                video.setSpeedAndPitch(media.getSpeed(), media.getSpeedHoldPitch());
                video.setSpeedCurve(media.getSpeedCurvePoints());
                video.setForceSWDecoder(media.isForceSWDecoder());
                if (media.isIndependentMixFactor()) {
                    // Mix mode 2 is used for videos with an independent mix factor, 0 otherwise.
                    mixMode = 2;
                }
                video.setBlendMode(mixMode);
            }
            backgroundVisuals.add(visual);
        }
        visuals.addAll(0, backgroundVisuals);
    }


    /**
     * The binding is cleared first; an effect is removed from the list, the view and released, and
     * a mosaic is removed from the view and blendVisuals and released; a null view skips only the
     * view steps.
     */
    private void removeDewatermarkBinding(BaseVirtualView view, DewatermarkObject obj) {
        Object bindInternalObject = obj.getBindInternalObject();
        obj.bindInternalObject(null);
        if (bindInternalObject instanceof AnimationEffects) {
            AnimationEffects temp = (AnimationEffects) bindInternalObject;
            animationEffects.remove(temp);
            if (view != null) {
                view.removeVisual(temp, false);
            }
            temp.release();
        } else if (bindInternalObject instanceof ExtMosaic) {
            ExtMosaic temp = (ExtMosaic) bindInternalObject;
            if (view != null) {
                view.removeVisual(temp.getBlendVisual(), false);
            }
            blendVisuals.remove(temp.getBlendVisual());
            temp.release();
        }
    }

    /**
     * Builds the scene tracks for a view or editor, records the helper and flags, and binds the
     * extra draw host for preview or scan builds even when building throws.
     */
    private List<VisualM> collectVisuals(Object extEditor, boolean export, boolean forTargetSvIntent2Background) {
        Context ctx = EnhanceVideoEditor.getAppContext();
        keepImageBindings = export;
        videoVisuals.clear();
        pendingVisuals.clear();
        ExtraDrawHost extraDrawHost = null;
        // Only a VirtualVideoView or an EnhanceVideoEditor provides a host; for any other object
        // it stays null.
        if (extEditor instanceof VirtualVideoView) {
            extraDrawHost = ((VirtualVideoView) extEditor).getInternalView();
        } else if (extEditor instanceof EnhanceVideoEditor) {
            extraDrawHost = (ExtraDrawHost) extEditor;
        }
        BuildHelper buildHelper = helper = new BuildHelper(ctx, previewSize, exportAspectRatio, enableHWEncoder, exportDurationMs, originalAudios,
                timelineHandler, outEffectObjects, extVirtual);
        try {
            return buildHelper.buildTracks(keepImageBindings, forTargetSvIntent2Background);
        } finally {
            if (!export || forTargetSvIntent2Background) {
                extVirtual.bindExtraDrawHost(extraDrawHost);
            }
        }
    }

    private List<AnimationEffects> convertEffects(List<EffectResource> effectObjects) {
        // Builds animation effects from the resources.
        return SceneLayoutUtils.buildAnimationEffects(effectObjects);
    }

    /**
     * Adds the watermark to the export editor at the current output size.
     */
    protected void applyWatermark(Watermark watermark, EnhanceVideoEditor editor) {
        SceneLayoutUtils.addWatermark(watermark, editor, previewSize, extVirtual.getScenes());
    }

    /**
     * Takes the playback view's internal view or the export editor.
     */
    private void applyTrailer(ExtraDrawHost extraDrawHost) {
        SceneLayoutUtils.addTrailer(extraDrawHost, trailer);
    }

    /**
     * With scenes the size comes from them; with fragments a ratio of 1 or more keeps the height
     * at width, e.g. ratio 2 and side 500 gives 1000 by 500, and a missing ratio is taken from the
     * first fragment, so 1080 by 1920 with side 540 gives 540 by 960.
     */
    private float computeOutputAspect(float videoAspectRatio, Size size, boolean forSvIntent2Background) {
        float aspect;
        if (extVirtual.getScenes().size() > 0) {
            aspect = BaseVirtual.getMediaObjectOutSize(extVirtual.getScenes(), videoAspectRatio, size, forSvIntent2Background, false);
        } else if (aeFragments.size() > 0) {
            int width = 540;
            if (size.min() > 0) {
                width = size.min();
            }
            if (videoAspectRatio <= 0) {
                AEFragmentInfo fragmentInfo = aeFragments.get(0).getAEFragmentInfo();
                videoAspectRatio = fragmentInfo.getWidth() / (fragmentInfo.getHeight() + 0.0f);
                if (videoAspectRatio >= 1) {
                    size.set((int) (width * videoAspectRatio), width);
                } else {
                    size.set(width, (int) (width / videoAspectRatio));
                }
                return videoAspectRatio;
            }
            if (videoAspectRatio >= 1) {
                size.set((int) (width * videoAspectRatio), width);
            } else {
                size.set(width, (int) (width / videoAspectRatio));
            }
            return videoAspectRatio;
        } else if (size.max() > 0) {
            aspect = (float) size.getWidth() / size.getHeight();
        } else {
            size.set(540, 540);
            aspect = 1f;
        }
        return aspect;
    }

    /**
     * True when any fragment timeline covers all scenes, which makes builds skip the scene
     * visuals.
     */
    private boolean hasAllSceneFragment() {
        for (FragmentTimeLine fragmentTimeLine : aeFragments) {
            if (fragmentTimeLine.getFragmentInfo().isUseAllScene()) {
                return true;
            }
        }
        return false;
    }

    public interface PreviewSizeCallBack {
        void onPreivewSize(Size size);
    }

    /**
     * 异步获取previewSize，防阻塞ui线程
     *
     * @param view
     */
    public void asyncGetPreviewSize(final VirtualVideoView view, final PreviewSizeCallBack callBack) throws InvalidArgumentException {
        if (view == null || callBack == null || extVirtual.getScenes().size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }
        // With an MV set, the loaded fragment's ratio is used, or 0 when none is returned; the
        // callback may run on the calling thread in the synchronous cases.
        if (currentMvId != 0) {
            if (timelineHandler.loadAEFragment(view.getContext(), currentMvId, extVirtual.getScenes(),
                    new AETimelineHandler.FragmentLoadCallback() {
                        @Override
                        public void onFragmentLoaded(AEFragmentInfoImpl info) {
                            float ratio = info != null ? info.getRatio() : 0.0F;
                            BaseVirtual.Size previewSize = new BaseVirtual.Size(0, 0);
                            previewSize.set(view.getPreviewMaxWH(), 0);
                            BaseVirtual.getMediaObjectOutSize(extVirtual.getScenes(), ratio, previewSize, false, false);
                            callBack.onPreivewSize(previewSize);
                        }
                    })) {
                BaseVirtual.Size previewSize = new BaseVirtual.Size(0, 0);
                previewSize.set(view.getPreviewMaxWH(), 0);
                BaseVirtual.getMediaObjectOutSize(extVirtual.getScenes(), 0.0F, previewSize, false, false);
                callBack.onPreivewSize(previewSize);
            }
        } else {
            BaseVirtual.Size previewSize = new BaseVirtual.Size(0, 0);
            previewSize.set(view.getPreviewMaxWH(), 0);
            BaseVirtual.getMediaObjectOutSize(extVirtual.getScenes(), 0.0F, previewSize, false, false);
            callBack.onPreivewSize(previewSize);
        }
    }

    /**
     * Traces the bitmap into a path with an editor and samples it into points scaled to 0..1 of
     * the bitmap; it returns null for a null or recycled bitmap or a failed trace, and the editor
     * is released either way.
     */
    public ArrayList<PointF> bitmapToPath(Bitmap bitmap, int mode) {
        if (bitmap != null && !bitmap.isRecycled()) {
            EnhanceVideoEditor e = new EnhanceVideoEditor();
            Path out = new Path();
            boolean ok = e.applyBitmapPath(bitmap, out, mode);
            out.close();
            if (!ok) {
                e.release();
            }
            if (ok) {
                ArrayList<PointF> pointArrays = new ArrayList<>();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                RectF bounds = new RectF();
                out.computeBounds(bounds, false);
                Region region = new Region();
                // The region is clipped to the path bounds, cut to whole pixels.
                region.setPath(out, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
                float r = Math.min(width, height);
                // The step is 1% of the smaller side: a 400 by 300 bitmap steps by 3 pixels.
                float px = r * 0.01F;
                float violationStartX;
                float top = bounds.top;
                // scan the left half row by row, keeping points near the first hit of each row
                while (top <= bounds.bottom) {
                    float left = bounds.left;
                    violationStartX = -1;
                    while (left <= bounds.centerX()) {
                        int x = (int) (left);
                        int y = (int) (top);
                        if (region.contains(x, y)) {
                            float r1 = left / width;
                            float r2 = top / height;
                            if (violationStartX == -1) {
                                violationStartX = r1;
                            }
                            // Points within 0.05 of the row's first hit are kept: a first hit at x
                            // 120 of 400 gives 0.3, so hits up to but not including 0.35 are kept.
                            if ((r1 - violationStartX) < (((float) 5) / 100)) {
                                pointArrays.add(new PointF(r1, r2));
                            }

                        }
                        left += px;
                    }
                    top += px;
                }
                e.release();
                return pointArrays;
            }
        }
        return null;
    }

}
