/*
 * Models a media frame header. setData fills the fields from a received byte array, and the two
 * field constructors build a header for a local frame with a fixed sync code and a zero stream id.
 */
package com.welteren.gcd10000.core.entity;

import com.welteren.core.utils.PublicFunction;

import java.util.Arrays;

public class RealMediaHeader {
    public static final int LEN_HEAD = 32;
    public static final int LENGTH_HEAD =  28;

    public int sync_code;
    public int frametype;
    public int frameno;
    public int channel;
    public byte stream_id = 0;
    public int codec_id;
    public int tv_sec;
    public int tv_msec;
    public byte[] resevered = new byte[4];
    public int media_length;

    public RealMediaHeader() {

    }

    /**
     * Field start offsets are sync code 0, frame type 4, frame number 8, channel 12 to 13, stream
     * id 14, codec 15, seconds 16, milliseconds 20, reserved 24 to 27 and length 28; a null array
     * leaves every field unchanged.
     */
    public void setData(final byte[] data) {

        if (null != data) {
            sync_code = PublicFunction.byteToInt(data, 0);
            frametype = PublicFunction.byteToInt(data, 4);
            frameno = PublicFunction.byteToInt(data, 8);
            channel = (int) PublicFunction.getLong(data, 12, 13);
            stream_id = data[14];
            // The codec byte is read unsigned: a negative signed byte gets 256 added, so 0xFF,
            // read as -1, becomes 255, and 0x85, read as -123, becomes 133.
            if (data[15] < 0) {
                codec_id = data[15] + 256;
            } else {
                codec_id = data[15];
            }

            tv_sec = PublicFunction.byteToInt(data, 16);
            tv_msec = PublicFunction.byteToInt(data, 20);
            System.arraycopy(data, 24, resevered, 0, 4);
            media_length = PublicFunction.byteToInt(data, 28);
        }
    }

    @Override
    public String toString() {
        return "RealMediaHeader{" +
                "sync_code=" + sync_code +
                ", frametype=" + frametype +
                ", frameno=" + frameno +
                ", channel=" + channel +
                ", stream_id=" + stream_id +
                ", codec_id=" + codec_id +
                ", tv_sec=" + tv_sec +
                ", tv_msec=" + tv_msec +
                ", resevered=" + Arrays.toString(resevered) +
                ", media_length=" + media_length +
                '}';
    }

    /**
     * resevered keeps the four zero bytes it was created with.
     */
    public RealMediaHeader(final int frametype, final int frameno, final int channel, final int codec_id, final int tv_sec, final int tv_msec, final int media_length) {
        this.sync_code = 0xFF0001A5;
        this.stream_id = 0;
        this.frametype = frametype;
        this.frameno = frameno;
        this.channel = channel;
        this.codec_id = codec_id;
        this.tv_sec = tv_sec;
        this.tv_msec = tv_msec;
        this.media_length = media_length;
    }

    public RealMediaHeader(final int frametype, final int frameno, final int codec_id, final int tv_sec, final int tv_msec, final int media_length) {
        this.sync_code = 0xFF0001A5;
        this.stream_id = 0;
        this.frametype = frametype;
        this.frameno = frameno;
        this.channel = 0;

        // 编码 2 按 1 处理
        if (2 == codec_id) {
            this.codec_id = 1;
        } else {
            this.codec_id = codec_id;
        }
        this.tv_sec = tv_sec;
        this.tv_msec = tv_msec;
        this.media_length = media_length;
    }

    public int getCodec_id() {
        return codec_id;
    }

    public int getFrameno() {
        return frameno;
    }

    public int getMedia_length() {
        return media_length;
    }

    /**
     * Returns the internal array itself, so writes through it change this header.
     */
    public byte[] getResevered() {
        return resevered;
    }

    public int getTv_msec() {
        return tv_msec;
    }

    public int getTv_sec() {
        return tv_sec;
    }
}
