/*
 * Holds one caption's id together with two optional lists of visual items, SEO images and
 * LabelObject items, which callers fill through the setters. getInsertAt picks the first SEO if
 * that list has any, otherwise the first LabelObject, otherwise null. recycle releases every item
 * in both lists and then nulls both references, so the getters return null until new lists are
 * set.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕组合对象
 */
public class CaptionSeo {
    private final String captionId;
    private List<SEO> captionList;
    private ArrayList<LabelObject> labelObjectList;

    public CaptionSeo(String id) {
        this.captionId = id;
    }

    /**
     * 获取字幕图片列表
     * @return 字幕图片列表
     */
    public List<SEO> getCaptionList() {
        return captionList;
    }

    /**
     * 获取字幕标识
     * @return 字幕id
     */
    public String getId() {
        return captionId;
    }

    /**
     * The SEO list wins: when both lists are non-empty, the first SEO is returned and the
     * LabelObject list is not consulted.
     */
    public VisualM getInsertAt() {
        if (captionList != null && captionList.size() > 0)
            return captionList.get(0);
        if (labelObjectList != null && labelObjectList.size() > 0)
            return labelObjectList.get(0);
        return null;
    }

    /**
     * 获取新版字幕对象列表
     * @return 新版字幕对象列表
     */
    public ArrayList<LabelObject> getLabelObjectList() {
        return labelObjectList;
    }

    /**
     * 回收方法
     */
    public void recycle() {
        if (captionList != null) {
            for (SEO imageObject : captionList) {
                imageObject.release();
            }
        }
        if (labelObjectList != null) {
            for (LabelObject o : labelObjectList) {
                o.release();
            }
        }
        // Nulling after the release loops means a second recycle call finds no lists and releases
        // nothing again.
        captionList = null;
        labelObjectList = null;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list are seen here and
     * its items are released by recycle.
     */
    public void setCaptionList(List<SEO> list) {
        captionList = list;
    }

    public void setLabelObjectList(ArrayList<LabelObject> list) {
        labelObjectList = list;
    }

    @Override
    public String toString() {
        return "CaptionSeo{" +
                "mId='" + captionId + '\'' +
                ", captionList=" + captionList +
                ", labelObjectList=" + labelObjectList +
                '}';
    }
}
