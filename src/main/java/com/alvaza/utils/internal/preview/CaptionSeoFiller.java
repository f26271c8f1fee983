/*
 * Copies the contents of a CaptionSeo into an MGroup as children, caption SEOs first and then
 * label objects. A null group or CaptionSeo makes the call a no-op, and a null list on either side
 * is skipped.
 */
package com.alvaza.utils.internal.preview;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionSeo;

import java.util.List;

/**
 * 把 CaptionSeo 中时间段有效的 SEO 及其 LabelObject 添加到 MGroup 中
 */
public class CaptionSeoFiller {

    public void addCaptionSeo(MGroup ceo, CaptionSeo seo) {
        if (null == ceo || null == seo) {
            return;
        }
        List<SEO> seoList = seo.getCaptionList();
        addValidSeos(seoList, ceo);
        addLabelObjects(seo.getLabelObjectList(), ceo);
    }

    private void addLabelObjects(List<LabelObject> labelList, MGroup ceo) {
        if (null == labelList) {
            return;
        }
        for (LabelObject label : labelList) {
            ceo.addChild(label);
        }
    }

    private void addValidSeos(List<SEO> seoList, MGroup ceo) {
        if (null == seoList) {
            return;
        }
        for (SEO seo : seoList) {
            // Only SEOs whose start is strictly before their end are added, so an SEO with start 5
            // and end 5 is dropped; labels get no such check.
            if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                ceo.addChild(seo);
            }
        }
    }

}
