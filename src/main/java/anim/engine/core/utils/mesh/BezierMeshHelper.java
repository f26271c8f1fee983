package anim.engine.core.utils.mesh;

import android.graphics.PointF;

/**
 * Builds the triangle mesh of a bezier warp: a Coons patch bounded by four cubic edges, given
 * its four corners and the two tangent handles at each corner.
 */
public class BezierMeshHelper {
    private static final int GRID = 10;

    /**
     * Corners: top left, top right, bottom left, bottom right.
     */
    private final PointF[] corners = new PointF[4];
    /**
     * For each corner in the same order, the handle along the top or bottom edge, then the
     * handle along the left or right edge.
     */
    private final PointF[] handles = new PointF[8];

    private final float[] vertices = new float[(GRID + 1) * (GRID + 1) * 2];
    private final float[] texCoords = new float[(GRID + 1) * (GRID + 1) * 2];
    private final short[] indices = new short[GRID * GRID * 6];

    public void setCurve1(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        corners[0] = topLeft;
        corners[1] = topRight;
        corners[2] = bottomLeft;
        corners[3] = bottomRight;
    }

    public void setCurve2(PointF topLeftH, PointF topLeftV, PointF topRightH, PointF topRightV,
                          PointF bottomLeftH, PointF bottomLeftV, PointF bottomRightH, PointF bottomRightV) {
        handles[0] = topLeftH;
        handles[1] = topLeftV;
        handles[2] = topRightH;
        handles[3] = topRightV;
        handles[4] = bottomLeftH;
        handles[5] = bottomLeftV;
        handles[6] = bottomRightH;
        handles[7] = bottomRightV;
    }

    public void build() {
        PointF tl = corners[0], tr = corners[1], bl = corners[2], br = corners[3];
        int k = 0;
        for (int j = 0; j <= GRID; j++) {
            float v = j / (float) GRID;
            for (int i = 0; i <= GRID; i++) {
                float u = i / (float) GRID;
                for (int axis = 0; axis < 2; axis++) {
                    float top = cubic(c(tl, axis), c(handles[0], axis), c(handles[2], axis), c(tr, axis), u);
                    float bottom = cubic(c(bl, axis), c(handles[4], axis), c(handles[6], axis), c(br, axis), u);
                    float left = cubic(c(tl, axis), c(handles[1], axis), c(handles[5], axis), c(bl, axis), v);
                    float right = cubic(c(tr, axis), c(handles[3], axis), c(handles[7], axis), c(br, axis), v);
                    float bilinear = (1 - u) * (1 - v) * c(tl, axis) + u * (1 - v) * c(tr, axis)
                            + (1 - u) * v * c(bl, axis) + u * v * c(br, axis);
                    vertices[k] = (1 - v) * top + v * bottom + (1 - u) * left + u * right - bilinear;
                    texCoords[k] = axis == 0 ? u : v;
                    k++;
                }
            }
        }
        k = 0;
        for (int j = 0; j < GRID; j++) {
            for (int i = 0; i < GRID; i++) {
                short p = (short) (j * (GRID + 1) + i);
                short below = (short) (p + GRID + 1);
                indices[k++] = p;
                indices[k++] = (short) (p + 1);
                indices[k++] = below;
                indices[k++] = (short) (p + 1);
                indices[k++] = (short) (below + 1);
                indices[k++] = below;
            }
        }
    }

    private static float c(PointF point, int axis) {
        return axis == 0 ? point.x : point.y;
    }

    private static float cubic(float p0, float p1, float p2, float p3, float t) {
        float s = 1 - t;
        return s * s * s * p0 + 3 * s * s * t * p1 + 3 * s * t * t * p2 + t * t * t * p3;
    }

    /**
     * x,y pairs of the (GRID + 1) by (GRID + 1) grid, row by row.
     */
    public float[] getVertices() {
        return vertices;
    }

    /**
     * u,v in 0..1 for each vertex.
     */
    public float[] getTexCoords() {
        return texCoords;
    }

    /**
     * Two triangles per grid cell.
     */
    public short[] getIndices() {
        return indices;
    }
}
