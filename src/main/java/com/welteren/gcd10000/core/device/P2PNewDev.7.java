package com.welteren.gcd10000.core.device;

import helpers.Logger;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.TalkHeader;
import com.welteren.gcd10000.core.utils.EasyCamRecordUtil;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.utils.RecordManager;
import com.linkwil.audio_process.Apm;
import com.p2p.pppp_api.PPCS_APIs;

import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class P2PNewDev {

    private static final String TAG;

    private byte[] buffer;

    private Apm mApm;

    private boolean m_playAudio = false;
    public boolean m_isPlayControl = true;

    private boolean m_sendAudio = false;
    private boolean isSendAudio = false;
    private int audioLimitChannel = -1;  //不播放该通道的声音

    private FIFO m_fifoAudio = new FIFO();

    public class ThreadPlayAudio implements Runnable {

        public final static int ADPCM_DECODE_BYTE_SIZE = 640;
        public final static int ADPCM_ENCODE_BYTE_SIZE = 320;

        public final static int MAX_AUDIOBUF = 5120;

        public byte[] pRaw = new byte[MAX_AUDIOBUF];
        public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        private byte[] reAudioData = new byte[1];

        private byte[] frameHead;

        private int nSize;
        private int[] pOutLen = new int[1];

        private int rlength = 0;
        private int size;    //分包个数

        private byte positionId = -1;
        private long lastAudioFrameTime = 0;

        private long lastAudioTime = 0;
        private int showAudioTime = 0;
        private long curAudiotime = 0;

        public ArrayList<byte[]> outList = new ArrayList<>();

        @Override
        public void run() {
            m_fifoAudio.removeAll();
            RealMediaHeader realMediaHeader = new RealMediaHeader();
            int nJump = 0; // 队列连续为空的次数
            boolean initFlag = true;

            while (m_playAudio) {
                if (m_fifoAudio.isEmpty()) {

                    if (nJump > 100) {

                        try {
                            Thread.sleep(1 * 1000); // 1 s
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        nJump++;

                        try {
                            Thread.sleep(20); // 20 ms
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }

                if (1 == m_playFlag) {
                    if (m_isPlaybackPauseByUser) {

                        try {
                            Thread.sleep(200); // 200 ms
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                byte[] audioData = m_fifoAudio.removeHead();
                nJump = 0;

                if (audioData == null || audioData.length < 32) {
                    continue;
                }

                if (initFlag) {

                    LogUtilsCore.e(TAG, "--initAudioDev(.)=");
                    boolean result = initAudioDev(8000, 0, 1);
                    if (result) {
                        m_AudioTrack.play();
                        initFlag = false;
                    }
                    LogUtilsCore.e(TAG, "--initAudioDev(.)=" + result);
                }

                realMediaHeader.setData(audioData);

                // 跳过32字节的帧头
                int audLen = audioData.length - 32;

                if (reAudioData.length != audLen) {
                    reAudioData = new byte[audLen];
                }
                System.arraycopy(audioData, 32, reAudioData, 0, audLen);

                // 录像相关代码
                handleAudioRecord(realMediaHeader, reAudioData, audLen);

                if (m_isPlayControl) {
                    if (1 == m_playFlag) {    //回放
                        long audioFrameTime = realMediaHeader.tv_msec + realMediaHeader.tv_sec * 1000L;
                        long audioSleep = audioFrameTime - lastAudioFrameTime;
                        if (audioSleep <= 1000 && audioSleep > 0) {  //处理相邻两个数据帧的时间间隔差
                            try {
                                LogUtilsCore.d("doAuidoData", " sleep=" + audioSleep);
                                Thread.sleep(audioSleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            lastAudioFrameTime = audioFrameTime;
                        } else {
                            LogUtilsCore.d("doAuidoData", " auido > 1000");
                            lastAudioFrameTime = audioFrameTime;
                        }
                    }
                    continue;
                }

                if (m_isPlaybackSeek) {
                    if (positionId == realMediaHeader.resevered[0]) {
                        m_fifoAudio.removeAll();
                        Logger.appendAndLog(new StringBuilder().append(" m_isPlaybackSeek positionId="), positionId,
                                "doAuidoData");
                        continue;
                    }
                } else {
                    positionId = realMediaHeader.resevered[0];
                }

                if (audioLimitChannel == realMediaHeader.channel) {
                    LogUtilsCore.e("doAuidoData",
                            Logger.newBuilder(" audioLimitChannel:").append(audioLimitChannel).toString());
                    continue;
                }

                doAudioPlayer(realMediaHeader.codec_id, reAudioData, audLen);
            }

            deinitAudioDev();

            LogUtilsCore.e(TAG, "---ThreadPlayAudio is exit.");
        }

        private void doAudioPlayer(int audioFormat, byte[] audioData, int audLen) {
            int i = 0;
            // 138为G711A，137为G711U
            if (audioFormat == 137 || audioFormat == 138) {

                byte[] reSetSoundData = handlerAudioData(audioData, audLen);

                int lengthsize = reSetSoundData.length / ADPCM_ENCODE_BYTE_SIZE;
                nSize = 0;
                Arrays.fill(pOutLen, 0);
                for (i = 0; i < lengthsize && nSize < MAX_AUDIOBUF; i++) {
                    System.arraycopy(reSetSoundData, i * ADPCM_ENCODE_BYTE_SIZE, reSetSoundData, 0, ADPCM_ENCODE_BYTE_SIZE);
                    if (audioFormat == 138) {
                        AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, reSetSoundData, ADPCM_ENCODE_BYTE_SIZE);
                    } else if (audioFormat == 137) {
                        AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, reSetSoundData, ADPCM_ENCODE_BYTE_SIZE);
                    }
                    System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                    nSize += ADPCM_DECODE_BYTE_SIZE;
                }

                m_AudioTrack.write(pRaw, 0, nSize);
            }
        }

        /**
         * 回放时按320字节分包（每包后跳过28字节），拼接后返回；否则原样返回
         * @param audioData 音频数据
         * @param audioLen 音频数据长度
         * @return 处理后的音频数据
         */
        private byte[] handlerAudioData(byte[] audioData,int audioLen) {
            byte[] reSetSoundData  = null;

            if (1 == m_playFlag && audioLen > ADPCM_ENCODE_BYTE_SIZE) {
                outList.clear();
                rlength = 0;
                while (rlength + ADPCM_ENCODE_BYTE_SIZE < audioLen) {
                    byte[] tmp = new byte[ADPCM_ENCODE_BYTE_SIZE];

                    System.arraycopy(audioData, rlength, tmp, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(tmp);
                    rlength += ADPCM_ENCODE_BYTE_SIZE + 28;
                }

                size = outList.size();

                reSetSoundData = new byte[size * ADPCM_ENCODE_BYTE_SIZE];

                int n = 0;
                for (byte[] out : outList) {
                    System.arraycopy(out, 0, reSetSoundData, n * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    n++;
                }
            }else{
                reSetSoundData = audioData;
            }
            return reSetSoundData;
        }

        private void handleAudioRecord(RealMediaHeader realMediaHeader, byte[] reAudioData, int audLen) {
            if (multiRecording && multiRecordManagerMap != null) { //多通道录像
                RecordManager recordManager = multiRecordManagerMap.get(realMediaHeader.channel);
                if (recordManager != null) {
                    recordManager.writeAudioData(realMediaHeader, reAudioData, audLen, 1 == m_playFlag ? true : false);
                }
            } else {
                if (isRecording && realMediaHeader.channel == dualRecordChannel && dualRecordManager != null) {
                    dualRecordManager.writeAudioData(realMediaHeader, reAudioData, audLen, 1 == m_playFlag ? true : false);
                    return;
                }

                if (isRecording && isRecordPrepare && recordVoiceEnable && realMediaHeader.channel == recordChannel) {
                    if (1 == m_playFlag) {
                        curAudiotime = realMediaHeader.tv_msec + realMediaHeader.tv_sec * 1000L;
                    } else {
                        curAudiotime = realMediaHeader.tv_msec / 1000 + realMediaHeader.tv_sec * 1000L;
                    }

                    if (lastAudioTime == 0) {
                        showAudioTime = 90000;
                    } else {
                        showAudioTime += (int) (curAudiotime - lastAudioTime) * 90;
                    }

                    if (1 == m_playFlag) {//回放
                        if (138 == realMediaHeader.codec_id) {
                            frameHead = FfmpegIF.P2PtoP6SHead(realMediaHeader.frameno, realMediaHeader.frametype, 1, showAudioTime, realMediaHeader.tv_sec, realMediaHeader.tv_msec * 1000, realMediaHeader.resevered[0], realMediaHeader.media_length);
                        } else {
                            frameHead = FfmpegIF.P2PtoP6SHead(realMediaHeader.frameno, realMediaHeader.frametype, 2, showAudioTime, realMediaHeader.tv_sec, realMediaHeader.tv_msec * 1000, realMediaHeader.resevered[0], realMediaHeader.media_length);
                        }
                    } else {
                        if (138 == realMediaHeader.codec_id) {
                            frameHead = FfmpegIF.P2PtoP6SHead(realMediaHeader.frameno, realMediaHeader.frametype, 1, showAudioTime, realMediaHeader.tv_sec, realMediaHeader.tv_msec, realMediaHeader.resevered[0], realMediaHeader.media_length);
                        } else {
                            frameHead = FfmpegIF.P2PtoP6SHead(realMediaHeader.frameno, realMediaHeader.frametype, 2, showAudioTime, realMediaHeader.tv_sec, realMediaHeader.tv_msec, realMediaHeader.resevered[0], realMediaHeader.media_length);
                        }
                    }
                    lastAudioTime = curAudiotime;

                    if (frameHead != null) {
                        EasyCamRecordUtil.easyCamSaveRecord(bufferedOutputStreamForRecord, frameHead, 0, 28);
                        EasyCamRecordUtil.easyCamSaveRecord(bufferedOutputStreamForRecord, reAudioData, 0, audLen);
                    }
                } else {
                    showAudioTime = 0;
                }
            }
        }
    }

    private int m_playFlag = 0;

    private AudioTrack m_AudioTrack = null;

    public boolean m_isPlaybackSeek = false;
    public boolean m_isPlaybackPauseByUser = false;

    private Map<Integer, RecordManager> multiRecordManagerMap;

    public int recordChannel;

    public boolean multiRecording;

    public boolean isRecording = false;

    public boolean recordVoiceEnable = true;

    public class ThreadSendAudio extends Thread {

        private AudioRecord mAudioRecord;
        public boolean isRun = true;

        private int handleSession = -1;
        private boolean isFirst = true;

        public boolean fullDuplex = false;
        public boolean aec = true;

        public int amplifyPCMData(byte[] audioData,int audioLength,byte[] outData,int byteNum,double amplify){
            if (byteNum == 16) {
                for (int i = 0; i < audioLength; i += 2) {
                    int data = (int)(getShort(audioData, i) * amplify);
                    if (data > Short.MAX_VALUE) {
                        data = Short.MAX_VALUE;
                    } else if (data < Short.MIN_VALUE) {
                        data = Short.MIN_VALUE;
                    }

                    outData[i] = (byte) (data & 0xff);   // low byte
                    outData[i + 1] = (byte) ((data >> 8) & 0xff);   // high byte
                }
            }
            return 0;
        }

        public synchronized void initAudioRecord(){
            int bufferSize= AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            LogUtilsCore.e("core_", "send audio bufferSize:"+bufferSize);
            mAudioRecord.startRecording();
        }

        public synchronized void initAudioRecord(boolean isCallVoice){
            int bufferSize= AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            if (isCallVoice) {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } else {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            }
            LogUtilsCore.e("core_", "send audio bufferSize:"+bufferSize);
            mAudioRecord.startRecording();
        }

        public synchronized void releaseAudio(){
            if(mAudioRecord != null) {
                try {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                } catch (Exception e) {
                    LogUtilsCore.e("core_", "releaseAudioRecord fail");
                }
            }
        }
        private short getShort(byte[] buf, int index) {
            return (short) ((buf[index] & 0xff) | (buf[index + 1] << 8));
        }

        @Override
        public void run() {
            int[] pOutLen = new int[1];
            byte[] PCMBuffer = new byte[320];
            int readCount = 0;
            while (isRun) {
                if(!m_sendAudio){
                    try {
                        LogUtilsCore.e("core_", "send audio sleep");
                        Thread.sleep(1000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (isSendAudio&&mAudioRecord != null&&buffer!=null) {
                    //只支持8khz录音
                    mAudioRecord.read(buffer, 0, buffer.length);

                    //回声消除
                    if (fullDuplex) {
                        if(aec){
                            if (mApm == null) {
                                continue;
                            }
                            short[] pcmShorts = new short[160];
                            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmShorts);
                            mApm.SetStreamDelay(30);
                            mApm.ProcessCaptureStream(pcmShorts, 0);
                            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmShorts);
                            readCount++;
                        }
                    }

                    //对语音简单的音频进行放大，目前先写死4db
                    byte[] rawTemp = new byte[buffer.length];
                    double sound_gain = Math.pow(10.0, 4 / 20.0);
                    amplifyPCMData(buffer, buffer.length, rawTemp, 16, sound_gain);
                    final byte[] result = new byte[buffer.length];
                    AdpcmCodec.G711U_AudioEncode(result, pOutLen, rawTemp, rawTemp.length);

                    TalkHeader talkHeader = new TalkHeader();
                    if (fullDuplex) {
                        if (aec) {
                            if (readCount == 1 || readCount == 2) {
                                //对数据进行合并再发送
                                System.arraycopy(result, 0, PCMBuffer, (readCount - 1) * 160, 160);
                                if (readCount == 2) {
                                    byte[] bufTalk = talkHeader.getData(PCMBuffer, 320);
                                    if (handleSession > -1) {
                                        PPCS_APIs.PPCS_Write(handleSession, (byte) 0x03, bufTalk, bufTalk.length);
                                    }
                                    readCount = 0;
                                }
                            } else {
                                readCount = 0;
                            }
                        } else {
                            byte[] bufTalk = talkHeader.getData(result, pOutLen[0]);
                            if (handleSession > -1) {
                                PPCS_APIs.PPCS_Write(handleSession, (byte) 0x03, bufTalk, bufTalk.length);
                            }
                        }
                    } else {
                        byte[] bufTalk = talkHeader.getData(result, pOutLen[0]);
                        if (handleSession > -1) {
                            PPCS_APIs.PPCS_Write(handleSession, (byte) 0x03, bufTalk, bufTalk.length);
                        }
                    }
                }
            }
        }
    }

    private RecordManager dualRecordManager;

    private int dualRecordChannel;

    private BufferedOutputStream bufferedOutputStreamForRecord;

    public boolean isRecordPrepare=false;
}
