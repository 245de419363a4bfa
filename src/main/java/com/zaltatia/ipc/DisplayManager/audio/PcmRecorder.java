package com.zaltatia.ipc.DisplayManager.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Records 16-bit PCM from an audio source on its own thread and hands each block read to the
 * listener, between onStartRecord and onStopRecord.
 */
public class PcmRecorder {
    private final int audioSource;
    private final int sampleRate;
    private final int channels;
    private RecordListener listener;
    private volatile boolean recording;
    private Thread thread;

    public PcmRecorder(int audioSource, int sampleRate, int channels) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() {
        if (recording) return;
        recording = true;
        thread = new Thread(this::record, "PcmRecorder");
        thread.start();
    }

    /** Stops and waits for the last block to be delivered. */
    public void stop() {
        recording = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    private void record() {
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // 40 ms blocks (e.g. 640 bytes at 8000 Hz mono).
        int blockSize = 2 * channels * sampleRate / 25;
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, blockSize * 2));
            audioRecord.startRecording();
            if (listener != null) listener.onStartRecord();
            byte[] buffer = new byte[blockSize];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0 && listener != null) {
                    byte[] block = new byte[read];
                    System.arraycopy(buffer, 0, block, 0, read);
                    listener.onRecordData(block);
                } else if (read < 0) {
                    break;
                }
            }
            audioRecord.stop();
            if (listener != null) listener.onStopRecord();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            recording = false;
            if (audioRecord != null) audioRecord.release();
        }
    }
}
