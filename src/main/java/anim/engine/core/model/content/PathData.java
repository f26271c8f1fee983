package anim.engine.core.model.content;

import anim.engine.core.utils.MathUtils;

/**
 * A shape's outline: vertices as x,y pairs, with in and out tangents relative to their vertex.
 */
public class PathData {
    public float[] vertices = new float[0];
    public float[] inTangents = new float[0];
    public float[] outTangents = new float[0];
    public boolean closed;

    public PathData() {
    }

    public PathData(float[] vertices, float[] inTangents, float[] outTangents, boolean closed) {
        this.vertices = vertices;
        this.inTangents = inTangents;
        this.outTangents = outTangents;
        this.closed = closed;
    }

    public int getVertexCount() {
        return vertices.length / 2;
    }

    /**
     * Blends two outlines point by point. When their vertex counts differ, the shorter count is
     * used; the closed flag is taken from start.
     */
    public void interpolate(PathData start, PathData end, float fraction) {
        int n = Math.min(start.vertices.length, end.vertices.length);
        if (vertices.length != n) {
            vertices = new float[n];
            inTangents = new float[n];
            outTangents = new float[n];
        }
        for (int i = 0; i < n; i++) {
            vertices[i] = MathUtils.lerp(start.vertices[i], end.vertices[i], fraction);
            inTangents[i] = MathUtils.lerp(start.inTangents[i], end.inTangents[i], fraction);
            outTangents[i] = MathUtils.lerp(start.outTangents[i], end.outTangents[i], fraction);
        }
        closed = start.closed;
    }
}
