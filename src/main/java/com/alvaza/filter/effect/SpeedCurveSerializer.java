package com.alvaza.filter.effect;

import com.alvaza.internal.editor.utils.ParcelWriter;
import com.alvaza.models.SpeedCurvePoint;

import java.util.List;

/**
 * Packs a clip's speed curve into the blob the native side reads (slot 65544 of a video or audio
 * item): the flag, the source duration in ms, the point count, then each point's time factor
 * (0..1 along the clip).
 */
public final class SpeedCurveSerializer {

    private SpeedCurveSerializer() {
    }

    /**
     * @param duration ms of source the curve spans
     * @param realTime receives in [0] the played length in ms. The points carry positions only, so
     *                 the clip plays at its own speed and this is duration.
     * @param flag     written ahead of the points; both callers pass false
     */
    public static byte[] serialize(List<SpeedCurvePoint> curve, int duration, long[] realTime, boolean flag) {
        ParcelWriter writer = ParcelWriter.obtain();
        try {
            writer.writeBoolean(flag);
            writer.writeInt(duration);
            writer.writeInt(curve.size());
            for (SpeedCurvePoint point : curve) {
                writer.writeFloat(point.timeFactor);
            }
            realTime[0] = duration;
            return writer.marshall();
        } finally {
            writer.recycle();
        }
    }
}
