/*
 * Creates, refreshes and removes the SEOs that render caption objects in a preview, and keeps each
 * caption bound to its SEOs so that later calls can find them. A CaptionObject is bound to an
 * ordered map from caption key to SEO list, while each CaptionLiteObject is bound to its own SEO
 * list; the refresh and remove calls read these bindings and clear them on removal. SEOs reach the
 * preview through a VisualCallback. applySeo and removeSeo both skip SEOs whose start is not
 * before their end, so adding and removing match. The preview size set through setParentSize is
 * shared by every creation and refresh.
 */
package com.alvaza.utils.internal.preview;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.utils.internal.CaptionSegmentBuilder;
import com.alvaza.utils.internal.SEOUtils;
import com.alvaza.utils.internal.playback.EditorStateHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 用于管理 CaptionObject=>CaptionLiteObject=>SEO 的创建、刷新与移除
 */
public class CaptionSeoManager {

    /**
     * Builds segment SEOs for non-animated captions in addCaptionObject and reapplies animations
     * in every refresh path.
     */
    private CaptionSegmentBuilder captionHelper;
    /**
     * Preview size passed to every SEOUtils call; it stays null until setParentSize is called.
     */
    private BaseVirtual.Size parentSize;

    public CaptionSeoManager(CaptionSegmentBuilder captionHelper) {
        this.captionHelper = captionHelper;
    }

    /**
     * Key that identifies a lite object inside the bound map: the text form of its bytes when
     * present, e.g. bytes {1, 2} give "[1, 2]", otherwise its path. Two lites with equal bytes or
     * equal paths therefore share one key.
     */
    public static String getCaptionKey(CaptionLiteObject obj) {
        if (null != obj.getBytes()) {
            return Arrays.toString(obj.getBytes());
        }
        return obj.getPath();
    }

    public void setParentSize(BaseVirtual.Size parentSize) {
        this.parentSize = parentSize;
    }

    /**
     * 把所有的CaptionLiteObject 创建对应的SEO对象并添加到preview中<br/>
     * 添加自定义动画创建的SEO对象，并绑定于CaptionLiteObject以备使用<br/>
     * 添加系统自带字幕的SEO对象，并绑定于CaptionLiteObject以备使用<br/>
     *
     * @param editor      预览区域
     * @param captionList 字幕列表
     * @param seos        SEO 列表
     * @param parent      SEO 的父节点
     */
    public void addCaptionObject(EditorStateHolder editor, CaptionObject captionList,
                                 List<SEO> seos, VisualM parent) {
        if (null == editor) {
            return;
        }

        ArrayList<CaptionLiteObject> list = captionList.getList();
        // LinkedHashMap keeps caption order, so the final loop adds visuals in the same order as
        // the caption list; a later lite with an equal key replaces the earlier entry.
        Map<String, List<SEO>> objectSeoMap = new LinkedHashMap<>();
        for (CaptionLiteObject captionLiteObject : list) {
            List<SEO> seoList;

            // 按动画列表创建 SEO，否则由 captionHelper 分段生成
            if (isAnimType(captionLiteObject)) {
                seoList = SEOUtils.createSeoList(captionLiteObject, parentSize);
            } else {
                seoList = captionHelper.buildSegments(captionLiteObject);
            }
            objectSeoMap.put(getCaptionKey(captionLiteObject), seoList);

            // Every created SEO lands in the caller's list, including SEOs that applySeo later
            // skips for an empty time span; removeSeo takes them out again.
            seos.addAll(seoList);
        }

        // The whole map is bound to the CaptionObject rather than to each lite, and
        // refreshCaptionObject and removeCaptionObject read it back from there.
        captionList.bindInternalObject(objectSeoMap);
        for (Map.Entry<String, List<SEO>> entry : objectSeoMap.entrySet()) {
            if (entry != null) {
                for (SEO seo : entry.getValue()) {
                    applySeo(editor, seo, parent);
                }
            }
        }
    }

    /**
     * @param captionLiteObject 字幕对象
     * @return 是否按动画列表创建 SEO
     */
    private boolean isAnimType(CaptionLiteObject captionLiteObject) {
        return captionLiteObject.isAnimTypeByAnimationList();
    }

    /**
     * 重新创建/复用之前的内部生成的SEO对象
     *
     * @param captionObject 要刷新的CaptionObject
     * @see #addCaptionObject(EditorStateHolder, CaptionObject, List, VisualM)
     */
    public void refreshCaptionObject(CaptionObject captionObject) {

        // Only a Map binding, as set by addCaptionObject, is handled; any other binding leaves the
        // call without effect. Each entry is matched back to its lite by key, and entries whose
        // lite is no longer in the list are skipped.
        Object bind = captionObject.getBindInternalObject();
        if (bind instanceof Map) {
            Map<String, List<SEO>> objectSeoMap = (Map<String, List<SEO>>) bind;

            for (Map.Entry<String, List<SEO>> entry : objectSeoMap.entrySet()) {
                CaptionLiteObject sub = findCaptionLite(captionObject.getList(), entry.getKey());
                if (null != sub) {
                    // Animated lites get their effects reapplied per SEO and are flagged disabled;
                    // the rest go through captionHelper with edit mode off.
                    if (isAnimType(sub)) {
                        for (SEO seo : entry.getValue()) {
                            SEOUtils.applySubtitleEffects(seo, sub, parentSize);
                            seo.setEnabledFlag(false);
                        }
                    } else {
                        captionHelper.applyAnimations(sub, entry.getValue(), false);
                    }
                }
            }
        }

    }

    /**
     * Reapplies effects and animations to the SEO list bound to one lite, as set by
     * addCaptionLite, addCaptionExt or CaptionSeoBuilder. A lite with no bound list is left alone,
     * and isEditMode is forwarded to applyAnimations.
     */
    public void refreshCaptionLite(CaptionLiteObject liteObject, boolean isEditMode) {
        if (null != liteObject) {
            List<SEO> seoList = (List<SEO>) liteObject.getBindInternalObject();
            if (null != seoList) {
                for (SEO seo : seoList) {
                    // Key frames are cleared first, so the SEO carries no key frames from before
                    // this refresh when applyAnimations runs.
                    seo.setKeyFrames(null);
                    SEOUtils.applySubtitleEffects(seo, liteObject, parentSize);
                }
                captionHelper.applyAnimations(liteObject, seoList, isEditMode);
            }
        }
    }

    /**
     * 从preview中移除所有对应的SEO对象<br/>
     *
     * @param editor      预览区域
     * @param captionList 字幕列表
     * @param seos        SEO 列表
     */
    public void removeCaptionObject(EditorStateHolder editor, CaptionObject captionList,
                                    List<SEO> seos) {
        if (null == editor) {
            return;
        }

        // The binding is cleared before the SEOs are released, so the CaptionObject no longer
        // points at them. The cast relies on addCaptionObject having bound a LinkedHashMap, which
        // is a HashMap.
        Object bind = captionList.getBindInternalObject();
        if (null != bind) {
            captionList.bindInternalObject(null);
            Map<String, ArrayList<SEO>> objectSeoMap = (HashMap<String, ArrayList<SEO>>) bind;
            for (Map.Entry<String, ArrayList<SEO>> entry : objectSeoMap.entrySet()) {
                if (entry != null) {
                    List<SEO> value = entry.getValue();
                    // Each SEO is taken out of seos, removed from the editor if it was ever shown,
                    // and released; the emptied lists and the map are then cleared.
                    for (SEO seo : value) {
                        removeSeo(editor, seos, seo);
                    }
                    value.clear();
                }
            }
            objectSeoMap.clear();
        }
    }

    /**
     * Linear search by key. When keys are equal the first lite in the list wins, and null is
     * returned when none matches.
     */
    private CaptionLiteObject findCaptionLite(List<CaptionLiteObject> list, String key) {
        for (int i = 0, size = list.size(); i < size; i++) {
            CaptionLiteObject object = list.get(i);
            if (TextUtils.equals(getCaptionKey(object), key)) {
                return object;
            }
        }
        return null;
    }

    /**
     * 把CaptionLiteObject，并将其子SEO(s)添加到preview中<br/>
     * 添加自定义动画创建的SEO对象，并绑定于CaptionLiteObject以备使用<br/>
     * 添加系统自带字幕的SEO对象，并绑定于CaptionLiteObject以备使用<br/>
     *
     * @param editor        预览区域
     * @param captionObject 字幕对象
     * @param seos          SEO 列表
     * @param parent        SEO 的父节点
     */
    public void addCaptionLite(EditorStateHolder editor, CaptionLiteObject captionObject,
                               List<SEO> seos, VisualM parent) {
        if (null == editor) {
            return;
        }

        // Unlike addCaptionObject, a single lite always goes through SEOUtils whether or not it is
        // animated, and its list is bound to the lite itself.
        List<SEO> seoList = SEOUtils.createSeoList(captionObject, parentSize);
        seos.addAll(seoList);

        captionObject.bindInternalObject(seoList);

        for (SEO seo : seoList) {
            applySeo(editor, seo, parent);
        }
        editor.refresh();
    }

    /**
     * 把CaptionExt及其子CaptionLiteObject对象，以及表情，并将其子SEO(s)添加到preview中<br/>
     * 添加自定义动画创建的SEO对象，并绑定于CaptionLiteObject以备使用<br/>
     * 添加系统自带字幕的SEO对象，并绑定于CaptionLiteObject以备使用<br/>
     *
     * @param callback      预览区域
     * @param captionObject 字幕对象
     * @param seos          CaptionSeo 列表
     * @param parent        SEO 的父节点
     */
    public void addCaptionExt(VisualCallback callback, CaptionExtObject captionObject,
                              List<CaptionSeo> seos, VisualM parent, boolean enabled) {
        if (null == callback) {
            return;
        }
        // With enabled set, no new SEOs are made. SEOs already bound to each lite get their key
        // frames cleared and their effects and animations reapplied, labels are flagged, and the
        // call returns after a refresh without touching seos.
        if (enabled) {
            // 重新应用已绑定 SEO 的效果，并更新 LabelObject 的状态
            boolean compatMode = callback instanceof GroupVisualCallback;
            ArrayList<CaptionLiteObject> list = captionObject.getCaptionLiteList(false);
            if (null != list && list.size() > 0) {
                for (CaptionLiteObject sub : list) {
                    List<SEO> objectList = (List<SEO>) sub.getBindInternalObject();
                    if (null != objectList) {
                        for (SEO seo : objectList) {
                            seo.setKeyFrames(null);
                            SEOUtils.applySubtitleEffects(seo, sub, parentSize);
                        }
                        captionHelper.applyAnimations(sub, objectList, compatMode);
                    }
                }
            }

            ArrayList<LabelObject> labels = captionObject.getLabelObjectList(false);
            if (null != labels && labels.size() > 0) {
                for (LabelObject label : labels) {
                    label.setEnabledFlag(compatMode);
                }
            }
            callback.refresh();
            return;
        }
        // Without enabled, a new CaptionSeo with the caption's id is built. Each lite gets a fresh
        // SEO list that is bound to it and shown through applySeo, labels are added to the
        // callback without a time check, and the CaptionSeo is appended to seos.
        CaptionSeo captionSeo = new CaptionSeo(captionObject.getId());
        ArrayList<CaptionLiteObject> list = captionObject.getCaptionLiteList(false);
        ArrayList<SEO> captionSeoList = new ArrayList<>();
        for (CaptionLiteObject liteObject : list) {
            List<SEO> seoList = SEOUtils.createSeoList(liteObject, parentSize);
            liteObject.bindInternalObject(seoList);

            for (SEO seo : seoList) {
                applySeo(callback, seo, parent);
            }
            captionSeoList.addAll(seoList);
        }
        captionSeo.setCaptionList(captionSeoList);
        ArrayList<LabelObject> labels = captionObject.getLabelObjectList(false);
        if (labels != null && labels.size() > 0) {
            for (LabelObject label : labels) {
                callback.addVisual(label, parent, false, false);
            }
            captionSeo.setLabelObjectList(labels);
        }
        seos.add(captionSeo);
        callback.refresh();
    }

    /**
     * 把CaptionExt,包括CaptionLiteObject，LabelObject从preview中移除，<br/>
     * 并从seos中移除对应的CaptionSeo<br/>
     *
     * @param callback      预览区域
     * @param captionObject 字幕对象
     * @param seos          CaptionSeo 列表
     */
    public void removeCaptionExt(VisualCallback callback, CaptionExtObject captionObject,
                                 List<CaptionSeo> seos) {
        if (null == callback) {
            return;
        }
        // Bindings are cleared first. A bound value may be a single SEO or a list, and each SEO is
        // removed from the callback and released.
        ArrayList<CaptionLiteObject> list = captionObject.getCaptionLiteList(false);
        if (null != list && list.size() > 0) {
            for (CaptionLiteObject sub : list) {
                Object objectSeo = sub.getBindInternalObject();
                if (null != objectSeo) {
                    sub.bindInternalObject(null);
                    if (objectSeo instanceof SEO) {
                        callback.removeVisual((SEO) objectSeo, false);
                        ((SEO) objectSeo).release();
                    } else if (objectSeo instanceof List) {
                        List<SEO> objectList = (List<SEO>) objectSeo;
                        for (SEO seo : objectList) {
                            callback.removeVisual(seo, false);
                            seo.release();
                        }
                        objectList.clear();
                    }
                }
            }
        }
        ArrayList<LabelObject> labels = captionObject.getLabelObjectList(false);
        if (null != labels && labels.size() > 0) {
            // Labels are only removed from the callback, not released, and the caption's own label
            // list is left as it is.
            for (LabelObject label : labels) {
                callback.removeVisual(label, false);
            }
        }

        // Only the first CaptionSeo with a matching id is removed. The break right after remove
        // ends the loop before the iterator sees the changed list, which could otherwise throw
        // ConcurrentModificationException.
        for (CaptionSeo seo : seos) {
            if (seo.getId().equals(captionObject.getId())) {
                seos.remove(seo);
                break;
            }
        }
    }

    /**
     * 从preview中移除CaptionLiteObject对应的SEO对象。
     *
     * @param editor        预览区域
     * @param captionObject 字幕对象
     * @param seos          SEO 列表
     */
    public void removeCaptionLite(EditorStateHolder editor, CaptionLiteObject captionObject,
                                  List<SEO> seos) {
        if (null == editor) {
            return;
        }

        // Handles both binding shapes, a single SEO or a list as bound by addCaptionLite. The
        // binding is cleared first, and a lite with nothing bound is left alone.
        Object bind = captionObject.getBindInternalObject();
        if (null != bind) {
            captionObject.bindInternalObject(null);
            if (bind instanceof SEO) {
                SEO seo = (SEO) bind;
                removeSeo(editor, seos, seo);
            } else if (bind instanceof List) {
                List<SEO> value = (List<SEO>) bind;
                for (SEO seo : value) {
                    removeSeo(editor, seos, seo);
                }
                value.clear();
            }
        }

    }

    private void applySeo(VisualCallback callback, SEO seo, VisualM parent) {
        if (null == callback) {
            return;
        }
        if (null != seo) {
            // An SEO whose start is not before its end, e.g. start 10 and end 10, never reaches
            // the preview.
            if (seo.getTimelineStart() >= seo.getTimelineEnd()) {
                return;
            }
            callback.addVisual(seo, parent, false, false);
        }
    }

    private void removeSeo(EditorStateHolder editor, List<SEO> seos, SEO seo) {
        if (null != seo) {
            // The SEO is dropped from seos in every case but removed from the editor only when its
            // time span is valid, matching the check in applySeo; it is released either way.
            seos.remove(seo);

            if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                if (null != editor) {
                    editor.removeVisual(seo, false);
                }
            }
            seo.release();
        }
    }

}
