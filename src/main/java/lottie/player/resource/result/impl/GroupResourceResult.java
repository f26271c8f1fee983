package lottie.player.resource.result.impl;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;

import sdk.anim.core.resource.ResourceResult;

/**
 * A media group built on the timeline for one asset; the timeline keeps owning it.
 */
public class GroupResourceResult extends ResourceResult<MGroup> {

    private GroupResourceResult(MGroup group, AEFragmentInfo.LayerInfo layerInfo) {
        super(group, layerInfo);
    }

    public static GroupResourceResult of(MGroup group, AEFragmentInfo.LayerInfo layerInfo) {
        return new GroupResourceResult(group, layerInfo);
    }
}
