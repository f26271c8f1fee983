/*
 * Shared state for an editing session: the scene list, the video objects, a StateStore and a
 * CaptionSeoManager that does all caption work. Caption add, refresh and remove calls are passed
 * on unchanged to that manager. As the editor's extra-draw and media-status listener, it turns
 * callbacks about a specific media object into intents sent through BroadcastManager. Frame-level
 * extra draws go to an optional ExtraDrawFrameListener instead. release frees the video objects
 * and each media's internal object, then empties the lists.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ExtraDrawHost;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.ExtraDrawBridge;
import com.alvaza.models.internal.ExtraDrawIntent;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.models.internal.StateStore;
import com.alvaza.utils.internal.BroadcastManager;
import com.alvaza.utils.internal.CaptionSegmentBuilder;
import com.alvaza.utils.internal.preview.CaptionSeoManager;
import com.alvaza.utils.internal.preview.VisualCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Media片段编辑.
 */
public abstract class SceneSessionBase implements EnhanceVideoEditor.ExtraDrawListener, EnhanceVideoEditor.MediaReadyListener {
    /**
     * These lists are returned directly by the getters, so callers and subclasses work on the same
     * instances.
     */
    protected final List<VideoObject> videoObjects;
    protected final List<com.alvaza.models.Scene> scenes;
    /**
     * Built from the converter passed to the constructor and used for every caption call.
     */
    protected final CaptionSeoManager transientBridge;
    protected final StateStore stateStore;

    private BaseVirtual baseVirtual;

    /**
     * Null until a subclass binds a view, for example PlaybackSession.bindViews.
     */
    protected EnhancePlaybackView playbackView;
    private ExtraDrawFrameListener extraDrawListener;
    /**
     * Both intents are created on first use and reused for every later callback, so each send
     * carries the same object with new contents.
     */
    private ExtraDrawIntent extraDrawIntent;
    private LabelStatusUpdatedIntent labelStatusIntent;

    protected SceneSessionBase(CaptionSegmentBuilder converter, BaseVirtual baseVirtual) {

        this.baseVirtual = baseVirtual;
        scenes = new ArrayList<>();
        stateStore = new StateStore();
        videoObjects = new ArrayList<>();
        transientBridge = new CaptionSeoManager(converter);
    }

    /**
     * The size becomes the caption manager's parent size.
     */
    public void updateSize(BaseVirtual.Size size) {
        transientBridge.setParentSize(size);
    }

    /**
     * Returns -1 for null or for a scene not in the list.
     */
    public int indexOfScene(com.alvaza.models.Scene scene) {
        if (scene == null) {
            return -1;
        }
        return scenes.indexOf(scene);
    }


    public BaseVirtual getBaseVirtual() {
        return baseVirtual;
    }

    public List<VideoObject> getVideoObjects() {
        return videoObjects;
    }

    /**
     * Objects are released before the lists holding them are cleared, so the references are
     * dropped only after each video object and media internal object has been freed.
     */
    public void release() {
        for (VideoObject videoObject : videoObjects) {
            videoObject.release();
        }
        videoObjects.clear();
        stateStore.clear();
        for (com.alvaza.models.Scene scene : scenes) {
            List<MediaObject> mediaObjects = scene.getAllMedia();
            for (MediaObject mediaObject : mediaObjects) {
                mediaObject.getInternalObj().release();
            }
        }
        scenes.clear();
    }

    public List<com.alvaza.models.Scene> getScenes() {
        return scenes;
    }

    public StateStore getStateStore() {
        return stateStore;
    }

    public void removeScene(com.alvaza.models.Scene scene) {
        scenes.remove(scene);
    }


    synchronized
    public void addScene(com.alvaza.models.Scene scene) {
        scenes.add(scene);
    }

    /**
     * The same filter list goes to each scene in order. If one scene throws
     * InvalidArgumentException, the loop stops and the earlier scenes keep the new filters.
     */
    public void changeFilters(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        int size = scenes.size();
        for (int i = 0; i < size; i++) {
            com.alvaza.models.Scene scene = scenes.get(i);
            scene.changeFilterList(filters);
        }
    }

    /**
     * 设置额外绘制回调 {@link ExtraDrawFrameListener}
     */
    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        this.extraDrawListener = listener;
    }


    public abstract EditorStateHolder getPlaybackHost();


    /**
     * Drawing is enabled only if a listener was set before this call. Setting a listener later
     * does not enable drawing on a host that is already bound.
     */
    public void bindExtraDrawHost(ExtraDrawHost extraDrawHost) {
        if (null != extraDrawHost) {
            extraDrawHost.setExtraDrawListener(this);
            extraDrawHost.setDrawEnabled(null != extraDrawListener);
        }
    }

    /**
     * 添加字幕
     *
     * @param obj         字幕
     * @param videoParts  Scene关联
     * @param groupObject 叠加层
     */
    public void addCaptionObject(EditorStateHolder host,
                                 CaptionObject obj, List<SEO> videoParts,
                                 VisualM groupObject) {
        transientBridge.addCaptionObject(host, obj, videoParts, groupObject);
    }


    /**
     * 刷新字幕
     *
     * @param obj refresh captionObject.
     * @see CaptionObject
     */
    public void refreshCaptionObject(CaptionObject obj) {
        transientBridge.refreshCaptionObject(obj);
    }


    public void refreshCaptionLite(CaptionLiteObject captionLite) {
        transientBridge.refreshCaptionLite(captionLite, false);
    }

    public void addCaptionLite(EditorStateHolder host, CaptionLiteObject obj, List<SEO> videoParts, VisualM groupObject) {
        transientBridge.addCaptionLite(host, obj, videoParts, groupObject);
    }

    /**
     * 添加字幕Seo
     */
    public void addCaptionExt(VisualCallback playbackHost,
                              CaptionExtObject capt,
                              List<CaptionSeo> seos, VisualM visualGroup,
                              boolean isScene) {
        transientBridge.addCaptionExt(playbackHost, capt, seos, visualGroup, isScene);
    }

    /**
     * 移除字幕.
     */
    public void removeCaptionObject(EditorStateHolder host, CaptionObject captionObject, List<SEO> visuals) {
        transientBridge.removeCaptionObject(host, captionObject, visuals);

    }

    public void removeCaptionExt(VisualCallback playbackHost, CaptionExtObject captionObject, List<CaptionSeo> visuals) {
        transientBridge.removeCaptionExt(playbackHost, captionObject, visuals);

    }

    public void removeCaptionLite(EditorStateHolder host, CaptionLiteObject captionLite, List<SEO> visuals) {
        transientBridge.removeCaptionLite(host, captionLite, visuals);

    }


    @Override
    public long onExtraDraw(EnhanceVideoEditor editor, M assist, long timestamp, ExtraDrawFrame drawFrame, Object tag) {
        // With a media object, the shared intent is filled and sent with sendSync, and its result
        // field is returned after the send. Without one, the frame goes to the listener, or 0 is
        // returned when none is set.
        if (null != assist) {
            if (extraDrawIntent == null) {
                extraDrawIntent = new ExtraDrawIntent();
            }
            // The frame's bridge to the editor is created once and kept on the frame for later
            // calls.
            if (drawFrame.internalObj == null) {
                drawFrame.internalObj = new ExtraDrawBridge(editor);
            }
            extraDrawIntent.setMedia(assist, drawFrame);
            extraDrawIntent.timestamp = timestamp;
            BroadcastManager.getInstance().sendSync(extraDrawIntent);
            return extraDrawIntent.result;
        }
        ExtraDrawFrameListener listener = extraDrawListener;
        return null != listener ? listener.onDrawFrame(drawFrame, timestamp, tag) : 0;
    }

    @Override
    public void onMediaObjectStatusUpdated(M assist) {
        // Null objects are ignored. The reused intent is sent with send rather than sendSync, and
        // no result is read from it.
        if (null != assist) {
            if (labelStatusIntent == null) {
                labelStatusIntent = new LabelStatusUpdatedIntent();
            }
            labelStatusIntent.setMedia(assist);
            BroadcastManager.getInstance().send(labelStatusIntent);
        }
    }
}
