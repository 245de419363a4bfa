/*
 * Holds one frame from the com.linkwil.easycamsdk path: the header, a private copy of the payload
 * starting at offset 0, the scalar values passed with it, and a copy of the IVPRect array.
 */
package com.welteren.gcd10000.core.entity;

import com.linkwil.easycamsdk.IVPRect;

public class VideoNodeByEasyCam
{
    public RealMediaHeader m_header;
    public int nAVDataSize;
    public byte[] pAVData;
    public int width;
    public int height;
    public int handle;
    public long timestamp;
    public int seq;
    public int wifiQuality;
    public int ivpType;
    public int ivpRectNum;
    public IVPRect[] ivpRects;
    public String uid;
    public int pbSessionNo;
    public boolean isPlayback;

    public VideoNodeByEasyCam(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize, int handle, long timestamp, int seq, int width, int height, int wifiQuality,
                              int ivpType, int ivpRectNum, IVPRect[] ivpRects, String uid, int pbSessionNo, boolean isPlayback)
    {
        this.m_header = m_header;
        this.pAVData = new byte[nAVDataSize];
        // pAVData must hold at least nAVDataSize bytes; a negative size fails earlier, at the
        // array allocation, with NegativeArraySizeException.
        System.arraycopy(pAVData, 0, this.pAVData, 0, nAVDataSize);
        this.nAVDataSize = nAVDataSize;
        this.width = width;
        this.height = height;
        this.handle = handle;
        this.timestamp = timestamp;
        this.seq = seq;
        this.wifiQuality = wifiQuality;
        this.ivpType = ivpType;
        this.ivpRectNum = ivpRectNum;
        // Only the array is copied, and the IVPRect objects inside it are shared with the caller.
        // For a null or empty input the field stays null, so readers must null-check it.
        // ivpRectNum is stored as given and is not checked against the array length.
        if (ivpRects != null && ivpRects.length > 0)
        {
            this.ivpRects = new IVPRect[ivpRects.length];
            System.arraycopy(ivpRects, 0, this.ivpRects, 0, ivpRects.length);
        }
        this.uid = uid;
        this.pbSessionNo = pbSessionNo;
        this.isPlayback = isPlayback;

    }

    @Override
    public String toString()
    {
        return "VideoNode [, frametype=" + m_header.frametype + ", tv_sec=" + m_header.getTv_sec() + ", tv_msec=" + m_header.getTv_msec() + ", nAVDataSize=" + nAVDataSize + "]";
    }
}
