/*
 * Bounded FIFO of TsNode items that rejects new items instead of dropping old ones, and reports
 * each rejection through the return value of addLast.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.TsNode;

import java.util.ArrayList;
import java.util.List;

public class FIFOTsRecord {
    public int MAXSIZE_COUNT = 600;//队列能容纳的最大单位数

    private List<TsNode> nodes = new ArrayList<TsNode>();

    public FIFOTsRecord() {}

    public FIFOTsRecord(int MAXSIZE_COUNT) {
        this.MAXSIZE_COUNT = MAXSIZE_COUNT;
    }

    /*
     * 队列中添加信息
     */
    public synchronized  int addLast(TsNode ts){
        // The check uses the size before adding, so up to MAXSIZE_COUNT + 1 items fit. With the
        // default of 600, adds succeed until 601 items are held; the next add returns -1 and the
        // item is not stored.
        if(nodes.size()>MAXSIZE_COUNT){
            return -1;
        }else{
            nodes.add(ts);
            return 0;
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
    public synchronized TsNode removeHead(){
        if (nodes.isEmpty()) {
            return null;
        }
        TsNode node = nodes.get(0);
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
