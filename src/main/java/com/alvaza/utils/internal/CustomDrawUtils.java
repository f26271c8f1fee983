/*
 * Draws custom objects and child timelines inside a saved canvas layer, converting the parent's
 * progress into each child's local progress. drawCustomObject binds a reused or new pooled canvas
 * wrapper before drawing, and drawCustomTimeline centres fragment media before drawing the child
 * frame. Each restores the canvas to its saved count afterwards, so its transforms do not leak
 * into later draws.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.DrawableTimeLine;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.utils.internal.playback.PlaybackSession;

public class CustomDrawUtils {
    public static void drawCustomObject(Canvas canvas, PlaybackSession playbackSession,
                                        CustomDrawObject customDrawObject, float progress, Rect rect, Paint paint) {
        int saveLayerId;

        // 复用已绑定的CanvasObject，仅更新其画布
        CanvasObject canvasObject = customDrawObject.getCanvasObject();
        // An existing wrapper must be a PooledCanvasObject for the cast to succeed, and it is
        // repointed at this frame's canvas.
        if (canvasObject == null) {
            canvasObject = new PooledCanvasObject(canvas);

        } else {
            ((PooledCanvasObject) canvasObject).setCanvas(canvas);
        }

        customDrawObject.bindCanvasObjectInternal(canvasObject, playbackSession);

        saveLayerId = canvas.saveLayer(rect.left, rect.top, rect.right, rect.bottom, paint);

        // A timeline start of 2 with a duration of 4 maps a progress of 3 to 0.25, and a zero
        // duration gives an infinite or NaN value.
        customDrawObject.draw(canvasObject, (progress - customDrawObject.getTimelineFrom()) / customDrawObject.getDuration());

        canvas.restoreToCount(saveLayerId);

    }

    public static void centerCanvasForMedia(Canvas canvas, DrawableTimeLine timeLine) {

        // Only fragment timelines are shifted; other timelines draw at the layer origin.
        if (timeLine instanceof FragmentTimeLine) {
            FragmentTimeLine fragment = (FragmentTimeLine) timeLine;

            //平移Canvas，使媒体内容在画布中居中
            final int mediaWidth = fragment.getFragmentInfo().getWidth();
            final int mediaHeight = fragment.getFragmentInfo().getHeight();
            final float canvasWidth = canvas.getWidth()+0f;
            final float canvasHeight = canvas.getHeight()+0f;

            int tranX, tranY;

            //宽屏适配
            float scale = Math.min(canvasWidth / mediaWidth, canvasHeight / mediaHeight);
            final int meidaDrawWidth = (int) (mediaWidth * scale);
            final int meidaDrawHeight = (int) (mediaHeight * scale);


            tranX = (int) ((canvasWidth - meidaDrawWidth) / 2.f);
            tranY = (int) ((canvasHeight - meidaDrawHeight) / 2.f);
            canvas.translate(tranX, tranY);
        }

    }

    public static void drawCustomTimeline(Canvas canvas, DrawableTimeLine timeLine, float progress, Rect rect, Paint paint) {

        int saveid = canvas.saveLayer(rect.left, rect.top, rect.right, rect.bottom, paint);
        // The translation is made after saveLayer, so restoreToCount undoes it.
        centerCanvasForMedia(canvas, timeLine);
        float childProgress = (progress - timeLine.getStartTime()) / timeLine.getDuration();
        //这里是child timeline相对于current timeline的进度
        LogUtil.i("CustomDrawTimelineHandl", "drawCustomTimeline: " + canvas + " " + progress + " childProgress:" + childProgress + " timeline:" + timeLine);
        timeLine.drawFrame(canvas, childProgress);
        canvas.restoreToCount(saveid);

    }
}
