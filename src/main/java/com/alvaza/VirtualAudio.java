package com.alvaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaInfo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MusicFilterType;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays and exports music alone, with no picture: tracks are added as {@link Music}, built into an
 * audio-only editor, played from a position, or exported to an audio file.
 */
public class VirtualAudio {

    private static final String TAG = "AlvaZa(VirtualAudio)";
    private static final int PROGRESS_INTERVAL_MS = 100;

    /**
     * Receives the beat times the engine finds in a music.
     */
    public interface CadenceTimeCallback {

        /**
         * @param music the analysed music
         * @param times the beat times in milliseconds, or null when none were found
         */
        void onCadenceTime(Music music, int[] times);
    }

    private final List<Music> musicList = new ArrayList<>();
    private final List<AudioObject> originalAudios = new ArrayList<>();
    private final List<AudioObject> musicAudios = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EnhanceVideoEditor player;
    private EnhanceVideoEditor exportEditor;
    private PlayerControl.PlayerListener playerListener;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            EnhanceVideoEditor editor = player;
            if (editor != null && editor.isPlaying()) {
                if (playerListener != null) {
                    playerListener.onGetCurrentPosition(MiscUtils.ms2s(editor.getCurrentPosition()));
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * The engine works on the application context, so the given one is not kept.
     */
    public VirtualAudio(Context context) {
    }

    /**
     * Makes the music's AudioObject (full length from the file, the music's trim, timeline range,
     * speed, volume and filter), binds it to the music and lists both. With addToPreview the object
     * joins the original audio (whose volume setOriginalMixFactor sets), else the added music.
     */
    static void addMusicTrack(Music music, boolean addToPreview, List<AudioObject> originalAudios,
                              List<AudioObject> mixedAudios, List<Music> musicList, String tag)
            throws InvalidArgumentException {
        if (music == null || TextUtils.isEmpty(music.getMusicPath())) {
            throw new InvalidArgumentException("Music path is empty.");
        }
        // Without the engine no AudioObject can be made; the music is only listed, and build or
        // export then report WHAT_EDITOR_NO_INITIALIZED.
        if (!CoreHelper.isInitialized()) {
            Log.e(tag, "addMusic: AlvaZa not be initialized");
            musicList.add(music);
            return;
        }
        float duration = BaseVirtual.getMediaInfo(music.getMusicPath(), null);
        if (duration <= 0) {
            Log.w(tag, "addMusic: no duration read from " + music.getMusicPath() + ": " + duration);
            duration = Math.max(music.getTrimEnd(), music.getTimelineEnd() - music.getTimelineStart());
        }
        int fullMs = MiscUtils.s2ms(duration);
        AudioObject audio = new AudioObject(music.getMusicPath(), fullMs);
        int trimStart = MiscUtils.s2ms(music.getTrimStart());
        int trimEnd = music.getTrimEnd() > music.getTrimStart() ? MiscUtils.s2ms(music.getTrimEnd()) : fullMs;
        audio.setClipRange(trimStart, trimEnd);
        if (music.getTimelineEnd() > music.getTimelineStart()) {
            audio.setTimelineRange(MiscUtils.s2ms(music.getTimelineStart()), MiscUtils.s2ms(music.getTimelineEnd()));
        }
        if (music.getSpeed() > 0 && music.getSpeed() != 1.0f) {
            audio.setSpeedFactor(music.getSpeed(), true);
        }
        music.setAudioObject(audio);
        if (addToPreview) {
            originalAudios.add(audio);
        } else {
            mixedAudios.add(audio);
        }
        musicList.add(music);
    }

    /**
     * Asks the engine for the beat times of each music that is bound to its AudioObject; the
     * callback gets one call per music, in list order.
     *
     * @param smoothness 0..1, how much the beats are smoothed
     */
    static void computeCadenceTime(List<Music> musics, float smoothness, CadenceTimeCallback callback) {
        if (callback == null || musics == null) {
            return;
        }
        for (Music music : musics) {
            AudioObject audio = music.getAudioObject();
            callback.onCadenceTime(music, audio != null ? audio.getWaveform(smoothness) : null);
        }
    }

    public VirtualAudio addMusic(Music music) throws InvalidArgumentException {
        addMusicTrack(music, false, originalAudios, musicAudios, musicList, TAG);
        return this;
    }

    /**
     * Builds the player from the added music; a failed build is reported to the listener as
     * BaseVirtual.WHAT_CODE_BUILD_FAILED.
     */
    public void build() {
        releasePlayer();
        if (!CoreHelper.isInitialized()) {
            notifyError(BaseVirtual.WHAT_EDITOR_NO_INITIALIZED, 0);
            return;
        }
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.setPlaybackListener(new EnhanceVideoEditor.PlaybackListener() {
            @Override
            public void onPlayback(EnhanceVideoEditor e) {
                handler.removeCallbacks(progressRunnable);
                if (playerListener != null) {
                    playerListener.onPlayerCompletion();
                }
            }
        });
        editor.setErrorListener(new EnhanceVideoEditor.ErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor e, int what, int extra) {
                handler.removeCallbacks(progressRunnable);
                return playerListener != null && playerListener.onPlayerError(what, extra);
            }
        });
        for (AudioObject audio : originalAudios) {
            editor.addAudioSource(audio, true);
        }
        for (AudioObject audio : musicAudios) {
            editor.addAudioSource(audio, true);
        }
        if (editor.build()) {
            player = editor;
            // Posted, so a listener set right after build or start still hears it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && player != null) {
                        playerListener.onPlayerPrepared();
                    }
                }
            });
        } else {
            editor.release();
            notifyError(BaseVirtual.WHAT_CODE_BUILD_FAILED, 0);
        }
    }

    /**
     * Plays from the position in seconds, building first when needed.
     */
    public void start(float position) {
        if (player == null) {
            build();
        }
        if (player != null) {
            player.seekTo(MiscUtils.s2ms(position), 0);
            player.start();
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS);
        }
    }

    public void pause() {
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(float position) {
        if (player != null) {
            player.seekTo(MiscUtils.s2ms(position), 0);
        }
    }

    /**
     * Stops and releases the player; start builds it again.
     */
    public void stop() {
        releasePlayer();
    }

    public void setOnPlaybackListener(PlayerControl.PlayerListener listener) {
        playerListener = listener;
    }

    public void setMusicFilter(MusicFilterType type) {
        for (Music music : musicList) {
            music.setMusicFilter(type);
        }
    }

    /**
     * Exports the added music to dstPath. The result goes to listener.onExportEnd: 0 on success,
     * -10 before the SDK is initialized, -2 while another export of this object runs, -4 without a
     * path, -401 when the licence refuses, or the engine's code.
     */
    public void export(Context context, final String dstPath, AudioConfig config, final ExportListener listener) {
        if (!CoreHelper.isInitialized()) {
            endExport(listener, BaseVirtual.WHAT_EDITOR_NO_INITIALIZED, 0, "AlvaZa not be initialized");
            return;
        }
        if (exportEditor != null) {
            endExport(listener, BaseVirtual.WHAT_INVALID_OPERATION, 0, "Exporting");
            return;
        }
        if (TextUtils.isEmpty(dstPath)) {
            endExport(listener, BaseVirtual.WHAT_INVALID_PARAM, 0, "Export filepath is null.");
            return;
        }
        int ret = AlvaZaAuth.enableEditorBase();
        if (ret != 0 && AlvaZaAuth.enablePEAdv() != 0) {
            Log.e(TAG, "Export auth failed,result:" + ret);
            endExport(listener, BaseVirtual.WHAT_CODE_AUTH_FAILED, ret, "AlvaZa auth faild");
            return;
        }
        AudioConfig audioConfig = config != null ? config : new AudioConfig();
        exportEditor = new EnhanceVideoEditor();
        for (AudioObject audio : originalAudios) {
            exportEditor.addAudioSource(audio, true);
        }
        for (AudioObject audio : musicAudios) {
            exportEditor.addAudioSource(audio, true);
        }
        MediaInfo info = new MediaInfo();
        info.setData(audioConfig.getAudioConfiguration().getInfo());
        int result = exportEditor.export(dstPath, info, audioConfig.getAudioConfiguration(),
                new EnhanceVideoEditor.ExportListener() {
                    private boolean cancelled;

                    @Override
                    public void onStart(EnhanceVideoEditor editor) {
                        if (listener != null) {
                            listener.onExportStart();
                        }
                    }

                    @Override
                    public void onProgress(EnhanceVideoEditor editor, int progress, int total) {
                        if (cancelled) {
                            return;
                        }
                        if ((listener != null && !listener.onExporting(progress, total)) || !AlvaZaAuth.exportEnable()) {
                            cancelled = true;
                            editor.cancelExport();
                        }
                    }

                    @Override
                    public void onFinish(EnhanceVideoEditor editor, int code) {
                        releaseExportEditor();
                        if (!AlvaZaAuth.exportEnable()) {
                            endExport(listener, BaseVirtual.WHAT_CODE_AUTH_FAILED, 0, AlvaZaAuth.exportFailedMsg());
                        } else {
                            endExport(listener, code, 0, code >= BaseVirtual.RESULT_SUCCESS ? dstPath : null);
                        }
                    }
                }, 0);
        if (result < BaseVirtual.RESULT_SUCCESS) {
            releaseExportEditor();
            endExport(listener, result, 0, null);
        }
    }

    public void cancelExport() {
        if (exportEditor != null) {
            exportEditor.cancelExport();
        }
    }

    private void notifyError(final int what, final int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onPlayerError(what, extra);
                }
            }
        });
    }

    private static void endExport(ExportListener listener, int result, int extra, String info) {
        if (listener != null) {
            listener.onExportEnd(result, extra, info);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void releaseExportEditor() {
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
    }
}
