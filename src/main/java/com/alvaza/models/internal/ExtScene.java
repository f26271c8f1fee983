/*
 * Holds a scene's background, either a solid color or a background MediaObject, along with the
 * scene rect, the transition and the group. Integer.MIN_VALUE in nBgColor marks media mode.
 * createBGColorImageObject turns the background into a layer-0 image object for a timeline range
 * and remembers it as the bound image object. For media it lays out and flips the object, and for
 * a video it also configures the audio. copy and the Parcel methods carry only the color, the
 * background media and the filter id and value. The scene rect, transition, group and bound image
 * object stay behind.
 */
package com.alvaza.models.internal;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.utils.internal.AudioSettings;
import com.alvaza.utils.internal.FlipTypeUtils;
import com.alvaza.utils.internal.MediaGroupBinder;
import com.alvaza.utils.internal.MediaRectResolver;
import com.alvaza.utils.internal.result.RectResult;

import java.util.List;

public class ExtScene implements Parcelable {

    private static final String TAG = "ExtScene";

    private Rect mSceneRect;

    private transient TransitionVisual mTransition;

    private MediaObject mBgMediaObject = null;

    /**
     * Integer.MIN_VALUE here means the background is mBgMediaObject, not a color;
     * setBackground(MediaObject) sets it and setBackground(int) replaces it.
     */
    private int nBgColor = Color.BLACK;

    private int mBgFilterId = 0;

    private float mBgFilterValue = 0.0f;

    private transient ImageObject mBindImageObject = null;

    public ExtScene() {
    }

    public static final Creator<ExtScene> CREATOR = new Creator<ExtScene>() {
        @Override
        public ExtScene createFromParcel(Parcel source) {
            return new ExtScene(source);
        }

        @Override
        public ExtScene[] newArray(int size) {
            return new ExtScene[size];
        }
    };

    public MediaObject getBackground() {
        return mBgMediaObject;
    }

    /**
     * The background media is copied through MediaObject.copy; render state such as the scene
     * rect, group and bound image object is not carried over.
     */
    public ExtScene copy() {
        ExtScene dst = new ExtScene();
        dst.nBgColor = nBgColor;
        dst.mBgFilterId = mBgFilterId;
        dst.mBgFilterValue = mBgFilterValue;
        if (null != mBgMediaObject) {
            dst.mBgMediaObject = mBgMediaObject.copy();
        }
        return dst;
    }

    public int getBgColor() {
        return nBgColor;
    }

    /**
     * Clears the bound object first, so every early null return leaves no stale background bound.
     * When b is true and isRemain is false, no background is built. In media mode a null
     * background media also yields null. Color mode always builds an object.
     */
    public ImageObject createBGColorImageObject(final Scene scene,
                                                boolean b, boolean isRemain, final int start, final int duration,
                                                final Rect sceneRect, PermutationMode mode,
                                                final List<VideoObject> bindVideos,
                                                final StateStore mixConfig) {
        mBindImageObject = null;

        if (b && !isRemain)
            return null;

        ImageObject imgBG = null;
        if (Integer.MIN_VALUE == nBgColor) {
            if (null == mBgMediaObject)
                return null;

            // The layout works on a copy of the scene rect, so bindImage and computeLayout cannot
            // change the caller's sceneRect through this argument.
            final Rect mMediaRect = new Rect(sceneRect);
            imgBG = MediaGroupBinder.bindImage(b, mBgMediaObject, mMediaRect,
                    sceneRect, 2, true);
            RectResult resolver = MediaRectResolver.computeLayout(b, mBgMediaObject,
                    imgBG, mode == PermutationMode.COMBINATION_MODE,
                    mMediaRect, sceneRect);
            // The crop comes from the layout result, which depends on whether the mode is
            // COMBINATION_MODE.
            imgBG.setCropRectF(resolver.getRectF());
            FlipTypeUtils.applyFlipType(imgBG, mBgMediaObject);
            imgBG.setAnimation(VisualM.AnimationType.STATIC);
            imgBG.setEnabled(mBgMediaObject.isBackgroundVisiable());
            imgBG.setScale2(mBgMediaObject.getSpeed());
            imgBG.setAngle(mBgMediaObject.getShowAngle());
            // a video background may also contribute its audio
            if (imgBG instanceof VideoObject) {
                final VideoObject vo = (VideoObject) imgBG;
                if (mBgMediaObject.isHasAudio()) {
                    vo.setRateFactor(mBgMediaObject.getMixFactor());
                    vo.setCurveBytes(AudioSettings.buildMixFactorCurve(mBgMediaObject.getMixFactorPoints()));
                    vo.setForceSWDecoder(mBgMediaObject.isForceSWDecoder());
                    vo.setHidden(mBgMediaObject.isAudioMute());
                    if (!mBgMediaObject.isAudioMute()) {
                        // An unmuted background with audio always gets mix mode 2, as a
                        // picture-in-picture does, and the media keeps its own flag. Only such
                        // videos are added to bindVideos.
                        vo.setBlendMode(2);
                        AudioSettings.applyMixFactor(vo, mBgMediaObject, mixConfig);
                        bindVideos.add(vo);
                    }
                }
                // A video background is marked shared whether or not it has audio.
                imgBG.setShared(true);
            } else {
                // mark as shared when a scene media uses the same file
                for (int i = 0, size = scene.getAllMedia().size(); i < size; i++) {
                    final MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(i);
                    final String mPath = mBgMediaObject.getMediaPath();
                    if (!TextUtils.isEmpty(mPath)
                            && TextUtils.equals(mPath,
                            mediaObject.getMediaPath())) {
                        imgBG.setShared(true);
                    }
                }
            }

            // Binding passes the scene's aspect ratio as width over height, computed in float, so
            // e.g. 1920x1080 gives about 1.78 rather than 1.
            mBgMediaObject.bindImageObjectInternal(imgBG,
                    (float) sceneRect.width() / sceneRect.height());
        } else {
            // A color background covers the whole scene rect for both of its rects.
            imgBG = new ImageObject(duration).setColor2(nBgColor);
            imgBG.setRects(sceneRect, sceneRect);
        }
        // Both branches end on layer 0 over start to start + duration, e.g. start 2000 with
        // duration 3000 gives 2000..5000.
        imgBG.setLayer(0);
        imgBG.setTimelineRange(start, start + duration);
        mBindImageObject = imgBG;
        return mBindImageObject;
    }

    public ImageObject getBindImageObject() {
        return mBindImageObject;
    }

    private transient MGroup mMGroup = null;
    private transient boolean isGroupByGroup = false;

    public MGroup getMGroup() {
        return mMGroup;
    }

    public void setMGroup(boolean b, MGroup in) {
        isGroupByGroup = b;
        mMGroup = in;
    }

    public Rect getSceneRect() {
        return mSceneRect;
    }

    public VisualM getVisualM() {
        // When the group was set as group-by-group, its first child is returned, or else the group
        // itself; the group must already be set in both cases.
        return isGroupByGroup ? mMGroup.getChild(0) : mMGroup;
    }

    public TransitionVisual getTransition() {
        return mTransition;
    }

    public void setTransition(TransitionVisual in) {
        mTransition = in;
    }

    public void setBackground(int nColor) {
        nBgColor = nColor;
        mBgMediaObject = null;
    }

    public void setSceneRect(Rect in) {
        mSceneRect = in;
    }

    /**
     * Switches to media mode and stamps media type 2 on the media's internal object; a null media
     * leaves nothing to draw, and createBGColorImageObject then returns null.
     */
    public void setBackground(MediaObject mBackgoundMedia) {
        this.nBgColor = Integer.MIN_VALUE;
        this.mBgMediaObject = mBackgoundMedia;
        if (null != mBgMediaObject) {
            this.mBgMediaObject.getInternalObj().setMediaType(2);
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them, an int, a parcelable, an int and
     * then a float, so both methods must change together.
     */
    protected ExtScene(Parcel in) {
        this.nBgColor = in.readInt();
        this.mBgMediaObject = in.readParcelable(MediaObject.class
                .getClassLoader());
        this.mBgFilterId = in.readInt();
        this.mBgFilterValue = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nBgColor);
        dest.writeParcelable(this.mBgMediaObject, flags);
        dest.writeInt(this.mBgFilterId);
        dest.writeFloat(this.mBgFilterValue);
    }

}
