package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.models.internal.FragmentTimeLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景: media shown one after another (LINEAR_MODE) or together (COMBINATION_MODE), and the
 * transition into the next scene.
 */
public class Scene {
    private final List<MediaObject> mediaList = new ArrayList<>();
    private final List<FragmentTimeLine> aeFragments = new ArrayList<>();
    private PermutationMode permutationMode = PermutationMode.LINEAR_MODE;
    private Transition transition;
    private ExtScene extScene = new ExtScene();

    /**
     * Appends the file at path.
     *
     * @throws InvalidArgumentException when the path is not a readable image or video
     */
    public MediaObject addMedia(String path) throws InvalidArgumentException {
        MediaObject media = new MediaObject(path);
        mediaList.add(media);
        return media;
    }

    public List<MediaObject> getAllMedia() {
        return mediaList;
    }

    public List<FragmentTimeLine> getAllAEFragmentList() {
        return aeFragments;
    }

    public PermutationMode getPermutationMode() {
        return permutationMode;
    }

    public void setPermutationMode(PermutationMode permutationMode) {
        this.permutationMode = permutationMode;
    }

    public Transition getTransition() {
        return transition;
    }

    /**
     * The transition into the next scene, built with the timeline; null for a cut.
     */
    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    public ExtScene getExtScene() {
        return extScene;
    }

    /**
     * Seconds: the media's lengths added up, or in COMBINATION_MODE the latest end.
     */
    public float getDuration() {
        float total = 0;
        for (MediaObject media : mediaList) {
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                float end = media.getTimelineTo() > media.getTimelineFrom() ? media.getTimelineTo()
                        : media.getTimelineFrom() + media.getDuration();
                total = Math.max(total, end);
            } else {
                total += media.getLineDuration();
            }
        }
        return total;
    }

    /**
     * Aspect ratio of the first media as shown; 0 for an empty scene.
     */
    public float getDisAspectRatio() {
        return mediaList.isEmpty() ? 0 : mediaList.get(0).getDisAspectRatio(0);
    }

    /**
     * Gives every media of the scene this filter list.
     */
    public void changeFilterList(List<VisualFilterConfig> filters) {
        for (MediaObject media : mediaList) {
            media.setFilterList(filters);
        }
    }

    public Scene copy() {
        Scene copy = new Scene();
        for (MediaObject media : mediaList) {
            copy.mediaList.add(media.copy());
        }
        copy.aeFragments.addAll(aeFragments);
        copy.permutationMode = permutationMode;
        copy.transition = transition;
        copy.extScene = extScene.copy();
        return copy;
    }
}
