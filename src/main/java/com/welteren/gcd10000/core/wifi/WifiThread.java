/*
 * Runs one UDP search: it listens on the port one above DEFAULT_PORT while an inner thread
 * broadcasts the WifiData packet to DEFAULT_PORT once a second. The volatile isRun flag is shared
 * by both threads and by killThread; the first datagram received, or the end of the sends, clears
 * it. A reply is posted to the handler as what 162 and the end of the search as WIFI_SEARCH_END;
 * when both are posted, 162 comes first.
 */
package com.welteren.gcd10000.core.wifi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.widget.l_2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class WifiThread extends Thread {

    public static final int DEFAULT_PORT = 7777;
    public static final int RECEIVE_IPC_INFO = 0x0000;
    public static final int CLOSE_SERVER = 999;
    public int SEND_TIMES = 10;
    private volatile boolean isRun;
    private int port = DEFAULT_PORT;
    private Handler handler;
    private WifiData wifiData;
    private DatagramSocket server;
    private DatagramSocket broadcast;


    public WifiThread(Handler handler, WifiData wifiData) {
        this.handler = handler;
        this.wifiData = wifiData;
    }

    /**
     * Only clears the flag: the receive loop sees it once its current receive returns or times
     * out, and the sender sees it before its next round.
     */
    public void killThread() {
        if (isRun) {
            isRun = false;
        }
    }

    @Override
    public void run() {
        isRun = true;

        try {
            server = new DatagramSocket(port + 1, InetAddress.getByName("255.255.255.255"));
            // The 5 s timeout makes receive throw, caught below, so the loop rechecks isRun at
            // least that often.
            server.setSoTimeout(5000);
            byte[] buf = new byte[1024];
            final DatagramPacket packet = new DatagramPacket(buf, buf.length);
            Thread sendThread = new Thread() {
                @Override
                public void run() {
                    try {
                        broadcast = new DatagramSocket();
                        broadcast.setSoTimeout(3000);
                        broadcast.setBroadcast(true);
                        // Each send is followed by a 1 s sleep, so SEND_TIMES rounds last about
                        // SEND_TIMES seconds; with null wifiData nothing is sent or slept, and the
                        // search ends at once.
                        for (int c = 0; c < SEND_TIMES; c++) {
                            if (isRun == false) {
                                return;
                            }
                            Log.e("my", "wifi thread send broadcast.");
                            if (wifiData != null) {
                                byte[] buff = wifiData.getByte();
                                DatagramPacket dgPacket = new DatagramPacket(buff, buff.length, InetAddress.getByName("255.255.255.255"), port);
                                broadcast.send(dgPacket);
                                Thread.sleep(1000);
                            }
                        }
                        Log.e("my", "wifi thread broadcast end.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            broadcast.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When the sends are done, the search stops even if no reply arrived.
                        // Closing the server ends a blocked receive at once and frees the port.
                        isRun = false;
                        server.close();
                        WifiManager.getInstance().stopShaking();
                    }
                }
            };
            sendThread.start();
            while (isRun) {
                try {
                    server.receive(packet);
                    try {
                        // Cleared first so that this is the only reply handled; the remaining
                        // broadcasts stop at their next check.
                        isRun=false;
                        byte[] data = packet.getData();
                        String result = new String(data);
                        // Unless the l_2.l0 check holds, the first 16 characters (the size of
                        // WifiData's header) are dropped, and trim also removes the zero padding
                        // left in the 1024-byte buffer.
                        if (!l_2.l0(result)) {
                            String szHead = result.substring(16, result.length());
                            result = szHead.trim();
                        }
                        Message message=new Message();
                        message.what=162;
                        message.obj=result;
                        handler.sendMessage(message);
                        Log.e("WifiThread", "result:" + result);
                    } catch (Exception e) {
                    }
                } catch (Exception ex) {
                    Log.e("WifiThread", ex.toString(), ex);
                }
            }
            Log.e("my", "wifi thread end.");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, so WIFI_SEARCH_END is posted even when the socket cannot be
            // opened; closing an already closed socket has no effect.
            WifiManager.getInstance().stopShaking();
            if (handler != null) {
                Message message = new Message();
                message.what = WifiManager.WIFI_SEARCH_END;
                handler.sendMessage(message);
            }
            try {
                server.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSearchTime(long l) {
        // Turns milliseconds into a send count at one per second, truncating: 10000 gives 10, 2500
        // gives 2, and anything under 1000 gives 0, so the search ends without any broadcast.
        SEND_TIMES = (int) (l / 1000);
    }
}
