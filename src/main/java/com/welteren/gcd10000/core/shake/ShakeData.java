/*
 * Models an 8-byte handshake header (version, length, main and assist command) and converts it to
 * and from bytes. getBytes fills a fresh array through PublicFunction.setLong, and getShakeData
 * reads the same offsets back from a ByteBuffer. A new instance starts with main command 2 and
 * assist command 91, matching the SERVER_ constants. The many m_ fields are held only through
 * getters and setters; neither conversion carries them, so they do not survive a round trip.
 */
package com.welteren.gcd10000.core.shake;

import com.welteren.core.utils.PublicFunction;

import java.nio.ByteBuffer;

public class ShakeData {
	/**
	 * These constants equal the constructor defaults, but the constructor sets literals, so
	 * changing a constant alone does not change new instances.
	 */
	public static final int SERVER_DWVERSION = 0;
	public static final int  SERVER_DWLEN = 0;
	public static final byte SERVER_DWMAINCMD = 2;
	public static final byte SERVER_DWASSISTCMD = 91;
	
	private int dwVersion; // 基本消息数据
	private int dwLen;
	private int dwMainCmd;
	private int dwAssistCmd;

	/**
	 * Fields from here down, padding and reserved members included, are plain storage; no method
	 * in this class packs them into bytes or reads them from a buffer.
	 */
	private byte m_bytPadding1; // 内存四字节对齐
	private int m_dwReserveFirst;
	private int m_dwValidMask;
	private char m_bytDeviceVersion; // 硬件版本
	private char m_bytP2PUUID;
	private char m_bytReserved; // 内存四字节对齐
	private int m_dwReserveSecond;
	private int m_dwValidMask2;

	private int m_wMediaPort; // 媒体流传输端口
	private int m_wCmdPort; // 命令端口
	private byte m_bytPadding2; // 内存四字节对齐
	private int m_wManHostPort;
	private byte m_bytDevManHost;
	private byte m_bytDevMask; // 掩码
	private byte m_bytDevGateway; // 网关IP
	private byte m_bytDevMac;
	private int m_bytDevType; // 设备类型
	private int m_bytDevDetectPort;
	private byte m_bytDevIP; // IP地址
	private byte m_bytDevRegInterval;
	private byte m_bytDevAutoReg;
	private byte m_bytDevChan;
	
	/**
	 * Uses absolute reads, which leave the buffer position unchanged, at the offsets that getBytes
	 * writes, in the buffer's byte order. The buffer limit must be at least 8. Otherwise an
	 * IndexOutOfBoundsException is thrown.
	 */
	public static ShakeData getShakeData(ByteBuffer buffer)  {
		ShakeData data = new ShakeData();
		data.setDwVersion(buffer.getInt(0));
		// Masking turns the signed 16-bit read into 0 to 65535: a stored 0xFFFF reads as -1 and
		// becomes 65535.
		data.setDwLen(buffer.getShort(4) & 0xFFFF);
		// The same holds for single bytes: 0xC8 reads as -56 and becomes 200, so commands come
		// back as 0 to 255.
		data.setDwMainCmd(buffer.get(6) & 0xFF);
		data.setDwAssistCmd(buffer.get(7) & 0xFF);
		
		return data;
		
	}
	
	public static byte[] getBytes(ShakeData data) {
		// The byte layout matches getShakeData: bytes 0–3 hold the version, 4–5 the length, 6 the
		// main command and 7 the assist command. The byte order comes from PublicFunction.setLong,
		// and getShakeData must be given a buffer in that same order.
		byte[] buf = new byte[8];
		PublicFunction.setLong(buf, data.getDwVersion(), 0, 3);
		PublicFunction.setLong(buf, data.getDwLen(), 4, 5);
	    PublicFunction.setLong(buf, data.getDwMainCmd(), 6, 6);
	    PublicFunction.setLong(buf, data.getDwAssistCmd(), 7, 7);
		return buf;		
	}
	
	public ShakeData() {
		// A default instance serializes to version 0, length 0, main command 2 and assist command
		// 91.
		super();
		setDwVersion(0);
		setDwLen(0);
		setDwMainCmd(2);
		setDwAssistCmd(91);
	}
	
	public int getDwAssistCmd() {
		return dwAssistCmd;
	}

	public int getDwLen() {
		return dwLen;
	}

	public int getDwMainCmd() {
		return dwMainCmd;
	}

	public int getDwVersion() {
		return dwVersion;
	}

	public byte getM_bytDevAutoReg() {
		return m_bytDevAutoReg;
	}

	public byte getM_bytDevChan() {
		return m_bytDevChan;
	}

	public int getM_bytDevDetectPort() {
		return m_bytDevDetectPort;
	}

	public byte getM_bytDevGateway() {
		return m_bytDevGateway;
	}

	public byte getM_bytDevIP() {
		return m_bytDevIP;
	}

	public byte getM_bytDevMac() {
		return m_bytDevMac;
	}

	public byte getM_bytDevManHost() {
		return m_bytDevManHost;
	}

	public byte getM_bytDevMask() {
		return m_bytDevMask;
	}

	public byte getM_bytDevRegInterval() {
		return m_bytDevRegInterval;
	}

	public int getM_bytDevType() {
		return m_bytDevType;
	}

	public char getM_bytDeviceVersion() {
		return m_bytDeviceVersion;
	}

	public char getM_bytP2PUUID() {
		return m_bytP2PUUID;
	}

	public byte getM_bytPadding1() {
		return m_bytPadding1;
	}

	public byte getM_bytPadding2() {
		return m_bytPadding2;
	}

	public char getM_bytReserved() {
		return m_bytReserved;
	}

	public int getM_dwReserveFirst() {
		return m_dwReserveFirst;
	}

	public int getM_dwReserveSecond() {
		return m_dwReserveSecond;
	}

	public int getM_dwValidMask() {
		return m_dwValidMask;
	}

	public int getM_dwValidMask2() {
		return m_dwValidMask2;
	}

	public int getM_wCmdPort() {
		return m_wCmdPort;
	}

	public int getM_wManHostPort() {
		return m_wManHostPort;
	}

	public int getM_wMediaPort() {
		return m_wMediaPort;
	}

	public void setDwAssistCmd(int dwAssistCmd) {
		this.dwAssistCmd = dwAssistCmd;
	}

	/**
	 * getShakeData reads only 16 bits back, so only 0 to 65535 round-trips through getBytes.
	 */
	public void setDwLen(int dwLen) {
		this.dwLen = dwLen;
	}

	/**
	 * This is read back as one unsigned byte, so only 0 to 255 round-trips; the same holds for
	 * setDwAssistCmd.
	 */
	public void setDwMainCmd(int dwMainCmd) {
		this.dwMainCmd = dwMainCmd;
	}

	public void setDwVersion(int dwVersion) {
		this.dwVersion = dwVersion;
	}

	
	public void setM_bytDevAutoReg(byte m_bytDevAutoReg) {
		this.m_bytDevAutoReg = m_bytDevAutoReg;
	}

	public void setM_bytDevChan(byte m_bytDevChan) {
		this.m_bytDevChan = m_bytDevChan;
	}

	public void setM_bytDevDetectPort(int m_bytDevDetectPort) {
		this.m_bytDevDetectPort = m_bytDevDetectPort;
	}

	public void setM_bytDevGateway(byte m_bytDevGateway) {
		this.m_bytDevGateway = m_bytDevGateway;
	}

	public void setM_bytDevIP(byte m_bytDevIP) {
		this.m_bytDevIP = m_bytDevIP;
	}

	public void setM_bytDevMac(byte m_bytDevMac) {
		this.m_bytDevMac = m_bytDevMac;
	}

	public void setM_bytDevManHost(byte m_bytDevManHost) {
		this.m_bytDevManHost = m_bytDevManHost;
	}

	public void setM_bytDevMask(byte m_bytDevMask) {
		this.m_bytDevMask = m_bytDevMask;
	}

	public void setM_bytDevRegInterval(byte m_bytDevRegInterval) {
		this.m_bytDevRegInterval = m_bytDevRegInterval;
	}

	public void setM_bytDevType(int m_bytDevType) {
		this.m_bytDevType = m_bytDevType;
	}

	public void setM_bytDeviceVersion(char m_bytDeviceVersion) {
		this.m_bytDeviceVersion = m_bytDeviceVersion;
	}

	
	public void setM_bytP2PUUID(char m_bytP2PUUID) {
		this.m_bytP2PUUID = m_bytP2PUUID;
	}

	public void setM_bytPadding1(byte m_bytPadding1) {
		this.m_bytPadding1 = m_bytPadding1;
	}

	public void setM_bytPadding2(byte m_bytPadding2) {
		this.m_bytPadding2 = m_bytPadding2;
	}

	public void setM_bytReserved(char m_bytReserved) {
		this.m_bytReserved = m_bytReserved;
	}

	public void setM_dwReserveFirst(int m_dwReserveFirst) {
		this.m_dwReserveFirst = m_dwReserveFirst;
	}

	public void setM_dwReserveSecond(int m_dwReserveSecond) {
		this.m_dwReserveSecond = m_dwReserveSecond;
	}

	public void setM_dwValidMask(int m_dwValidMask) {
		this.m_dwValidMask = m_dwValidMask;
	}

	public void setM_dwValidMask2(int m_dwValidMask2) {
		this.m_dwValidMask2 = m_dwValidMask2;
	}

	public void setM_wCmdPort(int m_wCmdPort) {
		this.m_wCmdPort = m_wCmdPort;
	}

	public void setM_wManHostPort(int m_wManHostPort) {
		this.m_wManHostPort = m_wManHostPort;
	}

	/**
	 * Like every m_ setter, this only changes the object in memory; the value is not part of the
	 * bytes getBytes produces.
	 */
	public void setM_wMediaPort(int m_wMediaPort) {
		this.m_wMediaPort = m_wMediaPort;
	}

	
}
