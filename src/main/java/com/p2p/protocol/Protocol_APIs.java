/*
 * Binds the native video-client library as static natives, covering login, live and history
 * streams, voice talk, PTZ, device queries and event subscription. Instance methods take frame
 * data, route it by format code to P2PNewDevProtocol, and can also copy raw frames to a local
 * file. Recording is driven by shared flags: a caller sets recordFileName, recordhStream and
 * isRecording. The first matching frame then opens the file and writes the header. Setting
 * isStopRecording makes the next matching frame close the file, reset every flag and start an MP4
 * conversion that a background thread watches.
 */
package com.p2p.protocol;

import android.util.Log;

import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.utils.LogUtilsCore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 网络模块协议相关JNI类
 */
public class Protocol_APIs {

    /**
     * Shared instance returned by getInstance; it holds the recording flags, the open file stream
     * and the conversion state.
     */
    private static Protocol_APIs Protocol_APIs;

    //录像相关 保存本地录像标志位
    public boolean isRecording = false;
    /**
     * Set once the first matching frame has tried to open the file. It stays true even if opening
     * failed, so opening is not retried, and saveRecord then skips because the stream is null.
     */
    public boolean isRecordPrepare = false;
    //停止录制
    public boolean isStopRecording = false;
    /**
     * Target path for raw frames; it must contain a dot, because saveRecordOver builds the MP4
     * path from the text before the last dot.
     */
    public String recordFileName;
    /**
     * Stream handle whose frames are recorded; -1 means none, and frames from any other handle are
     * ignored by the recording step.
     */
    public int recordhStream = -1;

    /**
     * Open only between recorePrepare and saveRecordOver; null otherwise, which both saveRecord
     * and saveRecordOver check.
     */
    private BufferedOutputStream bufferedOutputStream = null;// 用这个对象输出这段字节数组

    /**
     * Created lazily on first call without synchronization, then reused by every later call.
     */
    public static Protocol_APIs getInstance(){
        if(Protocol_APIs==null){
            Protocol_APIs=new Protocol_APIs();
        }
        return Protocol_APIs;
    }

    /**
     * @param cRemote_Address 主控端地址
     * @param nRemote_Port 主控端端口号
     * @param lpszRemote_Name 主控端用户名
     * @param lpszPassword 主控端用户密码
     * @param lpnVideoClientHandle 返回的客户句柄
     * @brief （主控端） 传送用户登录信息到从控设备。
     */
    public static native int transmitUserLoginInfo(String cRemote_Address, int nRemote_Port,
                                                   String lpszRemote_Name, String lpszPassword, int lpnVideoClientHandle[]);

    /**
     * @param nVideoClientHandle_，客户句柄
     * @return 0 注销成功，其他返回, 查看 eVNetError
     * @brief (主控端 <---> 从控设备) 注销从控用户。
     */
    public static native int videoNetClientUserLogout(int nVideoClientHandle_);

    /**
     * @param uid_ 从控端UID地址
     * @param TimeOutMS_  超时设置, 单位毫秒
     * @param DeviceMask_ 主控设备掩码
     * @brief (主控端 <---> 服务器) 查询从控设备是否在线。
     */
    public static native int videoNetClientDeviceIsOnline(byte[] uid_, int TimeOutMS_, int DeviceMask_);

    /**
     * @param nVideoClientHandle_ 主控端会话句柄
     * @param _nChannelValue_ 通道ID
     * @return 0 请求I帧成功，其他返回, 查看 eVNetError
     * @brief (主控端 <---> 从控设备) 主控端向从控设备请求发送关键帧。
     */
    public static native int videoNetClientForceIFrame(int nVideoClientHandle_ ,int _nChannelValue_);

    /**
     * @param _tv_nVideoClientHandle_ 主控端会话句柄
     * @brief (主控端 <---> 从控设备) 历史视频流客户端回调函数，回放文件时需要注册回调函数，以便接收数据。
     */
    public static native int videoNetClientHistoryStreamCB(int _tv_nVideoClientHandle_);

    /**
     * @brief (主控端 <---> 从控设备) 开始/恢复历史视频流。
     */
    public static native int videoNetClientHistoryStreamMultiTypeCreate(
            int[] _tv_nVideoClientHandle_,
            int _tv_pszFileName_,
            int _tv_nChannelID_,
            int _tv_nIntervalTime_,
            int _tv_nStreamType_,
            int _tv_nVoiceType_,
            int _tv_nSensorType_,
            int _tv_nFileYear,
            int _tv_nMonth,
            int _tv_nDay,
            int _tv_nHour,
            int _tv_nMinute,
            int _tv_nSecond,
            int _tv_nEtFileYear,
            int _ti_nEtMonth,
            int _ti_nEtDay) ;

    /**
     * @return 见 RecordListVO
     * @brief (主控端 <---> 从控设备) 查询历史视频流文件列表
     */
    public static native ArrayList<RecordListVO> videoNetClientHistoryStreamMultiTypeQueryNext(int queryHandle_) ;

    /**
     * @brief (主控端 <---> 从控设备) 销毁历史视频流会话句柄（每次退出回放需要销毁）
     * @param _tv_nVideoClientHandle_ ：历史视频流会话句柄
     * @return 0 销毁成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientHistoryStreamDestroy(int _tv_nVideoClientHandle_);

    /**
     * @brief  (主控端 <---> 从控设备) 连接历史视频流查询。
     * @return  0 启动成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientHistoryStreamQueryConnect(int _tv_nVideoClientHandle_, int fileName_, int nChannelID_, int nCycPlay_,
             byte[] nStartPos_, byte[] year_, int month_[]);

    /**
     * @return 0  调整起始位置成功，其他返回, 查看 eVNetError
     * @brief  (主控端 <---> 从控设备) 调整当前回放流的位置。
     */
    public static native int videoNetClientHistoryStreamPosition(int videoClientHandle_, int fileName_, int position_, int startPlayPos_,
              int yr_, int mon_, int day_, int cmd_);

    /**
     * @param _tv_nVideoClientHandle_ 主控端会话句柄
     * @brief (主控端 <---> 从控设备) 断开历史视频流连接
     * @return 0 断开成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientHistoryStreamQueryDisconnect(int _tv_nVideoClientHandle_);

    /**
     * @param _tv_nVideoClientHandle_ 主控端会话句柄
     * @brief (主控端 <---> 从控设备) 注册实时视频流回调
     * @return 0 请求成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientStreamMediaCB(int _tv_nVideoClientHandle_);

    /**
     * @param _tv_nVideoClientHandle_ 主控端会话句柄
     * @param nValue_  命令值
     * @brief (主控端 <---> 从控设备) 控制实时视频流。
     * @return 0 请求成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientStreamMediaControl(int _tv_nVideoClientHandle_, int nValue_);

    /**
     * @param mNetcardNum_  网卡数量
     * @param mAllNetcard_ 全部网卡
     * @return 0 取得成功，其他返回, 查看 eVNetError
     * @brief (主控端 <---> 从控设备) 取得网卡信息。
     */
    public static native int videoNetClientGetNetcardInfo(int mNetcardNum_, int[] mAllNetcard_);

    /**
     * @param _tv_nVideoClientHandle_ 主控端会话句柄
     * @brief  (主控端 <---> 从控设备) 创建实时视频流。
     */
    public static native int videoNetClientRealStreamConnect(int _tv_nVideoClientHandle_, int _tv_nStreamType_, int _tv_nChannelID_,
            int _tv_nVoiceType_, int nStreamConn_[]);

    /**
     * @brief (主控端 <---> 从控设备) 销毁视频流会话句柄。
     * @param streamMediaInfo ：视频流会话句柄
     * @return 0 断开成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientRealStreamDisconnect(int streamMediaInfo);

    /**
     * @param tv_nVideoClientHandle_ 主控端会话句柄
     * @param command_  控制
     * @param horizontalValue_  左右
     * @param verticalValue_   上下
     * @param nPresetValue_  预设
     * @return 0 请求成功，其他返回, 查看 eVNetError
     * @brief (主控端 <---> 从控设备) 向从控设备发送 PTZ 操作指令。
     */
    public static native int videoNetClientPTZControl(int tv_nVideoClientHandle_, int command_,
                     int horizontalValue_, int verticalValue_, int nPresetValue_);

    /**
     * @param _tv_nVideoClientHandle_  主控端会话句柄
     * @brief  (主控端 <---> 从控设备) 注册设备事件。
     * @return  0 注册成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientSubscribeEvent(int _tv_nVideoClientHandle_);

    /**
     * @param _tv_nVideoClientHandle_  主控端会话句柄
     * @brief  (主控端 <---> 从控设备) 取消注册设备事件。
     * @return  0 取消注册成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientUnSubscribeEvent(int _tv_nVideoClientHandle_);

    /**
     * Returns the byte array produced by the native side for the given integer arguments.
     */
    public static native byte[] P2PtoP6SHead(int _tv_pszCustomerAuthKey_, int _ti_nLocalPort_, int _tv_pszStunSvr_,
         int _tv_pszRemoteName_, int _tv_pszPassword_, int nChannel_, int _tv_nSessionIndex_, int nPara);

    public static native int videoNetClientStart();

    public static native int videoNetClientStop();

    /**
     * 注册语音流回调
     */
    public static native int videoNetClientVoiceStreamCB(int _tv_nVoiceStreamHandle_) ;

    public static native RealMediaHeader getLocalPlayHead(byte[] head);

    /**
     * @param sendBuffer_  需要发送的语音数据
     * @param nDataSize_   数据的大小
     * @return 0 发送语音数据成功，其他返回, 查看 eVNetError
     * 向从控设备发送语音数据
     */
    public static native int videoNetClientVoiceStreamSend(int _tv_nVoiceStreamHandle_, byte sendBuffer_[], int nDataSize_) ;

    /**
     * @param _tv_nVoiceSockID_  返回的语音会话句柄
     * @param _tv_nVideoClientHandle_  主控端会话句柄
     * @brief  (主控端 <---> 从控设备) 连接语音对讲流。
     */
    public static native int videoNetClientVoiceStreamConnect(int _tv_nVoiceSockID_[], int _tv_nVideoClientHandle_);

    /**
     * @param _tv_nVoiceSockID_  语音会话句柄
     * @brief  (主控端 <---> 从控设备) 销毁语音流会话句柄。
     * @return 0 销毁成功，其他返回, 查看 eVNetError
     */
    public static native int videoNetClientVoiceStreamDisconnect(int _tv_nVoiceSockID_);

    /**
     * @param _tv_nVideoClientHandle_  主控端会话句柄
     * @brief  (主控端 <---> 从控设备) 取得从控设备的信息。
     */
    public static native DeviceInfoVO videoNetClientGetDeviceInfo(int _tv_nVideoClientHandle_);

    /**
     * @param _tv_nVideoClientHandle_  主控端会话句柄
     * @brief  (主控端 <---> 从控设备) 取得从控设备的网络配置。
     */
    public static native NetcfcVO videoNetClientGetNetcfg(int _tv_nVideoClientHandle_);

    /**
     * videoNetClientDataExistCheck
     * @param _tv_nVideoClientHandle_  主控端会话句柄
     */
    public static native int videoNetClientDataExistCheck(int _tv_nVideoClientHandle_, byte tv_pBuffer_[],
              int tv_nBufferSize_[]);

    /**
     * 供给库初始化
     */
    public native int initCallBack();

    /**
     * 视频流的数据
     */
    public void decodeData(byte []data, int len, int _postion, int _tv_pVideoFmt_, int _ti_nW_, int _ti_nH_,
                           int _tv_nFrameRate_, int canDecoding, int videoNetClientHandle, int streamNO) {
        // A length of zero or less is only logged, so it never reaches the decoders or the
        // recording file.
        if (len > 0) {
            // Formats 1 and 2 go to readStream and format 8 to readAudioStream; any other format
            // is not decoded but can still be recorded below.
            switch (_tv_pVideoFmt_) {
                case 1:
                case 2:
                    P2PNewDevProtocol.getInstance().readStream(data, len, _tv_pVideoFmt_,
                            _ti_nW_, _ti_nH_, _tv_nFrameRate_,
                            canDecoding, videoNetClientHandle, streamNO);
                    break;
                case 8:
                    P2PNewDevProtocol.getInstance().readAudioStream(data, len, videoNetClientHandle);
                    break;
            }
            // 本地录像
            if (isRecording) {
                // Only frames from the armed stream handle are written, so other open streams
                // sharing these callbacks don't mix into the file.
                if(recordhStream == videoNetClientHandle) {
                    // Opening is deferred to the first matching frame after isRecording is set,
                    // and it needs recordFileName to be non-null.
                    if (!isRecordPrepare && recordFileName != null) {
                        isRecordPrepare = true;
                        recorePrepare();
                    }
                    if(isRecordPrepare) {
                        saveRecord(data);
                    }
                    // The stop check runs after saveRecord, so the frame that sees isStopRecording
                    // is still written before the file is closed.
                    if(isStopRecording) {
                        // Flags are reset even when no stream was opened, so the next recording
                        // starts from a clean state.
                        saveRecordOver();
                        isRecording = false;
                        isRecordPrepare = false;
                        isStopRecording = false;
                        recordFileName = null;
                        recordhStream = -1;
                    }
                }
            }
        } else {
            Log.e("decodeData", "  dataSize=" + len);
        }
    }

    /**
     * 历史视频或语音
     */
    public void historyDecodeData(byte []data, int len, int _postion, int _tv_pVideoFmt_, int _ti_nW_, int _ti_nH_,
                                  int _tv_nFrameRate_, int canDecoding, int pUserData, int streamNo) {

        // Same routing and recording steps as decodeData, with pUserData used as the handle
        // matched against recordhStream.
        if (len > 0) {
            switch (_tv_pVideoFmt_) {
                case 1:
                case 2:
                    P2PNewDevProtocol.getInstance().readStream(data, len, _tv_pVideoFmt_,
                            _ti_nW_, _ti_nH_, _tv_nFrameRate_,
                            canDecoding, pUserData, streamNo);
                    break;
                case 8:
                    P2PNewDevProtocol.getInstance().readAudioStream(data, len, pUserData);
                    break;
            }
            // 本地录像
            if (isRecording) {
                if(recordhStream == pUserData) {
                    if (!isRecordPrepare && recordFileName != null) {
                        isRecordPrepare = true;
                        recorePrepare();
                    }
                    if(isRecordPrepare) {
                        saveRecord(data);
                    }
                    if(isStopRecording) {
                        saveRecordOver();
                        isRecording = false;
                        isRecordPrepare = false;
                        isStopRecording = false;
                        recordFileName = null;
                        recordhStream = -1;
                    }
                }
            }
        } else {
            // A length of zero or less is treated as an event notice rather than media and is only
            // logged.
            Log.e("historyDecodeData"," 收到错误数据,这个数据表示发生了事件 ");
        }
    }

    public void receiveDeviceEvent(int type, int lpBuffer){

    }

    /**
     * 对讲音频数据
     */
    public void talkDecodeData(byte []data, int len, int canDecoding) {
        // Talk audio goes straight to readTalkAudioStream and is never recorded.
        if (len > 0) {
            P2PNewDevProtocol.getInstance().readTalkAudioStream(data, len, canDecoding);
        }
    }

    /*****************************   实现本地录像功能         ************/
    public void recorePrepare() {
        try {
            // The file is opened in append mode, so reusing an existing name adds a second header
            // and the new frames after the old content.
            bufferedOutputStream=new BufferedOutputStream(new
                    FileOutputStream(recordFileName, true));
            // The header is written before any frame, so the file starts with LOCAL_FILE_HEAD
            // followed by the raw frames.
            bufferedOutputStream.write(ConstantsCore.LOCAL_FILE_HEAD);
            bufferedOutputStream.flush();
            Log.e("test_recore","recorePrepare");
        } catch (Exception e) {
            // On failure the stream stays null, so saveRecord writes nothing and saveRecordOver
            // skips conversion.
            e.printStackTrace();
        }
    }

    public void saveRecord(byte []data) {
        // Each frame is written whole and flushed at once, so data already written survives if
        // recording never reaches saveRecordOver.
        if(recordFileName != null && bufferedOutputStream != null) {
            try {
                bufferedOutputStream.write(data);// 往文件里面写数据
                bufferedOutputStream.flush();// 刷新缓冲
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveRecordOver() {
        if(bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
                // Nulled before conversion starts, so a repeated call does nothing until
                // recorePrepare opens a new stream.
                bufferedOutputStream = null;
                Log.e("test_recore","saveRecordOver ");
                final String srcPath = recordFileName;
                // Swaps the extension after the last dot, for example "rec/a.h264" becomes
                // "rec/a.mp4"; a name with no dot makes substring throw
                // StringIndexOutOfBoundsException, which the IOException catch does not handle.
                final String desPath = recordFileName.substring(0,recordFileName.lastIndexOf(".")) + ".mp4";
                File file = new File(srcPath);
                // An empty raw file is left as it is and no conversion is started.
                if(file.length() == 0) {
                    return;
                }
                // 结束上一次尚未完成的转换
                if(lastConvertIndex >= 0) {
                    // Interrupting ends the watcher loop through its InterruptedException branch,
                    // and that branch does not destroy the conversion; the destroySet check below
                    // does that instead.
                    if(mp4thread != null && mp4thread.isAlive()) {
                        LogUtilsCore.e("core_", "mp4 thread interrupt");
                        mp4thread.interrupt();
                    }
                    // destroySet records the indexes not yet destroyed, so an index the watcher
                    // already destroyed on timeout is not destroyed a second time.
                    if(destroySet.contains(lastConvertIndex)) {
                        LogUtilsCore.e("core_", "mp4 destroy");
                        Mp4V2Converter.destroy(lastConvertIndex);
                        destroySet.remove(lastConvertIndex);
                    }
                }
                int[] ret = Mp4V2Converter.createFile(
                        0,
                        srcPath, desPath, 1, 8000, 0L);
                // The converter reports success as 0 in the first element and returns the
                // conversion index in the second; on any other result no index is tracked and no
                // watcher starts.
                if(ret != null && ret[0] == 0) {
                    int index = ret[1];
                    lastConvertIndex = index;
                    destroySet.add(index);
                    mp4thread = new Mp4ProgressThread(srcPath, desPath, index);
                    mp4thread.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Index of the most recent conversion, or -1 before the first one; it is used to stop that
     * conversion before a new one begins.
     */
    private int lastConvertIndex = -1;
    /**
     * Shared by this instance and the watcher threads; an index is added when its conversion
     * starts and removed when it is destroyed.
     */
    private Set<Integer> destroySet = new HashSet<Integer>();
    private Mp4ProgressThread mp4thread;
    /**
     * Watches one conversion by index. It stops when it is interrupted or when the poll limit is
     * reached, and on the limit it also destroys the conversion and deletes the output.
     */
    public class Mp4ProgressThread extends Thread {

        public String srcPath;
        public String desPath;
        public int index;
        public int whilecount = 0;

        public Mp4ProgressThread(String src, String des, int index1) {
            srcPath = src;
            desPath = des;
            index = index1;
        }

        @Override
        public void run() {
            // Each pass sleeps 200 ms, so 1000 passes give a limit of about 200 seconds.
            while (true) {
                LogUtilsCore.e("core_", "map4 progress:0.0");
                whilecount ++;
                // 超时后销毁转换并删除目标文件
                if(whilecount > 1000) {
                    Mp4V2Converter.destroy(index);
                    destroySet.remove(index);
                    File file = new File(desPath);
                    if(file.exists()) {
                        file.delete();
                    }
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
