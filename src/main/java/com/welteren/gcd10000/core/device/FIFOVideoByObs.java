/*
 * Bounded FIFO of VideoNodeByProtocol frames, capped at 300 by default. It keeps its size at or
 * below the cap by dropping the oldest frame and the frames after it up to the next frametype-1
 * frame.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

import java.util.ArrayList;
import java.util.List;

public class FIFOVideoByObs {

    public int MAXSIZE_COUNT = 300;//队列能容纳的最大单位数

    private List<VideoNodeByProtocol> nodes = new ArrayList<>();
    private List<VideoNodeByProtocol> deleteNodes =new ArrayList<>();

    public FIFOVideoByObs(int MAXSIZE_COUNT) {
        this.MAXSIZE_COUNT = MAXSIZE_COUNT;
    }

    /*
     * 队列中添加信息
     */
    public synchronized void addLast(VideoNodeByProtocol vs){
        // With cap 300 and 300 frames [P, P, 1, ...], the head P and the next P are removed,
        // leaving 298, and the new frame makes 299. The head goes whatever its type. The cap must
        // be at least 1, or remove(0) throws on the empty list.
        if(nodes.size() >= MAXSIZE_COUNT){
            //缓存超过上限则丢弃队首帧及其后到下一I帧之前的所有帧
            Log.e("test_node","buffer is over "+nodes.size());
            nodes.remove(0);
            for(VideoNodeByProtocol video: nodes){
                if(video.m_header.frametype==1){
                    //找到下一I帧时便停止查找
                    break;
                }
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
        // Both steps run under the same lock as addLast, so no add can slip in between fetching
        // and removing the head.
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
