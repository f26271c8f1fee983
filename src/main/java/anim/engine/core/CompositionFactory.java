/*
 * Turns a JSON stream into an AnimationComposition in one pass. parseJsonSync buffers the bytes,
 * and parse reads the top-level fields, then the assets, then the root layers. Each layer goes
 * through parseLayer, which builds its transform and effect values from lists that keyframes makes
 * with one of the small ValueParser lambdas. Any exception during the read or the parse is caught
 * and returned inside a Result instead of being thrown. The composition being filled is passed
 * down to every layer, so a layer can default its out frame to the composition's end frame and is
 * constructed with that composition.
 */
package anim.engine.core;

import android.graphics.PointF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import anim.engine.core.model.animatable.AnimatableProperty;
import anim.engine.core.value.Keyframe;
import anim.engine.core.value.Vector2;
import anim.keyframe.core.model.property.ColorKeyframes;
import anim.keyframe.core.model.property.NumberKeyframes;
import anim.keyframe.core.model.property.PointKeyframes;
import anim.keyframe.animation.IntKeyframeInterpolator;
import anim.keyframe.animation.ShapeKeyframeInterpolator;
import app.layer.LayerModel;
import lottie.player.resource.ResourceRequest;

/**
 * Reads compositions exported as bodymovin JSON: frame rate and range (fr, ip, op), size (w, h),
 * image and pre-composition assets, and per layer its kind, ids, timing (ip, op, st, sr), matte
 * (tt), time remap (tm), transform (ks: a, p, s, r, o) and effects (ef).
 */
public class CompositionFactory {

    /**
     * The composition, or the exception that stopped the parse.
     */
    public static class Result<V> {
        /**
         * In every Result built by parseJsonSync exactly one of value and exception is non-null.
         */
        private final V value;
        private final Throwable exception;

        Result(V value, Throwable exception) {
            this.value = value;
            this.exception = exception;
        }

        public V getValue() {
            return value;
        }

        public Throwable getException() {
            return exception;
        }
    }

    private interface ValueParser<T> {
        T parse(Object json) throws JSONException;
    }

    /**
     * Takes a number, or the first entry when the JSON wraps it in an array such as [45]; any
     * other type fails the cast with a ClassCastException, which parseJsonSync catches as a
     * RuntimeException.
     */
    private static final ValueParser<Float> FLOAT = json ->
            (float) (json instanceof JSONArray ? ((JSONArray) json).getDouble(0) : ((Number) json).doubleValue());
    /**
     * Math.round rounds half up, so an opacity of 99.5 becomes 100.
     */
    private static final ValueParser<Integer> INTEGER = json -> Math.round(FLOAT.parse(json));
    /**
     * Reads only the first two entries, so a three-entry position [x, y, z] loses z.
     */
    private static final ValueParser<PointF> POINT = json ->
            new PointF((float) ((JSONArray) json).getDouble(0), (float) ((JSONArray) json).getDouble(1));
    private static final ValueParser<Vector2> VECTOR = json ->
            new Vector2((float) ((JSONArray) json).getDouble(0), (float) ((JSONArray) json).getDouble(1));
    /**
     * Keeps every entry, so an array's length passes straight through: [1, 0, 0, 1] gives four
     * floats.
     */
    private static final ValueParser<float[]> FLOATS = json -> {
        JSONArray array = (JSONArray) json;
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    };

    /**
     * Parses the whole stream; it is not closed. cacheKey is not used: nothing is cached.
     */
    public static Result<AnimationComposition> parseJsonSync(InputStream stream, String cacheKey) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after the whole stream is read, so a multi-byte
            // character split across two reads stays intact.
            return new Result<>(parse(new JSONObject(bytes.toString("UTF-8"))), null);
        } catch (IOException | JSONException | RuntimeException e) {
            return new Result<>(null, e);
        }
    }

    /**
     * w, h, fr and op are read with getters that throw when the key is missing, so a file lacking
     * any of them fails as a whole; ip and ver default to 0.
     */
    private static AnimationComposition parse(JSONObject json) throws JSONException {
        AnimationComposition composition = new AnimationComposition();
        composition.bounds.set(0, 0, json.getInt("w"), json.getInt("h"));
        composition.frameRate = (float) json.getDouble("fr");
        composition.startFrame = (float) json.optDouble("ip", 0);
        composition.endFrame = (float) json.getDouble("op");
        composition.version = json.optInt("ver", 0);
        // Assets are read before the root layers, so precomps and images are filled first. An
        // asset with layers is a pre-composition even if it also has p, one with neither is
        // skipped, and a repeated id replaces the earlier entry.
        JSONArray assets = json.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            String id = asset.getString("id");
            JSONArray layers = asset.optJSONArray("layers");
            if (layers != null) {
                composition.precomps.put(id, parseLayers(composition, layers));
            } else if (asset.has("p")) {
                composition.images.put(id, new ResourceRequest(id, asset.optInt("w"), asset.optInt("h"),
                        asset.optString("u"), asset.getString("p")));
            }
        }
        // A missing root layers array gives an empty list, not null, because parseLayers treats a
        // null array as having no entries.
        composition.layers = parseLayers(composition, json.optJSONArray("layers"));
        return composition;
    }

    private static List<LayerModel> parseLayers(AnimationComposition composition, JSONArray array) throws JSONException {
        List<LayerModel> layers = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            layers.add(parseLayer(composition, array.getJSONObject(i)));
        }
        return layers;
    }

    private static LayerModel parseLayer(AnimationComposition composition, JSONObject json) throws JSONException {
        int ty = json.optInt("ty", -1);
        // ty indexes LayerType by declaration order, so this relies on its first six constants
        // being in bodymovin ty order. A ty outside 0..5, including the default -1, maps to
        // UNKNOWN.
        LayerModel.LayerType type = ty >= 0 && ty < 6 ? LayerModel.LayerType.values()[ty] : LayerModel.LayerType.UNKNOWN;
        int tt = json.optInt("tt", 0);
        // tt indexes MatteType the same way, with 0..4 mapped and anything else UNKNOWN; a layer
        // without tt gets constant 0.
        LayerModel.MatteType matte = tt >= 0 && tt < 5 ? LayerModel.MatteType.values()[tt] : LayerModel.MatteType.UNKNOWN;
        float inFrame = (float) json.optDouble("ip", 0);
        // A layer without op ends where the composition ends, which is why parse sets endFrame
        // before any layer is read.
        float outFrame = (float) json.optDouble("op", composition.endFrame);
        JSONObject ks = json.optJSONObject("ks");
        // With an empty object in place of ks, each transform part below falls back to its
        // default.
        if (ks == null) {
            ks = new JSONObject();
        }
        // Missing parts default to an anchor and position of 0,0, a scale of 100,100 percent, a
        // rotation of 0 and an opacity of 100. Rotation comes from r, or from rz when r is absent.
        LayerModel.Transform transform = new LayerModel.Transform(
                new PointKeyframes(keyframes(ks.optJSONObject("a"), POINT, new PointF())),
                new PointKeyframes(keyframes(ks.optJSONObject("p"), POINT, new PointF())),
                new AnimatableProperty<>(keyframes(ks.optJSONObject("s"), VECTOR, new Vector2(100, 100)), ShapeKeyframeInterpolator::new),
                new NumberKeyframes(keyframes(ks.has("r") ? ks.optJSONObject("r") : ks.optJSONObject("rz"), FLOAT, 0f)),
                new AnimatableProperty<>(keyframes(ks.optJSONObject("o"), INTEGER, 100), IntKeyframeInterpolator::new));
        JSONObject tm = json.optJSONObject("tm");
        // timeRemap stays null when tm is absent, which differs from a remap keyframed at 0.
        NumberKeyframes timeRemap = tm == null ? null : new NumberKeyframes(keyframes(tm, FLOAT, 0f));
        // An absent ind or parent gives -1, refId gives null, sr gives 1, and st, w and h give 0.
        return new LayerModel(composition, json.optString("nm"), json.optLong("ind", -1), json.optLong("parent", -1),
                type, json.optString("refId", null), matte, (float) json.optDouble("w", 0), (float) json.optDouble("h", 0),
                (float) json.optDouble("st", 0), (float) json.optDouble("sr", 1), inFrame, outFrame,
                transform, timeRemap, parseEffects(json.optJSONArray("ef")));
    }

    /**
     * Each effect lists its values in its own nested ef array; an effect without one gets an empty
     * value list.
     */
    private static List<LayerModel.Property> parseEffects(JSONArray array) throws JSONException {
        if (array == null) {
            return Collections.emptyList();
        }
        List<LayerModel.Property> effects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject effect = array.getJSONObject(i);
            List<LayerModel.Value> values = new ArrayList<>();
            JSONArray items = effect.optJSONArray("ef");
            for (int j = 0; items != null && j < items.length(); j++) {
                values.add(parseValue(items.getJSONObject(j)));
            }
            effects.add(new LayerModel.Property(effect.optInt("ty"), effect.optInt("np"),
                    effect.optString("nm"), effect.optString("mn"), values));
        }
        return effects;
    }

    /**
     * Value kinds: 0 slider, 1 angle, 6 dropdown (numbers), 2 colour, 3 point, 4 checkbox.
     */
    private static LayerModel.Value parseValue(JSONObject json) throws JSONException {
        String name = json.optString("nm");
        String matchName = json.optString("mn");
        JSONObject v = json.optJSONObject("v");
        // An entry without v keeps only its names, as a plain Value.
        if (v == null) {
            return new LayerModel.Value(name, matchName);
        }
        switch (json.optInt("ty", -1)) {
            case 0:
            case 1:
            case 6:
                return new LayerModel.FloatValue(name, matchName, new NumberKeyframes(keyframes(v, FLOAT, 0f)));
            case 2:
                // A static colour is one FLOATS array, while an animated one becomes colour
                // keyframes; the null fallback is never used here, because v holds k.
                if (isAnimated(v)) {
                    return new LayerModel.KeyframedColorValue(name, matchName, new ColorKeyframes(keyframes(v, FLOATS, null)));
                }
                return new LayerModel.ColorValue(name, matchName, FLOATS.parse(v.get("k")));
            case 3:
                return new LayerModel.PointValue(name, matchName, new PointKeyframes(keyframes(v, POINT, new PointF())));
            case 4:
                // An animated checkbox uses only its first keyframe's s. Any nonzero number counts
                // as checked, so both 0.5 and [1] give true.
                Object checked = isAnimated(v) ? v.getJSONArray("k").getJSONObject(0).get("s") : v.get("k");
                return new LayerModel.BooleanValue(name, matchName, FLOAT.parse(checked) != 0);
            default:
                return new LayerModel.Value(name, matchName);
        }
    }

    /**
     * A property is animated only when k is a non-empty array whose first element is an object, so
     * a plain array such as [1, 0, 0, 1] is a static value.
     */
    private static boolean isAnimated(JSONObject property) {
        JSONArray k = property.optJSONArray("k");
        return k != null && k.length() > 0 && k.opt(0) instanceof JSONObject;
    }

    /**
     * An animated property ({"k": [{"t", "s", "e", "o", "i", "h"}, ...]}) gives a keyframe from
     * each entry's t to the next one's, ending at e or the next entry's s (a hold, h 1, keeps s);
     * an entry without s only ends the one before. A static one ({"k": value}) and a missing one
     * (value fallback) give one keyframe at frame 0.
     */
    private static <T> List<Keyframe<T>> keyframes(JSONObject property, ValueParser<T> parser, T fallback) throws JSONException {
        List<Keyframe<T>> keyframes = new ArrayList<>();
        if (property == null || !property.has("k")) {
            // With a null fallback, a missing property yields an empty list instead of one
            // keyframe.
            if (fallback != null) {
                keyframes.add(new Keyframe<>(fallback, fallback, null, null, 0, 0));
            }
            return keyframes;
        }
        if (!isAnimated(property)) {
            T value = parser.parse(property.get("k"));
            keyframes.add(new Keyframe<>(value, value, null, null, 0, 0));
            return keyframes;
        }
        JSONArray k = property.getJSONArray("k");
        for (int i = 0; i < k.length(); i++) {
            JSONObject entry = k.getJSONObject(i);
            // An entry without s adds no keyframe of its own, but it can still serve as next for
            // the entry before it, giving that keyframe its end frame through t.
            if (!entry.has("s")) {
                continue;
            }
            JSONObject next = i + 1 < k.length() ? k.getJSONObject(i + 1) : null;
            float start = (float) entry.getDouble("t");
            // The last entry has no next, so its keyframe has zero length. For example, entries at
            // t 0 and t 30 give keyframes spanning 0..30 and 30..30.
            float end = next != null ? (float) next.getDouble("t") : start;
            T startValue = parser.parse(entry.get("s"));
            T endValue;
            // A hold wins over e, and e wins over the next entry's s. For example, {t:0, s:[0],
            // e:[10]} followed by {t:30, s:[20]} runs from 0 to 10, not from 0 to 20.
            if (entry.optInt("h", 0) == 1) {
                endValue = startValue;
            } else if (entry.has("e")) {
                endValue = parser.parse(entry.get("e"));
            } else if (next != null && next.has("s")) {
                endValue = parser.parse(next.get("s"));
            } else {
                endValue = startValue;
            }
            // The entry's o handle becomes control point 1 and its i handle control point 2; if
            // either is missing, the keyframe stays linear.
            keyframes.add(new Keyframe<>(startValue, endValue, handle(entry.optJSONObject("o")),
                    handle(entry.optJSONObject("i")), start, end));
        }
        return keyframes;
    }

    /**
     * An easing handle {"x": x, "y": y}, each a number or the first of an array.
     */
    private static PointF handle(JSONObject json) throws JSONException {
        // A handle missing x or y returns null, which makes the keyframe linear rather than
        // failing the parse.
        if (json == null || !json.has("x") || !json.has("y")) {
            return null;
        }
        return new PointF(FLOAT.parse(json.get("x")), FLOAT.parse(json.get("y")));
    }
}
