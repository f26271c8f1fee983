package com.alvaza.utils.internal;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.utils.internal.playback.EditorStateHolder;
import com.alvaza.utils.internal.playback.PlaybackSession;

import java.util.List;

/**
 * Scene edits on a built playback: each scene plays as its own group, one after another, so a
 * scene added or removed moves the groups after it on the timeline.
 */
public class SceneManager {
    private final PlaybackSession session;
    private final VirtualVideoView view;
    private final List<VisualM> visuals;
    private final EditorStateHolder host;

    /**
     * @param visuals the built visuals; scene groups added or removed here are added to or removed
     *                from it
     * @param host    builds the scene groups and hands them to the playback
     */
    public SceneManager(PlaybackSession session, VirtualVideoView view, List<VisualM> visuals, EditorStateHolder host) {
        this.session = session;
        this.view = view;
        this.visuals = visuals;
        this.host = host;
    }

    /**
     * Inserts the scene at index (clamped to the scene list) and plays it there. False when the
     * scene is null or no group could be built for it.
     *
     * @param sync refresh the playback now
     */
    public synchronized boolean addScene(Scene scene, int index, boolean sync) {
        if (scene == null) {
            return false;
        }
        List<Scene> scenes = session.getScenes();
        index = Math.max(0, Math.min(index, scenes.size()));
        MGroup group = host.createGroup(scene, index, true);
        if (group == null) {
            return false;
        }
        MGroup previous = index > 0 ? groupOf(scenes.get(index - 1)) : null;
        int start = previous != null ? previous.getTimelineEnd() : 0;
        int length = group.getTimelineEnd() - group.getTimelineStart();
        group.setTimelineRange(start, start + length);
        MGroup next = index < scenes.size() ? groupOf(scenes.get(index)) : null;
        shiftFrom(scenes, index, length);
        scenes.add(index, scene);
        int at = next != null ? visuals.indexOf(next) : -1;
        visuals.add(at >= 0 ? at : visuals.size(), group);
        host.addVisual(group, next, false, sync);
        if (sync) {
            view.refresh();
        }
        return true;
    }

    /**
     * Takes the scene out of the playback; the scenes after it move up by its length. False when
     * it is not in the playback.
     */
    public synchronized boolean removeScene(Scene scene, boolean sync) {
        List<Scene> scenes = session.getScenes();
        int index = session.indexOfScene(scene);
        if (index < 0) {
            return false;
        }
        MGroup group = groupOf(scene);
        scenes.remove(index);
        if (group != null) {
            shiftFrom(scenes, index, -(group.getTimelineEnd() - group.getTimelineStart()));
            visuals.remove(group);
            host.removeVisual(group, sync);
        }
        if (sync) {
            view.refresh();
        }
        return true;
    }

    /**
     * Rebuilds the scene's group in place, so edits to its media show. False when the scene is
     * not in the playback.
     */
    public synchronized boolean updateScene(Scene scene, boolean sync) {
        int index = session.indexOfScene(scene);
        return index >= 0 && removeScene(scene, false) && addScene(scene, index, sync);
    }

    private static MGroup groupOf(Scene scene) {
        return scene.getExtScene().getMGroup();
    }

    /**
     * Moves the groups of scenes[from..] by delta ms.
     */
    private static void shiftFrom(List<Scene> scenes, int from, int delta) {
        for (int i = from; i < scenes.size(); i++) {
            MGroup group = groupOf(scenes.get(i));
            if (group != null) {
                group.setTimelineRange(group.getTimelineStart() + delta, group.getTimelineEnd() + delta);
            }
        }
    }
}
