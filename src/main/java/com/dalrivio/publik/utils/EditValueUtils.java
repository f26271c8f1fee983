package com.dalrivio.publik.utils;

/**
 * Fixed values of the edit screens.
 */
public class EditValueUtils {
    /** How long (s) a cover picture shows at the start of the video. */
    public static final float COVER_TIME = 0.1f;
    /** Seconds of video one thumbnail of the timeline strip stands for. */
    public static final float ITEM_TIME = 2f;
    /** Width (px) of one thumbnail of the timeline strip. */
    public static final int THUMB_WIDTH = 100;
}
