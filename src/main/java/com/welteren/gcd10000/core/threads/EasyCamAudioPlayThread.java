/*
 * Plays a device's audio stream by taking nodes from a FIFO queue and writing them to an
 * AudioTrack at 16 kHz mono 16-bit. Each node that is played is first passed to the listener
 * registered on P2PNewDev. The playback thread also tells the SDK to resume a suspended recording
 * once the queue has drained below 100 nodes. When the queue is empty, the loop polls with a
 * back-off. Clearing isRun makes it empty the queue, release the track and return.
 */
package com.welteren.gcd10000.core.threads;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.welteren.gcd10000.core.device.FIFOVideoByEasyCam;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.linkwil.easycamsdk.EasyCamApi;

public class EasyCamAudioPlayThread implements Runnable {
    private static final String TAG = "EasyCamAudioPlayThread";
    /**
     * Cleared from another thread to stop the loop; on the next pass run() cleans up and returns.
     */
    public volatile boolean isRun = true;
    /**
     * While false, queued nodes are still removed but are dropped instead of played.
     */
    public boolean isPlay = false;
    /**
     * Public queue that other code fills with audio nodes for this thread to play.
     */
    public FIFOVideoByEasyCam m_fifoAudio;
    private AudioTrack easyCamAudioTrack;
    private int easyCamHandle = -1;


    public EasyCamAudioPlayThread(int handle) {
        easyCamHandle = handle;
        m_fifoAudio = new FIFOVideoByEasyCam(handle, 60, true);
    }

    /**
     * Null-safe, so calling it when no track was ever created does nothing.
     */
    private void deInitAudio() {
        if (easyCamAudioTrack != null) {
            easyCamAudioTrack.stop();
            easyCamAudioTrack.release();
            easyCamAudioTrack = null;
        }
    }

    public final void easyCamCallback(VideoNodeByEasyCam videoNode, boolean isLocalRecord) {
    	// Does nothing when no listener is registered.
    	if(P2PNewDev.getInstance().getmEasyCamIvpListener() != null) {
    		P2PNewDev.getInstance().getmEasyCamIvpListener().callback(videoNode.handle, videoNode.pAVData, videoNode.nAVDataSize, videoNode.m_header.codec_id, videoNode.timestamp, videoNode.seq, videoNode.width, videoNode.height, videoNode.wifiQuality,
        			videoNode.ivpType, videoNode.ivpRectNum, videoNode.ivpRects, videoNode.uid, videoNode.pbSessionNo, isLocalRecord);
    	}
    }

    @Override
    public void run() {
        VideoNodeByEasyCam nodeAudio = null;

        boolean isFirst = true;
        int k = 0;

        // Drops anything queued before this thread started.
        m_fifoAudio.removeAll();

        while (true) {
            if (isRun) {
                if (!m_fifoAudio.isEmpty()) {
                    // 有数据时重新计算空闲等待次数
                    k = 0;
                    if (P2PNewDev.getInstance().m_isPlaybackPauseByUser)
                        continue;

                    nodeAudio = m_fifoAudio.removeHead();

                    // This check runs before the isPlay test, so a suspended recording is resumed
                    // even while audio is muted.
                    if (P2PNewDev.getInstance().isSuspendedByAudio  &&  m_fifoAudio.getSize() < 100) {
                        LogUtilsCore.e("core_", "SetRecordSuspended+handle:"+easyCamHandle+" false Audio");
                        P2PNewDev.getInstance().isSuspendedByAudio = false;
                        // 启动续播
                        EasyCamApi.getInstance().SetRecordSuspended(easyCamHandle, false);
                    }

                    if (nodeAudio == null || !isPlay) {
                        continue;
                    }

                    // The track is created lazily on the first node that is played, with a buffer
                    // twice the minimum size.
                    if (isFirst) {
                        int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
                        int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
                        int m_audioSmpleRate = 16000;
                        int audioBufSize = AudioTrack.getMinBufferSize(m_audioSmpleRate, CHANNEL_CONFIG, AUDIO_FORMAT);
                        easyCamAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_audioSmpleRate, CHANNEL_CONFIG, AUDIO_FORMAT, audioBufSize * 2, AudioTrack.MODE_STREAM);
                        easyCamAudioTrack.play();
                        isFirst = false;
                    }

                    // The listener sees each node before its bytes are written to the track.
                    easyCamCallback(nodeAudio, false);
                    easyCamAudioTrack.write(nodeAudio.pAVData,0, nodeAudio.nAVDataSize);
                } else {
                    // After 101 empty polls of 10 ms each (about one second), the idle wait
                    // becomes one second per check until data arrives again.
                    if(k > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        k++;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // This is the only way out of the loop: the queue is cleared and the track is
                // released before returning.
                if (m_fifoAudio != null)
                    m_fifoAudio.removeAll();

                deInitAudio();

                LogUtilsCore.e(TAG, "---EasyCamAudioPlayThread is exit.");
                return;
            }
        }
    }
}
