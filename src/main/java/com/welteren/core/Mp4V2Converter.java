/*
 * Wraps native MP4 conversion. The static block loads the converter libraries when the class is
 * initialized, and callers register a source and a destination path for each file id. Progress and
 * MP4 output come back through onProgress and onStream. onProgress looks up both paths for the id
 * and broadcasts to four device managers, while onStream goes only to P2PNewDev.
 */
package com.welteren.core;

import android.text.TextUtils;

import com.welteren.gcd10000.core.device.MultiObsManager;
import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.TsPlayManager;
import com.welteren.gcd10000.core.utils.LogUtilsCore;

import java.util.HashMap;
import java.util.Map;

public class Mp4V2Converter {

    static {
        System.loadLibrary("mp4v2");
        System.loadLibrary("converter");
        System.loadLibrary("faac");
        System.loadLibrary("fdk-aac");
    }

    private static Mp4V2Converter mp4V2Converter = null;
    /**
     * Both maps are keyed by file id, and a later put for the same id replaces the earlier path.
     * onProgress needs an entry in both maps for an id.
     */
    private Map<Integer, String> srcPathMap = new HashMap<>();
    private Map<Integer, String> desPathMap = new HashMap<>();

    private Mp4V2Converter(){

    }

    public static Mp4V2Converter getInstance() {
        if (mp4V2Converter == null) {
            mp4V2Converter = new Mp4V2Converter();
        }
        return mp4V2Converter;
    }

    public static native int[] createFile(int fileIndex, String srcFilePath, String desFilePath, int width, int height, long duration);

    public static native int inputStream(int fileId, byte[] videoAudioFrame);

    public static native int destroy(int fileId);

    public static native int release();

    public static native int[] createStream(int fileId, int width, int height, long duration);

    public native int initCallback();

    public static native int initialize();

    public void setSrcPath(int fileId, String srcPath){
        srcPathMap.put(fileId,srcPath);
    }

    public void setDesPath(int fileId, String desPath){
        desPathMap.put(fileId, desPath);
    }

    public void onProgress(int fileId, double progress){
        String srcPath = srcPathMap.get(fileId);
        String desPath = desPathMap.get(fileId);
        // TextUtils.isEmpty treats null and empty strings alike. So if either path for the id was
        // never set, or was set to an empty string, the event is only logged and no manager is
        // notified.
        if(!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(desPath))
        {
            P2PNewDev.getInstance().onMp4ConvertProgress(fileId, progress, srcPath, desPath);
            ObsPlayManager.getInstance().onMp4ConvertProgress(fileId, progress, srcPath, desPath);
            TsPlayManager.getInstance().onMp4ConvertProgress(fileId, progress, srcPath, desPath);
            MultiObsManager.getInstance().onMp4ConvertProgress(fileId, progress, srcPath, desPath);
        }else
        {
            LogUtilsCore.e("core_", "onProgress path null");
        }
    }

    /**
     * Unlike onProgress, this forwards even when no paths are registered for the id.
     */
    public void onStream(int fileId, double progress, byte[] mp4Stream, long pts, long position) {
        P2PNewDev.getInstance().onMp4Stream(fileId, progress, mp4Stream, pts, position);
    }
}
