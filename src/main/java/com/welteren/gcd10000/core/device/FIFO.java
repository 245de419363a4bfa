package com.welteren.gcd10000.core.device;

import java.util.LinkedList;

/*
 * 缓存FIFO队列，用于缓存音频数据
 */
public class FIFO {

    public static final int MAXSIZE_CONTAIN = 1024 * 64;// 队列能容纳的最大数据量 ,单位Byte

    private int bytSize = 0;
    private LinkedList<byte[]> listData = new LinkedList<byte[]>();

    /*
     * 队列中添加信息: a copy of the first len bytes; dropped while the queue holds more than
     * MAXSIZE_CONTAIN bytes.
     */
    public synchronized void addLast(byte[] src, int len) {
        if (src == null || len <= 0 || bytSize > MAXSIZE_CONTAIN) {
            return;
        }
        byte[] data = new byte[len];
        System.arraycopy(src, 0, data, 0, len);
        bytSize += len;
        listData.addLast(data);
    }

    /*
     * 队列中清空所有数据
     */
    public synchronized void removeAll() {
        listData.clear();
        bytSize = 0;
    }

    /*
     * 队列中移除一条信息，先进先出方式; null when empty
     */
    public synchronized byte[] removeHead() {
        if (listData.isEmpty()) {
            return null;
        }
        byte[] data = listData.removeFirst();
        bytSize -= data.length;
        return data;
    }

    public synchronized boolean isEmpty() {
        return listData.isEmpty();
    }
}
