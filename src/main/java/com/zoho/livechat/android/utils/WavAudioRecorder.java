package com.zoho.livechat.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.View;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (16-bit PCM, mono, {@link #SAMPLE_RATE} Hz) with
 * {@link AudioRecord}. Use: {@link #getInstance}, {@link #setOutputFile}, {@link #prepare},
 * {@link #start}, {@link #stop}, {@link #release}. While recording, and while {@link #getAnimate()}
 * is true, the given view pulses with the loudness of the voice (its scale goes from 1 up to 1.6).
 * Written in Java because its callers use both the call form setAnimate(true) and the property form
 * animate = false.
 */
public class WavAudioRecorder {
    public enum State { INITIALIZING, READY, RECORDING, STOPPED, ERROR }

    public static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int HEADER_SIZE = 44;

    @Nullable private final View animView;
    @Nullable private final Activity activity;
    private String outputFile;
    private AudioRecord audioRecord;
    private int bufferSize;
    private RandomAccessFile writer;
    private Thread recordingThread;
    private volatile boolean recording = false;
    private volatile boolean animate = false;
    private volatile State state = State.INITIALIZING;
    private long dataBytes = 0;

    private WavAudioRecorder(@Nullable View animView, @Nullable Activity activity) {
        this.animView = animView;
        this.activity = activity;
    }

    /** A new recorder; [animView] pulses with the voice while recording ([activity] runs that on its UI thread). */
    public static WavAudioRecorder getInstance(@Nullable View animView, @Nullable Activity activity) {
        return new WavAudioRecorder(animView, activity);
    }

    public State getState() {
        return state;
    }

    public boolean getAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
        if (!animate) scaleAnimView(1f);
    }

    public void setOutputFile(String path) {
        if (state == State.INITIALIZING) outputFile = path;
    }

    /** Opens the microphone and writes the WAV header (sizes filled in by {@link #stop}). */
    @SuppressLint("MissingPermission")
    public void prepare() {
        if (state != State.INITIALIZING || outputFile == null) {
            state = State.ERROR;
            return;
        }
        try {
            int minimum = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            bufferSize = Math.max(minimum, SAMPLE_RATE * 2 / 10); // at least 100 ms
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                state = State.ERROR;
                return;
            }
            writer = new RandomAccessFile(outputFile, "rw");
            writer.setLength(0);
            writeHeader(writer, 0);
            dataBytes = 0;
            state = State.READY;
        } catch (Exception e) {
            LiveChatUtil.log(e);
            state = State.ERROR;
        }
    }

    public void start() {
        if (state != State.READY) return;
        recording = true;
        audioRecord.startRecording();
        state = State.RECORDING;
        recordingThread = new Thread(this::readLoop, "siq-voice-note");
        recordingThread.start();
    }

    private void readLoop() {
        byte[] buffer = new byte[bufferSize];
        while (recording) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            if (read <= 0) {
                if (read < 0) break;
                continue;
            }
            try {
                writer.write(buffer, 0, read);
                dataBytes += read;
            } catch (IOException e) {
                LiveChatUtil.log(e);
                break;
            }
            if (animate) scaleAnimView(1f + 0.6f * peak(buffer, read));
        }
    }

    /** The loudest sample of the chunk, from 0 to 1. */
    private static float peak(byte[] buffer, int length) {
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            max = Math.max(max, Math.abs(sample));
        }
        return Math.min(1f, max / 32768f);
    }

    private void scaleAnimView(float scale) {
        if (animView == null) return;
        Runnable pulse = () -> animView.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        if (activity != null) activity.runOnUiThread(pulse); else animView.post(pulse);
    }

    /** Stops recording and completes the file's header. */
    public void stop() {
        if (state != State.RECORDING) {
            state = State.ERROR;
            return;
        }
        recording = false;
        try {
            audioRecord.stop();
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        try {
            if (recordingThread != null) recordingThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            writeHeader(writer, dataBytes);
            writer.close();
            writer = null;
        } catch (IOException e) {
            LiveChatUtil.log(e);
            state = State.ERROR;
            return;
        }
        scaleAnimView(1f);
        state = State.STOPPED;
    }

    /** Frees the microphone (stopping first if still recording). */
    public void release() {
        if (state == State.RECORDING) stop();
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        state = State.INITIALIZING;
    }

    /** The 44-byte RIFF/WAVE header for [dataLength] bytes of PCM, written at the file's start. */
    static void writeHeader(RandomAccessFile file, long dataLength) throws IOException {
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, (int) (dataLength + HEADER_SIZE - 8));
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1); // PCM
        putShort(header, 22, CHANNELS);
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, byteRate);
        putShort(header, 32, CHANNELS * BITS_PER_SAMPLE / 8);
        putShort(header, 34, BITS_PER_SAMPLE);
        putAscii(header, 36, "data");
        putInt(header, 40, (int) dataLength);
        long position = file.getFilePointer();
        file.seek(0);
        file.write(header);
        file.seek(Math.max(position, HEADER_SIZE));
    }

    private static void putAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) target[offset + i] = (byte) text.charAt(i);
    }

    private static void putInt(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) target[offset + i] = (byte) (value >> (8 * i));
    }

    private static void putShort(byte[] target, int offset, int value) {
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >> 8);
    }
}
