/*
 * Wraps an internal visual object for the recorder preview and routes every change to it through
 * postAction, so changes run on the preview handler's looper thread: inline when already on it,
 * otherwise posted. Static factories build frames over image, blend, particle or decoded watermark
 * visuals. An empty content rect is given the full configured video size at construction.
 * FilterFrame keeps an ordered list of filter configs (skin beauty and face adjustment inserted at
 * the front, the filter and caller extras appended) and reapplies the whole list whenever one part
 * changes.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.RecorderConfig2;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.utils.internal.SceneLayoutUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PreviewFrame {

    protected final VisualM internalFrame;
    protected final RecorderPreviewUtil previewUtil;
    /**
     * Set through setParent, which GroupFrame.createGroup calls for each child. Null for frames
     * outside a group.
     */
    private GroupFrame parent;
    /**
     * Written by setProgress and read back only by getProgress and toString here.
     */
    private float progress;

    /**
     * previewUtil is assigned before the region check because setRegion posts through its handler.
     * When constructed off the handler thread, the region is applied later, not before the
     * constructor returns.
     */
    protected PreviewFrame(VisualM internalFrame, RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        this.internalFrame = internalFrame;
        if (internalFrame.getContentRect().isEmpty()) {
            setRegion(new Rect(0, 0, getConfig().getVideoWidth(), getConfig().getVideoHeight()));
        }
    }

    /**
     * Returns an AEFragmentFrame over a fresh image object, not a plain PreviewFrame.
     */
    public static AEFragmentFrame createImageFrame(int durationInMs, int frameRotation, RecorderPreviewUtil previewUtil) {
        ImageObject base = new ImageObject(2000, durationInMs, frameRotation);
        return new AEFragmentFrame(base, previewUtil);
    }

    public static PreviewFrame createFrame(int duration, int frameRotation, RecorderPreviewUtil previewUtil) {
        ImageObject base = new ImageObject(0, duration, frameRotation);
        return new PreviewFrame(base, previewUtil);
    }

    private RecorderConfig getConfig() {
        return RecorderConfig2.getInstance().getRecorderConfig();
    }

    public int getWidth() {
        return internalFrame.getRotation();
    }

    public int getHeight() {
        return internalFrame.getRawWidth();
    }

    public VisualM getInternalFrame() {
        return internalFrame;
    }

    public GroupFrame getGroup() {
        return parent;
    }

    /**
     * Releases the visual when the wrapper is garbage collected, whether or not releaseInternal
     * already ran. super.finalize sits in finally, so it runs even if release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            internalFrame.release();
        } finally {
            super.finalize();
        }
    }

    public float getProgress() {
        return progress;
    }

    public int getDuration() {
        return internalFrame.getRawHeight();
    }

    public boolean isActive() {
        return internalFrame.isAspectLocked();
    }

    public void releaseInternal() {
        if (null != internalFrame) {
            internalFrame.release();
        }
    }

    public void removeFromPreview() {
        previewUtil.detachLayer(this);
    }

    public void removeAndRelease() {
        previewUtil.detachLayer(this);
        releaseInternal();
    }

    @Override
    public String toString() {
        return "Frame{" +
                "mProgress=" + progress +
                ", previewUtil=" + previewUtil +
                ", mFrameParent=" + parent +
                ", mInternalFrame=" + internalFrame +
                '}';
    }

    public static PreviewFrame createBlendFrame(int blendId, int mixGroup, int mainPicture, RecorderPreviewUtil previewUtil) {
        BlendVisualM internalVisualFrame = new BlendVisualM(0, blendId);
        internalVisualFrame.setMixSubMode(mixGroup);
        internalVisualFrame.setColorKey(mainPicture);
        return new PreviewFrame(internalVisualFrame, previewUtil);
    }

    /**
     * The rect is captured by reference and read only when the action runs, so changing it after
     * the call can change what gets applied.
     */
    public PreviewFrame setRegion(final Rect destRect) {
        postAction(new Runnable() {
            @Override
            public void run() {
                internalFrame.setRects(destRect, null);
            }
        });
        return this;
    }

    public static PreviewFrame createParticleFrame(ParticleEffect effect, RecorderPreviewUtil previewUtil) {
        return new PreviewFrame(effect, previewUtil);
    }

    /**
     * Decodes the watermark image, copies its pixels into a byte array sized by getByteCount, lays
     * the result out against the configured video size and wraps it. Returns null when decoding
     * yields no bitmap or an IOException is thrown. The bitmap is recycled and the stream closed
     * after the object is built, because the pixels are already copied.
     */
    public static PreviewFrame createWatermarkFrame(Context ctx, Watermark watermark, RecorderPreviewUtil previewUtil) {
        try {
            InputStream is = EnhanceVideoEditor.openStream(ctx, watermark.getPath());
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            if (null != bitmap) {
                try {
                    // A heap buffer, so array() returns the copied pixel bytes in the bitmap's own
                    // layout.
                    ByteBuffer b = ByteBuffer.allocate(bitmap.getByteCount());
                    bitmap.copyPixelsToBuffer(b);
                    ImageObject internalVisualFrame = new ImageObject(1004, b.array(), bitmap.getWidth(), bitmap.getHeight());

                    SceneLayoutUtils.layoutWatermark(watermark, new BaseVirtual.Size(RecorderConfig2.getInstance().getRecorderConfig().getVideoWidth(), RecorderConfig2.getInstance().getRecorderConfig().getVideoHeight()), bitmap.getWidth(), bitmap.getHeight(), internalVisualFrame);

                    return new PreviewFrame(internalVisualFrame, previewUtil);
                } finally {
                    bitmap.recycle();
                    is.close();
                }
            }
            is.close();
        } catch (IOException ignore) {
        }
        return null;
    }

    protected void setParent(GroupFrame parent) {
        this.parent = parent;
    }

    /**
     * Like setRegion, the rect is read when the posted action runs, not at call time.
     */
    public PreviewFrame setCrop(final Rect clipRect) {

        postAction(new Runnable() {
            @Override
            public void run() {
                internalFrame.setCropRect(clipRect, null);
            }
        });

        return this;
    }

    public PreviewFrame setLayer(final int layer) {
        postAction(new Runnable() {
            @Override
            public void run() {
                internalFrame.setRotation(layer);
            }
        });
        return this;
    }

    public PreviewFrame setSize(final int width, final int height) {
        postAction(new Runnable() {
            @Override
            public void run() {
                internalFrame.setDimensions(width, height);
            }
        });
        return this;
    }

    public PreviewFrame setMirror(final boolean value) {
        postAction(new Runnable() {
            @Override
            public void run() {
                internalFrame.setAspectLock(value);
            }
        });
        return this;
    }

    /**
     * The first config is set with the extra true argument, the rest without, and then all are
     * committed once. A null or empty list instead sets effect type 0. The list is read when the
     * action runs, so FilterFrame's list is applied in whatever state it has at that moment.
     */
    protected PreviewFrame applyFilters(final List<VisualFilterConfig> extraFilters) {
        postAction(new Runnable() {
            @Override
            public void run() {
                if (null != extraFilters && extraFilters.size() > 0) {
                    internalFrame.setEffect(extraFilters.get(0).getId(), extraFilters.get(0).build(), true);
                    for (int i = 1; i < extraFilters.size(); i++) {
                        internalFrame.setEffect(extraFilters.get(i).getId(), extraFilters.get(i).build());
                    }
                    internalFrame.commitEffects();
                } else {
                    internalFrame.setEffectType(0);
                }
            }
        });
        return this;
    }

    public void setProgress(float percent) {
        progress = percent;
        previewUtil.setWatermark(this);
    }

    /**
     * Compares the handler's looper with the calling thread's. On a thread without a looper,
     * myLooper is null, so the action is posted. Posted actions run in post order, so consecutive
     * setters apply in call order.
     */
    protected void postAction(Runnable action) {
        if (previewUtil.getHandler().getLooper() == Looper.myLooper()) {
            action.run();
        } else {
            previewUtil.getHandler().post(action);
        }
    }

    /**
     * Fields and the filter list change on the calling thread; only the application to the visual
     * goes through postAction.
     */
    public static class FilterFrame extends PreviewFrame {
        private List<VisualFilterConfig> filters = new ArrayList<>();
        private VisualFilterConfig filterConfig;
        private VisualFilterConfig.SkinBeauty skinBeauty;
        private VisualFilterConfig.FaceAdjustment faceAdjustment;
        private List<VisualFilterConfig> extraFilters;

        /**
         * The flip flags are read from RecorderConfig2 once, at construction.
         */
        FilterFrame(VisualM internalFrame, RecorderPreviewUtil previewUtil) {
            super(internalFrame, previewUtil);
            setStateFlags(RecorderConfig2.getInstance().isTextureReady(), RecorderConfig2.getInstance().isExtraFlag());
            internalFrame.setBatchMode(true);
        }

        public static FilterFrame createBeautyFrame(int durationInMilli, int frameRotation, RecorderPreviewUtil previewUtil) {
            ImageObject base = new ImageObject(1006, durationInMilli, frameRotation);
            return new FilterFrame(base, previewUtil);
        }

        /**
         * Copies values only into a skin beauty that enableSkinBeauty already created; before that
         * the call does nothing. The passed object is never kept.
         */
        public FilterFrame setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
            if (null != this.skinBeauty) {
                this.skinBeauty.copyValue(skinBeauty);
                this.applyFilters(filters);
            }
            return this;
        }

        /**
         * Enabling twice keeps the single instance. Disabling when already off returns without
         * reapplying. A new instance goes to index 0.
         */
        public FilterFrame enableSkinBeauty(boolean enable) {
            if (enable) {
                if (null == skinBeauty) {
                    skinBeauty = new VisualFilterConfig.SkinBeauty();
                    filters.add(0, skinBeauty);
                }
            } else {
                if (null != skinBeauty) {
                    filters.remove(skinBeauty);
                    skinBeauty = null;
                } else {
                    return this;
                }
            }
            this.applyFilters(filters);
            return this;
        }

        /**
         * Null removes the face adjustment. A non-null value is copied, never kept by reference,
         * and put back at the front if it is missing from the list. Example: with skin beauty at
         * index 0, a first face adjustment is inserted at 0 and skin beauty moves to 1.
         */
        public FilterFrame setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
            if (null != faceAdjustment) {
                if (null != this.faceAdjustment) {
                    this.faceAdjustment.copyValue(faceAdjustment);
                    if (filters.indexOf(this.faceAdjustment) == -1) {
                        filters.add(0, this.faceAdjustment);
                    }
                } else {
                    this.faceAdjustment = faceAdjustment.copy();
                    filters.add(0, this.faceAdjustment);
                }
                this.applyFilters(filters);
            } else {
                if (null != this.faceAdjustment) {
                    filters.remove(this.faceAdjustment);
                    this.faceAdjustment = null;
                    this.applyFilters(filters);
                }
            }
            return this;
        }

        /**
         * Changes only the current filter's default value. Does nothing when no filter is set.
         */
        public void setFilterStrength(final float strength) {
            if (null != filterConfig) {
                filterConfig.setDefaultValue(strength);
                this.applyFilters(filters);
            }
        }

        public FilterFrame setStateFlags(final boolean vFlip, final boolean hFlip) {
            postAction(new Runnable() {
                @Override
                public void run() {
                    internalFrame.setMirror(vFlip, hFlip);
                }
            });
            return this;
        }

        /**
         * Replaces the single filter config: the old one is removed, and a new one built from the
         * path is appended only when the file exists. Otherwise the frame ends up with no filter.
         * The list is reapplied in both cases.
         */
        public void setFilterFile(final Context ctx, final String filterFilePath) {
            if (null != this.filterConfig) {
                this.filters.remove(this.filterConfig);
                this.filterConfig = null;
            }
            if (FileUtils.isExist(ctx, filterFilePath)) {
                this.filterConfig = new VisualFilterConfig(filterFilePath);
                filters.add(filterConfig);
            }
            this.applyFilters(filters);
        }

        /**
         * Same replacement as setFilterFile, but the given config is kept by reference; null
         * leaves no filter.
         */
        public void setFilter(final Context ctx, final VisualFilterConfig config) {
            if (null != this.filterConfig) {
                this.filters.remove(this.filterConfig);
                this.filterConfig = null;
            }
            this.filterConfig = config;
            if (null != config) {
                filters.add(config);
            }
            this.applyFilters(filters);
        }

        /**
         * Removes the previous extras and clears the list the caller passed last time, unless
         * the same list is passed again. The new list is kept by reference.
         */
        public void setFilters(final Context ctx, final List<VisualFilterConfig> configs) {
            if (null != this.extraFilters) {
                for (VisualFilterConfig config : this.extraFilters) {
                    this.filters.remove(config);
                }
                if (this.extraFilters != configs) {
                    this.extraFilters.clear();
                }
            }
            this.extraFilters = configs;
            // With a null or empty list no extras remain, and the other filters are still
            // reapplied.
            if (null != configs && configs.size() > 0) {
                this.filters.addAll(this.extraFilters);
            }
            this.applyFilters(filters);
        }


    }

}
