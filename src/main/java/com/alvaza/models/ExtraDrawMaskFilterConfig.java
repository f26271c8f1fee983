package com.alvaza.models;

/**
 * How a mask is applied to an extra-draw frame: the edge-preserving smoothing (sigmas), the
 * coverage range kept, the blend mode and the light wrapping at the edges.
 */
public class ExtraDrawMaskFilterConfig {
    public float sigmaSpace;
    public float sigmaColor;
    public float coverageMin;
    public float coverageMax = 1;
    public int blendMode;
    public float lightWrapping;
    public int flags;
}
