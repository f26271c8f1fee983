/*
 * A preview widget that stacks an EnhancePlaybackView, which renders the edit, under a centered
 * PreviewFrameLayout that holds the caption layer returned by getWordLayout. The constructor reads
 * the transparent flag and android:background from XML, chooses the background color and z-order,
 * starts listening for custom-filter broadcasts and adds both children. Most calls are forwarded
 * to the playback view, while visual add, remove and flush calls go to extView, the state holder
 * of type T, which this class never assigns. cleanUp undoes the receiver registration and releases
 * the playback view, and finalize also runs it.
 */
package com.alvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.PreviewHost;
import com.alvaza.pkt.R;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.BroadcastManager;
import com.alvaza.utils.internal.CoreConfigStore;
import com.alvaza.utils.internal.playback.EditorStateHolder;

/**
 * The type parameter lets subclasses return their own state holder type from getExtVirtualView.
 */
public abstract class BaseVirtualView<T extends EditorStateHolder> extends FrameLayout implements PreviewHost {

    public static final int SEEK_OPTION_CLOSEST_SYNC = 0;

    public static final int SEEK_OPTION_CLOSEST = 1;

    public static final int SEEK_OPTION_NONE_CHECK_DUPLICATE = 4;

    /**
     * Holds the last value passed to setBackgroundColor for getBackgroundColor; the color set
     * through setViewBackgroundColor is not kept here.
     */
    private int backgroundColor;
    final protected EnhancePlaybackView internalView;
    protected T extView;


    /**
     * Stays 0 until setPreviewAspectRatio stores a ratio; setPreviewLimits does not update it.
     */
    private float previewAspectRatio = 0.0f;
    protected PreviewFrameLayout previewFrame;
    /**
     * A value of 0 or below means no caller-set limit, so getPreviewMaxWH derives one from the
     * screen width instead.
     */
    private int previewMaxWH = 0;
    private FrameLayout wordLayout;
    protected boolean enableViewBGHolder = false;

    private IntentFilter intentFilter = new IntentFilter("action_register_custom_filter");

    /**
     * Registered in the constructor and unregistered in cleanUp. On a matching broadcast it reads
     * a VisualCustomFilter from the _custom_filter extra and passes it to registerCustomFilter; a
     * broadcast without that extra is ignored.
     */
    private BroadcastReceiver customFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                VisualCustomFilter serializableExtra = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                if (serializableExtra != null) {
                    BaseVirtualView.this.registerCustomFilter(serializableExtra);

                }
            }
        }
    };

    public BaseVirtualView(Context context, AttributeSet attrs) {
        super(context, attrs);

        boolean transparent = false;
        int internalBGColor = Integer.MIN_VALUE;
        // If the SDK was not initialized in this process, CoreConfigStore.initializeAfterCrash is
        // asked to initialize it before the editor view is built; a failure is only printed, so
        // construction goes on.
        if (!CoreHelper.isInitialized()) {
            try {
                CoreConfigStore.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        if (attrs != null) {
            try {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VEVirtualView);
                transparent = a.getBoolean(R.styleable.VEVirtualView_transparent, false);
                a.recycle();
                // android:background may be a resource reference, which is resolved through
                // getColor, or an inline color read as an int; Integer.MIN_VALUE marks the value
                // as absent in both reads. Any RuntimeException while reading keeps what was read
                // so far and the defaults for the rest.
                int bgResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", Integer.MIN_VALUE);
                if (bgResId != Integer.MIN_VALUE) {
                    internalBGColor = getResources().getColor(bgResId);
                } else {
                    internalBGColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", Integer.MIN_VALUE);
                }
            } catch (RuntimeException e) {
            }
        }
        // The transparent flag also reaches the playback view's constructor.
        internalView = new EnhancePlaybackView(context, attrs, transparent);
        // In transparent mode the playback surface is placed above the window and its background
        // color is cleared, so the view background defaults to transparent; otherwise it defaults
        // to black. A color given in XML wins in both cases.
        if (transparent) {
            internalView.setZOrderOnTop(true);
            setBackgroundColor(Color.TRANSPARENT);
            setViewBackgroundColor((internalBGColor != Integer.MIN_VALUE) ? internalBGColor : Color.TRANSPARENT);
        } else {
            setViewBackgroundColor((internalBGColor != Integer.MIN_VALUE) ? internalBGColor : Color.BLACK);
        }

        BroadcastManager.getInstance().registerReceiver(customFilterReceiver,
                intentFilter);
        FrameLayout.LayoutParams vlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        // Added first so the preview frame, added next, draws over it. The frame is full width,
        // wraps its height and is centered, and the caption layer fills the frame.
        addView(internalView, vlp);
        previewFrame = new PreviewFrameLayout(context, null);
        wordLayout = new FrameLayout(context);
        vlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.gravity = Gravity.CENTER;
        LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        previewFrame.addView(wordLayout, flp);

        addView(previewFrame, vlp);


        // CoreHelper's software decoder area is read here, at construction, so a value set later
        // does not reach this view through this call.
        internalView.setSWDecoderSize(CoreHelper.getSWDecoderArea());
    }

    /**
     * Walks the children from last to first so that removing one does not shift the indices still
     * to visit. Children tagged with a CaptionObject that lies outside the time leave edit mode
     * but stay attached; untagged children are removed. Example: a caption spanning 2 to 5 seconds
     * gets quitEditCaptionMode at time 6, while at 5 it is kept because both ends are inclusive.
     */
    protected void removeCaptionsOutside(float timeSeconds) {
        int childCount = wordLayout.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View childAt = wordLayout.getChildAt(i);
            if (childAt != null) {
                Object tag = childAt.getTag();
                if (tag instanceof CaptionObject) {
                    CaptionObject captionObj = (CaptionObject) tag;
                    boolean inTimeline = captionObj.getTimelineStart() <= timeSeconds && timeSeconds <= captionObj.getTimelineEnd();
                    if (!inTimeline) {
                        captionObj.quitEditCaptionMode(false, false);
                    }
                } else {
                    wordLayout.removeView(childAt);
                }
            }

        }

    }


    /**
     * extView is dereferenced directly, so it must be set before this runs. The fit mode field
     * goes back to KEEP_ASPECTRATIO without calling setLayoutMode on the released view.
     */
    public void cleanUp() {
        Log.i("AlvaZa(BaseVirtualView)", "cleanUp ");
        BroadcastManager.getInstance().unregisterReceiver(customFilterReceiver);
        extView.clearPending();
        internalView.release();
        aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    }

    /**
     * Runs cleanUp when the view is collected; the finally block makes super.finalize run even if
     * cleanUp throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    protected AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public T getExtVirtualView() {
        return extView;
    }

    public final EnhancePlaybackView getInternalView() {
        return internalView;
    }

    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    public int getPreviewHeight() {
        return internalView.getVideoHeight();
    }

    /**
     * A positive stored limit wins. Otherwise it is the screen width capped at 1080, and any width
     * under 1080 is further capped at 640. Example: width 1440 gives 1080, width 720 gives 640,
     * width 480 gives 480.
     */
    public int getPreviewMaxWH() {
        int maxWH = previewMaxWH;
        if (previewMaxWH > 0) {
            return maxWH;
        } else {
            int screenWidth = CoreUtils.getMetrics().widthPixels;
            maxWH = Math.min(screenWidth, 1080);
            if (maxWH < 1080) {
                maxWH = Math.min(640, CoreUtils.getMetrics().widthPixels);
            }
            return maxWH;
        }
    }

    public int getPreviewWidth() {
        return internalView.getVideoWidth();
    }

    public FrameLayout getWordLayout() {
        return wordLayout;
    }

    public boolean isBuilt() {
        return internalView.isEditorReady();
    }

    public boolean isEnableViewBGHolder() {
        return enableViewBGHolder;
    }

    /**
     * Only calls canPlay on the playback view; its result is not used.
     */
    @Override
    public void refresh() {
        internalView.canPlay();

    }

    /**
     * Passes the filter's internal object to the playback view's getObjectStatus and returns that
     * status. The broadcast receiver above calls this too.
     */
    public int registerCustomFilter(VisualCustomFilter visualCustomFilter) {
        return internalView.getObjectStatus(visualCustomFilter.getFilterInternl());
    }

    /**
     * Clears the media objects in the playback view, then the pending work in extView, which must
     * be set.
     */
    public void reset() {
        internalView.clearMediaObjects();
        extView.clearPending();
    }

    /**
     * Maps IGNORE_ASPECTRATIO, KEEP_ASPECTRATIO and KEEP_ASPECTRATIO_EXPANDING to layout modes 0,
     * 1 and 2. A null or other value is still stored and logged, but the layout mode stays as it
     * was.
     */
    public void setAspectRatioFitMode(AspectRatioFitMode mode) {
        Log.i("AlvaZa(BaseVirtualView)", "AspectRatioFitMode :" + ((mode == null) ? "null" : mode));
        aspectRatioFitMode = mode;
        if (mode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            internalView.setLayoutMode(0);
        } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            internalView.setLayoutMode(1);
        } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            internalView.setLayoutMode(2);
        }
    }

    /**
     * Does not call super, so the color goes to the playback view and not to this FrameLayout's
     * own background.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {

        this.backgroundColor = backgroundColor;
        internalView.setBackgroundColor(this.backgroundColor);
    }

    /**
     * A null listener clears the callback. Otherwise the listener is wrapped: the editor argument
     * is dropped, and the listener's boolean is returned as the callback's result.
     */
    public void setOnInfoListener(final PlayerControl.OnInfoListener listener) {
        if (listener == null) {
            this.internalView.setOnInfoListener(null);
            return;
        }
        this.internalView.setOnInfoListener(new EnhanceVideoEditor.OnInfoCallback() {
            @Override
            public boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object object) {
                return listener.onInfo(what, extra, object);
            }
        });
    }

    /**
     * Passes a limit of 0, so the stored limit is cleared and getPreviewMaxWH falls back to the
     * screen-based value.
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        setPreviewAspectRatio(0, aspectRatio);
    }

    /**
     * Clamps the rate to the range 0 to 30, so 60 becomes 30 and -5 becomes 0.
     */
    public void setPreviewFrameRate(int frameRate) {
        internalView.setPreviewFrameRate(Math.min(30, Math.max(0, frameRate)));
    }

    public void setViewBackgroundColor(final int viewBGColor) {
        internalView.setViewBackgroundColor(viewBGColor);
    }

    /**
     * Sets on-top first, then the media overlay flag.
     */
    public void setZOrder(boolean onTop, boolean isMediaOverlay) {
        setZOrderOnTop(onTop);
        setZOrderMediaOverlay(isMediaOverlay);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        internalView.setZOrderMediaOverlay(isMediaOverlay);
    }

    public void setZOrderOnTop(boolean onTop) {
        internalView.setZOrderOnTop(onTop);
    }

    /**
     * The ratio is always sent to the playback view and stored. The limit is stored even when it
     * is 0 or below, but it only reaches the playback view when it is positive.
     */
    public void setPreviewAspectRatio(int previewMaxWH, float aspectRatio) {
        this.previewMaxWH = previewMaxWH;
        internalView.setFixedAspectRatio(aspectRatio);
        if (this.previewMaxWH > 0) {
            internalView.setMaximumWH(previewMaxWH);

        }
        previewAspectRatio = aspectRatio;
    }


    /**
     * Like the two methods below, this dereferences extView without a check.
     */
    void flushExtView() {
        extView.flushPending();
    }

    boolean removeVisual(VisualM visual, boolean enqueue) {
        return extView.removeVisual(visual, enqueue);
    }

    /**
     * Adds visual before insertAt (the first visual of a higher layer, see BaseVirtual.getInsertAt).
     */
    boolean addVisualAt(VisualM visual, VisualM insertAt, boolean purgePending, boolean enqueue) {
        return extView.addVisual(visual, insertAt, purgePending, enqueue);
    }

    /**
     * Sends the limits straight to the playback view without updating previewMaxWH or
     * previewAspectRatio, so their getters keep the older values.
     */
    void setPreviewLimits(int maxBoundary, float aspectRatio, boolean setSquare) {
        internalView.setMaximumWH(maxBoundary);
        internalView.setFixedAspectRatio(aspectRatio);
        internalView.setCalcSquare(setSquare);
    }
}
