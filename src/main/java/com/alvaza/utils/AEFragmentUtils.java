/*
 * Parses an After Effects-style JSON composition from a file, an asset or a stream into an
 * AEFragmentInfo whose layer list holds every image layer reachable through precomps, with time
 * ranges as progress fractions and, when the image asset is known, its pixel size. When caller
 * texts are given, parseFragment first stretches the timeline: buildFocusTimeLines finds one focus
 * span per replaceable text layer, and for each text shiftKeyframes pushes later keyframes so that
 * span ends at the text's end time. The static layerCache is shared by every such pass and is only
 * touched inside the block synchronized on the class. Synchronous loaders return the result or
 * throw InvalidArgumentException, while the asynchronous loaders parse in a pool task and report
 * to an AEFragmentListener from onEnd.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AETextFocusTimeLine;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;

import anim.engine.core.AnimationComposition;
import anim.engine.core.CompositionFactory;
import anim.engine.core.model.animatable.AnimatableProperty;
import anim.engine.core.value.Keyframe;
import anim.engine.core.value.Vector2;
import anim.keyframe.core.model.property.PointKeyframes;
import app.layer.LayerModel;
import lottie.player.resource.ResourceRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * AE片段加载类,使用{@linkplain AEFragmentListener  加载监听}
 */

public class AEFragmentUtils {
    /**
     * Layers already shifted during the current text pass, matched by name; cleared before each
     * text and only used under the class lock in parseFragment.
     */
    private static List<LayerModel> layerCache;

    /**
     * 从本地文件同步加载AE字体
     *
     * @param aeJsonPath AE字体json文件地址
     * @return AE字体信息
     */
    public static AEFragmentInfo loadSync(String aeJsonPath) throws InvalidArgumentException {
        // Delegates with no texts and a zero minimum, so no keyframes are stretched and the parsed
        // duration is kept.
        return loadSync(aeJsonPath, null, 0);
    }

    /**
     * 从本地文件同步加载AE字体
     *
     * @param aeJsonPath AE字体json文件地址
     * @param minDuration AE字体最小时长
     * @return AE字体信息
     */
    public static AEFragmentInfo loadSync(String aeJsonPath, List<AECustomTextInfo> texts, float minDuration) throws InvalidArgumentException {
        FileInputStream inputStream = null;
        AEFragmentInfo fragmentInfo = null;
        try {
            // A missing or unreadable path throws FileNotFoundException, an IOException, which is
            // rethrown as InvalidArgumentException carrying its message.
            inputStream = new FileInputStream(aeJsonPath);
            fragmentInfo = loadSync(inputStream,texts,minDuration);
        } catch (IOException e) {
            throw new InvalidArgumentException(e.getMessage());
        } finally {
            // The stream is closed whether parsing succeeds or throws; a failure to close is only
            // printed and does not replace the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fragmentInfo;
    }

    /**
     * Returns null when the JSON yields no composition. The steps run in a fixed order: stretch
     * keyframes for the texts, take the start fraction from the original duration, set the new
     * duration, then collect image layers.
     */
    private static AEFragmentInfo parseFragment(InputStream inputStream,List<AECustomTextInfo> texts, float minDuration){
        AEFragmentInfoImpl fragmentInfo = null;
        // The parse result is unwrapped with getValue(); the null check below covers a parse that
        // produced no composition.
        AnimationComposition aeComposition = CompositionFactory.parseJsonSync(inputStream, null).getValue();
        if (aeComposition != null) {
            fragmentInfo = new AEFragmentInfoImpl(aeComposition);
            List<LayerInfoImpl> layerInfos = new ArrayList<>();
            //拉伸时间
            float maxTextEndTime=0;
            // Only a nonempty text list enters the stretch; the class lock serialises use of the
            // shared layerCache across concurrent loads.
            if (null != texts && texts.size() > 0) synchronized (AEFragmentUtils.class) {
                List<AETextFocusTimeLine> focusTimeLines=buildFocusTimeLines(aeComposition);
                // Extra texts or extra spans are ignored: with 3 texts and 2 spans only the first
                // two texts are applied.
                int len = texts.size()<focusTimeLines.size()?texts.size():focusTimeLines.size();
                for (int i = 0; i < len; i++) {
                    if (null==layerCache)
                        layerCache=new ArrayList<>();
                    // Cleared per text so each distinct layer name is shifted once per pass; a
                    // same-named layer met later in the same pass copies the first one's timing
                    // instead of being shifted again.
                    layerCache.clear();
                    AECustomTextInfo info=texts.get(i);
                    AETextFocusTimeLine focusTimeLine=focusTimeLines.get(i);
                    float pixEndFrame=focusTimeLine.getEndFrame();
                    // Example: at 25 fps a text ending at 4 s gives newEndFrame 100; with a span
                    // ending at frame 60, diff is 100 - 60 + 1 = 41 frames. It is negative when
                    // the text ends before the span, which pulls later keyframes earlier.
                    float newEndFrame=aeComposition.getFrameRate()*info.getEndTime();
                    float diff=newEndFrame-pixEndFrame+1;
                    float startFrame=focusTimeLine.getStartFrame();
                    // Every keyframe of every top-level layer, and recursively of precomp
                    // children, that starts or ends strictly after the span's start frame moves by
                    // diff.
                    for (LayerModel layerModel : aeComposition.getLayers()) {
                        shiftKeyframes(layerModel,startFrame,diff);
                    }
                    // The remaining spans move the same way so later texts are measured against
                    // the already shifted timeline; the current span's end also moves, to 101 in
                    // the example above.
                    for (AETextFocusTimeLine line : focusTimeLines) {
                        if (line.getStartFrame()>startFrame){
                            line.setStartFrame(line.getStartFrame()+diff);
                        }
                        if(line.getEndFrame()>startFrame){
                            line.setEndFrame(line.getEndFrame()+diff);
                        }
                    }
                    // Keeps the latest text end time in seconds for the duration set after the
                    // loop.
                    maxTextEndTime=Math.max(maxTextEndTime,info.getEndTime());
                }
            }
            // Start frame as a fraction of the duration before it is changed below; e.g. start
            // frame 10 of 100 frames gives 0.1, which is passed negated so it is subtracted from
            // every image layer's progress. A start frame of 0 or less gives 0.
            float aemStart = aeComposition.getStartFrame()> 0 ? (aeComposition.getStartFrame()/aeComposition.getDurationFrames()) : 0;
            // Duration becomes frame rate times the larger of the last text end and minDuration;
            // e.g. 25 fps, texts ending by 4 s and minDuration 6 give 150 frames. With no texts
            // and minDuration 0 the result is 0 and the parsed duration is kept.
            float newduration=aeComposition.getFrameRate()*Math.max(maxTextEndTime,minDuration);
            if (newduration>0)
                aeComposition.setDurationFrames(newduration);
            // Passes an asset limit of 0, which keeps the end cap in collectImageLayers off for
            // the whole walk.
            for (LayerModel layerModel : aeComposition.getLayers()) {
                collectImageLayers(layerModel, -aemStart, 0, aeComposition.getImages(), layerInfos);
            }
            fragmentInfo.setLayers(layerInfos, aeComposition.getVersion());
        }
        return fragmentInfo;
    }

    /**
     * 从本地文件或asset异步加载AE字体
     *
     * @param context        上下文
     * @param aeJsonPath     AE字体json文件地址, <br>若为asset://,从assets目录加载<br>否则从本地文件加载
     * @param fragmentListener 加载监听器
     */
    public static void load(Context context, String aeJsonPath, AEFragmentListener fragmentListener)
            throws InvalidArgumentException {
        // Any path beginning with "asset", with or without the scheme, is read through
        // context.getAssets(); every other path is treated as a file path.
        if (aeJsonPath.startsWith("asset")) {
            // A missing context throws the unchecked IllegalArgumentException rather than the
            // declared InvalidArgumentException.
            if (context == null) {
                throw new IllegalArgumentException("Asset resource need context.");
            }
            aeJsonPath = aeJsonPath.replaceFirst("asset:///", "").replaceFirst("asset://", "");
            try {
                // The asset is opened on the calling thread; only parsing is deferred to the pool,
                // so a missing asset fails here and the listener is not called.
                load(context.getAssets().open(aeJsonPath), fragmentListener);
            } catch (IOException e) {
                throw new InvalidArgumentException("AE fragment asset resource invalid.", e);
            }
        } else {
            load(aeJsonPath, fragmentListener);
        }
    }

    /**
     * 从本地文件异步加载AE字体
     *
     * @param aeJsonPath     AE字体json文件地址
     * @param fragmentListener 加载监听器
     */
    public static void load(String aeJsonPath, AEFragmentListener fragmentListener)
            throws InvalidArgumentException {
        try {
            // The file is opened on the caller's thread, so a bad path throws
            // InvalidArgumentException synchronously and the listener is never called.
            load(new FileInputStream(aeJsonPath), fragmentListener);
        } catch (IOException e) {
            throw new InvalidArgumentException("AE fragment resource invalid.", e);
        }
    }

    /**
     * 从流同步加载AE字体
     *
     * @param inputStream AE字体json流
     * @return AE字体信息
     */
    public static AEFragmentInfo loadSync(InputStream inputStream) throws InvalidArgumentException {
        return loadSync(inputStream, null, 0);
    }

    /**
     * 从流同步加载AE字体
     *
     * @param inputStream AE字体json流
     * @return AE字体信息
     */
    public static AEFragmentInfo loadSync(InputStream inputStream, List<AECustomTextInfo> texts, float minDuration) throws InvalidArgumentException {
        // A null stream is rejected before any parsing.
        if (inputStream == null) {
            throw new InvalidArgumentException("null stream");
        }
        AEFragmentInfo fragmentInfo;
        // Any failure inside parsing, including runtime exceptions from the animation model and
        // the null result below, is printed and rethrown as InvalidArgumentException with one
        // fixed message. The stream is not closed here; the file-path overload closes it.
        try {
            fragmentInfo = parseFragment(inputStream, texts,minDuration);
            if (fragmentInfo == null) {
                throw new InvalidArgumentException("Invalid AE fragment.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new InvalidArgumentException("Invalid AE fragment.");
        }
        return fragmentInfo;
    }

    /**
     * Walks one layer recursively: image layers become LayerInfoImpl entries keyed by refId,
     * precomp layers pass an accumulated start offset down to their children, and any other layer
     * type is ignored.
     */
    private static void collectImageLayers(LayerModel layerModel, float parentStartOffset, float assetLimit,
                                           Map<String, ResourceRequest> imageAssets, List<LayerInfoImpl> imageLayers) {
        if (layerModel.getLayerType() == LayerModel.LayerType.IMAGE) {
            // The composition duration is divided by 1000 and stored with the entry and with each
            // of its time ranges.
            float duration = layerModel.getComposition().getDuration() / 1000.0f;
            float starTime = layerModel.getStartProgress();
            float endTime = layerModel.getEndProgress();
            if (assetLimit > 0) {
                endTime = Math.min(assetLimit, endTime);
            }
            // The start is clamped to 0..1 but the end is only capped at 1; e.g. start 0.05 and
            // end 0.5 with offset -0.1 give 0 and 0.4.
            float newStartTime = Math.max(0f, Math.min(1f, starTime + parentStartOffset));
            float newEndTime = Math.min(1f, endTime + parentStartOffset);
            // An image placed several times under one refId keeps a single entry; each further
            // placement adds a time range unless one with exactly equal start and end (float
            // equality) already exists. The method returns after the first matching entry.
            for (LayerInfoImpl layerInfo : imageLayers) {
                if (layerInfo.getRefId().equals(layerModel.getRefId())) {
                    boolean legal = true;
                    for (AEFragmentInfo.TimeLine timeLine: layerInfo.getTimeLine()) {
                        LayerInfoImpl.TimeRange timeRange = (LayerInfoImpl.TimeRange) timeLine;
                        if (timeRange.getStartProgress() == newStartTime && timeRange.getEndProgress() == newEndTime) {
                            legal = false;
                        }
                    }
                    if (legal) {
                        layerInfo.addTimeLine(new LayerInfoImpl.TimeRange(newStartTime, newEndTime, duration));
                    }
                    return;
                }
            }
            LayerInfoImpl layerInfo = new LayerInfoImpl(layerModel.getName(),layerModel.getRefId(), duration);
            layerInfo.addTimeLine(new LayerInfoImpl.TimeRange(newStartTime, newEndTime, duration));
            // The aspect ratio is stored as a rectangle from the origin to the asset's width and
            // height; with no asset for the refId it stays unset.
            ResourceRequest request = imageAssets.get(layerModel.getRefId());
            if (request != null) {
                layerInfo.setAspectRatio(new RectF(0, 0, request.getWidth(), request.getHeight()));
            }
            imageLayers.add(layerInfo);
        } else if (layerModel.getLayerType() == LayerModel.LayerType.PRE_COMP) {
            // Offsets accumulate through nested precomps; e.g. a parent offset of -0.1 and a
            // precomp start offset of 0.2 give 0.1 for its children.
            float startOffset = parentStartOffset + (layerModel.getStartOffset());
            // Only a positive limit is narrowed to the precomp's end progress, so a limit of 0
            // stays 0 at every depth.
            if (assetLimit > 0) {
                assetLimit = Math.min(layerModel.getEndProgress(), assetLimit);
            }
            // A precomp whose refId has no layer list contributes nothing.
            List<LayerModel> layers = layerModel.getComposition().getPrecomps(layerModel.getRefId());
            if (layers != null) {
                for (LayerModel subAe : layers) {
                    collectImageLayers(subAe, startOffset, assetLimit, imageAssets, imageLayers);
                }
            }
        }
    }

    /**
     * Rejects null synchronously, then parses in a pool task that never applies texts or a minimum
     * duration. The stream is read in the background and this method does not close it.
     */
    public static void load(InputStream inputStream, AEFragmentListener fragmentListener)
            throws InvalidArgumentException {
        if (inputStream == null) {
            throw new InvalidArgumentException("null stream");
        }
        try {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // The result and error fields are written in onBackground and read in onEnd, so
                // the code needs onEnd to run after onBackground has finished.
                AEFragmentInfo info;
                private int errorCode;
                private String errorMessage;

                @Override
                public void onBackground() {
                    try {
                        // A null result and any exception both map to error code -9 with the same
                        // message.
                        info = parseFragment(inputStream,null,0);
                        if (info == null) {
                            errorCode = -9;
                            errorMessage = "Invalid AE fragment.";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = -9;
                        errorMessage = "Invalid AE fragment.";
                    }
                }

                @Override
                public void onEnd() {
                    // A null listener drops the outcome. Success is decided by info being
                    // non-null, so errorCode and errorMessage are read only on failure.
                    if (fragmentListener != null) {
                        if (info != null) {
                            fragmentListener.onLoadComplete(info);
                        } else {
                            fragmentListener.onLoadFailed(errorCode, errorMessage);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Only failures while submitting the task surface here; parse errors reach the
            // listener instead.
            throw new InvalidArgumentException("Invalid AE frament", e);
        }
    }

    /**
     * AE字体加载监听器
     */
    public interface AEFragmentListener {
        /**
         * 加载完成
         *
         * @param aeFragmentInfo AE字体资源信息
         */
        void onLoadComplete(AEFragmentInfo aeFragmentInfo);

        /**
         * 加载失败
         *
         * @param code  错误码
         * @param error 错误原因
         */
        void onLoadFailed(int code, String error);
    }

    /**
     * Returns, depth first, image layers whose name contains "replaceabletext" ignoring case,
     * descending into precomps; the precomp layers themselves are never included.
     */
    private static List<LayerModel> collectReplaceableTextLayers(LayerModel model) {
        List<LayerModel> list = new ArrayList<>();
        if (model.getLayerType() == LayerModel.LayerType.IMAGE && model.getName().toLowerCase().contains("ReplaceableText".toLowerCase())) {
            list.add(model);
        }
        if (model.getLayerType() == LayerModel.LayerType.PRE_COMP) {
            List<LayerModel> layers = model.getComposition().getPrecomps(model.getRefId());
            if (layers != null) {
                for (LayerModel subAe : layers) {
                    List<LayerModel> subs = collectReplaceableTextLayers(subAe);
                    list.addAll(subs);
                }
            }
        }
        return list;
    }

    /**
     * Builds one focus span per distinct replaceable text layer. A layer's focus frame is the
     * start frame of its last in-out keyframe whose startValue is 1, and the spans are ordered by
     * that frame.
     */
    private static List<AETextFocusTimeLine> buildFocusTimeLines(AnimationComposition aeComposition) {
        List<AETextFocusTimeLine> textLines = new ArrayList<>();
        List<LayerModel> layerModels = new ArrayList<>();
        for (LayerModel layerModel : aeComposition.getLayers()) {
            List<LayerModel> subs = collectReplaceableTextLayers(layerModel);
            layerModels.addAll(subs);
        }

        //先去重复
        for (int i = 0; i < layerModels.size() - 1; i++) {
            for (int j = layerModels.size() - 1; j > i; j--) {
                if (layerModels.get(j).getName().equals(layerModels.get(i).getName())) {
                    layerModels.remove(j);
                }
            }
        }
        // Sorts by focus frame, earliest first: end2 holds o1's frame and end1 o2's, so the result
        // is o1 minus o2 truncated to int, and frames less than one apart compare equal. A layer
        // with no focus keyframe sorts as frame 0.
        Collections.sort(layerModels, new Comparator<LayerModel>() {
            @Override
            public int compare(LayerModel o1, LayerModel o2) {
                float end1 = 0;
                float end2 = 0;
                for (Keyframe<Float> keyframe : o1.getInOutKeyframes()) {
                    if (keyframe.startValue == 1) {
                        end2 = keyframe.startFrame;
                    }
                }
                for (Keyframe<Float> keyframe : o2.getInOutKeyframes()) {
                    if (keyframe.startValue == 1) {
                        end1 = keyframe.startFrame;
                    }
                }
                return (int) (end2 - end1);
            }
        });
        // Each span starts at the first keyframe end after the layer's focus frame and ends at the
        // next layer's focus frame. The first span instead starts at its own focus frame, and the
        // last ends at the end frame of its own focus keyframe. E.g. with focus frames 10, 40 and
        // 70 the spans are 10..40, then (first end after 40)..70, then (first end after 70)..(end
        // of the third focus keyframe).
        for (int i = 0; i < layerModels.size(); i++) {
            LayerModel current = layerModels.get(i);
            float layerEndTime = 0;
            // Computed for every layer, including the first, whose value is then replaced below.
            float start = findNextKeyframeAfterFocus(current);
            if (i == layerModels.size() - 1) {
                LayerModel lastLayer = current;
                for (Keyframe<Float> keyframe : lastLayer.getInOutKeyframes()) {
                    if (keyframe.startValue == 1) {
                        layerEndTime = keyframe.endFrame;
                    }
                }
            } else {
                LayerModel nextLayer = layerModels.get(i + 1);
                for (Keyframe<Float> keyframe : nextLayer.getInOutKeyframes()) {
                    if (keyframe.startValue == 1) {
                        layerEndTime = keyframe.startFrame;
                    }
                }
            }

            if (i == 0) {
                for (Keyframe<Float> keyframe : current.getInOutKeyframes()) {
                    if (keyframe.startValue == 1) {
                        start = keyframe.startFrame;
                    }
                }
            }
            textLines.add(new AETextFocusTimeLine(start, layerEndTime));
        }
        return textLines;
    }


    /**
     * Returns the earliest keyframe end frame on the position, opacity, scale, rotation and anchor
     * point tracks that lies strictly after the layer's focus frame, which is 0 when the layer has
     * no focus keyframe.
     */
    private static float findNextKeyframeAfterFocus(LayerModel layerModel) {
        List<Float> keyframeTimes = new ArrayList<>();
        float currentFocusTime = 0;
        for (Keyframe<Float> keyframe : layerModel.getInOutKeyframes()) {
            if (keyframe.startValue == 1) {
                currentFocusTime = keyframe.startFrame;
            }
        }
        List<Keyframe<PointF>> positionKeyframes = layerModel.getTransform().getPosition().getKeyframes();
        if (positionKeyframes != null && positionKeyframes.size() > 0) {
            for (Keyframe<PointF> key : positionKeyframes) {
                if (key.endFrame > currentFocusTime) {
                    keyframeTimes.add(key.endFrame);
                }
            }
        }

        List<Keyframe<Integer>> alphaKeyframes = layerModel.getTransform().getOpacity().getKeyframes();
        if (alphaKeyframes != null && alphaKeyframes.size() > 0) {
            for (Keyframe<Integer> key : alphaKeyframes) {
                if (key.endFrame > currentFocusTime) {
                    keyframeTimes.add(key.endFrame);
                }
            }
        }

        List<Keyframe<Vector2>> scaleKeyframes = layerModel.getTransform().getScale().getKeyframes();
        if (scaleKeyframes != null && scaleKeyframes.size() > 0) {
            for (Keyframe<Vector2> key : scaleKeyframes) {
                if (key.endFrame > currentFocusTime) {
                    keyframeTimes.add(key.endFrame);
                }
            }
        }
        // Rotation is optional, so it is checked before its keyframes are read.
        if (layerModel.getTransform() != null && layerModel.getTransform().getRotation() != null) {
            List<Keyframe<Float>> rotationKeyframes = layerModel.getTransform().getRotation().getKeyframes();
            if (rotationKeyframes != null && rotationKeyframes.size() > 0) {
                for (Keyframe<Float> key : rotationKeyframes) {
                    if (key.endFrame > currentFocusTime) {
                        keyframeTimes.add(key.endFrame);
                    }
                }
            }
        }

        AnimatableProperty<PointF, PointF> maskShape = layerModel.getTransform().getAnchorPoint();
        // Anchor point keyframes count only when the property is a PointKeyframes; a static anchor
        // adds nothing.
        if (maskShape instanceof PointKeyframes) {
            List<Keyframe<PointF>> masForms = ((PointKeyframes) maskShape).getKeyframes();
            for (Keyframe<PointF> key : masForms) {
                if (key.endFrame > currentFocusTime) {
                    keyframeTimes.add(key.endFrame);
                }
            }
        }
        // With no keyframe ending after the focus frame the list is empty and Collections.min
        // throws NoSuchElementException, which loadSync turns into InvalidArgumentException.
        return Collections.min(keyframeTimes);
    }

    /**
     * Moves by amount every keyframe time strictly greater than start on the in-out, position,
     * opacity, scale, rotation and anchor tracks, then recurses into precomp children. A frame
     * equal to start stays put: with start 20 and amount 41, a keyframe 20..60 becomes 20..101.
     */
    private static void shiftKeyframes(LayerModel layerModel,float start, float amount) {
        boolean control=false;
        // A layer whose name is already cached copies its keyframe times from the cached, already
        // shifted layer and stops; its precomp children are then handled by copyLayerKeys, which
        // pairs them by index.
        for (LayerModel targetLayer : layerCache) {
            if (targetLayer.getName().equals(layerModel.getName())){
                copyLayerKeys(layerModel,targetLayer);
                control=true;
                break;
            }
        }
        if (control)
            return;

        // Cached before its tracks change, so same-named layers met later in this pass copy from
        // it.
        layerCache.add(layerModel);
        for (Keyframe<Float> keyframe : layerModel.getInOutKeyframes()) {
            float startFrame = keyframe.startFrame;
            if (startFrame > start) {
                keyframe.startFrame = startFrame+amount;
            }
            float endFrame = keyframe.endFrame;
            if (endFrame > start) {
                keyframe.endFrame = endFrame+amount;
            }
        }
        for (Keyframe<PointF> keyframe : layerModel.getTransform().getPosition().getKeyframes()) {
            float startFrame = keyframe.startFrame;
            if (startFrame > start) {
                keyframe.startFrame = startFrame+amount;
            }
            float endFrame = keyframe.endFrame;
            if (endFrame > start) {
                keyframe.endFrame = endFrame+amount;
            }
        }
        for (Keyframe<Integer> keyframe : layerModel.getTransform().getOpacity().getKeyframes()) {
            float startFrame = keyframe.startFrame;
            if (startFrame > start) {
                keyframe.startFrame = startFrame+amount;
            }
            float endFrame = keyframe.endFrame;
            if (endFrame > start) {
                keyframe.endFrame = endFrame+amount;
            }
        }
        if (layerModel.getTransform().getScale() != null && layerModel.getTransform().getScale().getKeyframes() != null){
            for (Keyframe<Vector2> keyframe : layerModel.getTransform().getScale().getKeyframes()) {
                float startFrame = keyframe.startFrame;
                if (startFrame > start) {
                    keyframe.startFrame = startFrame+amount;
                }
                float endFrame = keyframe.endFrame;
                if (endFrame > start) {
                    keyframe.endFrame = endFrame+amount;
                }
            }
        }

        if (layerModel.getTransform().getRotation() != null && layerModel.getTransform().getRotation().getKeyframes() != null){
            for (Keyframe<Float> keyframe : layerModel.getTransform().getRotation().getKeyframes()) {
                float startFrame = keyframe.startFrame;
                if (startFrame > start) {
                    keyframe.startFrame = startFrame+amount;
                }
                float endFrame = keyframe.endFrame;
                if (endFrame > start) {
                    keyframe.endFrame = endFrame+amount;
                }
            }
        }
        AnimatableProperty<PointF, PointF> maskShape = layerModel.getTransform().getAnchorPoint();
        if (maskShape instanceof PointKeyframes) {
            List<Keyframe<PointF>> masForms = ((PointKeyframes) maskShape).getKeyframes();
            for (Keyframe<PointF> keyframe : masForms) {
                float startFrame = keyframe.startFrame;
                if (startFrame > start) {
                    keyframe.startFrame = startFrame+amount;
                }
                float endFrame = keyframe.endFrame;
                if (endFrame > start) {
                    keyframe.endFrame = endFrame+amount;
                }
            }
        }
        // Children are shifted with the same start and amount, so nested timing moves in step with
        // the parent.
        if (layerModel.getLayerType()== LayerModel.LayerType.PRE_COMP){
            List<LayerModel> layers = layerModel.getComposition().getPrecomps(layerModel.getRefId());
            if (layers != null) {
                for (LayerModel subAe : layers) {
                    shiftKeyframes(subAe,start,amount);
                }
            }
        }

    }

    /**
     * 将layerModel1的关键帧时间复制到layerModel2
     */
    private static void copyLayerKeys(LayerModel layerModel2,LayerModel layerModel1 ){
        // Copies from the second argument into the first. Keyframes are paired by index up to the
        // shorter list. Every track copies both start and end frames.
        int len=layerModel2.getInOutKeyframes().size();
        int len2=layerModel1.getInOutKeyframes().size();
        len=Math.min(len, len2);

        for (int i = 0; i < len; i++) {
            layerModel2.getInOutKeyframes().get(i).startFrame=layerModel1.getInOutKeyframes().get(i).startFrame;
            layerModel2.getInOutKeyframes().get(i).endFrame=layerModel1.getInOutKeyframes().get(i).endFrame;
        }
        List<Keyframe<PointF>> keyframe1=layerModel2.getTransform().getPosition().getKeyframes();
        List<Keyframe<PointF>> keyframe2=layerModel1.getTransform().getPosition().getKeyframes();
        len=Math.min(keyframe1.size(),keyframe2.size());
        for (int i = 0; i < len; i++) {
            keyframe1.get(i).startFrame= keyframe2.get(i).startFrame;
            keyframe1.get(i).endFrame= keyframe2.get(i).endFrame;
        }

        List<Keyframe<Integer>> alpha1=layerModel2.getTransform().getOpacity().getKeyframes();
        List<Keyframe<Integer>> alpha2=layerModel1.getTransform().getOpacity().getKeyframes();
        len=Math.min(alpha2.size(),alpha1.size());
        for (int i = 0; i < len; i++) {
            alpha1.get(i).startFrame= alpha2.get(i).startFrame;
            alpha1.get(i).endFrame= alpha2.get(i).endFrame;
        }

        List<Keyframe<Vector2>> scale1=layerModel2.getTransform().getScale().getKeyframes();
        List<Keyframe<Vector2>> scale2=layerModel1.getTransform().getScale().getKeyframes();
        len=Math.min(scale1.size(),scale2.size());
        for (int i = 0; i < len; i++) {
            scale1.get(i).startFrame= scale2.get(i).startFrame;
            scale1.get(i).endFrame= scale2.get(i).endFrame;
        }
        // Rotation times are copied only when both layers have a rotation property.
        if (layerModel2.getTransform().getRotation() != null && layerModel1.getTransform().getRotation() != null) {
            List<Keyframe<Float>> rotation1=layerModel2.getTransform().getRotation().getKeyframes();
            List<Keyframe<Float>> rotation2=layerModel1.getTransform().getRotation().getKeyframes();
            len=Math.min(rotation1.size(),rotation2.size());
            for (int i = 0; i < len; i++) {
                rotation1.get(i).startFrame= rotation2.get(i).startFrame;
                rotation1.get(i).endFrame= rotation2.get(i).endFrame;
            }
        }

        // Anchor times are copied only when both layers animate the anchor as PointKeyframes.
        AnimatableProperty<PointF, PointF> mask1 = layerModel2.getTransform().getAnchorPoint();
        AnimatableProperty<PointF, PointF> mask2 = layerModel1.getTransform().getAnchorPoint();

        if (mask1 instanceof PointKeyframes&&mask2 instanceof PointKeyframes) {
            List<Keyframe<PointF>> masForm1 = ((PointKeyframes) mask1).getKeyframes();
            List<Keyframe<PointF>> masForm2 = ((PointKeyframes) mask2).getKeyframes();
            len=Math.min(masForm1.size(),masForm2.size());
            for (int i = 0; i < len; i++) {
                masForm1.get(i).startFrame= masForm2.get(i).startFrame;
                masForm1.get(i).endFrame= masForm2.get(i).endFrame;
            }
        }

        // Precomp children are paired by index up to the shorter list and copied recursively;
        // names are not compared at this level.
        if (layerModel2.getLayerType() == LayerModel.LayerType.PRE_COMP) {
            List<LayerModel> layers1 = layerModel2.getComposition().getPrecomps(layerModel2.getRefId());
            List<LayerModel> layers2 = layerModel1.getComposition().getPrecomps(layerModel1.getRefId());
            if (layers1 != null && layers2 != null) {
                len=Math.min(layers1.size(),layers2.size());
                for (int i = 0; i < len; i++) {
                    copyLayerKeys(layers1.get(i), layers2.get(i));
                }
            }
        }
    }
}
