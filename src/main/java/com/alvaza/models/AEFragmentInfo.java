package com.alvaza.models;

import java.util.List;

/**
 * An AE (animation) template: its size, length, frame rate, trim and the layers whose content can
 * be replaced by media.
 */
public interface AEFragmentInfo {

    int getWidth();

    int getHeight();

    /**
     * Seconds.
     */
    float getDuration();

    float getFPS();

    float getTrimStart();

    float getTrimEnd();

    void setTrimStart(float trimStart);

    void setTrimEnd(float trimEnd);

    boolean isUseAllScene();

    AEFragmentInfo setUseAllScene(boolean useAllScene);

    List<LayerInfo> getLayers();

    void setImagesFolder(String imagesFolder);

    /**
     * 0 or 1; other values are ignored.
     */
    void setRenderType(int renderType);

    String getVersion();

    AEFragmentInfo copy();

    /**
     * Whether a layer's content is replaced by media (EDIT) or kept (NONE_EDIT).
     */
    enum LayerType {
        UNKNOWN,
        EDIT,
        NONE_EDIT
    }

    /**
     * One span in which a layer shows, in seconds of the template.
     */
    interface TimeLine {
        float getStartTime();

        float getEndTime();
    }

    /**
     * Draws a layer in place of its own content; returns true when it drew.
     */
    interface LayerCallBack {
        boolean onDraw(CanvasObject canvas, LayerInfo layerInfo, int width, int height, Object extra);
    }

    /**
     * One image layer of the template.
     */
    interface LayerInfo {
        String getName();

        String getRefId();

        String getPath();

        void setPath(String path);

        float getAspectRatio();

        float getStartTime();

        float getEndTime();

        List<TimeLine> getTimeLine();

        LayerType getLayerType();

        LayerInfo setLayerType(LayerType type);

        MediaObject getMediaObject();

        void setMediaObject(MediaObject mediaObject);

        void setCallBack(LayerCallBack callBack);

        LayerInfo copy();
    }

    /**
     * Parts at the start and the end of a template that keep their length (seconds) when it is
     * stretched to another duration; the start part may be hidden.
     */
    class FlexibleTimeParam {
        private float fixedStart;
        private float fixedEnd;
        private boolean fixedStartVisibility = true;

        public FlexibleTimeParam() {
        }

        public FlexibleTimeParam(float fixedStart, float fixedEnd, boolean fixedStartVisibility) {
            this.fixedStart = fixedStart;
            this.fixedEnd = fixedEnd;
            this.fixedStartVisibility = fixedStartVisibility;
        }

        public float getFixedStart() {
            return fixedStart;
        }

        public float getFixedEnd() {
            return fixedEnd;
        }

        public boolean isFixedStartVisibility() {
            return fixedStartVisibility;
        }
    }
}
