/*
 * Bounded FIFO of EasyCam video or audio nodes that trims on overflow like the other video queues.
 * For playback data it also throttles the sender: past 200 queued items it asks EasyCamApi to
 * suspend the recording stream for this handle and records that in flags on the P2PNewDev
 * singleton. Those two flags are shared by every queue of this kind, so once either is set no
 * queue issues another suspend call. After a video trim, the queue discards incoming nodes until
 * one with frametype 1 arrives.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.linkwil.easycamsdk.EasyCamApi;

import java.util.ArrayList;
import java.util.List;

/*
 * 缓存FIFO队列，用于缓存视频播放数据
 */
public class FIFOVideoByEasyCam {
    public static final int MAXSIZE_COUNT_LIVE = 60;//队列能容纳的最大单位数
    public static final int MAXSIZE_COUNT_PLAYBACK = 240;//用于回放，最大单位数

    public static final int PLAYBACK_LIMIT_MIN = 100;//回放下界
    public static final int PLAYBACK_LIMIT_MAX = 200;//回放上界
    /**
     * Starts at MAXSIZE_COUNT_LIVE, but both constructors overwrite it with their argument.
     */
    private int MAXSIZE_COUNT = MAXSIZE_COUNT_LIVE;//可以修改


    private List<VideoNodeByEasyCam> nodes = new ArrayList<VideoNodeByEasyCam>();
    private List<VideoNodeByEasyCam> deleteNodes =new ArrayList<>();
    /**
     * Passed unchanged to SetRecordSuspended to name the stream that should be suspended.
     */
    private int handle;
    //这里是用作回放时区分音频和视频
    private boolean isAudioList = false;
    /**
     * Set after a video trim. While it is true, the non-overflow branch of addLast discards nodes
     * until one with frametype 1 arrives. An audio queue never sets it.
     */
    private boolean needIFrame = false;

    public FIFOVideoByEasyCam(int handle,int MAXSIZE_COUNT) {
        this.MAXSIZE_COUNT = MAXSIZE_COUNT;
        this.handle = handle;
    }

    public FIFOVideoByEasyCam(int handle, int MAXSIZE_COUNT, boolean isAudioList) {
        this.MAXSIZE_COUNT = MAXSIZE_COUNT;
        this.handle = handle;
        this.isAudioList = isAudioList;
    }

    /*
     * 队列中添加信息
     */
    public synchronized void addLast(VideoNodeByEasyCam vs){
        /**
         * 当该队列为回放队列时，当节点大于PLAYBACK_LIMIT_MAX(200)时，启动suspend操作，阻塞数据传输
         */

        LogUtilsCore.d("core_", "FIFOVideoByEasyCam"+" is Audio:"+isAudioList+" node size:"+nodes.size());

        // Suspension can only happen when the cap lets the list grow past 200. With cap 60 the
        // list never exceeds 61 items; with MAXSIZE_COUNT_PLAYBACK (240) it triggers at the first
        // playback add that finds 201 waiting. Neither flag is cleared in this class.
        if(nodes.size() > PLAYBACK_LIMIT_MAX && vs.isPlayback && !P2PNewDev.getInstance().isSuspendedByAudio && !P2PNewDev.getInstance().isSuspendedByVideo) {
            LogUtilsCore.e("core_", "SetRecordSuspended" + "+handle:" + handle + " true " + "PLAYBACK_LIMIT_MAX:" + PLAYBACK_LIMIT_MAX + " isAudio:" + isAudioList);
            EasyCamApi.getInstance().SetRecordSuspended(handle, true);

            if(isAudioList)
                P2PNewDev.getInstance().isSuspendedByAudio = true;
            else
                P2PNewDev.getInstance().isSuspendedByVideo = true;
        }

        // With more than MAXSIZE_COUNT waiting, the head and all following nodes before the next
        // frametype-1 node are removed, e.g. 61 nodes [1, P, 1, ...] at cap 60 leave 59, then the
        // new node makes 60.
        if(nodes.size() > MAXSIZE_COUNT){
            //缓存超过上限则丢弃队首帧及其后到下一I帧之前的所有帧
            Log.e("test_node","buffer is over "+nodes.size());
            if(!isAudioList)
                needIFrame = true;

            nodes.remove(0);
            for(VideoNodeByEasyCam video:nodes){
                if(video.m_header.frametype==1){
                    //找到下一I帧时便停止查找
                    break;
                }
                deleteNodes.add(video);
            }
            Log.e("test_node","buffer is over "+" deleteNodes:"+deleteNodes.size());
            nodes.removeAll(deleteNodes);
            deleteNodes.clear();
            //将当前视频存入playList
            if(!isAudioList &&  vs.m_header.frametype==1) {
                needIFrame = false;
                nodes.add(vs);
            }
            else {
                nodes.add(vs);
            }
        }else{
            // Nodes skipped here are lost. For an audio queue needIFrame stays false, so every
            // node is added.
            if(needIFrame) {
                if (vs.m_header.frametype == 1) {
                    needIFrame = false;
                    //再次添加I帧
                    nodes.add(vs);
                }
            }else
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
    public synchronized VideoNodeByEasyCam removeHead(){
        if (nodes.isEmpty()) {
            return null;
        }
        VideoNodeByEasyCam node = nodes.get(0);
        nodes.remove(node);
        return node;

    }

    public synchronized boolean isEmpty(){
        return nodes.isEmpty();
    }

    public int getSize(){
        return nodes.size();
    }

    public int getMAXSIZE_COUNT() {
        return MAXSIZE_COUNT;
    }

    public void setMAXSIZE_COUNT(int MAXSIZE_COUNT) {
        this.MAXSIZE_COUNT = MAXSIZE_COUNT;
    }


}
