/*
 * Holds one frame whose source buffer may start with a 28-byte prefix. The first constructor keeps
 * both the whole record and the payload alone; the second copies the payload from offset 0 and
 * leaves allData null.
 */
package com.welteren.gcd10000.core.entity;

public class VideoNodeByProtocol {
	public RealMediaHeader m_header;
	public int nAVDataSize;
	public byte[] pAVData;
	public byte[] allData;

	public VideoNodeByProtocol(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize) {
		this.m_header = m_header;
		// Example: nAVDataSize 100 gives a 128-byte allData, and pAVData gets source bytes 28 to
		// 127, so the source must hold at least 128 bytes.
		int len = 28;
		this.allData = new byte[len + nAVDataSize];
		System.arraycopy(pAVData, 0, allData, 0, allData.length);
		this.pAVData = new byte[nAVDataSize];
		System.arraycopy(pAVData, len, this.pAVData, 0, nAVDataSize);
		this.nAVDataSize = nAVDataSize;
	}

	public VideoNodeByProtocol(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize, int test) {
		this.m_header = m_header;
		this.pAVData = new byte[nAVDataSize];
		System.arraycopy(pAVData, 0, this.pAVData, 0, nAVDataSize);
		this.nAVDataSize = nAVDataSize;
	}

	@Override
	public String toString() {
		return "VideoNodeByProtocol [, frametype=" + m_header.frametype + ", tv_sec=" + m_header.getTv_sec()
				+ ", tv_msec=" + m_header.getTv_msec() + ", nAVDataSize=" + nAVDataSize + "]";
	}
}
