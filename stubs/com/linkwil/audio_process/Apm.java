// Stand-in for the audio processing module (com.linkwil.audio_process.Apm, echo cancelling and noise suppression): not the real SDK.
package com.linkwil.audio_process;

/**
 * Pass-through: the settings are taken, and the processed streams leave unchanged.
 */
public class Apm {
    public enum AECM_RoutingMode {
        Speakerphone
    }

    public enum NS_Level {
        Low
    }

    private int streamDelayMs;

    public Apm(boolean aecExtendFilter, boolean speechIntelligibilityEnhance, boolean delayAgnostic,
               boolean beamforming, boolean nextGenerationAec, boolean experimentalNs, boolean experimentalAgc) {
    }

    public void HighPassFilter(boolean enable) {
    }

    public void AECClockDriftCompensation(boolean enable) {
    }

    public void AECMSetSuppressionLevel(AECM_RoutingMode mode) {
    }

    public void AECM(boolean enable) {
    }

    public void NSSetLevel(NS_Level level) {
    }

    public void NS(boolean enable) {
    }

    public void VAD(boolean enable) {
    }

    public void SetStreamDelay(int delayMs) {
        streamDelayMs = delayMs;
    }

    /** Processes 10 ms of microphone samples in place; here they stay as they are. */
    public int ProcessCaptureStream(short[] samples, int offset) {
        return 0;
    }

    /** Takes 10 ms of played samples as the echo reference; nothing is kept here. */
    public int ProcessRenderStream(short[] samples, int offset) {
        return 0;
    }

    public void close() {
    }
}
