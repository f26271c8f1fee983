package anim.engine.core.utils;

import com.alvaza.graphics.Path;

import anim.engine.core.model.content.PathData;

public class MathUtils {

    public static float lerp(float start, float end, float fraction) {
        return start + fraction * (end - start);
    }

    /**
     * Truncates toward zero: 0 to 10 at 0.55 gives 5.
     */
    public static int lerp(int start, int end, float fraction) {
        return (int) (start + fraction * (end - start));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Rebuilds path from the vertices of data, joined by cubic segments whose control points are
     * the vertices plus their out and in tangents.
     */
    public static void fillPath(PathData data, Path path) {
        path.reset();
        int count = data.getVertexCount();
        if (count == 0) {
            return;
        }
        float[] v = data.vertices;
        float[] in = data.inTangents;
        float[] out = data.outTangents;
        path.moveTo(v[0], v[1]);
        for (int i = 1; i <= count; i++) {
            if (i == count && !data.closed) {
                break;
            }
            int p = (i - 1) * 2;
            int c = (i % count) * 2;
            path.cubicTo(v[p] + out[p], v[p + 1] + out[p + 1],
                    v[c] + in[c], v[c + 1] + in[c + 1], v[c], v[c + 1]);
        }
        if (data.closed) {
            path.close();
        }
    }
}
