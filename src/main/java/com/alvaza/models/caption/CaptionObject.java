package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.SEO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A caption made of picture captions (CaptionLiteObject) shown together. CaptionSeoManager binds
 * it to a map of caption key to the SEOs made for each part. Not the same as CaptionExtObject.
 */
public class CaptionObject {

    private final ArrayList<CaptionLiteObject> list = new ArrayList<>();
    private transient Object internalObject;

    /**
     * The parts, in drawing order; changes to it change the caption.
     */
    public ArrayList<CaptionLiteObject> getList() {
        return list;
    }

    /**
     * The earliest start of its parts (seconds), 0 when it has none.
     */
    public float getTimelineStart() {
        float start = list.isEmpty() ? 0 : Float.MAX_VALUE;
        for (CaptionLiteObject lite : list) {
            start = Math.min(start, lite.getTimelineStart());
        }
        return start;
    }

    /**
     * The latest end of its parts (seconds), 0 when it has none.
     */
    public float getTimelineEnd() {
        float end = 0;
        for (CaptionLiteObject lite : list) {
            end = Math.max(end, lite.getTimelineEnd());
        }
        return end;
    }

    public void bindInternalObject(Object internalObject) {
        this.internalObject = internalObject;
    }

    public Object getBindInternalObject() {
        return internalObject;
    }

    /**
     * Leaves edit mode: the SEOs bound to the caption get the flags the layout code sets while a
     * caption is edited (SEOUtils, CaptionSegmentBuilder) set to these values. BaseVirtualView
     * clears both for a caption outside the played time.
     *
     * @param enabledFlag the SEOs' enabled flag
     * @param touched     the SEOs' touched flag
     */
    public void quitEditCaptionMode(boolean enabledFlag, boolean touched) {
        if (internalObject instanceof Map) {
            for (Object seos : ((Map<?, ?>) internalObject).values()) {
                if (seos instanceof List) {
                    for (Object seo : (List<?>) seos) {
                        ((SEO) seo).setEnabledFlag(enabledFlag);
                        ((SEO) seo).setTouched(touched);
                    }
                }
            }
        }
    }

    /**
     * A copy of the parts, without the bound SEOs.
     */
    public CaptionObject copy() {
        CaptionObject copy = new CaptionObject();
        for (CaptionLiteObject lite : list) {
            copy.list.add(lite.copy());
        }
        return copy;
    }
}
