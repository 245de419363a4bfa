package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.welteren.core.AdpcmCodec;
import com.welteren.gcd10000.core.entity.LocalAudioNode;
import com.welteren.gcd10000.core.entity.SpeakHeader;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.linkwil.audio_process.Apm;
import com.p2p.pppp_api.PPCS_APIs;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
    private static final String TAG;
    public static final int MAX_SIZE_BUF;
    public static final int MAX_SIZE_READ;
    private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<String, P2PVO>();
    public ConcurrentHashMap<String, ThreadReadSpeak> m_fifoReadSpeakStream = new ConcurrentHashMap<String, ThreadReadSpeak>(4);
    private Apm mApm;
    private boolean remoteSpeakControl = false;

    /**
     * 语音对讲的Nvr播放相关
     */
    private FIFO m_fifoNvrAudio = new FIFO();
    private AudioTrack m_AudioTrackNvr = null;
    private int m_playFlag = 0;

    private FIFOLocalPlay m_localFifoAudio;

    private byte[] mAudioBuf;
    private int mAudioBufSize;
    public short[] aecTmpIn;
    private Object mApmSyncObj;

    @SuppressLint("NewApi")
    public class ThreadReadSpeak implements Runnable {
        public boolean isReadRun = true;
        private String did;
        private int tmp_iTimeOutCount;
        private int tmp_iTotalLength;
        private int tmp_iReadSum;
        private int[] m_tmp_iReadLength = new int[1];
        private int nRet;
        private boolean isFullDuplex;

        public ThreadReadSpeak(String did, boolean isFullDuplex) {
            this.did = did;
            this.isFullDuplex = isFullDuplex;
        }

        private int readP2PVideoData(int handleSession, byte channel, byte[] destBuff, int destOffect, byte[] mSrcBuff, int[] Param, int in_iTimeOut_ms) {
            int ret = 0;
            tmp_iTotalLength = Param[0];
            m_tmp_iReadLength[0] = Param[0];
            tmp_iReadSum = 0;
            tmp_iTimeOutCount = 0;
            while (tmp_iReadSum < tmp_iTotalLength) {
                if (m_tmp_iReadLength[0] > MAX_SIZE_READ) {
                    m_tmp_iReadLength[0] = MAX_SIZE_READ;
                    LogUtilsCore.e(TAG, "readP2PVideoData:  " + m_tmp_iReadLength[0] + "  " + MAX_SIZE_READ + " nRet=" + nRet + " in_iTimeOut_ms=" + in_iTimeOut_ms);
                    if (!isReadRun) {
                        LogUtilsCore.e("test_location", "readP2PVideoData is Run isReadRun=" + isReadRun);
                        return nRet;
                    }
                }
                nRet = PPCS_APIs.PPCS_Read(handleSession, channel, mSrcBuff, m_tmp_iReadLength, in_iTimeOut_ms);
                ret = nRet;
                // -3 is the read timeout code
                if (nRet < 0 && nRet != -3) {
                    Param[0] = tmp_iReadSum;
                    return nRet;
                }


                if (m_tmp_iReadLength[0] == 0 && -3 == nRet) {
                    tmp_iTimeOutCount++;
                    if (tmp_iTimeOutCount > 400) {
                        Param[0] = tmp_iReadSum;
                        return nRet;
                    } else if (!isReadRun) {
                        return ret;
                    }
                }

                if (m_tmp_iReadLength[0] > 0) {
                    if (tmp_iReadSum + m_tmp_iReadLength[0] + destOffect > MAX_SIZE_BUF) {
                        LogUtilsCore.e(TAG, "====nRecvSize>" + 1024000);
                        return -5000;
                    }
                    System.arraycopy(mSrcBuff, 0, destBuff, tmp_iReadSum + destOffect, m_tmp_iReadLength[0]);
                    tmp_iReadSum += m_tmp_iReadLength[0];
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                } else {
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                }
            }
            Param[0] = tmp_iReadSum;
            return 0;
        }

        @Override
        public void run() {
            if (m_didMap.get(did) == null) {
                isReadRun = false;
                m_fifoReadSpeakStream.remove(did);
                return;
            }
            int handleSession = m_didMap.get(did).handleSession;
            if (handleSession == -1) {
                isReadRun = false;
                m_fifoReadSpeakStream.remove(did);
                return;
            }
            int len[] = new int[1];
            byte[] mSrcBuff = new byte[MAX_SIZE_READ];
            int iBufSize = MAX_SIZE_BUF;
            byte[] mDestBuff = new byte[iBufSize];
            while (isReadRun) {
                // 76-byte speak header on channel 3
                len[0] = 76;
                int ret = readP2PVideoData(handleSession, (byte) 3, mDestBuff, 0, mSrcBuff, len, 20);
                LogUtilsCore.w("core_", "readP2PData ret = " + ret);
                if (ret == 0) {
                    SpeakHeader head = new SpeakHeader();
                    LogUtilsCore.w("core_", "readP2PData mDestBuff = " + iBufSize);
                    head.setData(mDestBuff);
                    if ("ff0001a7".equalsIgnoreCase(Integer.toHexString(head.sync_code))) {
                        len[0] = head.media_length;
                        ret = readP2PVideoData(handleSession, (byte) 3, mDestBuff, 76, mSrcBuff, len, 150);
                        LogUtilsCore.w("core_", "readP2PData2 ret = " + ret + " tmp_iReadLength[0]" + len[0]);
                        if (ret == 0 && len[0] > 0 && len[0] < MAX_SIZE_BUF) {
                            if (isFullDuplex) {
                                m_fifoNvrAudio.addLast(mDestBuff, len[0] + 76);
                            }
                        }
                    }
                }
            } // end while() ----------------------------

            m_fifoReadSpeakStream.remove(did);
        }
    }

    public class RemoteSpeakPlayThread implements Runnable {
        public static final int MAX_AUDIOBUF = 5120;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        public byte[] pRaw = new byte[MAX_AUDIOBUF];
        public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        private byte[] reAudioData = new byte[1];
        private int[] pOutLen = new int[1];
        private int nSize, size, rlength = 0;
        public boolean isRun = true;
        public boolean isNvr = false;
        private boolean fullDuplex = false;
        public boolean aec = true;
        public ArrayList<byte[]> outList = new ArrayList<byte[]>();

        public RemoteSpeakPlayThread(boolean fullDuplex) {
            this.fullDuplex = fullDuplex;
        }

        private void doAudioPlayer(int codeId, byte[] audioData, int nAudioDataSize) {
            switch (codeId) {
                case 137: //G711U格式
                case 138: //G711A格式
                    LogUtilsCore.w("core_", "doAudioPlayer");
                    byte[] audiobufArray = handlerAudioData(audioData, nAudioDataSize);
                    int length = audiobufArray.length;
                    nSize = 0;
                    Arrays.fill(pOutLen, 0);
                    int size1 = length / ADPCM_ENCODE_BYTE_SIZE;
                    for (int i = 0; i < size1; i++) {
                        if (nSize >= MAX_AUDIOBUF)
                            break;
                        System.arraycopy(audiobufArray, i * ADPCM_ENCODE_BYTE_SIZE, audiobufArray, 0, ADPCM_ENCODE_BYTE_SIZE);
                        if (codeId == 138) {
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, audiobufArray, ADPCM_ENCODE_BYTE_SIZE);
                        } else if (codeId == 137) {
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, audiobufArray, ADPCM_ENCODE_BYTE_SIZE);
                        }
                        System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                        nSize += ADPCM_DECODE_BYTE_SIZE;
                    }
                    if (null != m_AudioTrackNvr) {
                        if (fullDuplex && aec) { // 回声消除
                            processPCMAudioData(pRaw, nSize);
                        } else {
                            m_AudioTrackNvr.write(pRaw, 0, nSize);
                        }
                    }
                    break;
            }
        }

        private byte[] handlerAudioData(byte[] audiobufArray, int nAudioDataSize) {
            if (1 == m_playFlag && nAudioDataSize > ADPCM_ENCODE_BYTE_SIZE) {
                outList.clear();
                rlength = 0;
                while (rlength + ADPCM_ENCODE_BYTE_SIZE <= nAudioDataSize) {
                    byte[] reData = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(audiobufArray, rlength, reData, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(reData);
                    rlength += 348;
                }
                size = outList.size();
                audiobufArray = new byte[ADPCM_ENCODE_BYTE_SIZE * size];
                int tmp = 0;
                for (byte[] bs : outList) {
                    System.arraycopy(bs, 0, audiobufArray, tmp * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    tmp++;
                }
            }
            return audiobufArray;
        }

        private void processPCMAudioData(byte[] audioData, int audioSize) {
            if (mAudioBufSize + audioSize < 4096) {
                System.arraycopy(audioData, 0, mAudioBuf, mAudioBufSize, audioSize);
                mAudioBufSize += audioSize;
            }

            int i = 0;
            do {
                if (mAudioBufSize - i >= 320) {
                    if (null != m_AudioTrackNvr) {
                        m_AudioTrackNvr.write(mAudioBuf, i, 320);
                    }
                    ShortBuffer shortBuf = ByteBuffer.wrap(mAudioBuf, i, 320)
                            .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    shortBuf.get(aecTmpIn);
                    i += 320;
                    try {
                        synchronized (mApmSyncObj) {
                            if (null != mApm) {
                                mApm.ProcessRenderStream(aecTmpIn, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            } while (i < mAudioBufSize);

            System.arraycopy(mAudioBuf, i, mAudioBuf, 0, mAudioBufSize - i);
            mAudioBufSize -= i;
        }

        @Override
        public void run() {
            m_fifoNvrAudio.removeAll();
            SpeakHeader header = new SpeakHeader();
            LogUtilsCore.w("core_", "RemoteSpeakPlayThread is create");
            int wait = 1, init = 1, i = 0;
            while (isRun) {
                if (!m_fifoNvrAudio.isEmpty()) {
                    byte[] byteArray = m_fifoNvrAudio.removeHead();
                    i = 0;
                    LogUtilsCore.w("core_", "RemoteSpeakPlayThread is in while");
                    if (byteArray != null && !remoteSpeakControl) {
                        if (wait == 1) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            wait = 0;
                        }
                        if (init == 1) {
                            if (initAudioDevNvr(8000, 0, 1)) {
                                m_AudioTrackNvr.play();
                                init = 0;
                            }
                        }
                        header.setData(byteArray);
                        int nAudioDataSize = byteArray.length - 76;
                        LogUtilsCore.w("core_", "nAudioDataSize" + nAudioDataSize);
                        if (reAudioData.length != nAudioDataSize) {
                            reAudioData = new byte[nAudioDataSize];
                        }
                        System.arraycopy(byteArray, 76, reAudioData, 0, nAudioDataSize);
                        doAudioPlayer(137, reAudioData, nAudioDataSize);
                    }
                } else {
                    if (i > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        i++;
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            deinitAudioDevNvr();
            LogUtilsCore.e(TAG, "---ThreadPlayAudio is exit.");
        }

    }

    public class ThreadLocalPlayAudio extends Thread {
        public static final int MAX_AUDIOBUF = 5120;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        public byte[] pRaw = new byte[MAX_AUDIOBUF];
        public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        private int[] pOutLen = new int[1];
        private int nSize, size, rlength = 0;
        private AudioTrack m_localAudioTrack = null;
        private boolean m_localbInitAudio = false;
        private boolean isRunning = true;
        public ArrayList<byte[]> outList = new ArrayList<byte[]>();

        private void doAudioPlayer(int codeId, byte[] audioData, int nAudioDataSize) {
            switch (codeId) {
                case 137: //G711U格式
                case 138: //G711A格式
                    byte[] au = handlerLocalAudioData(audioData, nAudioDataSize);
                    int length = au.length;
                    nSize = 0;
                    Arrays.fill(pOutLen, 0);
                    int size1 = length / ADPCM_ENCODE_BYTE_SIZE;
                    for (int i = 0; i < size1; i++) {
                        System.arraycopy(au, i * ADPCM_ENCODE_BYTE_SIZE, au, 0, ADPCM_ENCODE_BYTE_SIZE);
                        if (codeId == 138)
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, au, ADPCM_ENCODE_BYTE_SIZE);
                        else if (codeId == 137)
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, au, ADPCM_ENCODE_BYTE_SIZE);
                        System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                        nSize += ADPCM_DECODE_BYTE_SIZE;
                    }
                    m_localAudioTrack.write(pRaw, 0, nSize);
                    break;
            }
        }

        private byte[] handlerLocalAudioData(byte[] au, int nAudioDataSize) {
            if (nAudioDataSize > ADPCM_ENCODE_BYTE_SIZE) {
                outList.clear();
                rlength = 0;
                while (rlength + ADPCM_ENCODE_BYTE_SIZE <= nAudioDataSize) {
                    byte[] reData = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(au, rlength, reData, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(reData);
                    rlength += 348;
                }
                size = outList.size();
                au = new byte[ADPCM_ENCODE_BYTE_SIZE * size];
                int tmp = 0;
                for (byte[] bs : outList) {
                    System.arraycopy(bs, 0, au, tmp * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    tmp++;
                }
            }
            return au;
        }

        public synchronized void deinitLocalAudioDev() {
            if (m_localbInitAudio) {
                if (m_localAudioTrack != null) {
                    m_localAudioTrack.stop();
                    m_localAudioTrack.release();
                    m_localAudioTrack = null;
                }
                m_localbInitAudio = false;
            }
        }

        public synchronized boolean initLocalAudioDev(int nSampleRateInHz, int nChannelConfig, int nAudioFormat) {
            if (!m_localbInitAudio) {
                int channelConfiguration;
                if (nChannelConfig == 1)
                    channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                else
                    channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                int audioEncoding;
                if (nAudioFormat == 1)
                    audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
                else
                    audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
                int iBufSizeInBytes = android.media.AudioTrack.getMinBufferSize(nSampleRateInHz, channelConfiguration, audioEncoding);
                if (iBufSizeInBytes == AudioTrack.ERROR || iBufSizeInBytes == AudioTrack.ERROR_BAD_VALUE) {
                    return false;
                }
                try {
                    m_localAudioTrack = new android.media.AudioTrack(AudioManager.STREAM_MUSIC,
                            nSampleRateInHz,
                            channelConfiguration,
                            audioEncoding,
                            iBufSizeInBytes,
                            android.media.AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
                m_localAudioTrack.play();
                m_localbInitAudio = true;
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            while (isRunning) {
                try {
                    if (!m_localFifoAudio.isEmpty()) {
                        LocalAudioNode lnode = m_localFifoAudio.removeHead();
                        if (lnode != null) {
                            if (!m_localbInitAudio)
                                initLocalAudioDev(8000, 0, 1);
                            doAudioPlayer(lnode.codeId, lnode.audioData, lnode.nAudioDataSize);
                        }
                    } else {
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    LogUtilsCore.e(TAG, e.getMessage());
                }

            }

            m_localFifoAudio.removeAll();
            deinitLocalAudioDev();
        }

        public void close() {
            isRunning = false;
        }
    }

}
