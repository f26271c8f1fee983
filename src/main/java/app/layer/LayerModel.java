package app.layer;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import anim.engine.core.AnimationComposition;
import anim.engine.core.model.animatable.AnimatableProperty;
import anim.engine.core.value.Keyframe;
import anim.engine.core.value.Vector2;
import anim.keyframe.core.model.property.ColorKeyframes;
import anim.keyframe.core.model.property.NumberKeyframes;
import anim.keyframe.core.model.property.PointKeyframes;

/**
 * One layer of a composition as parsed: what it shows, where it sits in time (frames of its
 * parent composition), its transform, matte, time remap and effects.
 */
public class LayerModel {

    public enum LayerType {
        PRE_COMP, SOLID, IMAGE, NULL, SHAPE, TEXT, UNKNOWN
    }

    public enum MatteType {
        NONE, ADD, INVERT, LUMA, LUMA_INVERTED, UNKNOWN
    }

    private final AnimationComposition composition;
    private final String name;
    private final long id;
    private final long parentId;
    private final LayerType layerType;
    private final String refId;
    private final MatteType matteType;
    private final float width;
    private final float height;
    private final float startTime;
    private final float timeStretch;
    private final Transform transform;
    private final NumberKeyframes timeRemap;
    private final List<Property> properties;
    /**
     * Visibility: 0 before the in point, 1 from the in point to the out point, 0 after. Callers
     * move these frames to re-time the layer.
     */
    private final List<Keyframe<Float>> inOutKeyframes = new ArrayList<>();

    public LayerModel(AnimationComposition composition, String name, long id, long parentId,
                      LayerType layerType, String refId, MatteType matteType, float width, float height,
                      float startTime, float timeStretch, float inFrame, float outFrame,
                      Transform transform, NumberKeyframes timeRemap, List<Property> properties) {
        this.composition = composition;
        this.name = name;
        this.id = id;
        this.parentId = parentId;
        this.layerType = layerType;
        this.refId = refId;
        this.matteType = matteType;
        this.width = width;
        this.height = height;
        this.startTime = startTime;
        this.timeStretch = timeStretch;
        this.transform = transform;
        this.timeRemap = timeRemap;
        this.properties = properties;
        if (inFrame > 0) {
            inOutKeyframes.add(new Keyframe<>(0f, 0f, null, null, 0f, inFrame));
        }
        inOutKeyframes.add(new Keyframe<>(1f, 1f, null, null, inFrame, outFrame));
        inOutKeyframes.add(new Keyframe<>(0f, 0f, null, null, outFrame, Float.MAX_VALUE));
    }

    public AnimationComposition getComposition() {
        return composition;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    /**
     * -1 when the layer has no parent.
     */
    public long getParentId() {
        return parentId;
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public String getRefId() {
        return refId;
    }

    public MatteType getMatteType() {
        return matteType;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Frame of the parent composition at which this layer's own time 0 falls.
     */
    public float getStartTime() {
        return startTime;
    }

    public float getTimeStretch() {
        return timeStretch;
    }

    public Transform getTransform() {
        return transform;
    }

    /**
     * Null when the layer's time is not remapped; its values are in seconds.
     */
    public NumberKeyframes getTimeRemap() {
        return timeRemap;
    }

    /**
     * The layer's effects; empty when it has none.
     */
    public List<Property> getProperties() {
        return properties;
    }

    public List<Keyframe<Float>> getInOutKeyframes() {
        return inOutKeyframes;
    }

    /**
     * The in point as a fraction of the composition's duration: frame 30 of 300 gives 0.1.
     */
    public float getStartProgress() {
        return visibleKeyframe().startFrame / composition.getDurationFrames();
    }

    public float getEndProgress() {
        return visibleKeyframe().endFrame / composition.getDurationFrames();
    }

    /**
     * Where this layer's own time 0 falls, as a fraction of the composition's duration.
     */
    public float getStartOffset() {
        return startTime / composition.getDurationFrames();
    }

    private Keyframe<Float> visibleKeyframe() {
        for (Keyframe<Float> keyframe : inOutKeyframes) {
            if (keyframe.startValue == 1) {
                return keyframe;
            }
        }
        return inOutKeyframes.get(0);
    }

    @Override
    public String toString() {
        return "LayerModel{" + name + ", " + layerType + ", refId=" + refId + '}';
    }

    /**
     * Anchor point, position and scale (percent) in layer pixels, rotation in degrees, opacity
     * 0..100.
     */
    public static class Transform {
        private final AnimatableProperty<PointF, PointF> anchorPoint;
        private final PointKeyframes position;
        private final AnimatableProperty<Vector2, Vector2> scale;
        private final NumberKeyframes rotation;
        private final AnimatableProperty<Integer, Integer> opacity;

        public Transform(AnimatableProperty<PointF, PointF> anchorPoint, PointKeyframes position,
                         AnimatableProperty<Vector2, Vector2> scale, NumberKeyframes rotation,
                         AnimatableProperty<Integer, Integer> opacity) {
            this.anchorPoint = anchorPoint;
            this.position = position;
            this.scale = scale;
            this.rotation = rotation;
            this.opacity = opacity;
        }

        public AnimatableProperty<PointF, PointF> getAnchorPoint() {
            return anchorPoint;
        }

        public PointKeyframes getPosition() {
            return position;
        }

        public AnimatableProperty<Vector2, Vector2> getScale() {
            return scale;
        }

        public NumberKeyframes getRotation() {
            return rotation;
        }

        public AnimatableProperty<Integer, Integer> getOpacity() {
            return opacity;
        }
    }

    /**
     * One effect of the layer: its type, its number of properties (the subtype), its display
     * and match names, and its values in order.
     */
    public static class Property {
        private final int type;
        private final int subType;
        private final String name;
        private final String matchName;
        private final List<Value> values;

        public Property(int type, int subType, String name, String matchName, List<Value> values) {
            this.type = type;
            this.subType = subType;
            this.name = name;
            this.matchName = matchName;
            this.values = values;
        }

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        /**
         * True when the display or the match name contains text, ignoring case.
         */
        public boolean hasName(String text) {
            String lower = text.toLowerCase();
            return (name != null && name.toLowerCase().contains(lower))
                    || (matchName != null && matchName.toLowerCase().contains(lower));
        }

        public List<Value> getValues() {
            return values;
        }

        /**
         * The first value whose match name or display name is name; null if none.
         */
        public Value findValue(String name) {
            for (Value value : values) {
                if (name.equals(value.matchName) || name.equals(value.name)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * A value of an effect. Values of kinds the engine does not read keep their place in the
     * list, with a null value.
     */
    public static class Value {
        final String name;
        final String matchName;

        public Value(String name, String matchName) {
            this.name = name;
            this.matchName = matchName;
        }

        public Object getValue() {
            return null;
        }
    }

    public static class FloatValue extends Value {
        private final NumberKeyframes value;

        public FloatValue(String name, String matchName, NumberKeyframes value) {
            super(name, matchName);
            this.value = value;
        }

        @Override
        public NumberKeyframes getValue() {
            return value;
        }
    }

    public static class PointValue extends Value {
        private final PointKeyframes value;

        public PointValue(String name, String matchName, PointKeyframes value) {
            super(name, matchName);
            this.value = value;
        }

        @Override
        public PointKeyframes getValue() {
            return value;
        }
    }

    /**
     * A colour that does not change, as r, g, b, a floats in 0..1.
     */
    public static class ColorValue extends Value {
        private final float[] value;

        public ColorValue(String name, String matchName, float[] value) {
            super(name, matchName);
            this.value = value;
        }

        @Override
        public float[] getValue() {
            return value;
        }
    }

    public static class KeyframedColorValue extends Value {
        private final ColorKeyframes value;

        public KeyframedColorValue(String name, String matchName, ColorKeyframes value) {
            super(name, matchName);
            this.value = value;
        }

        @Override
        public ColorKeyframes getValue() {
            return value;
        }
    }

    /**
     * A checkbox.
     */
    public static class BooleanValue extends Value {
        private final boolean value;

        public BooleanValue(String name, String matchName, boolean value) {
            super(name, matchName);
            this.value = value;
        }

        @Override
        public Boolean getValue() {
            return value;
        }
    }
}
