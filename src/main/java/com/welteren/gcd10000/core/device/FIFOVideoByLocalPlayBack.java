/*
 * Bounded FIFO of local-playback video frames. When it is full, it drops the oldest frame and
 * every frame after it up to the next frametype-1 frame before adding the new one.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;

import java.util.ArrayList;
import java.util.List;

public class FIFOVideoByLocalPlayBack {
    public  int MAXSIZE_COUNT = 60;//队列能容纳的最大单位数
    private List<VideoNodeByLocalPlayBack> nodes = new ArrayList<VideoNodeByLocalPlayBack>();
    private List<VideoNodeByLocalPlayBack> deleteNodes =new ArrayList<>();

    public FIFOVideoByLocalPlayBack(int MAXSIZE_COUNT) {
        this.MAXSIZE_COUNT = MAXSIZE_COUNT;
    }

    /*
       * 队列中添加信息
       */
    public synchronized void addLast(VideoNodeByLocalPlayBack vs){
        // Uses >=, so the count never exceeds MAXSIZE_COUNT after an add. With cap 60 and 60
        // frames [1, P, 1, ...], the head and the P go, leaving 58, and the new frame makes 59. If
        // no frametype-1 frame follows the head, the list is emptied first. A cap of 0 or below
        // makes remove(0) throw on the empty list.
        if(nodes.size() >= MAXSIZE_COUNT){
            //缓存超过上限则丢弃队首帧及其后到下一I帧之前的所有帧
            Log.e("test_node","buffer is over "+nodes.size());
            nodes.remove(0);
            for(VideoNodeByLocalPlayBack video:nodes){
                if(video.m_header.frametype==1){
                    //找到下一I帧时便停止查找
                    break;
                }
                deleteNodes.add(video);
            }
            // Removal happens after the loop because changing nodes inside the for-each would
            // throw ConcurrentModificationException.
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
    public synchronized VideoNodeByLocalPlayBack removeHead(){
        if (nodes.isEmpty()) {
            return null;
        }
        // get(0) followed by remove(Object) takes out the head, because the first element equal to
        // node is that head.
        VideoNodeByLocalPlayBack node = nodes.get(0);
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
