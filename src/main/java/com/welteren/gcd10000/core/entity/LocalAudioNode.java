package com.welteren.gcd10000.core.entity;

/** One audio frame of a local playback: a copy of the frame bytes and their codec id. */
public class LocalAudioNode {
    public byte[] audioData;
    public int nAudioDataSize;
    public int codeId;

    public LocalAudioNode(byte[] data, int len, int codeId) {
        this.audioData = new byte[len];
        System.arraycopy(data, 0, this.audioData, 0, len);
        this.nAudioDataSize = len;
        this.codeId = codeId;
    }
}
