package anim.engine.core.model.content;

import anim.engine.core.utils.MathUtils;

/**
 * A list of coordinates with, for each entry, the number of control points it belongs to.
 */
public class PointList {
    private final float[] points;
    private final int[] controlPointNumbers;

    public PointList(float[] points, int[] controlPointNumbers) {
        this.points = points;
        this.controlPointNumbers = controlPointNumbers;
    }

    public int getSize() {
        return points.length;
    }

    /**
     * Fills this list with start blended toward end. Entries past the shorter of the three lists
     * are left as they were; the control point numbers are copied from start.
     */
    public void interpolate(PointList start, PointList end, float fraction) {
        int n = Math.min(points.length, Math.min(start.points.length, end.points.length));
        for (int i = 0; i < n; i++) {
            points[i] = MathUtils.lerp(start.points[i], end.points[i], fraction);
            controlPointNumbers[i] = start.controlPointNumbers[i];
        }
    }
}
