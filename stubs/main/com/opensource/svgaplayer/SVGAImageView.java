/*
 * Part of the SVGAPlayer stand-in (SVGAPlayer-Android is not served from Maven Central): the view
 * an animation plays in. startAnimation() steps through the frames of the SVGADrawable it shows
 * (onStep each frame, onRepeat between loops), and after its loops (0: until stopped) reports
 * onFinished, clearing the drawable if it clears after stop. stopAnimation() and leaving the window
 * stop it without onFinished. Nothing is rendered (see SVGADrawable).
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private int frame;
    private int loopsPlayed;
    private final Runnable nextFrame = this::step;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    public void startAnimation() {
        stepToFrame(0, true);
    }

    /** Shows the frame, and plays on from it when andPlay. */
    public void stepToFrame(int frame, boolean andPlay) {
        removeCallbacks(nextFrame);
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        this.frame = Math.max(0, Math.min(frame, SVGAVideoEntity.FRAMES - 1));
        loopsPlayed = 0;
        if (andPlay) {
            postDelayed(nextFrame, 1000 / SVGAVideoEntity.FPS);
        }
    }

    public void stopAnimation(boolean clear) {
        removeCallbacks(nextFrame);
        if (clear) {
            setImageDrawable(null);
        }
    }

    private void step() {
        frame++;
        if (frame < SVGAVideoEntity.FRAMES) {
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) SVGAVideoEntity.FRAMES);
            }
            postDelayed(nextFrame, 1000 / SVGAVideoEntity.FPS);
            return;
        }
        loopsPlayed++;
        if (loops <= 0 || loopsPlayed < loops) {
            frame = -1;
            if (callback != null) {
                callback.onRepeat();
            }
            step();
            return;
        }
        if (clearsAfterStop) {
            setImageDrawable(null);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(nextFrame);
    }
}
