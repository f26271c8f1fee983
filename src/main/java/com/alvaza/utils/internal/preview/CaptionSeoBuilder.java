/*
 * Turns one CaptionExtObject into a CaptionSeo that carries the object's id, without adding
 * anything to a preview. It first passes the preview width, height and update flag to the object.
 * It then creates an SEO list for each CaptionLiteObject through SEOUtils, binds that list back to
 * the lite object, and gathers all lists into one caption list. Label objects go into the same
 * CaptionSeo.
 */
package com.alvaza.utils.internal.preview;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.utils.internal.SEOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于把子字幕对象转换为子字幕的SEO对象<br/>
 * <br/>
 * 每个 CaptionLiteObject 创建对应的 SEO(s) 并与之绑定，<br/>
 * LabelObject 一并放入 CaptionSeo 中。<br/>
 */

public class CaptionSeoBuilder {

    /**
     * @param object     子字幕对象
     * @param parentSize 预览区域的宽高
     * @return CaptionSeo 子字幕对象
     * @see CaptionSeo
     **/
    public static CaptionSeo buildCaptionSeo(CaptionExtObject object, BaseVirtual.Size parentSize, boolean update) {
        CaptionSeo seo = new CaptionSeo(object.getId());
        object.setParentSize(parentSize.width, parentSize.height, update);
        ArrayList<CaptionLiteObject> logoLiteList = object.getCaptionLiteList(true);
        ArrayList<SEO> captionSeoList = new ArrayList<>();
        for (CaptionLiteObject liteObject : logoLiteList) {
            List<SEO> seoList = SEOUtils.createSeoList(liteObject, parentSize);
            liteObject.bindInternalObject(seoList);
            captionSeoList.addAll(seoList);
        }
        seo.setCaptionList(captionSeoList);
        // The label list is stored only when it is non-null and non-empty; otherwise the
        // CaptionSeo keeps the label list it had from construction.
        ArrayList<LabelObject> labelList = object.getLabelObjectList(true);
        if (labelList != null && labelList.size() > 0) {
            seo.setLabelObjectList(labelList);
        }
        return seo;
    }
}
