/*
 * Holds the editing state shared by preview and export: media visuals, in and out animation
 * effects, special effects, blend visuals, caption templates and doodles, each kept in its own
 * layer list. Subclasses supply the playback session type E, reset, snapshots and caption and
 * dewatermark updates. This class supplies the layer order, through getVisualAt, that decides
 * where a new visual goes in a BaseVirtualView. Caption templates flow from captionExts into
 * captionSeos through updateCaptionSeos and reach the view through extVirtual. The
 * caption-template and doodle update and delete methods do nothing while virtualView is null.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.internal.ClipLayoutHelper;
import com.alvaza.utils.internal.MediaGroupManager;
import com.alvaza.utils.internal.ObjectDispatcher;
import com.alvaza.utils.internal.SceneLayoutUtils;
import com.alvaza.utils.internal.playback.SceneSessionBase;
import com.alvaza.utils.internal.preview.CaptionSeoBuilder;
import com.alvaza.utils.internal.preview.CaptionSeoFiller;
import com.alvaza.utils.internal.preview.GroupVisualCallback;
import com.alvaza.utils.internal.preview.VisualCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for a scene container whose lists are filled by subclasses and read here to order layers; E
 * is the session type that performs caption adds and removals for it.
 */
public abstract class BaseVirtual<E extends SceneSessionBase> implements VisualFilterInterface {

    /**
     * Minimum display time for a static caption, in the same units as frame times passed to the
     * snapshot methods.
     */
    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0f;
    /**
     * Not final and not assigned here, so it holds 0 unless other code changes it.
     */
    public static int RESULT_SUCCESS;
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    /**
     * Error codes are negative and informational codes are positive; some values repeat across
     * names, such as -401 for both WHAT_CODE_AUTH_FAILED and RESULT_APPVERIFY_ERROR.
     */
    public static final int WHAT_CODE_CORE_INTERNAL = -101;
    public static final int WHAT_CODE_AUTH_FAILED = -401;
    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 201;
    public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 202;
    public static final int RESULT_APPVERIFY_ERROR = -401;
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    /**
     * Same value as WHAT_EDITOR_NO_MEDIA, so either name can be compared against a reported code.
     */
    public static final int RESULT_EDITOR_NO_MEDIA = -9;
    public static int WHAT_EXPORT_CANCEL = -8;
    public static final int WHAT_CORE_API_CALL_FAILED      = -7;
    public static final int WHAT_INVALID_PARAM = -4;
    public static final int WHAT_INVALID_OPERATION = -2;
    public static final int WHAT_CODE_BUILD_FAILED = -11;
    public static final int WHAT_EDITOR_NO_INITIALIZED = -10;
    public static final int WHAT_EDITOR_NO_MEDIA = -9;
    /**
     * Editor used only for export; releaseExportEditor releases it and sets it to null, and
     * cancelExport does nothing once it is null.
     */
    EnhanceVideoEditor exportEditor;
    EnhanceVideoEditor editor;
    int currentMvId = 0;
    int progressMax = 100;
    boolean exporting = false;
    List<VisualM> visuals;
    /**
     * Layer 0, the bottom of the order searched by getVisualAt; applyFilterConfigs applies filters
     * only to this list, not to visuals.
     */
    List<VisualM> videoVisuals = new ArrayList<>();
    List<VisualFilterConfig> filterConfigs;
    MediaGroupManager mvManager;
    List<M> mItems;
    List<AnimationEffects> outEffects;
    List<AnimationEffects> inEffects;
    List<SEO> seoList;
    List<BlendVisualM> blendVisuals;
    List<CaptionSeo> captionSeos;
    List<EffectResource> outEffectObjects;
    List<EffectResource> inEffectObjects;
    List<Doodle> doodles;
    MediaGroupManager titleManager;
    /**
     * Zero means no fixed ratio has been set through setPreviewAspectRatio.
     */
    float previewAspectRatio = 0.0f;
    /**
     * Starts at 0 by 0; updatePreviewSize divides width by height in float, so a zero height gives
     * an infinite or NaN ratio rather than an exception.
     */
    Size previewSize = new Size(0, 0);
    BaseVirtualView virtualView;
    boolean enableTitlingAndSpEffectOuter;
    boolean mvFilterEnabled;
    /**
     * Session object that performs the actual caption-template adds, removes and lite refreshes
     * against a visual target.
     */
    E extVirtual;
    /**
     * Kept ordered with every transparent template ahead of every non-transparent one;
     * addSubTemplate maintains this.
     */
    private List<CaptionExtObject> captionExts;

    /**
     * Construction continues even when the core is not initialized; the condition is only logged.
     */
    BaseVirtual() {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e(BaseVirtual.class.getSimpleName(), "AlvaZa  not be initialized....");
        }
        // These fields already have initializers, so the assignments restate the same starting
        // values; the lists that have none are created here so later methods can iterate without
        // null checks.
        this.currentMvId = 0;
        this.progressMax = 100;
        this.exporting = false;
        this.visuals = new ArrayList();
        this.filterConfigs = new ArrayList();
        this.mItems = new ArrayList();
        this.outEffects = new ArrayList();
        this.inEffects = new ArrayList();
        this.seoList = new ArrayList();
        this.blendVisuals = new ArrayList();
        this.captionExts = new ArrayList();
        this.captionSeos = new ArrayList();
        this.outEffectObjects = new ArrayList();
        this.inEffectObjects = new ArrayList();
        this.doodles = new ArrayList();
    }

    /**
     * Probes the whole media, not ignoring its length.
     */
    public static float getMediaInfo(String str, VideoConfig videoConfig) {
        return getMediaInfo(str, videoConfig, false);
    }

    /**
     * 查看视频信息
     *
     * @param mediaPath    文件位置
     */
    public static float getMediaInfo(String mediaPath, VideoConfig videoConfig, boolean ignoreLength) {
        // Fills videoConfig with the media details and returns the float result from the helper.
        return ClipLayoutHelper.enhanceVideoFile(mediaPath, videoConfig, ignoreLength);
    }

    /**
     * 计算导出后文件大小
     *
     * @param scenes  数据类
     * @param outSize 输出的尺寸
     * @return 计算得到导出大小
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float oringalavg, Size outSize) {
        // When either side is zero the caller's Size is rewritten in place before computing: for
        // 1920 by 0, max is 1920, width becomes round(1920 / 16 * 9) = 1080 and height becomes 0.
        if (outSize.width == 0 || outSize.height == 0) {
            int size[] = new int[]{16, 9};
            int max = Math.max(outSize.width, outSize.height);
            outSize.width = Math.round((float) max / size[0] * size[1]);
            outSize.height = 0;
        }
        return getMediaObjectOutSize(scenes, oringalavg, outSize,
                false, false);
    }

    /**
     * Only scenes, oringalavg, outSize and ignoreLength reach the helper.
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float oringalavg, Size outSize, boolean ignoreLength, boolean precalculation) {
        return ClipLayoutHelper.computeOutputSize(scenes, oringalavg, outSize, ignoreLength);
    }

    public static boolean getSnapShot(String mediaPath, float frame, Bitmap bitmap) {
        return getSnapShot(mediaPath, frame, bitmap, false);
    }

    public static boolean getSnapShot(String mediaPath, float frame, Bitmap bitmap, boolean isPrecise) {
        // frame is in seconds and is converted to whole milliseconds by truncation: 1.5 gives
        // 1500, 0.0029 gives 2.
        return EnhanceVideoEditor.getSnapshot(mediaPath, bitmap, (int) (1000.0f * frame), isPrecise);
    }

    /**
     * Writes the frame to outPath at the given size instead of filling a Bitmap.
     */
    public static boolean getSnapShot(String mediaPath, String outPath, float frame, int width, int height) {
        return SceneLayoutUtils.saveFrameAsImage(mediaPath, outPath, frame, width, height);
    }

    public static Music createMusic(String path) {
        return new Music(path);
    }

    /**
     * Replaces the stored list with the entries of the given one, in order; a null argument leaves
     * the list empty. It does not apply them; applyFilterConfigs does that.
     */
    void setFilterConfigs(List<VisualFilterConfig> filterConfigs, boolean refrash) throws InvalidArgumentException {
        this.filterConfigs.clear();
        for (int i = 0; filterConfigs != null && i < filterConfigs.size(); i++) {
            this.filterConfigs.add(filterConfigs.get(i));
        }
    }

    // 将当前滤镜配置应用到所有媒体图层
    void applyFilterConfigs() {
        // With an empty filterConfigs list no effect is set, but commitEffects still runs for each
        // visual.
        for (VisualM visual : this.videoVisuals) {
            for (int i = 0; i < this.filterConfigs.size(); i++) {
                VisualFilterConfig config = this.filterConfigs.get(i);
                // The last argument is true only for the first config of each visual.
                // commitEffects runs once, after all configs are applied.
                visual.setEffect(config.getId(), config.build(), i == 0);
            }
            visual.commitEffects();
        }
    }

    /**
     * Setting the field to null after release makes a second call a no-op and stops cancelExport
     * from reaching a released editor.
     */
    void releaseExportEditor() {
        if (this.exportEditor != null) {
            this.exportEditor.release();
            this.exportEditor = null;
        }
    }


    /**
     * Clears visuals, filters, caption data and doodles, but leaves videoVisuals, effect lists and
     * managers untouched.
     */
    void clearResources() {
        if (this.visuals != null) {
            this.visuals.clear();
        }
        this.filterConfigs.clear();
        if (this.mItems != null) {
            this.mItems.clear();
        }
        for (CaptionExtObject subTemplateObject : this.captionExts) {
            // Unbinds each lite caption from its internal object before the template list is
            // dropped, so no item keeps pointing at a discarded internal object.
            for (CaptionLiteObject item : subTemplateObject.getCaptionLiteList()) {
                item.bindInternalObject(null);
            }
        }
        this.captionExts.clear();
        // Caption effects and doodles are recycled before their lists are cleared, so each is
        // recycled once per clear.
        for (CaptionSeo seo : this.captionSeos) {
            seo.recycle();
        }
        this.captionSeos.clear();
        for (Doodle doodle : this.doodles) {
            doodle.recycle();
        }
        this.doodles.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Teardown is entirely the subclass reset.
     */
    public void release() {
        reset();
    }

    /**
     * 取消导出
     */
    public void cancelExport() {
        if (this.exportEditor != null) {
            this.exportEditor.cancelExport();
        }
    }

    public abstract BaseVirtual<E> copy();

    /**
     * Gives target, a new copy of this object, copies of the template captions.
     */
    void copyCaptionExts(BaseVirtual<?> target) {
        for (CaptionExtObject captionExt : this.captionExts) {
            target.captionExts.add(captionExt.copy());
        }
    }

    public int getCurrentMVId() {
        return this.currentMvId;
    }

    public boolean isEnableTitlingAndSpEffectOuter() {
        return enableTitlingAndSpEffectOuter;
    }

    public void setEnableTitlingAndSpEffectOuter(boolean enableTitlingAndSpEffectOuter) {
        this.enableTitlingAndSpEffectOuter = enableTitlingAndSpEffectOuter;
    }

    public boolean isMVFilterEnabled() {
        return mvFilterEnabled;
    }

    /**
     * 设置是否应用mv的filter属性(default is false)
     *
     * @param mvFilterEnabled true 有效
     * @return 当前对象
     */
    public BaseVirtual<E> setMVFilterEnabled(boolean mvFilterEnabled) {
        this.mvFilterEnabled = mvFilterEnabled;
        return this;
    }

    public E getExtVirtual() {
        return extVirtual;
    }

    // 按图层获取插入点,参考i_W为基础.
    public final VisualM getInsertAt(int i_W) {
        return getVisualAt(i_W, false);
    }

    // 按图层顺序查找该层的第一个图层,该层为空时继续查找下一层
    final VisualM getVisualAt(int i_W, boolean bottom) {
        if (i_W == 0) {
            if (bottom && this.videoVisuals.size() > 0) {
                return this.videoVisuals.get(0);
            }
            VisualM visualAt = getVisualAt(1, true);
            return visualAt;
        } else if (i_W == 1) {
            if (bottom && this.inEffects.size() > 0) {
                return this.inEffects.get(0);
            }
            VisualM visualAt2 = getVisualAt(2, true);
            return visualAt2;
        } else if (i_W == 2) {
            VisualM visualAtIndex = null;
            if (bottom) {
                visualAtIndex = this.mvManager.getFirstVisual();
            }
            if (visualAtIndex != null) {
                return visualAtIndex;
            }
            VisualM visualAt3 = getVisualAt(3, true);
            return visualAt3;
        } else if (i_W == 3) {
            if (bottom && this.outEffects.size() > 0) {
                return this.outEffects.get(0);
            }
            if (this.enableTitlingAndSpEffectOuter) {
                return getVisualAt(5, true);
            }
            return getVisualAt(4, true);
        } else if (i_W == 5) {
            if (bottom && this.mItems != null && this.mItems.size() > 0) {
                // mItems is typed as List of M and cast to VisualM here.
                return (VisualM) this.mItems.get(0);
            }
            VisualM visualAt5 = getVisualAt(6, true);
            return visualAt5;
        } else if (i_W == 6) {
            if (bottom && this.blendVisuals.size() > 0) {
                return this.blendVisuals.get(0);
            }
            if (this.enableTitlingAndSpEffectOuter) {
                return getVisualAt(4, true);
            }
            return getVisualAt(7, true);
        } else if (i_W == 4) {
            if (bottom && this.seoList.size() > 0) {
                return this.seoList.get(0);
            }
            if (this.enableTitlingAndSpEffectOuter) {
                return getVisualAt(7, true);
            }
            return getVisualAt(5, true);
        } else if (i_W == 7) {
            VisualM visualAtIndex2 = null;
            if (bottom) {
                visualAtIndex2 = this.titleManager.getFirstVisual();
            }
            if (visualAtIndex2 != null) {
                return visualAtIndex2;
            }
        }
        return null;
    }

    /**
     * All snapshot overloads end in the abstract six-argument getSnapshot; the shorter ones fill
     * in smooth as false and the fixed default color value.
     */
    public boolean getSnapshot(Context context, float frametime, Bitmap bmp) {
        return getSnapshot(context, frametime, bmp, false);
    }

    public synchronized boolean getSnapshot(Context context, float frametime, Bitmap bmp, boolean visual) {
        return getSnapshot(context, frametime, bmp, visual, -16777216);
    }

    public synchronized boolean getSnapshot(Context context, float frametime, Bitmap bmp, boolean visual, int color) {
        // The fourth argument of the abstract method is smooth, so visual moves to fifth place
        // here.
        return getSnapshot(context, frametime, bmp, false, visual, color);
    }

    public synchronized boolean getSnapshot(Context context, float frametime, Bitmap bitmap, boolean visual, boolean smooth) {
        // Overload chosen when the fifth argument is boolean rather than int; it passes smooth and
        // visual in the abstract method's order.
        return getSnapshot(context, frametime, bitmap, smooth, visual, -16777216);
    }

    /**
     * Rebuilds both effect layers from the resource lists. The mv layer is updated first, and both
     * old effect lists are removed, released and cleared before any new effect is inserted, so
     * getInsertAt never anchors on a released effect; the view is refreshed once at the end.
     */
    public void updateEffects(BaseVirtualView virtualview) {
        this.mvManager.update();
        for (AnimationEffects effects : this.inEffects) {
            virtualview.removeVisual(effects, false);
            effects.release();
        }
        this.inEffects.clear();
        for (AnimationEffects effects2 : this.outEffects) {
            virtualview.removeVisual(effects2, false);
            effects2.release();
        }
        this.outEffects.clear();
        List<AnimationEffects> newEffects = convertEffects(this.inEffectObjects);
        if (newEffects.size() > 0) {
            this.inEffects.addAll(newEffects);
            for (AnimationEffects effect : newEffects) {
                // getInsertAt(1) searches from the mv layer upward, so each in effect goes below
                // the mv visuals, out effects, special effects and the rest.
                virtualview.addVisualAt(effect, getInsertAt(1), false, false);
            }
        }
        List<AnimationEffects> newEffects2 = convertEffects(this.outEffectObjects);
        if (newEffects2.size() > 0) {
            this.outEffects.addAll(newEffects2);
            for (AnimationEffects effects3 : newEffects2) {
                // Out effects go below the first visual above layer 3, which depends on
                // enableTitlingAndSpEffectOuter.
                virtualview.addVisualAt(effects3, getInsertAt(3), false, false);
            }
        }
        virtualview.refresh();
    }

    private List<AnimationEffects> convertEffects(List<EffectResource> atomEffect) {
        return SceneLayoutUtils.buildAnimationEffects(atomEffect);
    }

    /**
     * Ignores a template already in the list by equals. A transparent template goes just before
     * the first non-transparent one: with [T1, N1], adding T2 gives [T1, T2, N1]. Otherwise, or
     * when every entry is transparent, it is appended.
     */
    public final BaseVirtual<E> addSubTemplate(CaptionExtObject subTemplateObject) {
        if (this.captionExts.contains(subTemplateObject)) {
            return this;
        }
        if (subTemplateObject.isTransparent()) {
            for (int i = 0; i < this.captionExts.size(); i++) {
                if (!this.captionExts.get(i).isTransparent()) {
                    this.captionExts.add(i, subTemplateObject);
                    return this;
                }
            }
        }
        this.captionExts.add(subTemplateObject);
        return this;
    }

    /**
     * Returns true only when the doodle was newly added, which updateDoodle uses to add its visual
     * to the view once.
     */
    public final boolean addDoodle(Doodle doodle) {
        if (!this.doodles.contains(doodle)) {
            this.doodles.add(doodle);
            return true;
        }
        return false;
    }

    /**
     * The template is removed from the view target first and then from captionExts; it is not
     * recycled here.
     */
    public final void deleteSubtitleObject(CaptionExtObject subTemplateObject) {
        if (subTemplateObject == null || this.virtualView == null) {
            return;
        }
        VisualCallback rootVisual = getCaptionTarget(subTemplateObject);
        this.extVirtual.removeCaptionExt(rootVisual, subTemplateObject, this.captionSeos);
        this.captionExts.remove(subTemplateObject);
    }

    public final void deleteDoodle(Doodle doodle) {
        if (doodle == null || this.virtualView == null) {
            return;
        }
        // The doodle's visual is removed before it is recycled, then the view is refreshed after
        // the list update.
        this.virtualView.getExtVirtualView().removeVisual(doodle.getDoodleObject(), false);
        doodle.recycle();
        this.doodles.remove(doodle);
        this.virtualView.refresh();
    }

    /**
     * Adds the template if needed, then, unless force is set, removes its current caption effects
     * and picks an insertion point. For a transparent template the index is the count of leading
     * transparent templates minus one: with [T1, T2, N1], index is 1 and
     * captionSeos.get(1).getInsertAt() is used if captionSeos has more than one entry. Otherwise,
     * or with force, it inserts below the first visual above layer 4.
     */
    public final void updateCaptionExtObject(CaptionExtObject subTemplateObject, boolean force) {
        if (subTemplateObject == null || this.virtualView == null) {
            return;
        }
        addSubTemplate(subTemplateObject);
        VisualM segment = null;
        VisualCallback rootVisual = getCaptionTarget(subTemplateObject);
        if (!force) {
            this.extVirtual.removeCaptionExt(rootVisual, subTemplateObject, this.captionSeos);
            if (subTemplateObject.isTransparent() && this.captionSeos.size() > 0) {
                int index = -1;
                // Counting starts at -1 so the result is the position of the last leading
                // transparent template; Math.max guards the case of none, where index stays -1.
                for (int i = 0; i < this.captionExts.size() && this.captionExts.get(i).isTransparent(); i++) {
                    index++;
                }
                if (index < this.captionSeos.size()) {
                    segment = this.captionSeos.get(Math.max(0, index)).getInsertAt();
                }
            }
        }
        if (segment == null) {
            segment = getInsertAt(4);
        }
        this.extVirtual.addCaptionExt(rootVisual, subTemplateObject, this.captionSeos, segment, force);
    }

    /**
     * Rebuilds captionSeos with one entry per template in captionExts order, which is what lets
     * updateCaptionExtObject index captionSeos by template position. A template applied to a scene
     * also has its caption effect added to that scene's group.
     */
    void updateCaptionSeos(ObjectDispatcher config) {
        this.captionSeos.clear();
        if (this.captionExts != null && this.captionExts.size() > 0) {
            for (CaptionExtObject subTemplateObject : this.captionExts) {
                CaptionSeo seo = CaptionSeoBuilder.buildCaptionSeo(subTemplateObject, this.previewSize, config.isHolderAttached());
                if (subTemplateObject.getApplyScene() != null) {
                    MGroup g = subTemplateObject.getApplyScene().getExtScene().getMGroup();
                    new CaptionSeoFiller().addCaptionSeo(g, seo);
                }
                this.captionSeos.add(seo);
            }
        }
    }

    /**
     * The doodle takes the view's current preview size before being added or refreshed, so its
     * config is computed against the current preview size.
     */
    public final void updateDoodle(Doodle doodle) {
        if (doodle == null || this.virtualView == null) {
            return;
        }
        doodle.setPreviewSize(this.virtualView.getPreviewWidth(), this.virtualView.getPreviewHeight());
        if (addDoodle(doodle)) {
            this.virtualView.getExtVirtualView().addSingleVisual(doodle.getDoodleObject(), false);
        }
        doodle.refreshConfig(true);
        this.virtualView.refresh();
    }

    public abstract void reset();

    public abstract void updateDewatermark(BaseVirtualView baseVirtualView, DewatermarkObject dewatermark);

    public abstract void deleteDewatermark(BaseVirtualView baseVirtualView, DewatermarkObject dewatermark);

    public abstract void updateCaption(BaseVirtualView baseVirtualView, CaptionObject caption);

    public abstract void updateSubtitleObject(BaseVirtualView baseVirtualView, CaptionLiteObject caption);

    public abstract void deleteCaption(BaseVirtualView baseVirtualView, CaptionObject caption);

    // fix preview aspect ratio.
    public void setPreviewAspectRatio(float ar) {
        this.previewAspectRatio = ar;
    }

    /**
     * Uses the stored virtualView, which may still be null at this point.
     */
    public void updateSubtitleObject(CaptionLiteObject subObject) {
        updateSubtitleObject(this.virtualView, subObject);
    }

    protected void updatePreviewSize(BaseVirtualView virtualView) {
        // Passes the longer preview side and the width-to-height ratio: 1280 by 720 gives 1280 and
        // about 1.78.
        virtualView.setPreviewLimits(this.previewSize.max(), (this.previewSize.width * 1.0f) / this.previewSize.height, false);
    }

    abstract boolean getSnapshot(Context context, float frametime, Bitmap bitmap, boolean smooth, boolean visual, int color);

    public void fastCaptionLite(CaptionLiteObject captionLite) {
        this.extVirtual.refreshCaptionLite(captionLite);
    }


    /**
     * A template applied to a scene targets that scene's media group; one with no scene targets
     * the whole view.
     */
    private VisualCallback getCaptionTarget(CaptionExtObject subTemplateObject) {
        VisualCallback rootVisual;
        Scene scene = subTemplateObject.getApplyScene();
        if (scene != null) {
            rootVisual = new GroupVisualCallback(scene.getExtScene().getMGroup());
        } else {
            rootVisual = this.virtualView.getExtVirtualView();
        }
        return rootVisual;
    }

    /**
     * Float width and height that can be passed through a Parcel.
     */
    public static class SizeF implements Parcelable {

        public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel in) {
                return new SizeF(in);
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };
        private float width;
        private float height;

        public SizeF(float w, float h) {
            this.width = w;
            this.height = h;
        }

        public float getHeight() {
            return this.height;
        }

        public float getWidth() {
            return this.width;
        }


        public float max() {
            return Math.max(this.width, this.height);
        }

        public void set(float w, float h) {
            this.width = w;
            this.height = h;
        }

        @Override
        public String toString() {
            return super.toString() + " w:" + this.width + ",h:" + this.height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Written as width then height; the Parcel constructor reads in the same order, and
            // the two must stay matched.
            out.writeFloat(this.width);
            out.writeFloat(this.height);
        }

        public SizeF(SizeF source) {
            this.width = source.width;
            this.height = source.height;
        }


        protected SizeF(Parcel in) {
            this.width = in.readFloat();
            this.height = in.readFloat();
        }
    }

    /**
     * 配置尺寸信息
     */
    public static class Size extends EnhanceVideoEditor.FrameSize {
        public Size(int w, int h) {
            super(w, h);
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }

        public int max() {
            return Math.max(this.width, this.height);
        }

        /**
         * Returns the smaller side when both are positive, otherwise the positive one: 0 by 720
         * gives 720, 1280 by 0 gives 1280, and 0 by 0 gives 0.
         */
        public int min() {
            if (this.width > 0 && this.height > 0) {
                return Math.min(this.width, this.height);
            }
            if (this.width > 0) {
                return this.width;
            }
            return this.height;
        }

        public void set(int w, int h) {
            this.width = w;
            this.height = h;
        }

        @Override
        public String toString() {
            return "Size w:" + this.width + ",h:" + this.height;
        }
    }
}
