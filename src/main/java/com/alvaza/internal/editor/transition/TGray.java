/*
 * Transition driven by a grayscale image file. It uses shader type 2 with default effect params,
 * plus a path that canAdjust gives to the second visual. The path is written after the base state
 * and read back in the same order, so both sides of the Parcel layout must stay in step.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

import java.security.InvalidParameterException;

public class TGray extends TCustomShaderBase {
    private String grayPath;

    private TGray() {
    }

    /**
     * @param first    第一组的分组内容
     * @param second   第二组的分组内容
     * @param grayPath 灰度图文件路径
     * @param duration 转场的时长
     */
    public TGray(MGroup first, MGroup second, String grayPath, int duration) {
        super(first, second, 2, duration);
        // Runs after the base constructor, so the shader data has already been sent to native code
        // by the time an empty or null path throws.
        if (TextUtils.isEmpty(grayPath)) {
            throw new InvalidParameterException("gray file path is null");
        }
        this.grayPath = grayPath;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        grayPath = in.readString();
    }

    @Override
    protected boolean canAdjust(EnhanceVideoEditor videoEditor) {
        // The layout follows the base fallback (frame rect, then content rect, then full frame)
        // but uses MOVE without explicit easing and setRegion instead of setRects.
        getFirstVisual().setAnimation(VisualM.AnimationType.MOVE);
        Rect contentRect = getFirst(true).getFrameRect();
        if (contentRect.isEmpty())
            contentRect = getFirst(true).getContentRect();
        if (contentRect.isEmpty())
            contentRect.set(0, 0, getHighWord(), getLowWord());

        getFirstVisual().setOffset(0, 0);
        getFirstVisual().setRegion(contentRect);

        getSecondVisual().setAnimation(VisualM.AnimationType.MOVE);
        // The gray image is attached to the second visual before its region is set.
        getSecondVisual().setMediaRegion(grayPath, 0, 0, null);

        contentRect = getSecond(true).getContentRect();
        if (contentRect.isEmpty())
            contentRect.set(0, 0, getHighWord(), getLowWord());

        getSecondVisual().setRegion(contentRect);
        getSecondVisual().setOffset(0, 0);
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(grayPath);
    }

    public static final Parcelable.Creator<TGray> CREATOR = new Parcelable.Creator<TGray>() {

        public TGray createFromParcel(Parcel source) {
            TGray visual = new TGray();
            visual.readFromParcel(source);
            return visual;
        }

        public TGray[] newArray(int size) {
            return new TGray[size];
        }
    };
}
