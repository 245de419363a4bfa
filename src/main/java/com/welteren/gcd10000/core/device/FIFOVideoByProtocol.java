package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

import java.util.ArrayList;
import java.util.List;

/*
 * 缓存FIFO队列，用于缓存视频播放数据
 */
public class FIFOVideoByProtocol {

    public  int MAXSIZE_COUNT = 60;//队列能容纳的最大单位数

    private List<VideoNodeByProtocol> nodes = new ArrayList<VideoNodeByProtocol>();
    private List<VideoNodeByProtocol> deleteNodes =new ArrayList<>();

    public FIFOVideoByProtocol(int MAXSIZE_COUNT) {
        this.MAXSIZE_COUNT = MAXSIZE_COUNT;
    }

    /*
     * 队列中添加信息
     */
    public synchronized void addLast(VideoNodeByProtocol vs){

        // Uses >=, so the size stays at or below MAXSIZE_COUNT after an add. A cap of 0 makes
        // remove(0) throw on an empty list. This method holds the same lock that removeHead and
        // removeAll use.
        if(nodes.size() >= MAXSIZE_COUNT){
            //缓存超过上限则丢弃队首帧及其后到下一I帧之前的所有帧
            Log.e("test_node","buffer is over "+nodes.size());
            // Drops the head plus the frames before the next frametype 1. If there is none, only
            // the new frame remains.
            nodes.remove(0);
            for(VideoNodeByProtocol video:nodes){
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
