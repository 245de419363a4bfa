package app.device;

import android.os.Handler;
import android.os.Message;

import logging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Objects;

public final class UdpListener {
    public static UdpListener instance = null;
    public Handler handler;
    public ReceiveThread receiveThread;

    public static void dispatchPacket(UdpListener listener, byte[] data) {
        Objects.requireNonNull(listener);
        String string = new String(data);
        // Keep only the text before the first NUL; without one the result is empty
        if (string.contains("\u0000")) {
            string = string.substring(0, string.indexOf(0));
        } else {
            string = "";
        }
        if (listener.handler != null) {
            Message msg = new Message();
            msg.obj = string;
            msg.what = 20;
            listener.handler.sendMessage(msg);
        }
    }

    public static synchronized UdpListener getInstance() {
        if (instance == null) {
            synchronized (ReceiveThread.class) {
                instance = new UdpListener();
            }
        }
        return instance;
    }

    public final class ReceiveThread extends Thread {
        public volatile boolean running = true;
        public int port;

        public ReceiveThread(int port) {
            this.port = port;
        }

        @Override
        public final void run() {
            byte[] buf = new byte[2048];
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            DatagramSocket ds = null;
            String port = "udp_";
            try {
                ds = new DatagramSocket(this.port);
                // receive wakes each second, so a stop is seen and the port released
                ds.setSoTimeout(1000);
                Logger.i(port, "udp start:" + this.port);
            } catch (SocketException e1) {
                e1.printStackTrace();
                return;
            }
            try {
                while (this.running) {
                    try {
                        if (ds != null) {
                            Logger.i(port, "udp receive");
                            Arrays.fill(buf, (byte) 0);
                            ds.receive(dp);
                        }
                        dispatchPacket(UdpListener.this, dp.getData());
                        Logger.i(port, "udp handerMsg");
                    } catch (SocketTimeoutException e) {
                        // no packet this second
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                ds.close();
            }
        }
    }
}
