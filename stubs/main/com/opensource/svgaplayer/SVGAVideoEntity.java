/*
 * Part of the SVGAPlayer stand-in (SVGAPlayer-Android is not served from Maven Central): an
 * animation the parser read. The stand-in renders nothing, so it parses no frames: every animation
 * it reads runs FRAMES frames at FPS frames a second (one second a loop).
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    static final int FRAMES = 20;
    static final int FPS = 20;
    /** How many bytes the animation's source held. */
    final int size;

    SVGAVideoEntity(int size) {
        this.size = size;
    }
}
