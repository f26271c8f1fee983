/*
 * Wraps one animation composition as a fragment: width and height are read once from the
 * composition bounds, duration comes from the composition, and trim, render type and scene
 * settings are stored values. setLayers gives each layer still marked UNKNOWN an edit type and
 * keeps the layers sorted by the start of their earliest timeline. classifyLayers then splits that
 * list into editable and non-editable lists, which getEditableLayers, getNoneEditLayers and
 * findLayer read. setLayers does not refresh the split lists, so classifyLayers has to be called
 * after it. copy duplicates every layer and points the copy's split lists at those duplicates.
 */
package com.alvaza.models.internal;

import com.alvaza.models.AEFragmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import anim.engine.core.AnimationComposition;

/**
 * 片段信息对象
 */
public class AEFragmentInfoImpl implements AEFragmentInfo {

    /**
     * Both tags are lower-cased once here, so matching them against lower-cased layer names
     * ignores case.
     */
    private static final String replaceableTag = "Replaceable".toLowerCase();
    private static final String fromPicTag = "fromPic".toLowerCase();


    private AnimationComposition composition;
    private List<LayerInfo> layers = new ArrayList<>();

    private String imagesFolder;
    private int width;
    private int height;

    private float trimStart = 0;
    private float trimEnd = 0;
    private int renderType = 0;


    /**
     * Filled only by classifyLayers from the layers list; they hold the same objects as layers,
     * not copies.
     */
    private List<LayerInfoImpl> editableLayers = new ArrayList<>();
    private List<LayerInfoImpl> noneEditLayers = new ArrayList<>();

    private boolean useAllScene;
    public int flags;

    public String getImagesFolder() {
        return imagesFolder;
    }


    public AnimationComposition getComposition() {
        return composition;
    }

    /**
     * Returns a new list each time, so callers can change it without touching this object, though
     * the layer objects themselves are shared.
     */
    public List<LayerInfoImpl> getNoneEditLayers() {
        return new ArrayList<>(noneEditLayers);
    }

    public int getRenderType() {
        return renderType;
    }

    /**
     * Replaces the layer list. Only layers whose type is still UNKNOWN are classified from their
     * lower-cased name; layers that already have a type keep it. With lottieVersion 2 or more, a
     * name starting with the replaceable tag or containing the fromPic tag is editable and every
     * other name is not. Below 2, names containing "background" or "背景" are non-editable and every
     * other name is editable. For example "Replaceable_logo" is EDIT at version 2, while "Bg" is
     * EDIT at version 1. Null or empty input leaves the list empty.
     */
    public void setLayers(List<LayerInfoImpl> newLayers, int lottieVersion) {
        layers.clear();
        if (newLayers != null && newLayers.size() > 0) {
            for (LayerInfo layerInfo : newLayers) {
                {
                    if (layerInfo.getLayerType() == LayerType.UNKNOWN) {
                        String layerName = layerInfo.getName().toLowerCase();
                        if (lottieVersion >= 2){
                            if (layerName.startsWith(replaceableTag) || layerName.contains(fromPicTag)){
                                layerInfo.setLayerType(LayerType.EDIT);
                            }else {
                                layerInfo.setLayerType(LayerType.NONE_EDIT);
                            }
                        }else {
                            if (layerName.contains("background".toLowerCase()) || layerName.contains("背景".toLowerCase())) {
                                layerInfo.setLayerType(LayerType.NONE_EDIT);
                            } else {
                                layerInfo.setLayerType(LayerType.EDIT);
                            }
                        }
                    }
                }
            }
            // Sorts the caller's own list in place, ordering layers by the start time of their
            // earliest timeline via LayerInfoImpl.compareTo.
            Collections.sort(newLayers);
            layers.addAll(newLayers);
        }
    }

    @Override
    public float getDuration() {
        // Divides the composition duration by 1000, so 2500 becomes 2.5; FragmentTimeLine uses
        // this value as the full source length.
        return composition.getDuration() / 1000.0F;
    }

    @Override
    public float getFPS() {
        return composition.getFrameRate();
    }

    @Override
    public int getHeight() {
        return height;
    }


    @Override
    public List<LayerInfo> getLayers() {
        List<LayerInfo> newList = new ArrayList<>();
        newList.addAll(layers);
        return newList;
    }

    @Override
    public float getTrimEnd() {
        return trimEnd;
    }

    @Override
    public float getTrimStart() {
        return trimStart;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isUseAllScene() {
        return useAllScene;
    }

    @Override
    public void setImagesFolder(String imagesFolder) {
        this.imagesFolder = imagesFolder;
    }

    @Override
    public void setRenderType(int renderType) {
        // Values other than 0 and 1 are ignored and the previous type is kept; type 1 makes
        // FragmentTimeLine draw through an offscreen bitmap.
        if (renderType == 0 || renderType == 1) {
            this.renderType = renderType;
        }
    }

    @Override
    public void setTrimEnd(float trimEnd) {
        this.trimEnd = trimEnd;
    }

    @Override
    public void setTrimStart(float trimStart) {
        this.trimStart = trimStart;
    }

    @Override
    public AEFragmentInfo setUseAllScene(boolean useAllScene) {
        this.useAllScene = useAllScene;
        return this;
    }



    public AEFragmentInfoImpl(AnimationComposition comp) {
        this.composition = comp;
        width = composition.getBounds().width();
        height = composition.getBounds().height();
    }

    /**
     * Copies only the composition and its size; copy fills in the remaining fields and the layer
     * lists.
     */
    private AEFragmentInfoImpl(AEFragmentInfoImpl aeFragmentInfo) {
        super();
        this.composition = aeFragmentInfo.composition;
        width = composition.getBounds().width();
        height = composition.getBounds().height();
    }

    /**
     * Rebuilds both split lists from layers and keeps the sorted order. A layer of any other type,
     * such as UNKNOWN, lands in neither list. Every element must be a LayerInfoImpl, or the cast
     * throws.
     */
    public void classifyLayers(){
        editableLayers.clear();
        noneEditLayers.clear();

        for (LayerInfo layerInfo : layers) {
            if (layerInfo.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((LayerInfoImpl) layerInfo);
            } else if (layerInfo.getLayerType() == LayerType.EDIT) {
                editableLayers.add((LayerInfoImpl) layerInfo);
            }
        }
    }

    @Override
    public AEFragmentInfo copy() {
        // The layers, editable and non-editable lists are copied element by element. In the copy,
        // the split lists share the copied objects of the layers list.
        AEFragmentInfoImpl copy = new AEFragmentInfoImpl(this);
        copy.trimStart = this.trimStart;
        copy.trimEnd = this.trimEnd;
        copy.useAllScene = this.useAllScene;
        copy.imagesFolder = imagesFolder ;
        copy.renderType = renderType ;

        {
            if (layers != null) {
                int size = layers.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        copy.layers.add(layers.get(i).copy());
                    }
                }
            }
            // Must run after copy.layers is filled, because copiedLayer looks up each layer's
            // position in it.
            if (editableLayers != null) {
                int size = editableLayers.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        copy.editableLayers.add(copiedLayer(copy, editableLayers.get(i)));
                    }
                }
            }
            if (noneEditLayers != null) {
                int size = noneEditLayers.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        copy.noneEditLayers.add(copiedLayer(copy, noneEditLayers.get(i)));
                    }
                }
            }
        }
        return copy;
    }

    /**
     * Finds the layer by identity in the original layers and returns the element at the same index
     * in the copy, so both lists in the copy refer to one object. A layer not found there gets its
     * own fresh copy.
     */
    private LayerInfoImpl copiedLayer(AEFragmentInfoImpl copy, LayerInfoImpl layer) {
        for (int i = 0; i < layers.size() && i < copy.layers.size(); i++) {
            if (layers.get(i) == layer) {
                return (LayerInfoImpl) copy.layers.get(i);
            }
        }
        return layer.copy();
    }

    public float getRatio() {
        // Width over height as a float; for example, 1920 by 1080 gives about 1.78.
        return (float) width / height;
    }

    public List<LayerInfoImpl> getEditableLayers() {
        return new ArrayList<>(editableLayers);
    }

    /**
     * Matches on refId with equals and returns null when neither list holds it; the editable match
     * is kept only when no non-editable layer matches.
     */
    public LayerInfo findLayer(String refId) {
        LayerInfo info = null;
        int size = editableLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo layerInfo = editableLayers.get(i);
            if (layerInfo.getRefId().equals(refId)) {
                info = layerInfo;
                break;
            }
        }
        // 不可编辑层中的匹配优先
        int nLayerSize = noneEditLayers.size();
        for (int j = 0; j < nLayerSize; j++) {
            LayerInfo layerInfo = noneEditLayers.get(j);
            if (layerInfo.getRefId().equals(refId)) {
                info = layerInfo;
                break;
            }
        }
        return info;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String toString() {
        return "AEFragmentInfoImpl{" +
                "mLottieComposition=" + composition +
                ", mListLayerInfo=" + layers +
                ", width=" + width +
                ", height=" + height +
                ", nTrimStart=" + trimStart +
                ", nTrimEnd=" + trimEnd +
                ", editableLayers=" + editableLayers +
                ", noneEditLayers=" + noneEditLayers +
                ", mUseAllScene=" + useAllScene +
                '}';
    }
}
