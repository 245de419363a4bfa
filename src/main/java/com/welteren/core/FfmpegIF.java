/*
 * Bridges Java to native decoding and stream-parsing code. The constructor loads the native
 * libraries, and the static native methods parse files and decode frames keyed by nothing, by an
 * int stream channel or by a string id. The two instance methods take parsed frames and hand them
 * to TsPlayManager. Within this class the libraries load only in the constructor, so getInstance
 * has to run before any native method here is called, or the call fails with UnsatisfiedLinkError.
 */
package com.welteren.core;

import com.welteren.gcd10000.core.device.TsPlayManager;
import com.welteren.gcd10000.core.utils.LogUtilsCore;

public class FfmpegIF
{
    /**
     * Created lazily by getInstance. It holds the instance whose construction loaded the
     * libraries.
     */
    private static FfmpegIF mFfmpeg;

    // java调用ffmpeg和其他的代码
    public static native int getffmpegv();
    // 初始化码流回调
    public native int initTsCallback();
    // 解析文件
    public static native int parseTS( String path, int channel,String did, long startTime);
    public static native int parseTSByRecord( String path, int channel,String did, long startTime);
    public static native int parseTSForWidth( String pathfor, int[] array );

    // 回调播放器接口
    public static native int testCallback(String did, long startTime );
    public static native  byte[]  P2PtoP6SHead(int VideoInFrameRate,int Reserved0,int VBitRate,int Reserved1,int VIFrmInterval,int Reserved2,int ABitRate,int  AudioEncodeType);

    public static native byte[]  nativeGetByteArray(int len);

    public static native int DecodeInit(int videoWidth, int videoHeight, int audioSampleRates);
    public static native int DecodeRelease();
    public static native int Decoding(byte[] byteArray, int bbbb, byte[] outByteArray);
    public static native int changeYUV2RGB565(byte[] Y, byte[] RGB, int w, int h);
    public static native int DecodingNew(byte[] byteInput, byte[] byteOut, int byteLen, int[] byteOutLen);
    public static native int DecodingNewYUVWithStringChannel(String uid, byte[] byteInput, int byteLen, byte[] byteOut, int byteLenYUV, int[] size2);

    public static native int DecodeInitWithChannel(int streamChannel,int videoWidth, int videoHeight, int audioSampleRates);
    public static native int DecodeReleaseWithChannel(int streamChannel);
    public static native int DecodingNewWithChannel(int streamChannel,byte[] byteInput, byte[] byteOut, int byteLen, int[] size);

    public static native int DecodeInitWithStringChannel(String sUID,int streamChannel,int videoWidth, int videoHeight);
    public static native int DecodeReleaseWithStringChannel(String sUID);
    public static native int DecodingNewWithStringChannel(String sUID,byte[] byteInput, byte[] byteOut, int byteLen, int[] size);
    public static native int DecodingSizeWithStringChannel(String sUID, int[]result, byte[] byteInput, int byteLen, int size0);

    public static int VIDEO_COM_POSE    = 1 ;                  // 暂停播放
    public static int VIDEO_COM_RUN     = 2 ;                  // 继续播放
    public static int VIDEO_COM_ACK     = 3 ;
    public static int VIDEO_COM_STOP = 4;

    public static short TYPE_MODE_DATA = 0;
    public static short TYPE_MODE_COM = 1;

    public static int VIDEO_COM_START = 0 ;

    /**
     * Loads the native libraries on each construction. System.loadLibrary skips a library that is
     * already loaded, so a second construction does not load them again.
     */
    public FfmpegIF(){
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avdevice-57");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("avformat-57");
        System.loadLibrary("swresample-2");
        System.loadLibrary("swscale-4");
        System.loadLibrary("StreamerClient");
    }

    /**
     * Creates the instance, and with it loads the libraries, on the first call only. Later calls
     * return the same object.
     */
    public static FfmpegIF getInstance(){
        if (mFfmpeg == null){
            mFfmpeg = new FfmpegIF();
        }
        return mFfmpeg;
    }

    //回调函数
    public void getTsFrame(byte[] datas, int dataSize, String did, int channel,long nTimeMs, long  nIntervalAddedTime, int frameno, int frametype, int code_id,int samplerate)
    {
        // Logs all ten values, then passes them unchanged to TsPlayManager.readStream. This path
        // and getTsFrameByRecord differ only in this log and in which manager method they reach.
        LogUtilsCore.e("ffmpeg_","getTsFrame datas length:"+datas.length+" dataSize:"+dataSize+" did:"+did+
                " channel:"+channel+" timeMill:"+nTimeMs+" intervalAdded:"+nIntervalAddedTime+" frameno:"+frameno+" frametype:"+frametype+" code_id:"+code_id+" samplerate:"+samplerate);
        TsPlayManager.getInstance().readStream(datas, dataSize, did, channel, nTimeMs, nIntervalAddedTime, frameno, frametype, code_id, samplerate);
    }


    /**
     * Record-path counterpart of getTsFrame. It forwards the same arguments to readStreamByRecord
     * and does not log them.
     */
    public void getTsFrameByRecord(byte[] datas, int dataSize, String did, int channel,long nTimeMs, long  nIntervalAddedTime, int frameno, int frametype, int code_id,int samplerate){
        TsPlayManager.getInstance().readStreamByRecord(datas, dataSize, did, channel, nTimeMs, nIntervalAddedTime, frameno, frametype, code_id, samplerate);
    }
}
