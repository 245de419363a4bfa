/*
 * Builds a talk packet as a 76-byte header followed by the payload, with the header ints written
 * little-endian.
 */
package com.welteren.gcd10000.core.entity;

import java.util.Arrays;

public class TalkHeader {
    private int sync_code = 0xFF0001A7;
    private int codec_id = 137;
    private int length;
    private String reseved;

    /**
     * pContent must hold at least contentLen bytes. Bytes 0 to 3 take the sync code and 4 to 7 the
     * codec id; bytes 8 to 11 take contentLen and the payload starts at byte 76 only when pContent
     * is non-null, and otherwise everything past byte 7 stays zero.
     */
    public byte[] getData(byte[] pContent, int contentLen) {
        byte[] message = new byte[contentLen + 76];
        Arrays.fill(message, (byte) 0);
        System.arraycopy(intToByteArray_Little(getSync_code()), 0, message, 0,4);
        System.arraycopy(intToByteArray_Little(getCodec_id()), 0, message, 4, 4);
        if(pContent != null) {
            System.arraycopy(intToByteArray_Little(contentLen), 0, message, 8, 4);
            System.arraycopy(pContent, 0, message, 76, contentLen);
        }
        return message;
    }

    /**
     * Writes the lowest byte first, so 0x12345678 becomes 78 56 34 12.
     */
    private static final byte[] intToByteArray_Little(int a) {
        return new byte[] {
                (byte) a,
                (byte) (a >>> 8),
                (byte) (a >>> 16),
                (byte) (a >>> 24),
        };
    }

    public int getCodec_id() {
        return codec_id;
    }

    public int getLength() {
        return length;
    }

    public String getReseved() {
        return reseved;
    }

    public int getSync_code() {
        return sync_code;
    }

    public void setCodec_id(int codec_id) {
        this.codec_id = codec_id;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setReseved(String reseved) {
        this.reseved = reseved;
    }

    public void setSync_code(int sync_code) {
        this.sync_code = sync_code;
    }

}
