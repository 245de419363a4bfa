/*
 * Thread-safe FIFO of LocalAudioNode items that tracks the total bytes queued and stops taking new
 * items once that total passes 64 KiB. A consumer drains it oldest first with removeHead.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.LocalAudioNode;

import java.util.LinkedList;

public class FIFOLocalPlay {

    public static final int MAXSIZE_CONTAIN = 1024 * 64;// 队列能容纳的最大数据量 ,单位Byte

    public int bytSize=0;
    public int	 nNum = 0;

    public FIFOLocalPlay() {
        listData = new LinkedList<LocalAudioNode>();
    }

    /**
     * The null initializer runs before the constructor body, so the list the constructor creates
     * is the one kept.
     */
    public LinkedList<LocalAudioNode> listData = null;


    /*
     * 队列中添加信息
     */
    public synchronized void addLast(LocalAudioNode audio){
        // The limit is checked before adding, so the total can end up to one node's length above
        // MAXSIZE_CONTAIN. E.g. at 65,000 bytes a 4,000-byte node is accepted (69,000). Every
        // later add is then silently dropped until removeHead or removeAll lowers bytSize.
        if(bytSize > MAXSIZE_CONTAIN) {
            return;
        }

        bytSize += audio.audioData.length;
        nNum++;
        listData.addLast(audio);
    }

    /*
     * 队列中清空所有数据
     */
    public synchronized void removeAll(){
        if (!listData.isEmpty()) {
            listData.clear();
        }
        bytSize= 0;
        nNum = 0;
    }

    /*
     * 队列中移除一条信息，先进先出方式
     */
    public synchronized LocalAudioNode removeHead(){
        if (listData.isEmpty()) {
            return null;
        }

        LocalAudioNode node = listData.removeFirst();

        // Keeps bytSize and nNum in step with what the list holds.
        bytSize -= node.audioData.length;
        nNum--;
        return node;
    }

    public int getCount() {
        return listData.size();
    }

    public int getSize(){
        return bytSize;
    }

    public synchronized boolean isEmpty(){
        return listData.isEmpty();
    }

}
