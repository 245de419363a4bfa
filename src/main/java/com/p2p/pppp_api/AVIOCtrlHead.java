/*
 * Plain holder for a control message type and data size, both starting at zero.
 */
package com.p2p.pppp_api;

public class AVIOCtrlHead {

    public static final int LEN_HEAD = 4;

    public int nIOCtrlType;
    public int nIOCtrlDataSize;

    public AVIOCtrlHead(){
        nIOCtrlType = 0;
        nIOCtrlDataSize = 0;
    }

}
