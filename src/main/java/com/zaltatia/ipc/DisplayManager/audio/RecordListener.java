/*
 * Callbacks a PCM recorder sends: start, each captured chunk, stop.
 */
package com.zaltatia.ipc.DisplayManager.audio;

public interface RecordListener {
    void onRecordData(byte[] pcmData);

    void onStartRecord();

    void onStopRecord();
}
