/*
 * Lets the user choose how an edited project shows its cover: no cover, a frame grabbed from the
 * video, or a photo. The scenes arrive through WeakDataHolder and the starting MediaCoverInfo
 * comes from the undo handler or the intent. The noCoverUI, videoUI and photoUI methods set
 * mCoverStatus, and onSure reads it to decide how the cover's CaptionLiteObject is built. A video
 * snapshot is taken on a background thread and reported back through mHandler, which also receives
 * photo paths from the picture editor. onBackPressed returns the edited info and records it with
 * the undo handler only when mIsChange is set.
 */
package com.dalrivio.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.StorageDirs;
import com.dalrivio.pro.picture.EditPictureActivity;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.PreviewPositionListener;
import com.dalrivio.publik.model.MediaCoverInfo;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.edit.ThumbNailLineGrop;
import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.utils.EditValueUtils;
import com.dalrivio.publik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.WeakDataHolder;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面编辑
 */

public class CoverActivity extends BaseActivity implements IPlayerCallBack {
    /**
     * Request code for the album picker; the chosen path is then opened in EditPictureActivity.
     */
    public static final int CODE_FOR_COVER = 612;
    /**
     * Request code for EditPictureActivity; its "picture_path" result is forwarded to mHandler as
     * MSG_COVER_PHOTO.
     */
    public static final int CODE_FOR_COVER_CROP = 613;
    /**
     * Set to 1 and 2 in the constructor; handleMessage branches on these, so they must stay
     * distinct.
     */
    private final int MSG_COVER_PHOTO;
    private final int MSG_COVER_VIDEO;
    private static final String ASP = "asp";
    /**
     * Each value gets onGetPosition with the playback position in milliseconds whenever
     * notifyPosition runs.
     */
    private SparseArray<PreviewPositionListener> mPositionListenerList = new SparseArray<>();
    private TimeHorizontalScrollView mHsvThumb;
    private LinearLayout mLlScroll;
    private ThumbNailLineGrop mNailLine;
    private RelativeLayout mRlNoCover;
    private ExtRoundRectSimpleDraweeView mIvCover;
    private PreviewFrameLayout mPlayerContainer;
    private VirtualVideoView mVirtualVideoView;
    private VirtualVideo mVirtualVideo;
    private LinearLayout mLlCoverEdit;
    /**
     * Total length in ms, first summed from the scenes in loadVideo and then replaced by the
     * engine's duration in onPlayerPrepared; seekTo clamps to it and start uses it to detect the
     * end.
     */
    private int mDuration;
    //视频宽高比例
    private float mAsp = 0f;
    private List<Scene> mScenes = new ArrayList<>();
    /**
     * Working copy filled in onCreate; every cover choice edits this object and onBackPressed
     * returns it.
     */
    private MediaCoverInfo mCoverInfo;
    /**
     * onBackPressed sets a result and records the undo entry only when this is true.
     */
    private boolean mIsChange = false;
    /**
     * 0 means no cover, 1 video frame, 2 photo; set by noCoverUI, videoUI and photoUI and read by
     * onSure.
     */
    private int mCoverStatus = 0;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * snapshot worker are handled where views can be touched.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Either message type dismisses the loading dialog first, so a failed snapshot still
            // clears it.
            SysAlertDialog.cancelLoadingDialog();
            if (msg.what == MSG_COVER_PHOTO) {
                String path = (String) msg.obj;
                if (!TextUtils.isEmpty(path)) {
                    mCoverInfo.setPhotoPath(path);
                    mIsChange = true;
                    // Loads the new photo sized to the cover view's current width and height, and
                    // shows the edit bar.
                    GlideUtils.setCover(Glide.with(CoverActivity.this), mIvCover, mCoverInfo.getPhotoPath(), false, mIvCover.getWidth(), mIvCover.getHeight(), 1);
                    mLlCoverEdit.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == MSG_COVER_VIDEO) {
                String path = (String) msg.obj;
                if (!TextUtils.isEmpty(path)) {
                    // The cover fills the whole frame (normalized rect 0..1) for
                    // EditValueUtils.COVER_TIME from the start of the timeline.
                    CaptionLiteObject object = new CaptionLiteObject(null, path);
                    object.setShowRectF(new RectF(0, 0, 1, 1));
                    object.setTimelineRange(0, EditValueUtils.COVER_TIME);
                    mCoverInfo.setCover(object);
                    mCoverInfo.setCoverVideo(true);
                    // Stored in seconds, so reopening the screen can seek back to this frame in
                    // onPlayerPrepared.
                    mCoverInfo.setCoverTime(Utils.ms2s(getCurrentPosition()));
                    mCoverInfo.setChange(true);
                }
                // Closes even when the path is empty; the cover is then left as it was, but onSure
                // already set mIsChange, so a result is still returned.
                onBackPressed();

            }
            return false;
        }
    });

    public CoverActivity() {
        MSG_COVER_PHOTO = 1;
        MSG_COVER_VIDEO = 2;
    }

    /**
     * The context must be an Activity because of the cast. Scenes go through WeakDataHolder rather
     * than the intent, and only the aspect ratio and cover info travel as extras.
     */
    public static void newInstance(Context context, List<Scene> scenes, float mAsp, MediaCoverInfo coverInfo, int requestCode) {
        Intent intent = new Intent(context, CoverActivity.class);
        intent.putExtra(ASP, mAsp);
        intent.putExtra("extra_cover", coverInfo);
        // The key must match the one onCreate reads back.
        WeakDataHolder.getInstance().saveData("intent_extra_scene", scenes);
        ((Activity) context).startActivityForResult(intent, requestCode);
        //界面切换特效，不需要可删除
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepro_activity_cover);
        Intent intent = getIntent();
        MediaCoverInfo coverInfo = intent.getParcelableExtra("extra_cover");
        // Cover info already held by the undo handler takes precedence over the intent's copy.
        MediaCoverInfo info = EditUndoHandler.getInstance(this).getCoverInfo();
        mCoverInfo = new MediaCoverInfo();
        mCoverInfo.setData(info != null ? info : coverInfo);
        // When the undo handler has none yet, it is seeded with the intent's info so later undo
        // steps have a starting point.
        if (info == null) {
            EditUndoHandler.getInstance(this).setCoverInfo(coverInfo);
        }
        mAsp = intent.getFloatExtra(ASP, mAsp);
        List<Scene> scenes = (List<Scene>) WeakDataHolder.getInstance().getData("intent_extra_scene");
        // Without scenes there is nothing to preview, so the screen closes at once. initView must
        // come first because initVideo and init use the views it binds.
        if (scenes != null && scenes.size() > 0) {
            mScenes.addAll(scenes);
            initView();
            initVideo();
            init();
        } else {
            finish();
        }
    }

    /**
     * Restores the mode from the saved cover: a null cover selects none, a video cover selects
     * video, and anything else selects photo. The photo is loaded even in video mode, so switching
     * to photo shows it.
     */
    private void init() {
        mNailLine.setSceneList(mScenes);
        if (!TextUtils.isEmpty(mCoverInfo.getPhotoPath())) {
            // Called from onCreate before layout, so both view sizes may still be 0 here.
            GlideUtils.setCover(Glide.with(this), mIvCover, mCoverInfo.getPhotoPath(), false, mIvCover.getWidth(), mIvCover.getHeight(), 1);
        }
        if (mCoverInfo.getCover() == null) {
            noCoverUI();
            ((RadioButton) $(R.id.btn_cover_none)).setChecked(true);
        } else {
            if (mCoverInfo.isCoverVideo()) {
                videoUI();
                ((RadioButton) $(R.id.btn_cover_video)).setChecked(true);
            } else {
                photoUI();
                ((RadioButton) $(R.id.btn_cover_photo)).setChecked(true);
            }
        }
        mPlayerContainer.setAspectRatio(mAsp);
    }

    /**
     * Binds views and click handlers; btnExport and btn_back both commit through onSure, while
     * btnClose leaves through onBackPressed.
     */
    private void initView() {
        TextView btnExport = ((TextView) $(R.id.btnExport));
        btnExport.setVisibility(View.VISIBLE);
        TextView tvTitle = ((TextView) $(R.id.tvTitle));
        tvTitle.setText(getString(R.string.cover));
        tvTitle.setVisibility(View.VISIBLE);
        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        btnExport.setText(getString(R.string.save));
        $(R.id.btnExport).setOnClickListener(v -> onSure());
        mIvCover = (ExtRoundRectSimpleDraweeView) $(R.id.iv_cover);
        mHsvThumb = (TimeHorizontalScrollView) $(R.id.hsv_timeline);
        mNailLine = (ThumbNailLineGrop) $(R.id.thumbnail);
        mNailLine.setCallBack(this);
        mPlayerContainer = (PreviewFrameLayout) $(R.id.pfl_video);
        mVirtualVideoView = (VirtualVideoView) $(R.id.vvp_video);
        mRlNoCover = (RelativeLayout) $(R.id.rl_cover);
        mLlCoverEdit = (LinearLayout) $(R.id.ll_edit);
        mLlScroll = (LinearLayout) $(R.id.ll_scroll);

        // Path and cover are cleared only when a photo exists, but the image is blanked and the
        // edit bar hidden either way.
        $(R.id.btn_delete).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mCoverInfo.getPhotoPath())) {
                mCoverInfo.setPhotoPath(null);
                mCoverInfo.setCover(null);
                mCoverInfo.setChange(true);
            }
            GlideUtils.setCover(Glide.with(CoverActivity.this), mIvCover, "", false, mIvCover.getWidth(), mIvCover.getHeight(), 1);
            mLlCoverEdit.setVisibility(View.GONE);
        });
        // Differs from btn_add_text only in the mode argument passed to EditPictureActivity, 0
        // here and 2 there; both return through CODE_FOR_COVER_CROP.
        $(R.id.btn_edit).setOnClickListener(v -> {
            String path = mCoverInfo.getPhotoPath();
            if (!TextUtils.isEmpty(path)) {
                EditPictureActivity.newInstance(CoverActivity.this, path,
                        mAsp, getString(R.string.cover), 0,
                        true, CODE_FOR_COVER_CROP);
            }
        });
        $(R.id.btn_replace).setOnClickListener(v -> {
            SelectMediaActivity.appendMedia(this, true, 2, 1, CODE_FOR_COVER);
        });
        $(R.id.btn_add_text).setOnClickListener(v -> {
            String path = mCoverInfo.getPhotoPath();
            if (!TextUtils.isEmpty(path)) {
                EditPictureActivity.newInstance(CoverActivity.this, path,
                        mAsp, getString(R.string.cover), 2,
                        true, CODE_FOR_COVER_CROP);
            }
        });
        // A tap on the cover opens the picker only while no photo is set; with a photo the edit
        // bar is used instead.
        mIvCover.setOnClickListener(v -> {
            if (TextUtils.isEmpty(mCoverInfo.getPhotoPath())) {
                SelectMediaActivity.appendMedia(this, true, 2, 1, CODE_FOR_COVER);
            }
        });
        $(R.id.btn_back).setOnClickListener(v -> {
            onSure();
        });

        $(R.id.btn_cover_video).setOnClickListener(v -> {
            videoUI();
        });
        $(R.id.btn_cover_photo).setOnClickListener(v -> {
            photoUI();
        });
        $(R.id.btn_cover_none).setOnClickListener(v -> {
            noCoverUI();
        });
    }

    /**
     * Commits the current mode into mCoverInfo. mIsChange is set first, so every branch returns a
     * result when the screen closes.
     */
    private void onSure() {
        mIsChange = true;
        if (mCoverStatus == 1) {
            pause();
            SysAlertDialog.showLoadingDialog(CoverActivity.this, getString(R.string.loading));
            // The snapshot runs on a worker thread behind the loading dialog, and the video is
            // paused so the grabbed frame matches the shown one.
            ThreadPoolUtils.executeEx(() -> {
                BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
                // The longer side is fixed at 1920 px; for example mAsp 1.777 gives 1920x1080, and
                // mAsp 0.5625 gives 1080x1920.
                if (mAsp > 1) {
                    size.width = 1920;
                    size.height = (int) (1920 / mAsp);
                } else {
                    size.width = (int) (1920 * mAsp);
                    size.height = 1920;
                }

                Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                boolean success = mVirtualVideo.getSnapshot(CoverActivity.this, Utils.ms2s(getCurrentPosition()), bitmap, true);
                // A saved snapshot posts MSG_COVER_VIDEO with its path, a failure posts it without
                // one. That message is what dismisses the loading dialog and closes the screen.
                if (success) {
                    String path = getCoverPath();
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, true, 100, path);
                        // The bitmap is recycled on all three paths once it has been saved or has
                        // failed.
                        bitmap.recycle();
                        mHandler.obtainMessage(MSG_COVER_VIDEO, path).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap.recycle();
                        mHandler.obtainMessage(MSG_COVER_VIDEO).sendToTarget();
                    }
                } else {
                    bitmap.recycle();
                    mHandler.obtainMessage(MSG_COVER_VIDEO).sendToTarget();
                }
            });
        } else if (mCoverStatus == 2) {
            // Photo mode builds the cover from the chosen photo, or clears it when none is set,
            // and always resets the cover time to 0.
            pause();
            String path = mCoverInfo.getPhotoPath();
            if (!TextUtils.isEmpty(path)) {
                CaptionLiteObject object = new CaptionLiteObject(null, path);
                object.setShowRectF(new RectF(0, 0, 1, 1));
                object.setTimelineRange(0, EditValueUtils.COVER_TIME);
                mCoverInfo.setCover(object);
            } else {
                mCoverInfo.setCover(null);
            }
            mCoverInfo.setCoverVideo(false);
            mCoverInfo.setCoverTime(0);
            mCoverInfo.setChange(true);
            onBackPressed();
        } else {
            // No-cover mode clears the cover and time.
            mCoverInfo.setCover(null);
            mCoverInfo.setCoverVideo(false);
            mCoverInfo.setCoverTime(0);
            mCoverInfo.setChange(true);
            onBackPressed();
        }
    }

    /**
     * A tap on the preview toggles playback. onPlayerPrepared replaces mDuration with the engine's
     * value and seeks to the saved cover time.
     */
    private void initVideo() {
        mVirtualVideoView.setOnClickListener(v -> {
            play();
        });
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                mDuration = Utils.s2ms(mVirtualVideo.getDuration());
                seekAndScroll(Utils.s2ms(mCoverInfo.getCoverTime()));
            }

            @Override
            public boolean onPlayerError(int i, int i1) {
                Log.e(TAG, "onPlayerError: " + i + ">>>" + i1);
                return super.onPlayerError(i, i1);
            }

            @Override
            public void onPlayerCompletion() {

            }

            @Override
            public void onGetCurrentPosition(float v) {
                // While playing, this loads thumbnails, keeps the timeline scrolled to the
                // playhead and notifies position listeners.
                mNailLine.startLoadPicture();
                int ms = Utils.s2ms(v);
                mHsvThumb.appScrollTo(mHsvThumb.getScrollX(ms), false);
                notifyPosition(ms);
            }
        });
        // The thumbnail line gets its scenes and scroll view from here; isShowMenu returns true
        // and the other callbacks take no action.
        mNailLine.setListener(new ThumbNailLineGrop.OnThumbNailListener() {
            @Override
            public void onSeek(int position) {

            }

            @Override
            public void onLeft(int position) {

            }

            @Override
            public void onUp(boolean left, int position) {

            }

            @Override
            public void onScene(int i) {

            }

            @Override
            public void onTransition(int i) {

            }

            @Override
            public void onLong() {

            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public List<Scene> getSceneList() {
                return mScenes;
            }

            @Override
            public TimeHorizontalScrollView getScroll() {
                return mHsvThumb;
            }
        });
    }

    /**
     * Reuses or creates the VirtualVideo, resets both it and the view, and adds the scenes in
     * order while summing their length in ms. It then sizes the timeline and builds. A build
     * failure is only printed.
     */
    private void loadVideo() {
        if (mVirtualVideoView == null)
            return;
        if (mVirtualVideo == null) {
            mVirtualVideo = new VirtualVideo();
        } else {
            mVirtualVideo.reset();
        }
        mVirtualVideoView.reset();
        mVirtualVideoView.setBackgroundColor(Color.BLACK);
        mVirtualVideoView.setPreviewAspectRatio(mAsp);
        mPlayerContainer.setAspectRatio(mAsp);
        mDuration = 0;
        for (Scene s : mScenes) {
            mVirtualVideo.addScene(s);
            mDuration += Utils.s2ms(s.getDuration());
        }
        setThumbWidth(mDuration);
        try {
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Timeline width is ceil(seconds / ITEM_TIME * THUMB_WIDTH); for example, were ITEM_TIME 1 and
     * THUMB_WIDTH 100, a 10 s video gives 1000 px. The thumbnail line is made one screen width
     * wider than that.
     */
    private void setThumbWidth(int duration) {
        DisplayMetrics dm = CoreUtils.getMetrics();
        int screenWidth = dm.widthPixels;

        int allWith = (int) Math.ceil(Utils.ms2s(duration) / EditValueUtils.ITEM_TIME * EditValueUtils.THUMB_WIDTH);
        mHsvThumb.setDuration(duration);
        mHsvThumb.setLineWidth(allWith);
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) mNailLine.getLayoutParams());
        lp.width = screenWidth + allWith;
        mNailLine.setLayoutParams(lp);
    }

    /**
     * The edit bar is shown only when a photo is already set.
     */
    private void photoUI() {
        mCoverStatus = 2;
        mRlNoCover.setVisibility(View.GONE);
        mIvCover.setVisibility(View.VISIBLE);
        mVirtualVideoView.setVisibility(View.GONE);
        mLlScroll.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mCoverInfo.getPhotoPath())) {
            mLlCoverEdit.setVisibility(View.GONE);
        } else {
            mLlCoverEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The video is built lazily on first use, so photo or no-cover sessions never load the player.
     */
    private void videoUI() {
        mCoverStatus = 1;
        if (mVirtualVideo == null) {
            loadVideo();
        }
        mRlNoCover.setVisibility(View.GONE);
        mIvCover.setVisibility(View.GONE);
        mVirtualVideoView.setVisibility(View.VISIBLE);
        mLlScroll.setVisibility(View.VISIBLE);
        mLlCoverEdit.setVisibility(View.GONE);
    }

    private void noCoverUI() {
        mCoverStatus = 0;
        mRlNoCover.setVisibility(View.VISIBLE);
        mIvCover.setVisibility(View.GONE);
        mVirtualVideoView.setVisibility(View.GONE);
        mLlScroll.setVisibility(View.GONE);
        mLlCoverEdit.setVisibility(View.GONE);
    }

    /**
     * Null check guards against the listener list being gone.
     */
    private void notifyPosition(int ms) {
        if (mPositionListenerList == null)
            return;
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            mPositionListenerList.valueAt(i).onGetPosition(ms);
        }
    }

    /**
     * A temporary png path from StorageDirs, built from a fixed name prefix.
     */
    private String getCoverPath() {
        return StorageDirs.getTempFilePath("Temp_virtual_cover", "png");
    }

    /**
     * 获取当前播放时间（MS）
     */
    public int getCurrentPosition() {
        // Converts the view's position in seconds to ms; returns 0 before views are bound or after
        // onDestroy clears the view.
        if (mVirtualVideoView != null)
            return Utils.s2ms(mVirtualVideoView.getCurrentPosition());
        return 0;
    }


    /**
     * Toggles between start and pause.
     */
    private void play() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    private void start() {
        if (mVirtualVideoView == null) {
            return;
        }
        // Restarts from 0 when within 100 ms of the end; for example, position 29950 with duration
        // 30000 seeks to 0 first.
        if (Math.abs(getCurrentPosition() - mDuration) < 100) {
            //播放完成后，再次播放
            seekAndScroll(0);
        }
        mVirtualVideoView.start();
    }

    private void pause() {
        if (mVirtualVideoView == null) {
            return;
        }
        mVirtualVideoView.pause();
    }

    private void stop() {
        if (mVirtualVideoView == null || mVirtualVideo == null) {
            return;
        }
        mVirtualVideoView.stop();
    }

    private boolean isPlaying() {
        if (mVirtualVideoView == null) {
            return false;
        }
        return mVirtualVideoView.isPlaying();
    }

    /**
     * Clamps only the lower bound here; seekTo also clamps to mDuration, but the scroll uses this
     * value.
     */
    private void seekAndScroll(int progress) {
        progress = Math.max(0, progress);
        seekTo(progress);
        mHsvThumb.appScrollTo(mHsvThumb.getScrollX(progress), false);
    }

    private void seekTo(int progress) {
        // For example, 45000 with duration 30000 seeks to 30000. While mDuration is still 0 every
        // seek goes to 0.
        progress = Math.max(0, Math.min(progress, mDuration));
        if (mVirtualVideoView != null)
            mVirtualVideoView.seekTo(Utils.ms2s(progress));
    }


    /**
     * The scroll listener is attached here and removed in onPause. A user drag pauses playback;
     * while paused, the scroll progress drives the seek, thumbnail loading (the seek variant when
     * flagged) and position listeners.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mHsvThumb != null)
            mHsvThumb.setScrollViewListener((scrollX, fromUser, seek) -> {
                if (fromUser) {
                    pause();
                }
                if (!isPlaying()) {
                    seekTo(mHsvThumb.getProgress());
                    if (seek) {
                        mNailLine.startLoadPictureSeek();
                    } else {
                        mNailLine.startLoadPicture();
                    }
                    notifyPosition(getCurrentPosition());
                }
            });
    }


    /**
     * The album result goes on to EditPictureActivity in mode 1. The editor's result is routed
     * through mHandler so it goes through the same handling as other photo updates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_FOR_COVER_CROP) {
            if (resultCode == RESULT_OK && data != null) {
                String path = data.getStringExtra("picture_path");
                mHandler.obtainMessage(MSG_COVER_PHOTO, path).sendToTarget();
            }
        } else if (requestCode == CODE_FOR_COVER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("album_result");
                if (paths != null && paths.size() > 0) {
                    EditPictureActivity.newInstance(CoverActivity.this, paths.get(0),
                            mAsp, getString(R.string.cover), 1,
                            true, CODE_FOR_COVER_CROP);
                }
            }
        }
    }

    /**
     * With no change the default result, RESULT_CANCELED, is left in place and nothing is recorded
     * for undo.
     */
    @Override
    public void onBackPressed() {
        if (mIsChange) {
            EditUndoHandler.getInstance(this).addCoverInfo(mCoverInfo);
            Intent intent = new Intent();
            intent.putExtra("extra_cover", mCoverInfo);
            setResult(RESULT_OK, intent);
        }
        finish();
        //界面切换特效，不需要可删除
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * The scroll listener is detached before pausing, so the scroll callback cannot run after the
     * screen leaves the foreground.
     */
    @Override
    public void onPause() {
        if (mHsvThumb != null)
            mHsvThumb.setScrollViewListener(null);
        super.onPause();
        pause();
    }

    /**
     * Releases the player and engine, nulls them so later calls return early, calls clear on
     * WeakDataHolder and recycles the thumbnail line.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
            mVirtualVideoView = null;
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
        WeakDataHolder.getInstance().clear();
        if (mNailLine != null) {
            mNailLine.recycle();
            mNailLine = null;
        }
    }

    /**
     * IPlayerCallBack hook used by the thumbnail line registered in initView; returns the position
     * in ms, or 0 without a view.
     */
    @Override
    public int getPlayerProgress() {
        if (mVirtualVideoView != null)
            return MiscUtils.s2ms(mVirtualVideoView.getCurrentPosition());
        return 0;
    }
}
