/*
 * Bounded FIFO of VideoNodeByProtocol items: when it is full, addLast throws away the whole
 * backlog and keeps only the new item, and removeHead hands items out oldest first.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

import java.util.ArrayList;
import java.util.List;

public class FIFORecordByObs {

    public int MAXSIZE_COUNT = 300;//队列能容纳的最大单位数

    private List<VideoNodeByProtocol> nodes = new ArrayList<>();
    private List<VideoNodeByProtocol> deleteNodes =new ArrayList<>();

    public FIFORecordByObs(int MAXSIZE_COUNT) {
        this.MAXSIZE_COUNT = MAXSIZE_COUNT;
    }

    /*
     * 队列中添加信息
     */
    public synchronized void addLast(VideoNodeByProtocol vs){
        // With the default cap of 300, the add that finds 300 items waiting empties the list,
        // leaving just the new item, so the size never exceeds the cap. Items are gathered into
        // deleteNodes and removed after the loop, because changing nodes inside the for-each would
        // throw ConcurrentModificationException.
        if(nodes.size() >= MAXSIZE_COUNT){
            //已超过缓存上限，移除队列中所有数据
            Log.e("core_","record buffer is over "+nodes.size());
            for(VideoNodeByProtocol video: nodes){
                deleteNodes.add(video);
            }
            nodes.removeAll(deleteNodes);
            deleteNodes.clear();
            //将当前视频存入playList
            nodes.add(vs);
        }else{
            //如果没有超过缓存上限，则将视频数据添加进playList
            nodes.add(vs);
        }

    }

    /*
     * 队列中移除所有信息
     */
    public synchronized void removeAll(){
        if (!nodes.isEmpty()) {
            nodes.clear();
        }
    }

    /*
     * 队列中移除一条信息，先进先出方式
     */
    public synchronized VideoNodeByProtocol removeHead(){
        if (nodes.isEmpty()) {
            return null;
        }
        // remove(Object) drops the first element equal to node, which is the head just fetched.
        VideoNodeByProtocol node = nodes.get(0);
        nodes.remove(node);
        return node;

    }

    public int getSize(){
        return nodes.size();
    }

    public synchronized boolean isEmpty(){
        return nodes.isEmpty();
    }

}
