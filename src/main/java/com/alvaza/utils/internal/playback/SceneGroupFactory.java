/*
 * Builds the visual group for a scene through the VirtualVideo helper and puts a background-color
 * image at its front. setVideoHost must be called before use. Without it, createGroup returns
 * null, and bindGroup needs the host's PlaybackSession for its video objects and state store.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * playback 模式
 */
public class SceneGroupFactory extends EditorStateHolder {

    private VirtualVideo videoHost;

    public SceneGroupFactory(VirtualVideoView virtualVideoView, EnhancePlaybackView mEdit) {
        super(mEdit);
    }

    public void setVideoHost(VirtualVideo videoHost) {
        this.videoHost = videoHost;
    }


    @Override
    public MGroup createGroup(com.alvaza.models.Scene scene, int index, boolean transOverlay) {
        // Null is returned when there is no scene or no video host to build it.
        if (null == scene || null == videoHost) {
            return null;
        }
        List<VisualM> visualMS = new ArrayList<VisualM>();
        if (null != scene) {
            videoHost.helper.buildScene(scene, 0, false, false,
                    0, visualMS);
        }
        // The group is taken as the first visual built, so buildScene must produce at least one
        // item, and that item must be an MGroup.
        MGroup groupObject = (MGroup) visualMS.get(0);
        bindGroup(scene, groupObject, transOverlay);
        return groupObject;
    }


    @Override
    public void bindGroup(com.alvaza.models.Scene scene, MGroup groupObject, boolean transOverlay) {
        if (groupObject == null) {
            return;
        }
        int duration = MiscUtils.s2ms(scene.getDuration());
        ExtScene mExtScene = scene.getExtScene();
        // The image already bound to the scene is detached first and released only after the new
        // one is in place. A rebind therefore replaces the old background instead of adding a
        // second one.
        VisualM tmpImageObject = mExtScene.getBindImageObject();
        if (tmpImageObject != null) {
            groupObject.removeChild(tmpImageObject);
        }
        ImageObject image = mExtScene.createBGColorImageObject(scene, false, false, 0,
                duration, mExtScene.getSceneRect(),
                scene.getPermutationMode(),
                ((PlaybackSession) videoHost.getExtVirtual()).getVideoObjects(),
                videoHost.getExtVirtual().getStateStore());
        if (image != null) {
            // Inserting before child 0 makes the background the group's first child.
            groupObject.addChildBefore(image, groupObject.getChild(0));
        }
        // transOverlay directly sets the group's enabled flag.
        groupObject.setEnabledFlag(transOverlay);
        if (null != tmpImageObject) {
            tmpImageObject.release();
        }
    }
}
