/*
 * Holds one playback frame: the header and a private copy of the first nAVDataSize bytes of the
 * source buffer, with no prefix skipped.
 */
package com.welteren.gcd10000.core.entity;

public class VideoNodeByLocalPlayBack {
	public RealMediaHeader m_header;
	public int nAVDataSize;
	public byte[] pAVData;

	public VideoNodeByLocalPlayBack(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize)
	{
		this.m_header = m_header;
		this.pAVData = new byte[nAVDataSize];
		System.arraycopy(pAVData, 0, this.pAVData, 0, nAVDataSize);
		this.nAVDataSize = nAVDataSize;
	}

	@Override
	public String toString()
	{
		return "VideoNode [, frametype=" + m_header.frametype + ", tv_sec=" + m_header.getTv_sec() + ", tv_msec=" + m_header.getTv_msec() + ", nAVDataSize=" + nAVDataSize + "]";
	}
}
