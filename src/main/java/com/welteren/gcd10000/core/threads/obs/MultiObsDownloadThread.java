/*
 * Downloads a list of recorded OBS files in fixed-size byte ranges on its own thread and pushes
 * each range into an ObsStreamParse channel for playback. The constructor picks the starting file
 * and offset from a given file or from a timestamp. run then walks srcList file by file, sending
 * ranged GetObject requests through the shared ObsOkhttpManager client. Other threads steer it
 * through public flags: enableRun stops it, enableObsDownload pauses it, and needWaitFirstFile
 * makes it buffer a whole file and block on this object's monitor until notified before feeding
 * that file. File switches and skipped files are reported to MultiObsManager.
 */
package com.welteren.gcd10000.core.threads.obs;

import com.welteren.core.ObsStreamParse;
import com.welteren.gcd10000.core.device.MultiObsManager;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class MultiObsDownloadThread extends  Thread{

    /**
     * Holds the rest of the current file from the starting readIndex. It is filled range by range
     * only while needWaitFirstFile is set, then sent to the parser and released.
     */
    private byte[] firstFileByte;
    /**
     * Index into srcList of the file being fetched; -1 means the list was null or empty, and run
     * then exits at once. Once it passes the last index, the thread ends.
     */
    public int curIndex = 0;
    /**
     * Inclusive index of the current file's last byte, which is its size minus one.
     */
    private long curFileLastByteIndex = 0;
    /**
     * Range ends are inclusive, so each request covers READ_LENGTH + 1 = 51200 bytes.
     */
    private final int READ_LENGTH = 1024*50 - 1;
    /**
     * Offset where the next range starts. It is advanced before the request is sent, so a failed
     * read restores it from the request.
     */
    private long readIndex = 0;
    /**
     * True when the next loop turn starts a new file and must recompute curFileLastByteIndex and
     * reallocate firstFileByte. It is also set as soon as the last range of a file has been
     * requested.
     */
    private boolean isNeedChangeData = true;
    private List<OBS_FILE> srcList;
    private OBS_FILE mIFrameFile;
    public boolean enableRun = true;
    private boolean isObsPrepared = false;
    /**
     * Set to true when a file is skipped after a 403 or 404 response; nothing here clears it.
     */
    public boolean needIFrameDecode = false;

    /**
     * While false, run idles in 500 ms sleeps and requests no data.
     */
    public boolean enableObsDownload = true;
    /**
     * Parser channel that receives the data. A negative value makes obsPlaybackData refuse input,
     * and MultiObsManager supplies a replacement whenever a file is skipped.
     */
    public int obsStreamParseIndex = -1;
    /**
     * When true, ranges are collected into firstFileByte instead of being parsed. At the file's
     * end the thread waits on its own monitor until another thread notifies it, and the flag is
     * then cleared here.
     */
    public boolean needWaitFirstFile = false;
    /**
     * Write offset into firstFileByte for the next buffered range.
     */
    private int firstFileIndex = 0;

    /**
     * Without a startFile, the start file comes from startTime and reading begins at that file's
     * pos. A null or empty srcList leaves curIndex at -1 and skips the rest of the setup,
     * including obsStreamParseIndex.
     */
    public MultiObsDownloadThread(List<OBS_FILE> srcList, int streamParseIndex, OBS_FILE startFile, long startTime)
    {
        this.srcList = srcList;
        if (startFile == null){
            curIndex = getIndexByTime(startTime);
            if (curIndex == -1){
                return;
            }
            mIFrameFile = this.srcList.get(curIndex);
            readIndex = this.srcList.get(curIndex).pos;
            LogUtilsCore.e("core_", "download thread IFrameFile null begin: curIndex:" + curIndex + " pos::" + readIndex);
        }else{
            mIFrameFile = startFile;
            curIndex = getIndexByIFrameFile(mIFrameFile);
            readIndex = mIFrameFile.pos;
        }
        obsStreamParseIndex = streamParseIndex;
        LogUtilsCore.e("core_", "download thread begin: curIndex:" + curIndex + " readIndex:" + readIndex);
    }

    /**
     * Returns the first file whose beginTime equals desFile's. With no match it falls back to the
     * last file and resets mIFrameFile to it; a null desFile selects index 0. Both fallbacks need
     * a non-empty list.
     */
    private int getIndexByIFrameFile(OBS_FILE desFile) {
        if(desFile == null){
            mIFrameFile = srcList.get(0);
            return 0;
        }
        for (int i = 0; i < srcList.size(); i++) {
            if(srcList.get(i).beginTime == desFile.beginTime){
                return i;
            }
        }
        LogUtilsCore.e("core_", "desFile not match");
        mIFrameFile = srcList.get(srcList.size()-1);
        return srcList.size()-1;
    }

    /**
     * Prefers the first file whose beginTime..endtime span contains time, then the first file
     * starting at or after time, else 0; a null or empty list gives -1. Example: with files 0-10
     * and 20-30, time 15 gives 1 and time 35 gives 0.
     */
    private int getIndexByTime(long time) {
        if(srcList != null && srcList.size() > 0){
            int insertIndex = -1;
            for (int i = 0; i < srcList.size(); i++) {
                OBS_FILE obs_file = srcList.get(i);
                if(obs_file.beginTime >= time){
                    if(insertIndex == -1){
                        insertIndex = i;
                    }
                }
                if(obs_file.beginTime <= time && obs_file.endtime >= time){
                    return i;
                }
            }
            if(insertIndex != -1){
                return insertIndex;
            }else{
                return 0;
            }
        }else{
            return -1;
        }
    }

    /**
     * Feeds len bytes of d into the parser channel and passes back its result, or -1 when there is
     * no valid channel.
     */
    public int obsPlaybackData(byte[] d, int len){
        if (obsStreamParseIndex < 0){
            return -1;
        }
        int ret = ObsStreamParse.getInstance().syncInput(obsStreamParseIndex, d, len);
        return ret;
    }

    @Override
    public void run(){
        if(curIndex == -1){
            return;
        }
        //read obs & write to parse buffer
        while(enableRun) {
            if(!enableObsDownload){
                try {
                    // An interrupt here only prints a stack trace, and the loop keeps running.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // With no shared client yet, obs_auth is called and the loop tries again every 200 ms
            // until a client is set.
            if (ObsOkhttpManager.obsClient == null){
                ObsOkhttpManager.obs_auth();
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            OBS_FILE obsFile = srcList.get(curIndex);
            // Runs once per file, before its first range request.
            if (isNeedChangeData){
                long len = obsFile.size;
                curFileLastByteIndex = len - 1;
                isNeedChangeData = false;
                // Sized from readIndex, so a start at pos buffers only the remainder of the first
                // file.
                firstFileByte = new byte[(int) (len-readIndex)];
            }

            GetObjectRequest request = new GetObjectRequest(ObsOkhttpManager.OBS_bucket, obsFile.fileUrl);
            request.setRangeStart(readIndex);
            LogUtilsCore.w("download_1", "parseIndex"+obsStreamParseIndex+" curIndex:" + curIndex + " obs readIndex:" + readIndex + " curFileLastByteIndex:" + curFileLastByteIndex +
                    " size:" + srcList.size() + " len:" + obsFile.size);
            // Example: a 120000-byte file read from offset 0 gives ranges 0-51199 and
            // 51200-102399. Then 102400 + 51199 passes the last byte, 119999, so the final range
            // ends at 119999 and the state moves to the next file before the download.
            if(readIndex + READ_LENGTH >= curFileLastByteIndex){
                readIndex = curFileLastByteIndex;
                request.setRangeEnd(curFileLastByteIndex);
                curIndex++;
                readIndex = 0;
                isNeedChangeData = true;
            }else{
                request.setRangeEnd(readIndex + READ_LENGTH);
                readIndex += READ_LENGTH+1;
            }
            ObsObject obsObject = null;
            try {
                obsObject = ObsOkhttpManager.obsClient.getObject(request);
            }catch (ObsException obsException){
                LogUtilsCore.w("core_", "obs download error. index:" + curIndex + "responsecode:" + obsException.getResponseCode() + "e:" + obsException.toString());
                // A denied or missing object skips the file; any other service error ends the
                // thread.
                if ("403".equals(obsException.getErrorCode()) || 404 == obsException.getResponseCode() ||403 == obsException.getResponseCode()) {
                    // If the failed range was a file's last one, curIndex already points at the
                    // next file.
                    if (!isNeedChangeData) {
                        curIndex++;
                    }
                    readIndex = 0;
                    isNeedChangeData = true;
                    if(curIndex > srcList.size()-1) {
                        LogUtilsCore.w("core_", "obs download break curIndex:"+ curIndex);
                        return;
                    }else{
                        needIFrameDecode = true;
                        // The skipped file's channel is replaced by the one MultiObsManager
                        // prepares for the next file.
                        obsStreamParseIndex = nextFilePrepare(obsStreamParseIndex);
                        continue;
                    }
                }else{
                    LogUtilsCore.w("core_", "obs download break curIndex:"+ curIndex);
                    return;
                }
            }

            try {
                InputStream inputStream = obsObject.getObjectContent();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Reads the whole range into memory before parsing.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }

                byte[] data = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                inputStream.close();
                int ret = -1;
                if (needWaitFirstFile){
                    System.arraycopy(data, 0, firstFileByte, firstFileIndex, data.length);
                    firstFileIndex += data.length;
                    // The file's last range has arrived, so the buffered copy is complete.
                    if (isNeedChangeData){
                        MultiObsManager.getInstance().notifyNormalDownload(obsStreamParseIndex);
                        try {
                            if(needWaitFirstFile) {
                                LogUtilsCore.w("download_3","obsStreamParseIndex"+obsStreamParseIndex +" download fist");
                                // The monitor is this thread object, so a notifier must
                                // synchronize on the same instance.
                                synchronized(this){
                                    wait();// block this thread until it is notified
                                }
                            }else {
                                LogUtilsCore.w("download_3","obsStreamParseIndex"+obsStreamParseIndex +" download last");
                            }
                        } catch (InterruptedException e) {
                            // An interrupt while waiting ends the thread through an unchecked
                            // exception.
                            throw new RuntimeException(e);
                        }
                        needWaitFirstFile = false;
                        LogUtilsCore.w("download_3","obsStreamParseIndex"+obsStreamParseIndex + " download end before parse size:");
                        // Large buffers go to the parser in slices of 512000 bytes; for example,
                        // 1200000 bytes go as 512000, 512000 and 176000.
                        if(firstFileByte.length >= 512*1000){
                            // This local shadows the field, so the download offset is not changed.
                            int readIndex = 0;
                            while (readIndex < firstFileByte.length){
                                int sendLen = Math.min(512*1000,firstFileByte.length-readIndex);
                                byte[] data2 = new byte[sendLen];
                                System.arraycopy(firstFileByte, readIndex, data2, 0, sendLen);
                                readIndex += sendLen;
                                LogUtilsCore.e("core_", "obs download copy and input :"+data2.length);
                                ret = inputWithRetry(data2);
                            }
                        }else{
                            ret = inputWithRetry(firstFileByte);
                        }
                        Arrays.fill(firstFileByte, (byte) 0);
                        firstFileByte = null;
                    }
                }else {
                    LogUtilsCore.e("download_4", "before input:" + obsStreamParseIndex);
                    ret = obsPlaybackData(data, data.length);
                    LogUtilsCore.e("download_4", "end input:" + obsStreamParseIndex + " parseRet:" + ret);
                }
                // A parser result of 6 makes the thread resend the same range every second until
                // the parser returns 0 or enableRun is cleared.
                if (ret == 6) {
                    boolean needWaitWhile = true;
                    while (needWaitWhile) {
                        if(!enableRun){
                            needWaitWhile = false;
                            continue;
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        LogUtilsCore.e("download_4", "obs download: while parse: before input:" + obsStreamParseIndex);
                        int parseRet = obsPlaybackData(data, data.length);
                        LogUtilsCore.e("download_4", "obs download: while parse: end input:" + obsStreamParseIndex + " parseRet:" + parseRet);
                        if (parseRet == 0) {
                            needWaitWhile = false;
                        }
                    }
                }
                LogUtilsCore.w("download_2", "parseIndex"+obsStreamParseIndex+"curIndex:" + curIndex + " file:" + obsFile.fileUrl + " download:" + data.length + " parseRet:" + ret);
                // Past the last file, the thread ends after feeding the final range.
                if(curIndex > srcList.size()-1)
                {
                    LogUtilsCore.e("core_", "obs download break curIndex:"+ curIndex);
                    return;
                }
                if (isNeedChangeData){
                    // After a whole file, MultiObsManager gets the channel and a time 1000 past
                    // the finished file's end.
                    MultiObsManager.getInstance().getMainIndex(obsStreamParseIndex, obsFile.endtime+1000);
                }
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }catch (IOException e) {
                LogUtilsCore.e("core_", "obs download error. index:" + curIndex + " readIndex:" + readIndex);
                try {
                    obsObject.getObjectContent().close();
                } catch (IOException ignored) {
                }
                // Undoes the file switch made before the request, so the same file's last range is
                // fetched again.
                if (isNeedChangeData) {
                    curIndex--;
                    isNeedChangeData = false;
                }
                // Rewinds to the failed range's start so that range is requested again.
                readIndex = request.getRangeStart();
            }
        }
    }

    /**
     * Resends d every second while the parser returns 6 and enableRun is set, then returns the
     * last result.
     */
    private int inputWithRetry(byte[] d) {
        int ret = obsPlaybackData(d, d.length);
        while (ret == 6 && enableRun) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ret = obsPlaybackData(d, d.length);
        }
        return ret;
    }

    /**
     * Asks MultiObsManager to set up the next file for this channel and uses the second element of
     * its result as the new channel index.
     */
    private int nextFilePrepare(int obsStreamParseIndex) {
        int[] playbackNewIndex = MultiObsManager.getInstance().nextFilePrepare(obsStreamParseIndex);
        return playbackNewIndex[1];
    }
}
