/*
 * Records microphone audio in one of two modes chosen by audioType at construction, and plays the
 * last recording back. In the AMR mode a MediaRecorder writes AMR-NB at 8000 Hz straight to a
 * cache file, and a MediaPlayer plays it. In the other mode a PcmRecorder is given this object as
 * its listener: onStartRecord opens two cache files, onRecordData writes each chunk to both (raw
 * and after Gran_G711UEncoder.fromPCM), and onStopRecord closes them. Playback then streams the
 * raw PCM file into an AudioTrack on a worker thread. The volatile isPlaying flag is shared
 * between play, stop and that thread.
 */
package com.zaltatia.ipc.DisplayManager.audio;

import util.StringBuilders;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AMR/G711格式音频录制
 */

public class Gran_AMRAudioRecorder implements RecordListener {
    private MediaRecorder recorder = null;
    private MediaPlayer mMediaPlayer = null;
    private PcmRecorder mPCMRecorder = null;
    private AudioTrack mAudioTrack = null;
    private static final String TAG ="Gran_AMRAudioRecorder";
    /**
     * 0 selects the AMR branches; any other value takes the PCM/G.711 branches in startRecord,
     * stopRecord, play and stop.
     */
    public int audioType;
    public static final int LuAudioRecorder_amr = 0;
    public static final int LuAudioRecorder_g711 = 1;
    public Context m_context;
    /**
     * Set in onStartRecord and read by the playback thread, which plays this raw PCM file rather
     * than the G.711 one.
     */
    public String pcmRecordPath = null;
    /**
     * Holds the AMR file path after initAMRRecorder, or the G.711 file path after onStartRecord;
     * only the AMR branch of play reads it.
     */
    public String destRecordPath = null;

    /**
     * Volatile because the playback thread polls it in its read loop while stop() clears it from
     * another thread.
     */
    public volatile boolean isPlaying = false;
    private FileOutputStream mPCMOutputStream;
    private FileOutputStream mG711OutputStream;

    /**
     * Created on the first onStartRecord and reused on later ones, so the streams reopen the same
     * paths.
     */
    private File mG711RecordFile=null;
    private File mPCMRecordFile=null;
    public Gran_AMRAudioRecorder(Context context, int type) {
        this.audioType = type;
        this.m_context = context;
    }

    /**
     * Builds a fresh MediaRecorder; source, output format, encoder, output file and then prepare
     * must run in this order for MediaRecorder to accept them.
     */
    public void initAMRRecorder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(8000);
        File file = new File(this.m_context.getExternalCacheDir(), "tmp_audio.amr");
        // Removes the file left by an earlier recording before the recorder writes to the same
        // name.
        if (file.exists()) {
            file.delete();
        }
        this.destRecordPath = file.getAbsolutePath();
        recorder.setOutputFile(this.destRecordPath);
        try {
            // If prepare fails the recorder is released and set to null, so startRecord skips
            // start() rather than calling it on an unprepared recorder.
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }


    @Override
    public void onRecordData(byte[] pcmData) {
        Log.d(TAG,StringBuilders.newBuilder("onRecordData ").append(pcmData.length).toString());
        if (mG711OutputStream == null || mPCMOutputStream == null) {
            return;
        }
        byte[] destBuffer = Gran_G711UEncoder.fromPCM(pcmData);
        try {
            mG711OutputStream.write(destBuffer);
            mPCMOutputStream.write(pcmData);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartRecord() {

        File file = new File(m_context.getExternalCacheDir(), "tmp_audio.pcm");
        if (file.exists()) {
            file.delete();
        }
        this.pcmRecordPath = file.getAbsolutePath();
        file = new File(m_context.getExternalCacheDir(), "tmp_audio.g711");
        if (file.exists()) {
            file.delete();
        }
        this.destRecordPath = file.getAbsolutePath();
        try {
            if(mG711RecordFile==null) {
                mG711RecordFile = new File( this.destRecordPath);
            }
            mG711OutputStream = new FileOutputStream(mG711RecordFile);
            if(mPCMRecordFile==null) {
                mPCMRecordFile = new File( this.pcmRecordPath);
            }
            mPCMOutputStream = new FileOutputStream(mPCMRecordFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (mG711OutputStream != null) {
                try {
                    mG711OutputStream.close();
                } catch (IOException ignored) {
                }
                mG711OutputStream = null;
            }
            mPCMOutputStream = null;
        }
    }


    @Override
    public void onStopRecord() {
        if (mG711OutputStream == null || mPCMOutputStream == null) {
            return;
        }
        try {
                mG711OutputStream.flush();
                mG711OutputStream.close();
                mG711OutputStream = null;
                mPCMOutputStream.flush();
                mPCMOutputStream.close();
                mPCMOutputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        // A second call while playing is ignored; stop() must clear the flag before play can run
        // again.
        if (isPlaying){return;}
        isPlaying = true;
        if (this.audioType == LuAudioRecorder_amr) {
            if (this.mMediaPlayer == null) {
                this.mMediaPlayer = new MediaPlayer();
            }

            if (this.destRecordPath != null) {
                // reset returns a reused player to the idle state that setDataSource requires.
                mMediaPlayer.reset();
                try {
                    mMediaPlayer.setDataSource(this.destRecordPath);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The track is built and started only when none exists; stop() releases it and sets it
            // to null, so each play after a stop gets a new one.
            if (mAudioTrack == null) {
                int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // Plays 8000 Hz mono 16-bit PCM at the rate the PcmRecorder is created with, using
                // twice the minimum buffer size.
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM);
                try {
                    mAudioTrack.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileInputStream is = null;
                    try {
                        is = new FileInputStream(pcmRecordPath);
                        // 16-bit mono at 8000 Hz is 16000 bytes per second, so 2*8000/25 = 640
                        // bytes is 40 ms of audio per read.
                        int len = 2*8000/25;
                        byte[] data = new byte[len];
                        // Ends when stop() clears isPlaying or when read returns -1 at end of
                        // file; a read of 0 bytes also ends the loop.
                        while (isPlaying) {
                            int num = is.read(data);
                            if (num > 0) {
                                mAudioTrack.write(data, 0, num);
                            } else {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * AMR mode creates and prepares the recorder lazily; if preparation failed the recorder stays
     * null and nothing starts.
     */
    public void startRecord() {
        if (this.audioType == LuAudioRecorder_amr) {
            if (recorder==null){
                initAMRRecorder();
            }
            if (recorder!=null){
                this.recorder.start();
            }
        }else{
            // The PcmRecorder is created once per recording session with the microphone, 8000 Hz
            // and 1, and started only when not already recording.
            if (mPCMRecorder==null){
                mPCMRecorder = new PcmRecorder(MediaRecorder.AudioSource.MIC, 8000, 1);
                mPCMRecorder.setRecordListener(this);
            }
            if (!mPCMRecorder.isRecording()){
                mPCMRecorder.start();
            }
        }
    }

    /**
     * Does nothing unless playing; the MediaPlayer is only stopped and kept for reuse, while the
     * AudioTrack is released.
     */
    public void stop() {
        if (!isPlaying){return;}
        isPlaying = false;
        if (this.audioType == LuAudioRecorder_amr) {
            if (this.mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        }else{
            if (mAudioTrack != null){
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    public void stopRecord() {
        if (this.audioType == LuAudioRecorder_amr) {
            if (this.recorder != null) {
                // Releasing and nulling the recorder makes the next startRecord run
                // initAMRRecorder again, which deletes and recreates the AMR file.
                recorder.stop();
                recorder.release();
                recorder = null;
                System.gc();
            }
        }else{
            if (this.mPCMRecorder != null && this.mPCMRecorder.isRecording()){
                // Dropping the reference makes the next startRecord create and register a new
                // PcmRecorder.
                this.mPCMRecorder.stop();
                this.mPCMRecorder = null;
            }
        }
    }
}
