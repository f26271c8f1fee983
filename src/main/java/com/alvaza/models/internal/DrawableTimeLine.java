/*
 * A timeline entry that can report its length and draw itself onto a canvas at a given progress.
 */
package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.AEFragmentInfo;

public interface DrawableTimeLine extends AEFragmentInfo.TimeLine {
    float getDuration() ;
    void drawFrame(Canvas c, float progress);
}
