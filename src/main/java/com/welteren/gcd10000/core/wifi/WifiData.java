/*
 * Holds one command for the local Wi-Fi search and serializes it as a 16-byte header followed by
 * the payload; WifiThread broadcasts what getByte returns.
 */
package com.welteren.gcd10000.core.wifi;

import java.util.Arrays;

public class WifiData {
    public byte[] commandData;
    public int commandCode;
    public int commandSize;

    public WifiData() {
    }

    public WifiData(int commandCode, byte[] commandData, int commandSize) {
        this.commandCode = commandCode;
        this.commandData = commandData;
        this.commandSize = commandSize;
    }

    /**
     * Lowest byte first: 0x12345678 becomes 78 56 34 12.
     */
    public static final byte[] intToByteArray_Little(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) n;
        b[1] = (byte) (n >>> 8);
        b[2] = (byte) (n >>> 16);
        b[3] = (byte) (n >>> 24);
        return b;
    }

    /**
     * Layout: bytes 0-3 hold the header constant, 4-5 the low 16 bits of the code, 6-11 zero,
     * 12-15 the size, then the payload. For code 0x0102 with 3 data bytes the result is 19 bytes,
     * with ret[4]=0x02, ret[5]=0x01 and ret[12..15]=03 00 00 00. A negative code or size gives
     * null, and commandData must hold at least commandSize bytes. With null data the size field
     * stays zero, but commandSize zero bytes still follow.
     */
    public byte[] getByte() {
        if (commandSize < 0 || commandCode < 0) {
            return null;
        }
        byte[] ret = new byte[16 + commandSize];
        Arrays.fill(ret, (byte) 0);
        // packet header magic, little endian
        byte[] head = intToByteArray_Little(0xFF0001A3);
        System.arraycopy(head, 0, ret, 0, 4);
        ret[4] = (byte) commandCode;
        ret[5] = (byte) (commandCode >>> 8);
        if (commandData != null) {
            byte[] size = intToByteArray_Little(commandSize);
            System.arraycopy(size, 0, ret, 12, 4);
            System.arraycopy(commandData, 0, ret, 16, commandSize);
        }
        return ret;
    }

    public int getCommonCode() {
        return commandCode;
    }

    public void setCommonCode(int commandCode) {
        this.commandCode = commandCode;
    }

    public byte[] getCommonData() {
        return commandData;
    }

    public void setCommonData(byte[] commandData) {
        this.commandData = commandData;
    }

    public int getCommonSize() {
        return commandSize;
    }

    public void setCommonSize(int commandSize) {
        this.commandSize = commandSize;
    }
}
