package com.ds.utils.glide;

/**
 * The small-corner rounding GlideUtils uses for thumbnails; the same transformation as
 * GlideRoundImage, cached apart from it.
 */
public class GlideRoundImageSmall extends GlideRoundImage {
    public GlideRoundImageSmall(int radiusDp) {
        super(radiusDp);
    }
}
