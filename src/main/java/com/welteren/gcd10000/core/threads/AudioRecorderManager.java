/*
 * Records 8 kHz mono 16-bit audio from the microphone and saves it twice: raw PCM to the path
 * given to the constructor, and G.711 µ-law bytes to a sibling ".g711u" file. startCapture blocks
 * its calling thread in a read-encode-write loop. It returns only when stopCapture, called from
 * another thread, clears the volatile isRecording flag, or when recording fails. stopCapture
 * returns the path of the µ-law file, or "" if there is none.
 */
package com.welteren.gcd10000.core.threads;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.gcd10000.core.utils.LogUtilsCore;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 音频捕获线程
 */

public class AudioRecorderManager {

    // 日志TAG
    private static final String TAG = "AudioCapturer";
    // 默认的音频源
    private static final int DEFAULT_SOURCE = MediaRecorder.AudioSource.MIC;
    // 默认的采样率
    private static final int DEFAULT_SAMPLE_RATE = 8000;
    // 默认的通道
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    // 默认的音频编码格式
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    // 音频捕获对象
    private AudioRecord mAudioRecord;
    // 最小缓冲区大小
    private int mMinBufferSize = 0;
    // 循环是否结束的标志
    private volatile boolean mIsLoopExit = false;
    private File filePcm;
    private File fileG711;
    /**
     * Set by startCapture and cleared by stopCapture from a different thread, so it is volatile.
     */
    private volatile boolean isRecording=false;
    //  G711U获取的字节数据
    public byte[] g711u = new byte[0];

    /**
     * 构造方法
     * */

    public AudioRecorderManager(String path) {
        // The µ-law file is set up only if the PCM path already exists; otherwise startCapture
        // logs and returns without recording.
        filePcm= new File(path);
        if(filePcm.exists()){
            // Swaps the extension, so "/a/b.pcm" becomes "/a/b.g711u"; a path with no dot makes
            // substring throw.
            String g711Path=path.substring(0,path.lastIndexOf("."))+".g711u";
            fileG711=new File(g711Path);
        }
    }


    @SuppressLint("MissingPermission")
    public void startCapture() {

        g711u=new byte[0];
        Log.i(TAG,"开始录音");
        if (null == fileG711) {
            Log.e(TAG, "pcm未创建");
            return;
        }
        // Any earlier µ-law output is deleted before a fresh empty file is made.
        if (fileG711.exists()) {
            Log.e(TAG, "删除文件");
            fileG711.delete();
        }

        try {
            fileG711.createNewFile();
            Log.e(TAG, "创建文件");
        } catch (IOException e) {
            Log.e(TAG, "未能创建");
            // A failure to create the file is rethrown unchecked to the caller.
            throw new IllegalStateException("未能创建" + fileG711.toString());
        }

        DataOutputStream dos = null;
        DataOutputStream dos1 = null;
        AudioRecord audioRecord = null;
        try {
            FileOutputStream fos = new FileOutputStream(fileG711);// 建立一个可存取字节的文件
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            dos = new DataOutputStream(bos);
            // Opening the PCM path this way truncates it, so earlier PCM content is replaced.
            FileOutputStream fos1 = new  FileOutputStream(filePcm);// 建立一个可存取字节的文件
            BufferedOutputStream bos1 = new BufferedOutputStream(fos1);
            dos1 = new DataOutputStream(bos1);
            int minBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE ,AudioFormat.CHANNEL_CONFIGURATION_MONO,DEFAULT_AUDIO_FORMAT);

            audioRecord = new AudioRecord(DEFAULT_SOURCE,DEFAULT_SAMPLE_RATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,DEFAULT_AUDIO_FORMAT,minBufferSize);

            audioRecord.startRecording();
            Log.i(TAG,"开始录音");
            isRecording=true;


            // This loop blocks until stopCapture sets isRecording to false.
            while (isRecording) {
                byte[] buffer = new byte[minBufferSize];
               //读取 PCM数据
                int shortRead = audioRecord.read(buffer, 0 , buffer.length);
                // Zero or negative results (error codes) are skipped, and reading starts again.
                if (shortRead <= 0) {
                    continue;
                }
                //将pcm格式采样率为16位小端模式的音频数据转换为g711编码的音频数据。
                int[] _pOutLen = new int[1];
                byte[] pOutBuf = new byte[buffer.length];
                AdpcmCodec.G711U_AudioEncode(pOutBuf, _pOutLen, buffer, shortRead);
                LogUtilsCore.e("core_",buffer.length+"/out_pOutLen"+_pOutLen[0]);
                // Each 2-byte sample becomes one µ-law byte: 640 PCM bytes read give 320 encoded
                // bytes.
                byte[] finalByte=new byte[shortRead/2];
                System.arraycopy(pOutBuf,0,finalByte,0,shortRead/2);
                for (int i = 0; i < finalByte.length; i++) {
                    dos.write(finalByte[i]);
                }
                for (int i = 0; i < shortRead; i++) {
                    dos1.write(buffer[i]);
                }
            }
            // Any Throwable from here up is only logged; the finally block still releases the
            // recorder and closes both streams.
            audioRecord.stop();
            dos.close();
            dos1.close();
        } catch (Throwable t) {
            Log.e(TAG,"录音失败");
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            closeQuietly(dos);
            closeQuietly(dos1);
        }

    }

    /**
     * Only ends the loop; the running startCapture still finishes writing and closing the files
     * after this returns.
     */
    public String stopCapture() {
        isRecording = false;
        if (fileG711 == null || !fileG711.exists()) {
           return "";
        }
        return fileG711.getAbsolutePath();
    }

    /**
     * Accepts null and ignores an IOException from close.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }


}
