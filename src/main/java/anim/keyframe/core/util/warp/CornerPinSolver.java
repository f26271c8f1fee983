package anim.keyframe.core.util.warp;

import android.graphics.PointF;

/**
 * Maps content onto the quadrilateral of four corner pins by a perspective (projective) warp, as
 * a grid mesh for drawBitmapMesh.
 */
public class CornerPinSolver {
    private static final int GRID = 10;

    private final float[] corners = new float[8];
    private final float[] vertices = new float[(GRID + 1) * (GRID + 1) * 2];

    /**
     * Corners in the order upper left, upper right, lower left, lower right.
     */
    public void setCorners(PointF upperLeft, PointF upperRight, PointF lowerLeft, PointF lowerRight) {
        corners[0] = upperLeft.x;
        corners[1] = upperLeft.y;
        corners[2] = upperRight.x;
        corners[3] = upperRight.y;
        corners[4] = lowerRight.x;
        corners[5] = lowerRight.y;
        corners[6] = lowerLeft.x;
        corners[7] = lowerLeft.y;
    }

    /**
     * Fills the vertices: grid point (u, v) of the unit square goes through the square-to-quad
     * homography. Corners that make the homography singular fall back to a bilinear map.
     */
    public void compute() {
        float x0 = corners[0], y0 = corners[1], x1 = corners[2], y1 = corners[3];
        float x2 = corners[4], y2 = corners[5], x3 = corners[6], y3 = corners[7];
        float dx1 = x1 - x2, dx2 = x3 - x2, dx3 = x0 - x1 + x2 - x3;
        float dy1 = y1 - y2, dy2 = y3 - y2, dy3 = y0 - y1 + y2 - y3;
        float det = dx1 * dy2 - dx2 * dy1;
        boolean projective = det != 0;
        float g = projective ? (dx3 * dy2 - dx2 * dy3) / det : 0;
        float h = projective ? (dx1 * dy3 - dx3 * dy1) / det : 0;
        float a = x1 - x0 + g * x1, b = x3 - x0 + h * x3;
        float d = y1 - y0 + g * y1, e = y3 - y0 + h * y3;
        int k = 0;
        for (int j = 0; j <= GRID; j++) {
            float v = j / (float) GRID;
            for (int i = 0; i <= GRID; i++) {
                float u = i / (float) GRID;
                if (projective) {
                    float w = g * u + h * v + 1;
                    vertices[k++] = (a * u + b * v + x0) / w;
                    vertices[k++] = (d * u + e * v + y0) / w;
                } else {
                    vertices[k++] = (1 - v) * ((1 - u) * x0 + u * x1) + v * ((1 - u) * x3 + u * x2);
                    vertices[k++] = (1 - v) * ((1 - u) * y0 + u * y1) + v * ((1 - u) * y3 + u * y2);
                }
            }
        }
    }

    public int getMeshWidth() {
        return GRID;
    }

    public int getMeshHeight() {
        return GRID;
    }

    public float[] getVertices() {
        return vertices;
    }
}
