/*
 * Reads and builds a header whose sync code, codec id and media length are ints at offsets 0, 4
 * and 8, with LEN_HEAD giving the full header as 76 bytes.
 */
package com.welteren.gcd10000.core.entity;

import com.welteren.core.utils.PublicFunction;

public class SpeakHeader {
    public static final int LEN_HEAD = 76;
    public int sync_code;
    public int codec_id;
    public int media_length;

    public SpeakHeader() {

    }

    /**
     * A null array leaves the fields unchanged.
     */
    public void setData(final byte[] data) {

        if (null != data) {
            sync_code = PublicFunction.byteToInt(data, 0);
            codec_id = PublicFunction.byteToInt(data, 4);
            media_length = PublicFunction.byteToInt(data, 8);
        }
    }

    public SpeakHeader(final int frametype, final int codec_id, final int media_length) {
        this.sync_code = 0xFF0001A5;
        this.codec_id = codec_id;
        this.media_length = media_length;
    }


    public int getMedia_length() {
        return media_length;
    }
}
