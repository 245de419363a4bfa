/*
 * Discovers devices on the local network by UDP broadcast and reports each reply to a Handler.
 * run() binds a listening socket on RECEIVE_PORT and starts an inner thread that sends a short
 * probe SEND_TIMES times, one second apart, from its own broadcast socket. Meanwhile run() loops
 * on both sockets, turns each received packet into a JSON string in receiveData and posts it to
 * the handler as message 18. The volatile isRun flag is shared by both threads: it is cleared by
 * killThread, either from outside or once broadcasting ends, and run() then closes both sockets
 * and posts message 17. setAddress, setWifiLock and setSearchTime take effect only if called
 * before start().
 */
package com.welteren.gcd10000.core.shake;

import android.annotation.SuppressLint;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.utils.LogUtilsCore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机连接设备的摇一摇模式线程  
 */
public class ShakeThread extends Thread {
    /** 默认的端口 */
    public static final int DEFAULT_PORT = 5555;
    /** 接受端口 */
    public final static int RECEIVE_PORT = 5556;

    /** 关闭服务器 */
    public static final int CLOSE_SERVER = 999;

    /** 接收设备信息 */
    public static final int RECEIVE_IPC_INFO = 0;


    /**
     * Read by both the receive loop and the sending thread and cleared by killThread, so it is
     * volatile and each thread sees the stop.
     */
    private volatile boolean isRun;
    private int port = DEFAULT_PORT;

    /** 默认发送次数 */
    public int SEND_TIMES = 10;

    /** 广播的ip */
    private String address;
    /**
     * Created inside the sending thread but also read by the receive loop in run(), which skips it
     * while it is still null.
     */
    private DatagramSocket broadcast;
    private DatagramSocket server;
    /**
     * Optional: it is acquired only if set before start() and released by killThread.
     */
    private WifiManager.MulticastLock wifiLock;

    /**
     * Gets message 18 with a JSON string for each received packet, and message 17 once when run()
     * finishes.
     */
    private Handler handler;


    public ShakeThread(Handler handler) {
        this.handler = handler;
        isRun = true;
    }

    /**
     * Overwrites any existing file with the whole array; the stream is closed even when write
     * throws, and the IOException still propagates.
     */
    public static void createFileByData(String fileName, byte[] data) throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }

    @SuppressLint("DefaultLocale")
    private static String getMacAddress(byte[] mac) {
        String macStr = "";
        int i = 0;
        byte b;
        String str1, str2, temp;
        for (byte temp1 : mac) {
            b = temp1;
            str1 = Integer.toHexString(b);
            str2 = str1.toUpperCase();
            temp = str2;
            // A negative byte sign-extends to an int, so toHexString gives eight digits
            // ("FFFFFFFF" for -1) and only the last two are kept.
            if (temp.length() == 8) {
                temp = temp.substring(6);
            }
            if (temp.length() <= 1) {
                temp = "0" + temp;
            }
            if (i++ == 0) {
                macStr = temp;
            } else {
                macStr = macStr + ":" + temp;
            }
        }
        return macStr;
    }

    /**
     * 获取数据
     * @param data 接收到的包对象
     */
    private void receiveData(DatagramPacket data) throws JSONException {
        // 命令
        byte[] command = data.getData();
        // mac数据
        byte[] mac_byte = PublicFunction.subByte(command, 17, 6);
        // 流id
        byte[] sid_byte = PublicFunction.subByte(command, 97, 4);
        // ip数据
        byte[] ip_byte = PublicFunction.subByte(command, 24, 16);
        // 设备id
        byte[] did_byte = PublicFunction.subByte(command, 139, 32);
        //设备固件版本
        byte[] firmVersion_byte = PublicFunction.subByte(command, 171 , 32);
        // 二维单码
        byte[] uniqueCode_byte = PublicFunction.subByte(command, 463, 5);

        // getData returns the packet's backing array, so every field is read at a fixed offset
        // from the packet start: MAC 17–22, IP text 24–39, stream id 97–100, device id 139–170,
        // firmware 171–202, code 463–467.
        Message msg;
        String mac = null;
        String ip = null;
        String did = null;
        String uniquecode = null;
        String firmVersion = null;
        int sid = 0;

        // Fixed-width text fields keep their padding here; only ip and did are trimmed below, and
        // mac, qrKey and firmVersion are sent as they are.
        ip = new String(ip_byte);
        did = new String(did_byte);
        mac = getMacAddress(mac_byte);
        uniquecode = new String(uniqueCode_byte);
        firmVersion = new String(firmVersion_byte);
        sid = PublicFunction.byteToInt(sid_byte);

        //去除空格
        if (!TextUtils.isEmpty(ip)) {
            // trim removes every leading and trailing char up to the space character, NUL padding
            // included.
            ip = ip.trim();
        }
        if (!TextUtils.isEmpty(did)) {
            did = did.trim();
            // Only the text before the first comma is kept; for example "ABC123,x" becomes
            // "ABC123".
            did = did.split(",")[0];
        }


        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("ip", ip);
        jsonObject.accumulate("DID", did);
        jsonObject.accumulate("mac", mac);
        // The stream id is sent as a decimal string, not as a JSON number.
        jsonObject.accumulate("sid", String.valueOf(sid));
        jsonObject.accumulate("qrKey", uniquecode);
        jsonObject.accumulate("firmVersion", firmVersion);

        // Message 18 means "one device packet", and its obj is the JSON text.
        msg = Message.obtain();
        msg.what = 18;
        msg.obj = jsonObject.toString();
        handler.sendMessage(msg);
    }

    /**
     * 停止线程并释放锁
     */
    public void killThread() {
        if (isRun) {
            isRun = false;
        }

        try {
            // Any exception from release is only logged, so killThread can be called more than
            // once.
            if (null != wifiLock && wifiLock.isHeld()) {
                LogUtilsCore.e("shake_", "lock release");
                wifiLock.release();
            }
        } catch (Exception e) {
            LogUtilsCore.e("shake_", "under-locked");
        }

    }

    public void run() {
        try {
            byte[] message;
            DatagramPacket packet, receive, receiveServer;
            // The listening socket is bound to port 5556 on the broadcast address.
            server = new DatagramSocket(RECEIVE_PORT, InetAddress.getByName("255.255.255.255"));
            // The five-second timeout makes receive return regularly, so the loop re-checks isRun;
            // the timeout exception is caught by the inner catch below.
            server.setSoTimeout(5000);
            message = new byte[2048];
            packet = new DatagramPacket(message, message.length);
            // Both packets share one buffer, which works because each packet is parsed before the
            // next receive overwrites it.
            receiveServer = new DatagramPacket(message, message.length);

            if (null != wifiLock) {
                wifiLock.acquire();
            }

            Thread recycle = new Thread() {
                @Override
                public void run() {
                    try {
                        broadcast = new DatagramSocket();
                        broadcast.setBroadcast(true);

                        for (int i = 0; i < SEND_TIMES; i++) {

                            if (isRun) {

                                LogUtilsCore.i("my", "shake thread send broadcast.");

                                // The target is resolved once and then kept: setAddress, else the
                                // "ipc.lan.host" system property, else 255.255.255.255.
                                if (TextUtils.isEmpty(address)) {
                                    address = System.getProperty("ipc.lan.host", "255.255.255.255");
                                }
                                ShakeData shakeData = new ShakeData();
                                byte[] data = ShakeData.getBytes(shakeData);
                                // Only the first 8 bytes of the serialized ShakeData are sent.
                                DatagramPacket packetbroadcast = new DatagramPacket(data, 8, InetAddress.getByName(address), port);
                                broadcast.send(packetbroadcast);

                                // With one send per second, SEND_TIMES is roughly the search
                                // length in seconds.
                                Thread.sleep(1000);
                            } else {
                                // A stop during broadcasting ends this thread early; the finally
                                // block closes the socket again and calls killThread.
                                broadcast.close();

                                return;
                            }
                        }
                        LogUtilsCore.i("my", "shake thread broadcast end.");
                    } catch (Exception e) {

                        e.printStackTrace();
                        LogUtilsCore.i("my", "shake thread broadcast socked exception");

                    } finally {

                        try {
                            broadcast.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This search is stopped however broadcasting ends: count reached, stopped,
                        // or failed. The manager is cleared by run()'s finally.
                        ShakeThread.this.killThread();

                    }
                }
            };
            recycle.start();

            // 接收
            while (isRun) {
                try {
                    if (null != broadcast) {
                        // Replies sent back to the sending socket's port arrive here; this receive
                        // has no timeout, so it blocks until a packet comes or the socket is
                        // closed.
                        broadcast.receive(packet);
                        receiveData(packet);
                    }

                    if (null != server) {
                        server.receive(receiveServer);
                        receiveData(receiveServer);
                    }

                } catch (Exception e) {

                    LogUtilsCore.i("ShakeThread",e.toString() );

                }
            }

            LogUtilsCore.i("shake_", "shake thread end.");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtilsCore.i("shake_", "shake thread server socked exception");
        } finally {
            // This runs however the loop ends, including when the server socket could not be
            // created.
            ShakeManager.getInstance().stopShaking();

            try {
                // broadcast or server may still be null here; the resulting exception is caught,
                // so the later steps still run.
                broadcast.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
            try {
                server.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
            if (null != handler) {
                Message msg = new Message();
                // Message 17 tells the handler that the search has ended.
                msg.what = 17;
                handler.sendMessage(msg);
            }
        }

    }


    /**
     * @param address
     *            要设置的 address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @param handler
     *            要设置的 handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * @param lock
     *            要设置的 wifiLock
     */
    public void setWifiLock(WifiManager.MulticastLock lock) {
        this.wifiLock = lock;
    }

    /**
     * @param searchTime
     *            要设置的 sEND_TIMES
     */
    public void setSearchTime(long searchTime) {
        // Converts milliseconds to send count by integer division: 10000 gives 10 sends, and
        // anything under 1000 gives 0, so broadcasting ends at once and the thread stops.
        SEND_TIMES = (int)(searchTime / 1000);
    }

}
