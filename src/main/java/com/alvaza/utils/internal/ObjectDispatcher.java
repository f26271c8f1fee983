/*
 * Feeds editor model objects to one of two sinks: the EditorStateHolder's pending queue when built
 * with a holder, or the EnhanceVideoEditor's data sources when built with an editor. Each dispatch
 * method walks its lists in a fixed order, and that is the order in which items reach the sink.
 * dispatchObjects records the largest visual timeline end, and dispatchMv uses it to stretch audio
 * items that have no range. dispatchObjects must therefore run before dispatchTimeline for that
 * stretch to apply.
 */
package com.alvaza.utils.internal;

import com.alvaza.CoreHelper;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.theme.ThemeInfo2;
import com.alvaza.models.theme.ThemeLoader;
import com.alvaza.utils.internal.playback.EditorStateHolder;

import java.util.ArrayList;
import java.util.List;

public class ObjectDispatcher {

    /**
     * Exactly one of holder and editor is set, by whichever constructor ran; the other stays null.
     */
    private EditorStateHolder holder;
    private EnhanceVideoEditor editor;
    /**
     * The largest getTimelineEnd over the first visual list of the latest dispatchObjects call; it
     * is 0 before any call or when that list is empty.
     */
    private int maxTimelineEnd;

    public ObjectDispatcher(EnhanceVideoEditor editor) {
        this.editor = editor;
    }

    public ObjectDispatcher(EditorStateHolder holder) {
        this.holder = holder;
    }


    /**
     * Adds, in order, the first visuals, the particle effects, the in effects, the second visuals,
     * the out effects, and the custom draw object when it is non-null. Every list argument must be
     * non-null, since each is iterated without a check.
     */
    public void dispatchObjects(List<VisualM> visualMList,
                                List<AnimationEffects> in, List<VisualM> visualMList2, List<AnimationEffects> out, CustomDrawM customDrawM, List<Particle> particleList) {
        int timelineEnd = 0;
        for (VisualM visualM : visualMList) {
            if (holder != null) {
                holder.addPending(visualM);
            } else {
                editor.addDataSource(visualM);
            }
            timelineEnd = Math.max(visualM.getTimelineEnd(), timelineEnd);
        }
        // The value is overwritten, not merged, so each call replaces the previous maximum; ends
        // of 3000 and 5000 in one call give 5000.
        maxTimelineEnd = timelineEnd;
        for (Particle particle : particleList) {
            if (holder != null) {
                // Each particle builds its effect with a flag that says whether the holder sink is
                // in use.
                holder.addPending(particle.getEffect(isHolderAttached()));
            } else {
                editor.addDataSource(particle.getEffect(isHolderAttached()));
            }
        }
        for (AnimationEffects animationEffects : in) {
            if (holder != null) {
                holder.addPending(animationEffects);
            } else {
                editor.addDataSource(animationEffects);
            }
        }
        for (VisualM visualM : visualMList2) {

            if (holder != null) {
                holder.addPending(visualM);
            } else {
                editor.addDataSource(visualM);
            }
        }
        for (AnimationEffects animationEffects : out) {
            if (holder != null) {
                holder.addPending(animationEffects);
            } else {
                editor.addDataSource(animationEffects);
            }
        }
        if (customDrawM != null) {
            if (holder != null)
                holder.addPending(customDrawM);
            else
                editor.addDataSource(customDrawM);
        }
    }

    public boolean isHolderAttached() {
        return holder != null;
    }


    /**
     * Null lists are ignored, and SEOs whose start is not strictly before their end are skipped,
     * so zero-length items never reach the sink.
     */
    private void dispatchSeos(List<SEO> seos) {

        if (seos == null)
            return;


        for (SEO seo : seos) {
            if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                if (holder != null) {
                    holder.addPending(seo);
                } else {
                    editor.addDataSource(seo);
                }
            }
        }

    }

    /**
     * Each doodle's object is handed over first, and its preview size and config refresh are
     * applied afterward.
     */
    public void dispatchDoodles(List<Doodle> doodleList, float srcWidth, float srcHeight) {

        for (Doodle doodle : doodleList) {
            if (holder != null)
                holder.addPending(doodle.getDoodleObject());
            else
                editor.addDataSource(doodle.getDoodleObject());
            doodle.setPreviewSize(srcWidth, srcHeight);
            doodle.refreshConfig(true);
        }

    }


    public void dispatchTimeline(boolean landscape2Portrait, int mvId,
                                 boolean parseAudio,
                                 int vBackgroundColor,
                                 List<M> mediaItemList, boolean useGroup, List<BlendEffectObject> mvBlendEffectList, List<VisualFilterConfig> mVesAllFilters,
                                 List<AnimationEffects> aEffectList,
                                 List<BlendVisualM> foregroundList,
                                 List<BlendVisualM> backgroundList,
                                 List<SEO> seoList,
                                 List<TransitionVisual> transitionVisualList,
                                 List<VisualM> particleObjectList,
                                 List<CaptionSeo> captionSeoList) {


        // landscape2Portrait only changes the order: MV content goes before SEOs when it is true,
        // and SEOs go first when it is false.
        if (landscape2Portrait) {
            dispatchMv(mvId, mediaItemList, parseAudio, vBackgroundColor, useGroup, mvBlendEffectList, foregroundList, backgroundList, aEffectList, mVesAllFilters);
            dispatchSeos(seoList);
        } else {
            dispatchSeos(seoList);
            dispatchMv(mvId, mediaItemList, parseAudio, vBackgroundColor, useGroup, mvBlendEffectList, foregroundList, backgroundList, aEffectList, mVesAllFilters);
        }

        // Each caption adds its SEO list and then its labels, and either list may be null.
        if (captionSeoList != null)
            for (CaptionSeo captionSeo : captionSeoList) {
                dispatchSeos(captionSeo.getCaptionList());
                dispatchLabels(captionSeo.getLabelObjectList());
            }


        // transitionVisualList and particleObjectList must be non-null, since they are iterated
        // without a check.
        for (TransitionVisual transitionVisual : transitionVisualList) {
            if (holder != null)
                holder.addPending(transitionVisual);
            else
                editor.addDataSource(transitionVisual);
        }


        for (VisualM particleObject : particleObjectList) {
            if (holder != null)
                holder.addPending(particleObject);
            else
                editor.addDataSource(particleObject);
        }
    }

    public void dispatchAudio(List<AudioObject> audioList, List<AudioObject> audioObjectList) {

        for (AudioObject audioObject : audioList) {
            if (holder != null) {
                holder.addPending(audioObject);
            } else {
                editor.addDataSource(audioObject);
            }
        }

        for (AudioObject audioObject : audioObjectList) {
            if (holder != null) {
                holder.addPending(audioObject);
            } else {
                editor.addDataSource(audioObject);
            }
        }
    }


    private void dispatchLabels(List<LabelObject> labelObjectList) {
        if (labelObjectList == null)
            return;

        for (LabelObject label : labelObjectList) {
            if (holder != null) {
                holder.addPending(label);
            } else {
                editor.addDataSource(label);
            }
        }
    }


    private void dispatchMv(int mvId,
                            List<M> mediaItemList,
                            boolean parseAudio,
                            int vBackgroundColor,
                            boolean useGroup,
                            List<BlendEffectObject> mvBlendEffectList,
                            List<BlendVisualM> foregroundList,
                            List<BlendVisualM> backgroundList,
                            List<AnimationEffects> aEffectList,
                            List<VisualFilterConfig> mVesAllFilters) {

        ThemeInfo2 themeInfo;
        // An mvId of 0 means no MV, and a blank ThemeInfo2 is filled with the given blend effects.
        // Any other id is looked up and may yield null, in which case only the foreground,
        // background and effect lists below are added.
        if (mvId == 0) {
            themeInfo = new ThemeInfo2();
            ThemeLoader.getInstance().addBlendEffects(themeInfo, mvBlendEffectList);
        } else {
            themeInfo = CoreHelper.getCurrentMV(mvId);
        }
        if (themeInfo != null) {
            ArrayList<? extends M> mediaItems = themeInfo.toMediaObjects(true, parseAudio, vBackgroundColor);

            if (mediaItems != null) {
                // Theme items are appended to the caller's mediaItemList, and then every item in
                // that list is added, including any that were there before the call.
                mediaItemList.addAll(mediaItems);
                for (M mediaItem : mediaItemList) {
                    if (mediaItem instanceof AudioObject) {
                        // An audio item whose start and end are both 0 is stretched to span 0 to
                        // maxTimelineEnd, but only after dispatchObjects has recorded a positive
                        // end. For example, with an end of 5000 such audio covers 0 to 5000.
                        if (maxTimelineEnd > 0 && mediaItem.getTimelineStart() == mediaItem.getTimelineEnd() && mediaItem.getTimelineEnd() == 0)
                            mediaItem.setTimelineRange(0, maxTimelineEnd);
                    }
                    // This method checks the editor first, unlike the others; since only one sink
                    // is ever set, the outcome is the same.
                    if (editor != null)
                        editor.addDataSource(mediaItem);
                    else if (holder != null)
                        holder.addPending(mediaItem);
                }
                // Filters are applied after the items have been handed to the sink, and only when
                // useGroup is true; applyFilters receives useGroup as its landscape2Portrait flag.
                applyFilters(useGroup, mediaItemList, mVesAllFilters);
            }
        }

        for (BlendVisualM visualM : foregroundList) {
            if (editor != null)
                editor.addDataSource(visualM);
            else if (holder != null)
                holder.addPending(visualM);
        }

        for (BlendVisualM visualM : backgroundList) {
            if (editor != null)
                editor.addDataSource(visualM);
            else if (holder != null)
                holder.addPending(visualM);
        }

        for (AnimationEffects animationEffects : aEffectList) {
            if (editor != null)
                editor.addDataSource(animationEffects);
            else if (holder != null)
                holder.addPending(animationEffects);
        }
    }

    /**
     * For each VisualM, every filter is set in list order, with the third argument true only for
     * the first filter, and the effects are then committed once. An empty filter list still
     * reaches commitEffects, while a null filter list fails as soon as a VisualM is reached.
     */
    public void applyFilters(boolean landscape2Portrait, List<M> mediaItems, List<VisualFilterConfig> mVesAllFilters) {
        if (landscape2Portrait && mediaItems != null && mediaItems.size() > 0) {
            for (M mediaItem : mediaItems) {
                if (mediaItem instanceof VisualM) {
                    VisualM visualM = (VisualM) mediaItem;
                    for (int index = 0; index < mVesAllFilters.size(); index++) {
                        VisualFilterConfig filter = mVesAllFilters.get(index);
                        visualM.setEffect(filter.getId(), filter.build(), index == 0);
                    }
                    visualM.commitEffects();
                }
            }
        }
    }

    public int getMaxTimelineEnd() {
        return maxTimelineEnd;
    }
}
