/*
 * getFrame receives parsed frames and routes each one by its index. When multi mode is on and the
 * index has a registered OnMultiParse, the frame goes to MultiObsManager; otherwise it goes to
 * ObsPlayManager. The static block loads the parser library at class initialization. syncInput and
 * syncDestroy serialize input and destroy calls on the singleton.
 */
package com.welteren.core;

import com.welteren.gcd10000.core.device.MultiObsManager;
import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.utils.LogUtilsCore;

import java.util.concurrent.ConcurrentHashMap;

public class ObsStreamParse {

    static {
        System.loadLibrary("streamparse");
    }

    private static ObsStreamParse obsStreamParse = null;

    /**
     * Maps a parse index to its multi handler. The static isMulti flag must also be true for the
     * handler to be used.
     */
    public ConcurrentHashMap<Integer,OnMultiParse> multiMap = new ConcurrentHashMap<>();
    public static boolean isMulti = false;


    private ObsStreamParse() {
    }

    public static ObsStreamParse getInstance() {
        if (obsStreamParse == null) {
            obsStreamParse = new ObsStreamParse();
        }
        return obsStreamParse;
    }

    /**
     * 初始化码流解析结构体
     */
    public static native int[] createStreamParse(int i,String did);
    /**
     * 释放码流解析
     */
    public static native int destroy(int i);
    /**
     * 释放所以码流解析
     */
    public static native int release();
    public native int initCallback();
    public static native int initialize();
    /**
     * 输入码流数据
     */
    public static native int input(int i,byte[] data,int size);

    public void getFrame(byte[] datas, int dataSize,
                                int index, int frameno, int sec, int mSec, int showTime, char frametype, char code_id){
        LogUtilsCore.w("obs_"," index:"+index+" dataSize:"+dataSize+" frameno:"+frameno+" sec:"+sec+" mSec:"+mSec+" ShowTime:"+showTime+" code_id:"+(int) code_id
                +" frametype:"+(int) frametype);
        OnMultiParse onMultiParse = multiMap.get(index);
        if(onMultiParse != null && isMulti)
        {
            onMultiParse.getMuitlFrame(datas, dataSize, index, frameno, sec, mSec, showTime, frametype, code_id);
        }else
        {
            // This is the fallback path. The fourth argument is always 0 here, as it is in
            // OnMultiParse.
            ObsPlayManager.getInstance().readStream(index, datas, dataSize, 0, frametype, frameno, sec, mSec, showTime, code_id);
        }
    }






    public static class OnMultiParse{
        public boolean isWait = false;
        public void getMuitlFrame(byte[] datas, int dataSize,
                                  int index, int frameno, int sec, int mSec, int showTime, char frametype, char code_id)
        {
            MultiObsManager.getInstance().readStream(index, datas, dataSize, 0, frametype, frameno, sec, mSec, showTime, code_id);
        }

    }

    /**
     * Both wrappers lock the singleton, so a destroy through syncDestroy cannot run while
     * syncInput is feeding data. Calling the static input and destroy directly takes no lock.
     */
    public synchronized int syncDestroy(int i)
    {
        return destroy(i);
    }
    public synchronized int syncInput(int i,byte[] data,int size){
        return input(i, data, size);
    }

}
