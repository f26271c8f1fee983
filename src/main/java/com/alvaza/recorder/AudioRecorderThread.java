/*
 * Captures mono PCM audio from the camcorder input on a dedicated thread and hands each buffer to
 * an AudioDataListener. startRecording starts the AudioRecord and then the thread, and run() reads
 * until the running flag clears or a read returns nothing. stopRecording clears the flag, waits
 * for run() to signal that it has left its loop, and then stops and releases the AudioRecord. The
 * AudioRecord instance is the one monitor for both the flag and the wait/notify handshake. Buffers
 * are counted only while the listener reports recording, and the first few counted buffers are
 * dropped before delivery starts.
 */
package com.alvaza.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.recorder.modal.AudioProfile;
import com.alvaza.recorder.util.ErrorLogger;

class AudioRecorderThread extends Thread {
    private final AudioRecord audioRecord;
    /**
     * Guarded by the audioRecord monitor; the loop reads it through isRunning(), and stopRecording
     * or a failed read clears it.
     */
    private boolean running = false;
    private int bufferSize = 0;
    private long startTime = 0;
    private int sampleRate = 44100;
    private AudioDataListener listener;
    private long frameCount = 0;

    public AudioRecorderThread(AudioProfile bc, AudioDataListener listener) {
        int bitDepth;
        // Only a bit depth of exactly 8 picks 8-bit PCM; every other value falls back to 16-bit.
        if (bc.getBitDepth() == 8)
            bitDepth = AudioFormat.ENCODING_PCM_8BIT;
        else
            bitDepth = AudioFormat.ENCODING_PCM_16BIT;

        // This is the minimum byte size the platform accepts for this rate, mono channel and
        // encoding; it sizes the AudioRecord and is also used as the short-array length in run().
        bufferSize = AudioRecord.getMinBufferSize(bc.getSampleRate()
                , AudioFormat.CHANNEL_IN_MONO
                , bitDepth);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER
                , bc.getSampleRate()
                , AudioFormat.CHANNEL_IN_MONO
                , bitDepth
                , bufferSize);

        sampleRate = bc.getSampleRate();
        this.listener = listener;
        if(null==listener){
            throw new NullPointerException("Listener can`t null.");
        }
    }

    /**
     * Writes the flag under the audioRecord monitor, the same lock that isRunning and
     * stopRecording use.
     */
    private void setRunning(Boolean running) {
        synchronized (audioRecord) {
            this.running = running;
        }
    }

    public void startRecording() {

        // A RuntimeException here is only printed and the thread is still started; the failure
        // then shows up in run() as a non-positive read result.
        try {
            audioRecord.startRecording();
            startTime = System.currentTimeMillis();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        setRunning(true);
        start();
    }

    public void stopRecording() {

        // Waits until run() leaves its loop and notifies, then stops and releases the
        // AudioRecord. The flag is cleared under the same lock as the wait, so run() cannot
        // notify before the wait begins.
        synchronized (audioRecord) {
            if (running) {
                running = false;
                try {
                    audioRecord.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the handshake, so the listener's paused state is cleared even when the thread
        // had already stopped on its own and no wait took place.
        listener.setPaused(false);
        if (null != audioRecord) {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    @Override
    public void run() {

        short[] buffer = new short[bufferSize];

        int r = 0;
        boolean first = true;
        // Number of counted frames to skip before delivery: 3, raised to 5 once any read returns
        // faster than half its expected playing time.
        int t = 3;

        // notify others, main thread continue.
        synchronized (audioRecord) {
            audioRecord.notifyAll();
        }
        listener.setPaused(false);
        frameCount = 0;

        while (isRunning()) {
            try {
                long t1;
                long t2;
                int currentPTS;
                if (frameCount == 0) {
                    t1 = System.currentTimeMillis();
                    r = audioRecord.read(buffer, 0, buffer.length);
                    t2 = System.currentTimeMillis();
                    currentPTS = (int) (System.currentTimeMillis() - startTime) * sampleRate / 1000;
                } else {
                    t1 = System.currentTimeMillis();
                    r = audioRecord.read(buffer, 0, buffer.length);
                    t2 = System.currentTimeMillis();
                }
                long duration = (t2 - t1);
                // Half the playing time of r samples in milliseconds: with r = 2048 at 44100 Hz,
                // 2048000 / 44100 = 46, halved to 23 ms, so a read that finishes in under 23 ms
                // sets the skip count to 5.
                long expectDuration = (r * 1000) / sampleRate / 2;
                if (duration < expectDuration)
                    t = 5;

                // A non-positive result ends the loop; onAudioError is raised only if no frame had
                // been counted yet, so a failure mid-recording just stops the capture.
                if (r <= 0) {
                    LogUtil.e("AudioRecorder", frameCount + "Read PCM data failed! result = " + Integer.toString(r));

                    setRunning(false);
                    listener.setPaused(false);
                    if (frameCount == 0) {
                        listener.onAudioError();
                    }
                }
            } catch (Exception ex) {
                // Unlike a bad read, an exception leaves the running flag set, so the loop carries
                // on after this report.
                listener.setPaused(false);

                listener.onAudioError();
                final String errorInfo = "AudioRecorderRead PCM data failed! result = " + Integer.toString(r);
                ErrorLogger.log(errorInfo);
                Logger2.print("AudioRecorder", errorInfo);
            }

            if (listener.isRecording()) {
                // Frame 0 is never delivered; with t = 3, counted frames 0 to 2 are dropped and
                // delivery starts at frame 3.
                if (frameCount != 0 && frameCount >= t) {
                    if (first) {
                        // setPaused(true) is sent once, just before the first delivered buffer;
                        // CustomSourceRecorder maps it to the recorder's transmit switch.
                        listener.setPaused(true);
                        first = false;
                    }
                    listener.onAudioData(buffer, r);
                }
                frameCount++;
            }
        }

        // Wakes stopRecording, which waits on this monitor after clearing the flag.
        synchronized (audioRecord) {
            audioRecord.notifyAll();
        }
    }

    public boolean isRunning() {
        synchronized (audioRecord) {
            return running;
        }
    }

    /**
     * Callbacks run on the capture thread, except the setPaused(false) that stopRecording makes on
     * the caller's thread.
     */
    public interface AudioDataListener {
        void onAudioData(short[] values, int size);

        boolean isRecording();

        void onAudioError();

        void setPaused(boolean paused);

    }
}
