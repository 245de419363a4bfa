/*
 * Parses raw command packets from a device into sequence, command id and UTF-8 text and hands them
 * to DevicesManage.receiveCmd. It also routes log lines to LogUtilsCore and stores one
 * IReceiveSettingListener here and in DevicesManage. State is static; the singleton instance only
 * carries setCallBack.
 */
package com.welteren.gcd10000.core.global;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;
import com.welteren.gcd10000.core.utils.LogUtilsCore;

public class DevicesOperate
{
    private static DevicesOperate manager;
    private static final String TAG = "DevicesOperate";
    public static IReceiveSettingListener mSettingListener;

    public static DevicesOperate getInstance()
    {
        synchronized (DevicesOperate.class)
        {
            if (manager == null)
            {
                synchronized (DevicesOperate.class)
                {
                    manager = new DevicesOperate();
                }
            }
            return manager;
        }
    }

    public static void receiveCommand(String did, byte[] rBuf)
    {
        // A packet is a 16-byte header followed by content: bytes 0–3 hold the sequence, 4–5 the
        // command id and 12–15 the content length; shorter buffers are dropped.
        if (rBuf == null || rBuf.length < 16)
            return;
        long contentLen = PublicFunction.getLong(rBuf, 12, 15);
        // Rejects zero or oversized lengths: a 20-byte buffer accepts a length of 1 to 4, and 5
        // would read past its end.
        if (contentLen <= 0 || contentLen > rBuf.length - 16)
            return;
        int sequence = (int) PublicFunction.getLong(rBuf, 0, 3);
        int cmdId = (int) PublicFunction.getLong(rBuf, 4, 5);
        String msg = null;

        try
        {
            msg = new String(rBuf, 16, (int) contentLen, "UTF-8");
        } catch (Exception e)
        {
            e.printStackTrace();
            // On a decode failure the stack trace is printed and the packet is dropped without
            // reaching DevicesManage.
            return;
        }
        if (cmdId == 902)
        {
            DevicesManage.receiveCmd(did, sequence, cmdId, (int) contentLen, msg, rBuf);
        }
        else
        {
            DevicesManage.receiveCmd(did, sequence, cmdId, (int) contentLen, msg, rBuf);
        }

    }

    /** Takes the stream and decoder lines that P2PNewDev's receive threads report. */
    public static void sendLog(String log)
    {
        LogUtilsCore.e(TAG, log);
    }

    /**
     * Writes the same listener to both static fields, so the last call wins for every instance.
     */
    public void setCallBack(IReceiveSettingListener listener)
    {
        mSettingListener = listener;
        DevicesManage.mSettingListener = listener;
    }

    private DevicesOperate()
    {
    }
}
