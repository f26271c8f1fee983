/*
 * Builds a doodle layer's state on the Java side and pushes each piece to the native object as a
 * keyed block. Every setter encodes its value with an obtained-and-recycled ParcelWriter and hands
 * the bytes to setData, which prefixes the block key and sends the pair on one native slot. Live
 * drawing goes through setParams on block 2 in the order beginStroke, setTranslation for each
 * later point, then resetTransform. The nested brush, grain-texture and option classes only fill
 * string-keyed maps in populate; Paint2 nests these maps, and setPaint or Stroke.writeTo
 * serialises the result. Parcelling saves the parent's fields followed by the native byte array in
 * slot 0.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.internal.editor.utils.ParcelWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A doodle whose paint, strokes and transform are sent as parcel-encoded blocks through setData.
 * Each block is keyed by a small int: 1 paint, 2 transform, 3 size, 4 colour, 5 angle, 8 opacity,
 * 9 strokes, 10 placement.
 */
public final class DoodleObject extends VisualM {

    /**
     * One sampled touch point. writeTo emits x, y, pressure and time as three floats and a long,
     * and that order is part of the stroke format.
     */
    public static class StrokePoint {
        public final PointF position = new PointF();
        public final float pressure;
        public final long time;

        public StrokePoint(float x, float y, float p, long t) {
            position.x = x;
            position.y = y;
            pressure = p;
            time = t;
        }

        private void writeTo(ParcelWriter writer) {
            writer.writeFloat(position.x);
            writer.writeFloat(position.y);
            writer.writeFloat(pressure);
            writer.writeLong(time);
        }
    }

    /**
     * setStrokes writes stroke records back to back with no length per record. The next record
     * therefore begins straight after this one's opacity float, and any added field shifts every
     * record that follows.
     */
    public static final class Stroke {

        /**
         * Stays null until setPoints receives a non-null list; writeTo then writes a count of 0
         * and no points.
         */
        private List<StrokePoint> points;

        /**
         * Until a setter changes them these defaults are written as is. An untouched stroke sends
         * NaN for x, y, z, spacing, angle and size, brushId -1, enabled false, colour 0xFFFFFFFF
         * and opacity 1.
         */
        private int brushId = -1;
        private float x = Float.NaN;
        private float y = Float.NaN;
        private float z = Float.NaN;
        private boolean enabled = false;
        private float spacing = Float.NaN;
        private float angle = Float.NaN;
        private float size = Float.NaN;
        private int color = 0xFFFFFFFF;
        private float opacity = 1;

        private Paint2 paint;

        /**
         * Wire layout: point count (0 when points is null), the points, brushId, x, y, z, enabled,
         * spacing, angle in radians, the paint map (empty when no paint), then size, colour and
         * opacity as the doodle's blocks 3, 4 and 8 carry them. The order is the format, so keep it.
         */
        private void writeTo(ParcelWriter writer) {
            if (null != points) {
                writer.writeInt(points.size());
                // Points are written in list order, so the first touch sample leads.
                for (StrokePoint p : points) {
                    p.writeTo(writer);
                }
            } else {
                writer.writeInt(0);
            }
            writer.writeInt(brushId);
            writer.writeFloat(x);
            writer.writeFloat(y);
            writer.writeFloat(z);
            writer.writeBoolean(enabled);
            writer.writeFloat(spacing);
            writer.writeFloat(toRadians(angle));
            // A fresh map is built on each write. With no paint an empty map still goes out, so
            // the layout keeps a map in this position either way.
            Map<String, Object> params = new HashMap<>();
            if (null != paint) {
                paint.populate(params);
            }
            writer.writeMap(params);
            writer.writeFloat(size);
            // The colour is written as a raw int, matching the payload setColor sends in block 4.
            writer.writeInt(color);
            writer.writeFloat(opacity);
        }

        public Stroke setSize(float size) {
            this.size = size;
            return this;
        }

        public Stroke setColor(int color) {
            this.color = color;
            return this;
        }

        public Stroke setOpacity(float opacity) {
            this.opacity = opacity;
            return this;
        }

        public Stroke setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        public Stroke setBrushId(int brushId) {
            this.brushId = brushId;
            return this;
        }

        public Stroke setPaint(Paint2 paint) {
            this.paint = paint;
            return this;
        }

        /**
         * The list is copied, so later edits to the caller's list are not sent; a null argument
         * keeps the previous points.
         */
        public Stroke setPoints(List<StrokePoint> points) {
            if (null != points) {
                this.points = new ArrayList<>(points);
            }
            return this;
        }

        public Stroke setX(float x) {
            this.x = x;
            return this;
        }

        public Stroke setY(float y) {
            this.y = y;
            return this;
        }

    }


    /**
     * Starts with flag 1 cleared, the same state that setVisible2(false) produces.
     */
    public DoodleObject() {
        removeFlags(1L);
    }

    /**
     * Used by CREATOR; all state comes from readFromParcel.
     */
    private DoodleObject(Parcel in) {
        readFromParcel(in);
    }

    public DoodleObject(DoodleObject o) {
        super(o);
    }

    /**
     * 动态选项
     */
    public static class DynamicOption {
        /**
         * A named per-paint option. Paint2 keys options by name and writes each one under
         * getOptionKey with the map from populate.
         */
        private String name;
        private boolean checked = true;
        /**
         * checked and value have no setters here, so every option sends Checked true and Value 1.
         */
        private float value = 1;
        private final SparseArray<Map<String, Object>> sensors = new SparseArray<>();

        private DynamicOption() {
        }

        private DynamicOption(String name) {
            this();
            this.name = name;
        }

        /**
         * Appends "Option" to the name, e.g. rotation() gives "RotationOption".
         */
        private String getOptionKey() {
            return name + "Option";
        }

        /**
         * 旋转
         */
        public static DynamicOption rotation() {
            return new DynamicOption("Rotation");
        }

        /**
         * Puts an empty map at sensor index 6, replacing any earlier one, so repeated calls still
         * leave a single entry.
         */
        public DynamicOption addSensor() {
            final Map<String, Object> sensor = new HashMap<>();
            sensors.put(6, sensor);
            return this;
        }

        /**
         * The SparseArray itself goes into the map, not a converted copy.
         */
        protected void populate(Map<String, Object> params) {
            params.put("Checked", checked);
            params.put("Value", value);
            params.put("SensorList", sensors);
        }

    }

    public static class GbrBrush extends TextureBrush {

        public GbrBrush(String fileName) {
            super("gbr_brush", fileName);
        }

    }

    public static class GihBrush extends TextureBrush {

        public GihBrush(String fileName) {
            super("gih_brush", fileName);
        }

    }

    public static class PngBrush extends TextureBrush {

        private String parasite;

        public PngBrush(String fileName) {
            super("png_brush", fileName);
        }

        /**
         * 设定网格布局
         *
         * @param nCells      笔刷数量
         * @param cellWidth   每个笔刷的宽度
         * @param cellHeight  每个笔刷高度
         * @param selectionId 选择方式
         */
        public PngBrush setGrid(int nCells, int cellWidth, int cellHeight, int selectionId) {
            String selectName;
            // Unknown selection ids, 0 included, fall back to "default".
            switch (selectionId) {
                case 2:
                    selectName = "incremental";
                    break;
                case 3:
                    selectName = "angular";
                    break;
                case 1:
                    selectName = "random";
                    break;
                case 4:
                    selectName = "pressure";
                    break;
                case 5:
                    selectName = "xtilt";
                    break;
                case 6:
                    selectName = "ytilt";
                    break;
                case 7:
                    selectName = "velocity";
                    break;
                default:
                    selectName = "default";
            }
            // Locale.US keeps the numbers in ASCII digits whatever the device locale. setGrid(4,
            // 32, 32, 2) gives "ncells:4 cellwidth:32 cellheight:32 step:0 dim:1 rank0:4
            // sel0:incremental", with rank0 repeating nCells.
            parasite = String.format(Locale.US, "ncells:%d cellwidth:%d cellheight:%d step:0 dim:1 rank0:%d sel0:%s",
                    nCells, cellWidth, cellHeight, nCells, selectName);
            return this;
        }

        /**
         * 设置风格参数
         */
        public PngBrush setParasite(String parasite) {
            // Overwrites the whole string, including one built by setGrid; whichever of the two
            // runs last wins.
            this.parasite = parasite;
            return this;
        }

        @Override
        protected void populate(Map<String, Object> params) {
            // Adds parasite on top of the texture and base keys; it is put even when null.
            super.populate(params);
            params.put("parasite", parasite);
        }

    }

    /**
     * 纹理类笔刷
     */
    public static class TextureBrush extends BaseBrush {
        /**
         * Written under "filename" in lower case, unlike GrainTexture's "fileName" key.
         */
        private String fileName;

        private boolean colorAsMask;
        //颜色亮度调节
        private boolean autoAdjustMidPoint;
        private int adjustmentMidPoint;
        private float brightnessAdjustment;
        private float contrastAdjustment;
        private boolean revertMask;
        // dab randomisation: on/off, seed and the size range it picks from
        private boolean randomized;
        private int seed;
        private float randomMinSize;
        private float randomMaxSize;
        private boolean repeat;
        private boolean antialias;

        /**
         * type comes from the subclass, e.g. png_brush, and BaseBrush.populate writes it under
         * "type".
         */
        protected TextureBrush(String type, String fileName) {
            super(type);
            this.fileName = fileName;
        }

        /**
         * @param bEnable default false
         */
        public TextureBrush setColorAsMask(boolean bEnable) {
            colorAsMask = bEnable;
            return this;
        }

        public TextureBrush setAdjustments(boolean autoAdjustMidPoint, int adjustmentMidPoint, float brightness, float contrast) {
            this.autoAdjustMidPoint = autoAdjustMidPoint;
            // Clamps before storing: midpoint to 0..255, brightness and contrast to -1..1. For
            // example, (true, 300, -1.5f, 0.2f) stores 255, -1 and 0.2.
            this.adjustmentMidPoint = Math.min(255, Math.max(0, adjustmentMidPoint));
            this.brightnessAdjustment = Math.min(1f, Math.max(-1f, brightness));
            this.contrastAdjustment = Math.min(1f, Math.max(-1f, contrast));
            return this;
        }

        @Override
        protected void populate(Map<String, Object> params) {
            // Base keys go in first. The texture keys use different names, so none of the base
            // entries is overwritten.
            super.populate(params);
            params.put("filename", fileName);
            params.put("revertMask", revertMask);//是否反色
            params.put("AutoAdjustMidPoint", autoAdjustMidPoint);
            params.put("AdjustmentMidPoint", adjustmentMidPoint);
            params.put("BrightnessAdjustment", brightnessAdjustment);
            params.put("ContrastAdjustment", contrastAdjustment);
            params.put("ColorAsMask", colorAsMask);
            params.put("randomized", randomized);
            params.put("seed", seed);
            params.put("randomMinSize", randomMinSize);
            params.put("randomMaxSize", randomMaxSize);
            params.put("repeat", repeat);
            params.put("antialias", antialias);
        }

        /**
         * Min and max size are stored as given, with no clamping or ordering applied.
         */
        public TextureBrush setParams(boolean randomized, int seed, float minSize, float maxSize) {
            this.randomized = randomized;
            this.seed = seed;
            this.randomMinSize = minSize;
            this.randomMaxSize = maxSize;
            return this;
        }

        public TextureBrush setRepeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public TextureBrush setAntialias(boolean antialias) {
            this.antialias = antialias;
            return this;
        }

        public TextureBrush setRevertMask(boolean bEnable) {
            this.revertMask = bEnable;
            return this;
        }

    }

    /**
     * 自动笔刷
     */
    public static class AutoBrush extends BaseBrush {

        private String maskType;
        private float diameter;
        private float fade;
        private float ratio;
        private float randomness;
        private float density;

        public AutoBrush() {
            // Mask fields stay at zero with a null type until setMaskGenerator runs.
            super("auto_brush");
        }

        /**
         * 笔刷形状
         */
        public AutoBrush setMaskGenerator(String maskType, float diameter, float hardness, float roundness, float randomness, float density) {
            // hardness and roundness are stored as fade and ratio, the names they carry in the
            // MaskGenerator map.
            this.maskType = maskType;
            this.diameter = diameter;
            this.fade = hardness;
            this.ratio = roundness;
            this.randomness = randomness;
            this.density = density;
            return this;
        }

        @Override
        protected void populate(Map<String, Object> params) {
            super.populate(params);
            // The mask fields go in a nested map under "MaskGenerator" rather than beside the base
            // keys.
            Map<String, Object> maskGenerator = new HashMap<>();
            maskGenerator.put("diameter", diameter);
            maskGenerator.put("type", maskType);
            maskGenerator.put("fade", fade);
            maskGenerator.put("ratio", ratio);
            maskGenerator.put("randomness", randomness);
            maskGenerator.put("density", density);
            params.put("MaskGenerator", maskGenerator);
        }

    }

    /**
     * Holds the settings that every brush type shares. Each subclass here calls super.populate
     * first and then adds its own keys to the same map.
     */
    public static abstract class BaseBrush {

        private final String type;
        /**
         * Defaults sent when no setter runs: version "2", spacing 1 with auto spacing on at
         * coefficient 1, scale 1, full opacity and flow, and pressure on at scale 1.
         */
        private String version = "2";
        private float spacing = 1;
        private boolean useAutoSpacing = true;
        private float autoSpacingCoeff = 1;
        private float angle;
        private float scale = 1.f;
        private int brushApplication = 0;
        private float minSize = 0;
        private float opacity = 1;
        private boolean pressure = true;
        private float pressureScale = 1;
        private float flow = 1;

        protected BaseBrush(String type) {
            this.type = type;
        }

        /**
         * 设置画笔旋转角度
         */
        public BaseBrush setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        public BaseBrush setBrushApplication(int brushApplication) {
            this.brushApplication = brushApplication;
            return this;
        }

        public BaseBrush setAutoSpacing(boolean autoSpacing, float autoSpacingCoeff) {
            this.useAutoSpacing = autoSpacing;
            // Coefficients below 0.01, zero and negatives included, are raised to 0.01.
            this.autoSpacingCoeff = Math.max(0.01f/*不能为0*/, autoSpacingCoeff);
            return this;
        }

        protected void populate(Map<String, Object> params) {
            params.put("BrushVersion", version);
            params.put("type", type);
            params.put("useAutoSpacing", useAutoSpacing);
            params.put("autoSpacingCoeff", autoSpacingCoeff);
            params.put("spacing", spacing);
            // angle is kept in degrees and converted only here, e.g. 90 becomes 1.5707964.
            params.put("angle", toRadians(angle));
            params.put("scale", scale);
            params.put("brushApplication", brushApplication);
            params.put("minSize", minSize);
            params.put("opacity", opacity);
            params.put("pressure", pressure);
            params.put("pressureScale", pressureScale);
            params.put("flow", flow);
        }

        /**
         * 最小线宽
         */
        public BaseBrush setMinSize(float minSize) {
            this.minSize = minSize;
            return this;
        }

        public BaseBrush setOpacity(float opacity) {
            this.opacity = opacity;
            return this;
        }

        /**
         * 接触面积宽度：开关与系数
         */
        public BaseBrush setPressure(boolean enabled, float scale) {
            this.pressure = enabled;
            this.pressureScale = scale;
            return this;
        }

        public BaseBrush setFlow(float flow) {
            this.flow = flow;
            return this;
        }

        public BaseBrush setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * 设置笔刷间隔
         *
         * @param spacing 笔刷重复间隔距离，默认1
         */
        public BaseBrush setSpacing(float spacing) {
            // Uses the same 0.01 floor as the auto-spacing coefficient, so setSpacing(0) stores
            // 0.01.
            this.spacing = Math.max(0.01f, spacing);
            return this;
        }

    }

    /**
     * Texture overlay settings for a paint; Paint2.populate nests this map under "grainTexture"
     * only when one is set.
     */
    public static class GrainTexture {
        private String fileName;
        private int mode;
        private boolean enabled = true;
        private float offsetX;
        private float offsetY;
        /**
         * Defaults: enabled, no offset or rotation, and scale, ratio and strength all 1.
         */
        private float angle = 0;
        private float scale = 1;
        private float ratio = 1;
        private float strength = 1;

        public GrainTexture(String fileName) {
            this.fileName = fileName;
        }

        /**
         * 纹理图角度，degree
         */
        public GrainTexture setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        /**
         * 纹理偏移
         */
        public GrainTexture setOffset(float offsetX, float offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public GrainTexture setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public GrainTexture setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        protected void populate(Map<String, Object> params) {
            params.put("fileName", fileName);
            params.put("mode", mode);
            params.put("enabled", enabled);
            params.put("offsetX", offsetX);
            params.put("offsetY", offsetY);
            params.put("scale", scale);
            // The angle is set in degrees and sent in radians.
            params.put("angle", toRadians(angle));
            params.put("ratio", ratio);
            params.put("strength", strength);
        }

        public GrainTexture setStrength(float strength) {
            this.strength = strength;
            return this;
        }

        public GrainTexture setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public GrainTexture setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

    }

    /**
     * Collects the brush, grain texture and dynamic options into one map; both setPaint and
     * Stroke.writeTo serialise that map.
     */
    public static class Paint2 {

        private BaseBrush brush;
        private GrainTexture grainTexture;
        /**
         * Keyed by option name and created here, so addOption never meets a null map.
         */
        private Map<String, DynamicOption> options = new HashMap<>();
        private String paintOp;
        private float opacity = 1;
        private int blendFunc = 0;

        /**
         * @param opacity 绘制透明度
         */
        public Paint2 setOpacity(float opacity) {
            this.opacity = opacity;
            return this;
        }

        public Paint2 setBlendFunc(int blendFunc) {
            this.blendFunc = blendFunc;
            return this;
        }

        /**
         * @see GrainTexture
         */
        public Paint2 setGrainTexture(GrainTexture grainTexture) {
            this.grainTexture = grainTexture;
            return this;
        }

        public Paint2 addOption(DynamicOption it) {
            if (null != it) {
                // Options are keyed by name, so adding a second rotation() replaces the first;
                // null is ignored.
                options.put(it.name, it);
            }
            return this;
        }

        public Paint2 setBrush(BaseBrush brush) {
            this.brush = brush;
            return this;
        }

        protected void populate(Map<String, Object> key) {
            if (!TextUtils.isEmpty(paintOp)) {
                key.put("paintOp", paintOp);
            }
            // The brush and the grain texture each get their own nested map and are left out
            // entirely when unset.
            if (null != brush) {
                Map<String, Object> brushDefinitionMap = new HashMap<>();
                brush.populate(brushDefinitionMap);
                key.put("brushDefinition", brushDefinitionMap);
            }
            if (null != grainTexture) {
                Map<String, Object> grainTextureMap = new HashMap<>();
                grainTexture.populate(grainTextureMap);
                key.put("grainTexture", grainTextureMap);
            }
            // blendFunc and OpacityValue are written every time, so the resulting map is never
            // empty.
            key.put("blendFunc", blendFunc);
            key.put("OpacityValue", opacity);

            // Each option map is stored under its option key, so "Rotation" ends up at
            // "RotationOption".
            for (Map.Entry<String, DynamicOption> cursor : options.entrySet()) {
                Map<String, Object> dynamicOption = new HashMap<>();
                cursor.getValue().populate(dynamicOption);
                key.put(cursor.getValue().getOptionKey(), dynamicOption);
            }
        }

    }

    /**
     * Rebuilds a doodle through the private Parcel constructor.
     */
    public static final Parcelable.Creator<DoodleObject> CREATOR = new Parcelable.Creator<DoodleObject>() {
        @Override
        public DoodleObject createFromParcel(Parcel in) {
            return new DoodleObject(in);
        }

        @Override
        public DoodleObject[] newArray(int size) {
            // Sized array for Parcelable array reads; its entries stay null.
            return new DoodleObject[size];
        }

    };

    /**
     * Stroke block layout: sub-key, then three floats. Sub-keys: 1 stroke start, 2 next point
     * (setTranslation), 3 stroke end with zeros (resetTransform).
     */
    private void setParams(int key, float x, float y, float z) {
        // The writer is recycled in finally, so it is returned even when setData throws.
        ParcelWriter writer = ParcelWriter.obtain();
        try {
            writer.writeInt(key);
            writer.writeFloat(x).writeFloat(y).writeFloat(z);
            setData(2, writer.marshall());
        } finally {
            writer.recycle();
        }
    }

    /**
     * Wraps every block the same way: the key, then the payload as a byte array, sent together on
     * native slot 0x20001. A null payload, as refreshPlacement passes, still goes through
     * writeByteArray.
     */
    private void setData(int key, byte[] bytes) {
        ParcelWriter writer = ParcelWriter.obtain();
        try {
            writer.writeInt(key);
            writer.writeByteArray(bytes);
            native_setData(0x20001, writer.marshall());
        } finally {
            writer.recycle();
        }
    }

    public DoodleObject refreshPlacement() {
        setData(10, null);
        return this;
    }

    public DoodleObject resetTransform() {
        // Sends sub-key 3 with zeros; unlike setTranslation, it sets no changeTracker flags.
        setParams(3, 0, 0, 0);
        return this;
    }

    public DoodleObject setTranslation(float centerX, float centerY, float centerZ) {
        setParams(2, centerX, centerY, centerZ);
        // Only the translation step marks changeTracker, with flags 7; beginStroke and
        // resetTransform do not.
        changeTracker.addFlags(7L);
        return this;
    }

    /**
     * 设置画笔参数，参数为空时清除
     */
    public DoodleObject setPaint(Paint2 paint) {
        // A null paint sends nothing and leaves the native paint as it was. A paint whose map came
        // out empty sends block 1 with a null payload.
        if (null != paint) {
            Map<String, Object> params = new HashMap<>();
            paint.populate(params);
            if (params.size() > 0) {
                ParcelWriter writer = ParcelWriter.obtain();
                writer.writeMap(params);
                setData(1, writer.marshall());
                writer.recycle();
            } else {
                setData(1, null);
            }
        }
        return this;
    }

    /**
     * Serialises the count and then each Stroke.writeTo in list order; null and empty lists both
     * send just a count of 0.
     */
    public DoodleObject setStrokes(List<Stroke> strokes) {
        ParcelWriter writer = ParcelWriter.obtain();
        try {
            int pointsLength = null == strokes ? 0 : strokes.size();
            writer.writeInt(pointsLength);
            if (pointsLength > 0) {
                for (Stroke stroke : strokes) {
                    stroke.writeTo(writer);
                }
            }
            // Goes out as block 9 through setData. setStrokesNative sends the same bytes unwrapped
            // on slot 0x1000b.
            setData(9, writer.marshall());
        } finally {
            writer.recycle();
        }
        return this;
    }

    /**
     * 设置不透明度
     */
    public DoodleObject setOpacity(float opacity) {
        // Uses the same block 8 as stroke opacity. The value is sent unclamped, e.g. 1.5 goes out
        // as 1.5.
        final ParcelWriter writer = ParcelWriter.obtain();
        writer.writeFloat(opacity);
        setData(0x8, writer.marshall());
        writer.recycle();
        return this;
    }

    public DoodleObject setStrokesNative(List<Stroke> strokes) {
        ParcelWriter writer = ParcelWriter.obtain();
        try {
            int pointsLength = null == strokes ? 0 : strokes.size();
            writer.writeInt(pointsLength);
            if (pointsLength > 0) {
                for (Stroke stroke : strokes) {
                    stroke.writeTo(writer);
                }
            }
            native_setData(0x1000b, writer.marshall());
        } finally {
            writer.recycle();
        }
        return this;
    }

    /**
     * Starts a stroke at (x, y) in preview pixels. Block 2 key 1; setTranslation (key 2) adds the
     * following points and resetTransform (key 3) ends the stroke.
     */
    public DoodleObject beginStroke(float x, float y, float pressure) {
        // pressure travels in the z slot of the block 2 layout.
        setParams(1, x, y, pressure);
        return this;
    }

    /**
     * 设置笔刷大小
     */

    public DoodleObject setSize(float size) {
        // Each scalar setter follows the same pattern: obtain a writer, write one value, send it
        // as a block, then recycle.
        ParcelWriter writer = ParcelWriter.obtain();
        writer.writeFloat(size);
        setData(3, writer.marshall());
        writer.recycle();
        return this;
    }

    /**
     * 设置绘制旋转角度
     *
     * @param angleDegrees
     * @return
     */

    public DoodleObject setAngle(float angleDegrees) {
        ParcelWriter writer = ParcelWriter.obtain();
        // Converted here, so 90 degrees is sent as 1.5707964 radians.
        float angleRadians = toRadians(angleDegrees);
        writer.writeFloat(angleRadians);
        setData(5, writer.marshall());
        writer.recycle();
        return this;
    }

    /**
     * 设置颜色 (ARGB)
     */

    public DoodleObject setColor(int color) {
        ParcelWriter writer = ParcelWriter.obtain();
        // The int is sent whole in ARGB order, e.g. 0xFFFF0000 for opaque red.
        writer.writeInt(color);
        setData(4, writer.marshall());
        writer.recycle();
        return this;
    }

    /**
     * Toggles flag 1 on the object itself, the flag that the public constructor clears.
     */
    public DoodleObject setVisible2(boolean visible) {
        if (visible) {
            addFlags(1L);
        } else {
            removeFlags(1L);
        }
        return this;
    }

    /**
     * 0.017453292 is pi/180 as a float, so 180 degrees gives about 3.1415925.
     */
    private static float toRadians(final float degrees) {
        return degrees * 0.017453292F;
    }

    /**
     * Only logs and returns false; no flags change.
     */
    public boolean setFlagPair(int f1, int f2) {
        Logger2.log("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    /**
     * Effects, flushing and corner quads are not applied to doodles; each of these overrides only
     * logs.
     */
    @Override
    public VisualM setEffect(int effectOrder, EffectParams params, boolean isFB0) {
        Logger2.log("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    @Override
    public VisualM flushEffects(boolean immediately) {
        Logger2.log("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    @Override
    public void setCorners(Quad2 q, int transactionId, int slicePointTime) {
        Logger2.log("AlvaZa(MediaObject)", "Particle quad2 not support!");
    }

    /**
     * Does nothing and skips the parent's refresh, so a canvas size change leaves the doodle's
     * region as it was.
     */
    @Override
    public void refreshEnhance(int contentW, int contentH, EnhanceVideoEditor ev) {
    }

    @Override
    public M clone_2() {
        return new DoodleObject(this);
    }

    /**
     * Goes through clone_2, so a clone is built by the copy constructor.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return clone_2();
    }

    @Override
    protected int getType() {
        return 10;
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        // Reads the parent fields first and then the slot-0 bytes, matching the order
        // writeToParcel writes them.
        super.readFromParcel(parcel);
        native_setData(0, parcel.createByteArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        byte[] data = native_getByteArray(0);
        dest.writeByteArray(data);
    }
}
