/*
 * Streams 16-bit PCM to an AudioTrack. Each buffer is written on a dedicated HandlerThread, and
 * after each write the code calls into native code with the stored key to request the next frame.
 * init must run first to create the track and the thread, and buffers are accepted only after play
 * or resume sets isPlayFlag. The write runnable and release share this object's lock, so a queued
 * write never touches a track that release has set to null.
 */
package org.cocos2dx.xn;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

public class AudioPlay {
    private static final String TAG = "AudioPlay";
    private AudioTrack audioTrack;
    private String audioKey = "";
    private volatile boolean isPlayFlag = false;
    private HandlerThread writeThread;
    private volatile Handler writeHandler;

    public AudioPlay() {
        Log.e(TAG, "AudioPlay");
    }


    public void setKey(final String k) {
        Log.e(TAG, "setKey:(" + k + ")");
        audioKey = k;
    }

    /**
     * A channelInt of 2 selects stereo, and any other value gives mono. If getMinBufferSize
     * reports an error (zero or negative), no track or thread is created, and playTrack returns
     * early because writeHandler stays null. A second init replaces the track but keeps the
     * existing thread.
     */
    public void init(final int frequencyInHz, final int channelInt) {
        Log.e(TAG, "init rate:(" + frequencyInHz + ")");
        int channel = AudioFormat.CHANNEL_OUT_MONO;
        if (channelInt == 1) {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channelInt == 2) {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int minBufferSize = AudioTrack.getMinBufferSize(frequencyInHz, channel, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize > 0) {
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    frequencyInHz,
                    channel,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize,
                    AudioTrack.MODE_STREAM
            );
            audioTrack.play();
            if (writeThread == null) {
                writeThread = new HandlerThread(TAG);
                writeThread.start();
                writeHandler = new Handler(writeThread.getLooper());
            }
        }
    }

    /**
     * Ignored while not playing or when called on the main thread. The buffer is not copied, so
     * its contents must stay unchanged until the queued write runs; lenth bytes are written from
     * offset 0.
     */
    public void playTrack(final byte buffer[], final int lenth) {
        if (!isPlayFlag || Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        // Read once into a local, because release can set the field to null on another thread
        // between the check and the post.
        Handler handler = writeHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the write thread, because stop or pause may have run since the
                // post.
                synchronized (AudioPlay.this) {
                    if (isPlayFlag && audioTrack != null) {
                        Log.e(TAG, "playTrack lenth1:(" + lenth + ")");
                        audioTrack.write(buffer, 0, lenth);
                        Log.e(TAG, "playTrack lenth2:(" + lenth + ")");
                        // Each successful write requests exactly one more frame, so feeding stops
                        // as soon as the flag is cleared.
                        nativeCallNextFrame(audioKey);
                    }
                }
            }
        });
    }

    public void stop() {
        // Clearing the flag first makes writes that are still queued skip the track.
        isPlayFlag = false;
        if (audioTrack != null) {
            audioTrack.stop();
        }
    }

    /**
     * Acts only when not already playing. It requests three frames at once, so up to three buffers
     * can be queued instead of one.
     */
    public void resume() {
        if (!isPlayFlag) {
            play();
            nativeCallNextFrame(audioKey);
            nativeCallNextFrame(audioKey);
            nativeCallNextFrame(audioKey);
        }
    }

    public void play() {
        isPlayFlag = true;
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    public void pause() {
        Log.e(TAG, "playTrack pause1");
        isPlayFlag = false;
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    /**
     * Shares the lock with the write runnable. quit drops pending writes that have not started.
     */
    public synchronized void release() {
        Log.e(TAG, "playTrack release");
        isPlayFlag = false;
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        if (writeThread != null) {
            writeThread.quit();
            writeThread = null;
            writeHandler = null;
        }
    }

    public static native void nativeCallNextFrame(String key);
}
