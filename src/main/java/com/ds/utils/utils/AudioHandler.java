package com.ds.utils.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the microphone (mono, 16 bit) into a WAV file on its own thread, one recording at a
 * time. The listener names the file and hears, on the main thread, the start, the volume every
 * 200 ms, the stop (the file and the length) and errors. Needs RECORD_AUDIO.
 */
public class AudioHandler {

    public enum Frequency {
        F_8000(8000);

        final int hz;

        Frequency(int hz) {
            this.hz = hz;
        }
    }

    /** The microphone could not be opened (no permission, or in use). */
    public static final int ERROR_RECORDER = 1;
    /** Reading the microphone or writing the file failed; the file is incomplete. */
    public static final int ERROR_IO = 2;

    public interface RecordListener {
        void onStart();

        /** Where the recording is written. */
        String getFilePath();

        /** The loudest sample of the last 200 ms, 0 to 100. */
        void onVolume(double volume);

        /**
         * time counts like a timer ticking once at the start and once each full second recorded,
         * so it is one more than the whole seconds recorded.
         */
        void onStop(File recordFile, Long time);

        void onError(int error);
    }

    private final int sampleRate;
    private final HandlerThread thread;
    private final Handler worker;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The running recording's stop flag; null when none runs. */
    private volatile AtomicBoolean current;

    private AudioHandler(int sampleRate, String name) {
        this.sampleRate = sampleRate;
        thread = new HandlerThread(name);
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    /** name names the recording thread. */
    public static AudioHandler createHandler(Frequency frequency, String name) {
        return new AudioHandler(frequency.hz, name);
    }

    public boolean isRecording() {
        return current != null;
    }

    /** Starts recording once an earlier recording on this handler has ended. */
    public void startRecord(RecordListener listener) {
        AtomicBoolean stop = new AtomicBoolean();
        AtomicBoolean previous = current;
        current = stop;
        if (previous != null) {
            previous.set(true);
        }
        worker.post(() -> record(listener, stop));
    }

    public void stopRecord() {
        AtomicBoolean stop = current;
        current = null;
        if (stop != null) {
            stop.set(true);
        }
    }

    /** Stops any recording (its onStop still comes) and ends the thread. */
    public void release() {
        stopRecord();
        thread.quitSafely();
    }

    private void record(RecordListener listener, AtomicBoolean stop) {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5 * 2);
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            recorder = null;
        }
        if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            finish(stop, recorder);
            main.post(() -> listener.onError(ERROR_RECORDER));
            return;
        }
        File file = new File(listener.getFilePath());
        long samples = 0;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            recorder.startRecording();
            main.post(listener::onStart);
            short[] buffer = new short[sampleRate / 5];
            byte[] bytes = new byte[buffer.length * 2];
            while (!stop.get()) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("microphone read " + read);
                }
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    peak = Math.max(peak, Math.abs(buffer[i]));
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                }
                out.write(bytes, 0, read * 2);
                samples += read;
                double volume = peak * 100.0 / 32768;
                main.post(() -> listener.onVolume(volume));
            }
            recorder.stop();
            out.seek(0);
            out.write(wavHeader(samples));
        } catch (IOException | RuntimeException e) {
            finish(stop, recorder);
            main.post(() -> listener.onError(ERROR_IO));
            return;
        }
        finish(stop, recorder);
        long time = 1 + samples / sampleRate;
        main.post(() -> listener.onStop(file, time));
    }

    private void finish(AtomicBoolean stop, AudioRecord recorder) {
        if (current == stop) {
            current = null;
        }
        if (recorder != null) {
            recorder.release();
        }
    }

    /** The 44-byte RIFF header of mono 16-bit PCM at sampleRate with that many samples. */
    private byte[] wavHeader(long samples) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        int dataSize = (int) (samples * 2);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
