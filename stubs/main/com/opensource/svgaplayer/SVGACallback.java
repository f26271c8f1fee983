/* Part of the SVGAPlayer stand-in (SVGAPlayer-Android is not served from Maven Central): told how an animation runs. */
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
