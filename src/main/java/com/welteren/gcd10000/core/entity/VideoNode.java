/*
 * Holds one media frame: the parsed header plus a private copy of the payload that follows a
 * 32-byte prefix in the source buffer.
 */
package com.welteren.gcd10000.core.entity;

public class VideoNode
{
    public RealMediaHeader m_header;
    public int nAVDataSize;
    public byte[] pAVData;

    public VideoNode(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize)
    {
        this.m_header = m_header;
        this.pAVData = new byte[nAVDataSize];
        // The source must hold 32 + nAVDataSize bytes; for a 100-byte payload that is 132, or
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(pAVData, 32, this.pAVData, 0, nAVDataSize);
        this.nAVDataSize = nAVDataSize;
    }

    @Override
    public String toString()
    {
        return "VideoNode [, frametype=" + m_header.frametype + ", tv_sec=" + m_header.getTv_sec() + ", tv_msec=" + m_header.getTv_msec() + ", nAVDataSize=" + nAVDataSize + "]";
    }

}
