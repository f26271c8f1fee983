package sdk.anim.core.resource;

import com.alvaza.models.AEFragmentInfo;

/**
 * Content fetched for one image asset, with the layer information of its refId.
 */
public abstract class ResourceResult<T> {
    private final T content;
    private final AEFragmentInfo.LayerInfo layerInfo;

    protected ResourceResult(T content, AEFragmentInfo.LayerInfo layerInfo) {
        this.content = content;
        this.layerInfo = layerInfo;
    }

    public T getContent() {
        return content;
    }

    public AEFragmentInfo.LayerInfo getLayerInfo() {
        return layerInfo;
    }

    /**
     * Called once the content has been drawn.
     */
    public void release() {
    }
}
