package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alvaza.models.Scene;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;
import com.dalrivio.publik.utils.EditValueUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of the timeline under a {@link TimeHorizontalScrollView}: half a screen of space at
 * each end and one cell of {@link EditValueUtils#THUMB_WIDTH} px for each
 * {@link EditValueUtils#ITEM_TIME} s of video, each scene's cells in its own shade. The cells stand
 * for the video's frames; no frame pictures are decoded.
 */
public class ThumbNailLineGrop extends View {
    private final List<Scene> mScenes = new ArrayList<>();
    private final Paint mPaint = new Paint();
    private IPlayerCallBack mCallBack;
    private OnThumbNailListener mListener;

    public interface OnThumbNailListener {
        void onSeek(int position);

        void onLeft(int position);

        void onUp(boolean left, int position);

        void onScene(int index);

        void onTransition(int index);

        void onLong();

        boolean isShowMenu();

        List<Scene> getSceneList();

        TimeHorizontalScrollView getScroll();
    }

    public ThumbNailLineGrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSceneList(List<Scene> scenes) {
        mScenes.clear();
        mScenes.addAll(scenes);
        invalidate();
    }

    public void setCallBack(IPlayerCallBack callBack) {
        mCallBack = callBack;
    }

    public void setListener(OnThumbNailListener listener) {
        mListener = listener;
    }

    /** Redraws the strip for the player's position. */
    public void startLoadPicture() {
        invalidate();
    }

    /** Redraws the strip after a seek. */
    public void startLoadPictureSeek() {
        invalidate();
    }

    public void recycle() {
        mScenes.clear();
        mCallBack = null;
        mListener = null;
    }

    /**
     * Takes the width its layout params set: a HorizontalScrollView measures its child with no
     * width limit, which would leave the strip at its minimum width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = lp != null && lp.width > 0 ? lp.width : getSuggestedMinimumWidth();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int half = getResources().getDisplayMetrics().widthPixels / 2;
        float x = half;
        for (int i = 0; i < mScenes.size(); i++) {
            float width = mScenes.get(i).getDuration() / EditValueUtils.ITEM_TIME * EditValueUtils.THUMB_WIDTH;
            int shade = i % 2 == 0 ? 0x60 : 0x90;
            for (float cell = 0; cell < width; cell += EditValueUtils.THUMB_WIDTH) {
                mPaint.setColor(Color.rgb(shade, shade, shade));
                canvas.drawRect(x + cell + 1, 0, x + Math.min(width, cell + EditValueUtils.THUMB_WIDTH) - 1,
                        getHeight(), mPaint);
            }
            x += width;
        }
    }
}
