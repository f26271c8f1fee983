/*
 * Describes where an animation is anchored against a rectangle and turns that description into
 * bytes. toBytes writes the animation type ordinal and the interpolation ordinal, then lets the
 * subclass append its own parameters through writeParams. EdgeAnchor is fixed to the EXPAND type
 * and holds an Edge and an outward flag, which it writes as two more ints.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.internal.editor.utils.ParcelWriter;

public abstract class Anchor {

    protected final VisualM.AnimationType anchor;
    protected final VisualM.Interpolation kind;

    protected Anchor(VisualM.AnimationType anchor, VisualM.Interpolation kind) {
        this.anchor = anchor;
        this.kind = kind;
    }

    protected abstract void writeParams(ParcelWriter writer);

    /**
     * @param animRect animation geometry rect.
     * @return on success return true.
     */
    protected abstract boolean computeAnchorPoint(PointF anchorPoint, Rect animRect, Rect targetRect);

    public VisualM.Interpolation getKind() {
        return kind;
    }

    /**
     * The writer is recycled in the finally block, so it is released even when writeParams or
     * marshall throws.
     */
    public byte[] toBytes() {
        ParcelWriter writer = null;
        try {
            writer = ParcelWriter.obtain();
            writer.writeInt(anchor.ordinal());
            writer.writeInt(kind.ordinal());
            writeParams(writer);
            return writer.marshall();
        } finally {
            if (null != writer) {
                writer.recycle();
            }
        }
    }

    public static final class EdgeAnchor extends Anchor {

        private Edge edge;
        /**
         * Kept as 1 or 0 so that writeParams can write it as a plain int.
         */
        private int outward;

        protected EdgeAnchor(VisualM.Interpolation kind) {
            super(VisualM.AnimationType.EXPAND, kind);
        }

        public EdgeAnchor(VisualM.Interpolation kind, Edge edge, boolean outward) {
            this(kind);
            this.edge = edge;
            this.outward = outward ? 1 : 0;
        }

        public EdgeAnchor(Edge edge, boolean outward) {
            this(VisualM.Interpolation.LINER, edge, outward);
        }

        @Override
        protected void writeParams(ParcelWriter writer) {
            writer.writeInt(edge.ordinal());
            writer.writeInt(outward);
        }

        @Override
        public boolean computeAnchorPoint(PointF anchorPoint, Rect animRect, Rect targetRect) {
            // An empty animation rect returns false and leaves anchorPoint untouched. UP, DOWN and
            // CENTER return true without setting it.
            if (!animRect.isEmpty()) {
                float offsetX;
                if (edge == Edge.LEFT) {
                    offsetX = animRect.width() / 2f;
                } else if (edge == Edge.RIGHT) {
                    // For example, left 100 and width 40 give 100 - 20 = 80.
                    offsetX = animRect.left - animRect.width() / 2f;
                } else {
                    return true;
                }
                anchorPoint.x = offsetX;
                anchorPoint.y = animRect.height() / 2f;
                return true;
            }
            return false;
        }

    }

    public enum Edge {
        LEFT, UP, RIGHT, DOWN, CENTER;

        /**
         * Maps an ordinal back to an Edge. Out-of-range values such as -1 or 5 fall back to RIGHT.
         */
        public static Edge valueOf(int value) {
            if (value >= 0 && value < values().length) {
                return values()[value];
            }
            return RIGHT;
        }
    }
}
