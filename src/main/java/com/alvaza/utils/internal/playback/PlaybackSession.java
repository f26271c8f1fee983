/*
 * Playback-mode session that links a VirtualVideoView and its EnhancePlaybackView to the scenes
 * and video objects kept by SceneSessionBase. bindViews must run first: the draw methods do
 * nothing while the playback view is null, and getPlaybackHost reads its host from the bound view.
 * Mix factors are pushed onto the video objects, either all of them or those with a matching tag.
 * setMixFactorAll also applies them to the media of each non-null scene.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.BaseVirtualView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.internal.CaptionSegmentBuilder;

import java.util.List;

/**
 * playback 模式
 */
public class PlaybackSession extends SceneSessionBase {

    private VirtualVideoView virtualVideoView;
    private CustomDrawM customDraw;

    public PlaybackSession(VirtualVideo videoHost, CaptionSegmentBuilder lineTransStyle) {
        super(lineTransStyle, videoHost);
    }


    synchronized
    public void bindViews(VirtualVideoView editorView, EnhancePlaybackView mEdit) {
        this.virtualVideoView = editorView;
        this.playbackView = mEdit;
        if (null != mEdit) {
            // Registering this session lets the view report media status changes back through
            // onMediaObjectStatusUpdated.
            mEdit.setMediaObjectStatusUpdatedListener(this);
        }
    }

    public void drawGroup(MGroup mGroup) {
        EnhancePlaybackView view = this.playbackView;
        if (null != view && null != mGroup) {
            view.setVisualObject(mGroup, true);
        }
    }


    @Override
    public EditorStateHolder getPlaybackHost() {
        BaseVirtualView playback = this.virtualVideoView;
        SceneGroupFactory host = null;
        if (null != playback) {
            // The extension view is cast to SceneGroupFactory, so it must be one. Null is returned
            // when no view is bound.
            host = (SceneGroupFactory) playback.getExtVirtualView();
        }
        return host;
    }

    public void setCustomDraw(CustomDrawM customDraw) {
        this.customDraw = customDraw;
    }


    public void applyGroupDraw(MGroup mGroup) {
        // Nothing happens until a custom draw object has been set. The group is muted and expanded
        // before it is paired with that object.
        if (null != playbackView && null != customDraw  && null != mGroup) {
            mGroup.setMuted(true);
            mGroup.setExpanded(true);
            playbackView.setVisualObjectPair(mGroup, customDraw, false,true);
        }
    }

    /**
     * 按tag设置视频的混音系数.
     */
    public void setMixFactorByTag(String tag, int mix) {
        // tag must be non-null, since equals is called on it. Every video object with an equal tag
        // is updated, not just the first.
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject videoObject = videoObjects.get(i);
            if (tag.equals(videoObject.getTag())) {
                videoObject.setRateFactor(mix);
            }
        }
    }

    public void setMixFactorAll(int mix) {
        int i, count;
        for (i = 0; i < scenes.size(); i++) {
            com.alvaza.models.Scene scene = scenes.get(i);
            if (null != scene) {
                List<MediaObject> objs = scene.getAllMedia();
                if (objs.size() != 0) {
                    count = objs.size();
                    for (int j = 0; j < count; j++) {
                        MediaObject mediaObject = objs.get(j);
                        // The setter is called only when the value differs from the current one.
                        if (mediaObject.getMixFactor() != mix) {
                            mediaObject.setMixFactor(mix);
                        }
                    }

                }
            }
        }
        //视频
        for (i = 0; i < videoObjects.size(); i++) {
            VideoObject videoObject = videoObjects.get(i);
            if (videoObject.getRateFactor() != mix) {
                videoObject.setRateFactor(mix);
            }
        }

    }
}
