package com.alvaza.models;

/**
 * How media fit a frame of another aspect ratio: stretched, letter-boxed, or filled and cropped.
 */
public enum AspectRatioFitMode {
    IGNORE_ASPECTRATIO,
    KEEP_ASPECTRATIO,
    KEEP_ASPECTRATIO_EXPANDING
}
