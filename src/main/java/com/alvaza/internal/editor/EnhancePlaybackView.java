/*
 * Plays an ordered list of media objects, plus separate audio objects, on a GL surface through an
 * EnhanceVideoEditor that is rebuilt whenever needed. Media items are collected with addDataSource
 * while no editor is ready. start, seekTo and replay called before that point only record the
 * request (startWhenReady, seekPosition, pendingStart) and call prepareEditor. prepareEditor
 * creates and wires a new editor and builds it asynchronously; its start callback runs
 * onEditorReady, which carries out the recorded requests. While playing, progressRunnable reposts
 * itself to report the position, and the shared state is guarded by locking on the view.
 */
package com.alvaza.internal.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.view.GL2ViewBase;

import java.util.ArrayList;

public class EnhancePlaybackView extends GL2ViewBase implements ExtraDrawHost {
    /**
     * Audio sources kept across editor rebuilds; prepareEditor adds every entry to each new
     * editor.
     */
    private final ArrayList<AudioObject> audioObjects = new ArrayList<AudioObject>();
    private SurfaceRenderer renderer;
    private EnhanceVideoEditor editor;
    protected EnhancePlaybackListener playbackListener;
    /**
     * True only while resetPlayer runs; prepareEditor does nothing while it is set.
     */
    private boolean resetting;
    private EnhanceVideoEditor.MediaList mediaList;
    /**
     * Read only in prepareEditor, so a change reaches the editor at its next build.
     */
    private boolean drawEnabled;
    private boolean requestAudioFocus;
    protected int videoWidth, videoHeight;
    protected boolean ended;
    private boolean autoRepeat;
    private boolean startWhenReady;
    /**
     * Set by startPlayback when there is no ready editor; onEditorReady clears it and calls
     * replay.
     */
    private boolean pendingStart;
    /**
     * Set by onEditorReady and cleared by prepareEditor and resetPlayer; while false, most public
     * calls defer their work or return a neutral value.
     */
    private boolean ready;
    /**
     * -1 means no deferred seek; seekTo stores the position here while not ready, and
     * onEditorReady applies it and resets it to -1.
     */
    private int seekPosition = -1;
    private int seekMode = 0;
    /**
     * Passed to buildAsync, so it only takes effect at the next build.
     */
    private float fixedAspectRatio = 0f;
    private EnhanceVideoEditor.StartListener editorReadyListener = new EnhanceVideoEditor.StartListener() {

        @Override
        public void onStart(EnhanceVideoEditor editor) {
            onEditorReady(editor);
        }
    };
    /**
     * Stores the size reported by the editor and gives the renderer width divided by height as a
     * float, e.g. 1920 and 1080 give about 1.778.
     */
    private EnhanceVideoEditor.ProgressListener sizeListener = new EnhanceVideoEditor.ProgressListener() {

        @Override
        public void onProgress(EnhanceVideoEditor editor, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            if (renderer != null)
                renderer.setAspectRatio(videoWidth / (float) videoHeight);

        }
    };
    private EnhanceVideoEditor.PlaybackListener completionListener = new EnhanceVideoEditor.PlaybackListener() {
        @Override
        public void onPlayback(EnhanceVideoEditor editor) {
            onPlaybackCompleted(editor);
        }
    };
    /**
     * Ends playback state and stops progress polling; the playback listener's answer is returned
     * to the editor, or false when no listener is set.
     */
    private EnhanceVideoEditor.ErrorListener errorListener = new EnhanceVideoEditor.ErrorListener() {
        @Override
        public boolean onError(EnhanceVideoEditor editor, int what, int extra) {
            started = false;
            ended = true;
            removeCallbacks(progressRunnable);
            if (playbackListener != null) {
                return playbackListener.onError(
                        EnhancePlaybackView.this, what, extra);

            }
            return false;
        }
    };
    /**
     * True from buildAsync until onEditorReady or a reset, which keeps prepareEditor from starting
     * a second build in the meantime.
     */
    private boolean started;
    private int maximumWH = 720;
    /**
     * 1024 * 400 = 409600, passed to each new editor and to the current one by setSWDecoderSize.
     */
    private int swDecoderSize = 1024 * 400;
    private boolean calcSquare = true;
    /**
     * Tears down the current editor under the view's lock. resetStatus also drops deferred start
     * and seek requests, and release also drops every listener and the progress runnable.
     * prepareEditor passes false for both, so a start or seek asked for before the rebuild
     * survives it.
     */
    private void resetPlayer(boolean release, boolean resetStatus) {
        synchronized (EnhancePlaybackView.this) {
            resetting = true;
            ended = false;
            if (resetStatus) {
                startWhenReady = false;
                pendingStart = false;
                seekPosition = -1;
            }
            if (editor != null) {
                // Editor is stopped if playing, then reset and released, then dropped, so the next
                // prepareEditor always builds a fresh one.
                if (editor.isPlaying()) {
                    editor.stop();
                }

                editor.reset();
                editor.release();
                editor = null;
                removeCallbacks(progressRunnable);
                ready = false;
                started = false;
            }
            if (release) {
                progressRunnable = null;
                playbackListener = null;
                audioDataListener = null;
                extraDrawListener = null;
                statusListener = null;
                rendererStateListener = null;
                infoListener = null;
                EnhanceVideoEditor.clearCache(5);
            }
            setKeepScreenOn(false);
            resetting = false;
            // Runs on every reset, but abandonAudioFocus only acts when focus requests are
            // enabled.
            abandonAudioFocus();
        }
    }


    /**
     * Swaps objects in the built editor and returns its result, or false without a ready editor or
     * media list. If the transition object is a TransitionVisual or an ungrouped VisualM, the pair
     * is bound in mediaList, a missing current object is looked up by the transition's handle id,
     * and that old current object is removed from the list after the update.
     */
    private synchronized boolean applyMediaObjects(M currentObject, M currentTransitionObject,
                                                   VisualM nextVisualObject, boolean secondEqual, boolean applyNow) {

        if (!ready || editor == null) {
            return false;
        }
        if (mediaList == null)
            return false;
        boolean removeOldObject = false;
        if (currentTransitionObject != null) {
            // first visual object
            if (currentTransitionObject instanceof TransitionVisual || (currentTransitionObject instanceof VisualM && ((VisualM) currentTransitionObject).getGroup() == null)) {
                // A grouped next visual is discarded; an ungrouped one has its sort weight cleared
                // before binding.
                if (nextVisualObject != null) {
                    if (nextVisualObject.getGroup() != null) nextVisualObject = null;
                    else nextVisualObject.clearSortWeight();
                }
                // With no usable next visual, a TransitionVisual supplies its own second group,
                // and secondEqual is forced to true.
                if (nextVisualObject == null && currentTransitionObject instanceof TransitionVisual) {
                    TransitionVisual tv = (TransitionVisual) currentTransitionObject;
                    nextVisualObject = tv.getSecondGroup();
                    secondEqual = true;
                }
                mediaList.bindTransition(currentTransitionObject, nextVisualObject, secondEqual);
                if (currentObject == null) {
                    currentObject = mediaList.findById(currentTransitionObject.getHandleId());
                }
                removeOldObject = true;
            }

        }

        // Outside the binding branch, the current object is passed as null when it shares the
        // transition object's handle id.
        if (!removeOldObject && currentObject != null && currentTransitionObject != null) {
            if (currentTransitionObject.getHandleId() == currentObject.getHandleId()) {
                currentObject = null;
            }
        }
        // A playing editor is paused for the update and restarted in finally, so playback resumes
        // even if updateDataSource throws.
        boolean running = editor.isPlaying();
        try {
            if (running) {
                editor.pause();
            }
            boolean working = editor
                    .updateDataSource(currentObject, currentTransitionObject,
                            nextVisualObject, secondEqual, applyNow);

            return working;
        } finally {
            // Runs whether or not the update succeeded; an object with the same handle id as the
            // transition object is kept.
            if (removeOldObject && currentObject != null && currentTransitionObject != null
                    && currentObject.getHandleId() != currentTransitionObject.getHandleId()) {
                mediaList.removeObject(currentObject);
            }
            if (running)
                editor.start();
        }
    }


    /**
     * Only an Activity can route the volume keys to a stream; other contexts are ignored.
     */
    private void setVolumeControlStream2(int streamType) {
        if (getContext() instanceof Activity)
            ((Activity) getContext()).setVolumeControlStream(streamType);
    }


    /**
     * Runs when the editor reports it has started. A deferred seek wins and cancels
     * startWhenReady, e.g. seekTo(5000, 1) before ready seeks to 5000 without starting. With no
     * deferred seek or start, it seeks to 0. A pending startPlayback request still calls replay
     * afterwards, and onPrepared is reported last.
     */
    protected void onEditorReady(EnhanceVideoEditor editor) {
        synchronized (EnhancePlaybackView.this) {

            ready = true;
            started = false;

            if (seekPosition >= 0) {
                seekTo(seekPosition, seekMode);

                seekPosition = -1;
                seekMode = 0;

                startWhenReady = false;
            } else if (!startWhenReady) {
                if (!pendingStart) {
                    seekTo(0, 0);
                }
            }
            if (pendingStart) {
                pendingStart = false;
                replay();
            }
            // Still true only when start was requested before ready without a seek, so playback
            // begins from 0.
            if (startWhenReady) {
                seekTo(0, 0);
                start();
            }

            if (playbackListener != null)
                playbackListener.onPrepared(this);
        }
    }


    /**
     * Needs EnhanceVideoEditor to be initialized. It sets up a GLES 3 context and a
     * SurfaceRenderer. Renderer messages of type 1 and 2 go to the info listener as codes 3 and 4,
     * with the same code and extra; other types are ignored.
     */
    protected void initRenderer(boolean translucent, int depth, int stencil) {
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        setEGLContextClientVersion(3);
        setupEglConfig(translucent, depth, stencil);
        renderer = new SurfaceRenderer(this);
        renderer.setMessageListener(new SurfaceRenderer.RendererMessageListener() {

            @Override
            public void onMessage(SurfaceRenderer renderer, int type,
                                  int code, Object extra) {

                if (infoListener != null) {
                    switch (type) {
                        case 1:
                            infoListener.onInfo(editor,
                                    3, code,
                                    extra);
                            break;
                        case 2:
                            infoListener.onInfo(editor,
                                    4, code,
                                    extra);
                            break;
                    }
                }
            }
        });
        // May still be null here; setRendererStateListener passes a later value on to the
        // renderer.
        renderer.setRenderCallback(rendererStateListener);
        setRenderer(renderer);

    }


    private final AudioManager audioManager;
    private boolean keepRatio;


    /**
     * @param context        The Context the view is running in, through which it can
     *                       access the current theme, resources, etc.
     * @param attrs          The attributes of the XML tag that is inflating the view.
     */
    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        // Uses an opaque surface.
        this(context, attrs, false);
    }

    /**
     * @param context        The Context the view is running in, through which it can
     *                       access the current theme, resources, etc.
     * @param attrs          The attributes of the XML tag that is inflating the view.
     */
    public EnhancePlaybackView(Context context, AttributeSet attrs, boolean translucent) {
        super(context, attrs);
        // In the layout editor no renderer is created, so no initialized AlvaZa is needed there.
        if (!isInEditMode()) {
            initRenderer(translucent, 16, 8);
        }
        // On Marshmallow and later the AudioManager is looked up by class, otherwise by service
        // name.
        audioManager = (AudioManager) (EditorUtils.isMarshmallowOrLater() ? context
                .getSystemService(AudioManager.class) :
                context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Without a ready editor, it marks pendingStart and triggers a build; onEditorReady then comes
     * back here through replay. Otherwise, with release false, it asks for focus, keeps the screen
     * on and restarts polling before starting. Exceptions are printed and swallowed.
     */
    private void startPlayback(boolean release) {
        try {
            if (!ready || editor == null) {
                pendingStart = true;
                prepareEditor();
                return;
            }

            if (!release) {
                requestAudioFocus();
                setKeepScreenOn(true);
                // Removing first keeps a single chain of progress callbacks.
                removeCallbacks(progressRunnable);
                postDelayed(progressRunnable, progressDelay);
                setVolumeControlStream2(AudioManager.STREAM_MUSIC);
            }
            if (!isPlaying()) {

                editor.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetInternal(boolean release) {
        resetPlayer(release, true);
    }

    private void abandonAudioFocus() {
        if (requestAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }


    /**
     * Used by getPreviewFrameRate when no positive rate has been set.
     */
    static int getDefaultFrameRate() {
        if (EditorUtils.isLollipopOrLater())
            return 30;
        return 20;
    }

    /**
     * Returns false without asking AudioManager when focus requests are turned off.
     */
    private boolean requestAudioFocus() {
        return requestAudioFocus
                && (audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Builds a new editor from mediaList and audioObjects. It does nothing while a build is
     * running, during a reset or with no list, and reports error -275 for an empty list. Order:
     * reset the old editor, wire the listeners, sort the list, add each media then each audio
     * item, apply renderer and limits, then buildAsync.
     */
    private synchronized void prepareEditor() {
        if (started || resetting)
            return;

        if (mediaList == null) {
            return;
        }
        if (mediaList.size() <= 0) {
            started = false;
            ended = true;
            removeCallbacks(progressRunnable);
            if (playbackListener != null)
                playbackListener.onError(this, -275, 0);

            return;

        }
        if (infoListener != null) {
            infoListener
                    .onInfo(null, 2, 0, null);
        }

        // Keeps listeners and any deferred start or seek for the new editor.
        resetPlayer(false, false);
        editor = new EnhanceVideoEditor();
        editor.setStartListener(editorReadyListener);
        editor.setProgressListener(sizeListener);
        editor.setPlaybackListener(completionListener);
        editor.setErrorListener(errorListener);
        editor.setInfoListener(infoListener);
        editor.setSeekListener(seekCompleteListener);
        editor.setMediaReadyListener(statusListener);
        editor.setExtraDrawListener(extraDrawListener);
        editor.setDrawEnabled(drawEnabled);
        editor.setAudioDataListener(audioDataListener);

        // Sorting comes before adding, so the editor receives items in the order the sort leaves.
        EnhanceVideoEditor.sortMediaList(mediaList);
        for (int i = 0; i < mediaList.size(); i++) {
            M media = (M) mediaList.get(i);
            editor.addDataSource(media);
        }
        for (AudioObject audio : audioObjects) {
            editor.addAudioSource(audio, true);
        }
        editor.setRenderer(renderer);
        editor.setMaxSize(maximumWH);
        int fps = getPreviewFrameRate();
        editor.setSWDecoderSize(swDecoderSize);
        editor.buildAsync(autoRepeat, fixedAspectRatio, fps, keepRatio, isCalcSquare());
        // The build is in progress until editorReadyListener calls onEditorReady.
        started = true;
        ready = false;
    }

    /**
     * Adds the filter to a ready editor and returns its result; -4 when no editor is ready.
     */
    public int getObjectStatus(ShaderParams shaderParams) {
        if (isEditorReady()) {
            return editor.addFilter(shaderParams);
        }
        return -4;
    }

    /**
     * Used at the next build; zero or less falls back to getDefaultFrameRate.
     */
    public EnhancePlaybackView setPreviewFrameRate(int rate) {
        this.previewFrameRate = rate;
        return this;
    }

    /**
     * @param msec position in milliseconds
     * @param mode seek mode
     */
    public void seekTo(int msec, int mode) {
        // The latest seek before ready replaces earlier ones; prepareEditor returns early if a
        // build is already running.
        if (!ready) {
            this.seekPosition = msec;
            this.seekMode = mode;
            prepareEditor();
            return;
        }

        if (editor != null)
            editor.seekTo(msec, mode);
    }

    /**
     * Reports a final progress at the full duration unless an error already ended playback; the
     * screen stays on when auto-repeat is set.
     */
    protected void onPlaybackCompleted(EnhanceVideoEditor editor) {
        if (playbackListener != null) {
            if (!ended)
                playbackListener.onProgress(this, getDuration());
            playbackListener.onCompletion(this);
        }
        removeCallbacks(progressRunnable);
        if (!autoRepeat)
            setKeepScreenOn(false);
        setVolumeControlStream2(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void setDrawEnabled(boolean enabled) {
        this.drawEnabled = enabled;
    }


    /**
     * With notify true, all previous audio is replaced: AudioObjects are taken out of mediaList
     * and audioObjects is cleared. A null object then only clears. The object is stored for the
     * next build even when there is no editor and false is returned; with an editor, the editor's
     * result is returned.
     */
    public synchronized boolean setAudioObject(AudioObject audioObject,
                                               boolean notify) {

        if (notify) {
            if (mediaList != null) {
                // Collecting first means mediaList is not changed while it is being iterated.
                ArrayList<AudioObject> audios = new ArrayList<AudioObject>();
                for (Object mi : mediaList) {
                    if (mi instanceof AudioObject) {
                        audios.add((AudioObject) mi);
                    }
                }
                for (AudioObject mi : audios) {
                    mediaList.removeObject(mi);
                }
            }
            this.audioObjects.clear();
        }
        if (audioObject != null)
            this.audioObjects.add(audioObject);
        if (editor != null) {
            return editor.addAudioSource(audioObject, !notify);
        }
        return false;
    }

    @Override
    public synchronized boolean addDataSource(M mediaItem) {
        if (ready || mediaItem == null)
            return false;
        if (mediaList == null)
            mediaList = new EnhanceVideoEditor.MediaList();
        return mediaList.add(mediaItem);
    }

    /**
     * @param currentTransitionObject {@link TransitionVisual}
     * @param nextVisualObject        the second media in transition object , if not exits
     * @param secondEqual             transition object from nextVisualObject for eq
     * @param applyNow                if true, apply immediately
     * @return success
     * @see {@link #setVisualObject(VisualM, boolean)}
     */
    public boolean setMediaObject(TransitionVisual currentTransitionObject, VisualM nextVisualObject,
                                  boolean secondEqual, boolean applyNow) {
        return applyMediaObjects(null, currentTransitionObject,
                nextVisualObject, secondEqual, applyNow);
    }

    /**
     * @param transitionVisual {@link TransitionVisual}
     * @param applyNow         if true, apply immediately
     * @return success
     */
    public boolean setMediaObjectSimple(TransitionVisual transitionVisual, boolean applyNow) {
        return setMediaObject(transitionVisual, null, false, applyNow);
    }

    public boolean setVisualObjectPair(VisualM firstVisual,
                                       VisualM secondVisual, boolean includeSecond, boolean applyNow) {
        // The first visual takes the transition object's role, so an ungrouped one is bound with
        // the second.
        return applyMediaObjects(null, firstVisual,
                secondVisual, includeSecond, applyNow);

    }


    /**
     * @param visualM  {@link VisualM}
     * @param applyNow if true, apply immediately
     * @return success
     */
    public boolean setVisualObject(VisualM visualM, boolean applyNow) {
        return applyMediaObjects(visualM, null, null, false, applyNow);
    }

    /**
     * @param transitionVisual {@link TransitionVisual} applied as the current object
     * @param applyNow         if true, apply immediately
     * @return success
     */
    public boolean setCurrentMediaObject(TransitionVisual transitionVisual, boolean applyNow) {
        return applyMediaObjects(transitionVisual, null, null, false, applyNow);
    }


    /**
     * Permanent loss pauses and gives focus up; transient loss or 0 only pauses. Regaining focus
     * does not resume playback.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    return;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isPlaying())
                        pause();
                    abandonAudioFocus();
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case 0:
                    if (isPlaying())
                        pause();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Milliseconds between progress reports.
     */
    private int progressDelay = 16;
    private SurfaceRenderer.RendererCallback rendererStateListener;

    /**
     * Reports the position, and reposts only while a listener is set and the editor plays, so
     * polling stops on pause or completion.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (playbackListener != null) {
                playbackListener.onProgress(EnhancePlaybackView.this,
                        getCurrentPosition());
                if (isPlaying())
                    postDelayed(this, progressDelay);
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // After the GL surface is recreated, the editor refreshes its output.
        super.surfaceCreated(holder);
        if (editor != null) editor.refresh();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The editor and renderer are paused before the base class handles the surface loss.
        if (editor != null && editor.isPlaying()) {
            editor.pause();
        }
        if (renderer != null) renderer.setPaused(true);

        super.surfaceDestroyed(holder);
    }

    /**
     * Ignored: the renderer draws the background, through setBackgroundColor or
     * setViewBackgroundColor.
     */
    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundColor(int color) {
        if (renderer != null)
            renderer.setSecondaryColor(color);
    }

    @Override
    public void setExtraDrawListener(EnhanceVideoEditor.ExtraDrawListener extraDrawListener) {
        this.extraDrawListener = extraDrawListener;
    }

    private EnhanceVideoEditor.ExtraDrawListener extraDrawListener;
    private EnhanceVideoEditor.MediaReadyListener statusListener;

    private EnhanceVideoEditor.AudioDataListener audioDataListener;

    private EnhanceVideoEditor.SeekListener seekCompleteListener;

    private EnhanceVideoEditor.OnInfoCallback infoListener;

    /**
     * @param fixedAspectRatio fixed aspect ratio
     */
    public void setFixedAspectRatio(float fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public static interface EnhancePlaybackListener {

        public abstract void onPrepared(EnhancePlaybackView view);

        /**
         * @param view
         * @param msec current progress
         */
        public abstract void onProgress(EnhancePlaybackView view, int msec);

        public abstract boolean onError(EnhancePlaybackView view, int what,
                                        int extra);

        public abstract void onCompletion(EnhancePlaybackView view);

    }

    @Override
    protected void finalize() throws Throwable {
        // Runtime exceptions from release are swallowed so super.finalize still runs.
        try {
            release();
        } catch (RuntimeException e) {
        } finally {
            super.finalize();
        }
    }

    /**
     * clear resources
     */
    public void release() {
        // Stops, clears the media and resets while keeping listeners, then resets fully and drops
        // every listener and the renderer.
        stop();
        clearMediaObjects();
        resetInternal(true);
        renderer = null;
    }

    public boolean isPlaying() {
        return editor != null && editor.isPlaying();
    }

    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    public int getCurrentPosition() {
        // Reports 0 until an editor is ready.
        return ready && editor != null ? editor.getCurrentPosition()
                : 0;
    }

    public int getDuration() {
        return editor != null ? editor.getDuration() : 0;
    }

    public EnhanceVideoEditor getEditor() {
        return editor;
    }

    public int getGetProgressDelayTime() {
        return progressDelay;
    }

    public int getMaximumＷＨ() {
        return maximumWH;
    }

    private int previewFrameRate = 0;

    public int getPreviewFrameRate() {
        return previewFrameRate <= 0 ? getDefaultFrameRate() : previewFrameRate;
    }

    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    public EnhanceVideoEditor getVideoEditor() {
        return editor;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isEditorReady() {
        return ready && editor != null;
    }

    public void start() {
        // Before ready, the start is recorded and a build triggered; onEditorReady starts playback
        // later.
        if (!ready) {
            startWhenReady = true;
            prepareEditor();
            return;
        }
        if (editor == null)
            return;

        startWhenReady = false;
        startPlayback(false);
    }

    /**
     * Also drops a start asked for before ready.
     */
    public void pause() {
        startWhenReady = false;
        if (editor == null)
            return;

        editor.pause();
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
    }

    public boolean canPlay() {
        // True only when a ready editor's refresh reports success.
        return ready && editor != null && editor.refresh();
    }

    /**
     * clear playback list
     */
    public void clearMediaObjects() {
        // Recycles the items before clearing, then resets the player, dropping deferred start and
        // seek but keeping listeners.
        if (mediaList != null) {
            mediaList.recycle();
            mediaList.clear();
            mediaList = null;
        }
        audioObjects.clear();
        removeCallbacks(progressRunnable);
        resetInternal(false);
    }

    /**
     * replay
     */
    public void replay() {
        startPlayback(false);
    }

    /**
     * stop
     */
    public void stop() {
        // The editor is stopped only when ready, but the screen-on flag, polling and volume stream
        // are reset in every case.
        if (ready && editor != null)
            editor.stop();
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        setVolumeControlStream2(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    /**
     * @param listener {@link EnhanceVideoEditor.AudioDataListener}
     */
    public void setAudioDataCallbackListener(
            EnhanceVideoEditor.AudioDataListener listener) {
        // Applied to the current editor and to each later build.
        this.audioDataListener = listener;
        if (editor != null)
            editor.setAudioDataListener(audioDataListener);

    }

    /**
     * if true, it'll repeat forever
     */
    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        // Also read at every build, so a value set before ready still takes effect.
        if (ready && editor != null)
            editor.setAutoRepeat(autoRepeat);
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    /**
     * @see {@link SurfaceRenderer#setScaleMode(int)}
     */
    public void setLayoutMode(int mode) {
        if (renderer != null)
            renderer.setScaleMode(mode);
    }

    /**
     * maximum width or height at secondary buffer
     *
     * @param maximumWH the less number is fast
     */
    public void setMaximumWH(int maximumWH) {
        // Capped at the larger screen side, e.g. 4000 on a 1080x2340 display becomes 2340; the
        // renderer gets it now, the editor at the next build.
        maximumWH = Math.min(maximumWH,
                Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                        Resources.getSystem().getDisplayMetrics().heightPixels));
        this.maximumWH = maximumWH;

        if (renderer != null)
            renderer.setMaxSize(maximumWH);
    }

    public void setMediaObjectStatusUpdatedListener(
            EnhanceVideoEditor.MediaReadyListener listener) {
        this.statusListener = listener;
    }

    public void setOnInfoListener(EnhanceVideoEditor.OnInfoCallback listener) {
        infoListener = listener;
    }


    public void setOnPlaybackListener(EnhancePlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setOnSeekCompleteListener(
            EnhanceVideoEditor.SeekListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setRendererStateListener(
            SurfaceRenderer.RendererCallback rendererStateListener) {
        this.rendererStateListener = rendererStateListener;
        if (renderer != null)
            renderer.setRenderCallback(rendererStateListener);
    }

    public void setRequestAudioFocus(boolean requestAudioFocus) {
        this.requestAudioFocus = requestAudioFocus;
    }

    /**
     * limit of software decoding, if smaller size, hardware decoding
     */
    public void setSWDecoderSize(int swDecoderSize) {

        this.swDecoderSize = swDecoderSize;
        // Applied to the current editor now and to later builds through prepareEditor.
        if (editor != null)
            editor.setSWDecoderSize(swDecoderSize);
    }

    public void setViewBackgroundColor(int color) {
        if (renderer != null)
            renderer.setPrimaryColor(color);
    }

    /**
     * keep ratio of original WH
     *
     * @param applyScale true: keep ratio
     */
    public EnhancePlaybackView setKeepRatio(boolean applyScale) {
        // Read only by buildAsync in prepareEditor.
        this.keepRatio = applyScale;
        return this;
    }

    public boolean isCalcSquare() {
        return calcSquare;
    }


}
