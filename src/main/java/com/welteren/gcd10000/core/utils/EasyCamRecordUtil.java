/*
 * Writes recordings to a file in append mode: open it and write the LOCAL_FILE_HEAD header, append
 * frame bytes, then close. Each write is flushed at once. I/O errors are printed rather than
 * thrown, and a null stream is ignored by the save and stop calls.
 */
package com.welteren.gcd10000.core.utils;

import com.welteren.gcd10000.core.global.ConstantsCore;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class EasyCamRecordUtil {
    /**
     * If opening or writing the header fails, the partly opened stream is closed and null is
     * returned, so callers must check for null.
     */
    public static BufferedOutputStream easyCamRecordPrepare(String file) {
        BufferedOutputStream outStream = null;
        try {
            LogUtilsCore.e("core_", "EasyCamRecordUtil easyCamRecordPrepare");
            outStream = new BufferedOutputStream(new FileOutputStream(file, true));
            outStream.write(ConstantsCore.LOCAL_FILE_HEAD);
            outStream.flush();
            return outStream;
        }catch (Exception e)
        {
            e.printStackTrace();
            easyCamStopRecord(outStream);
        }
        return null;
    }

    /**
     * Writes mFrameLen bytes of buffer from off and flushes after every frame.
     */
    public static void easyCamSaveRecord(BufferedOutputStream outStream, byte[] buffer, int off, int mFrameLen)
    {
        if(outStream !=null){
            try {
                outStream.write(buffer, off, mFrameLen);
                outStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void easyCamStopRecord(BufferedOutputStream outStream)
    {
        if (outStream != null){
            try {
                LogUtilsCore.e( "core_", "easyCamStopRecord");
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
