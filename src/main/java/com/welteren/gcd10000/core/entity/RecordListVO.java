/*
 * Describes one recording with channel, type, start and end time as strings, plus an optional file
 * URL, sub type and OBS_FILE. fileUrl and sub_type are public fields with no accessors, and
 * obs_file is set only through setObs_file, so no constructor fills it.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

public class RecordListVO implements Serializable {
    private static final long serialVersionUID = 1225266182953880803L;
    private String channel;
    private String type;
    private String start_time;
    private String end_time;
    private OBS_FILE obs_file;
    public String fileUrl;
    public String sub_type;

    public RecordListVO() {
    }

    public RecordListVO(String channel, String type, String start_time, String end_time) {
        this.channel = channel;
        this.type = type;
        this.start_time = start_time;
        this.end_time = end_time;
    }
    /**
     * Same as the four-string constructor but also stores fileUrl, while sub_type stays null.
     */
    public RecordListVO(String channel, String type, String start_time, String end_time,String fileUrl) {
        this.channel = channel;
        this.type = type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.fileUrl = fileUrl;
    }

    /**
     * The integer overload turns channel and type into decimal text, so channel 3 and type 0 are
     * stored as "3" and "0".
     */
    public RecordListVO(int channel, int type, String start_time, String end_time ) {
        this.channel = String.valueOf(channel);
        this.type = String.valueOf(type);
        this.start_time = start_time;
        this.end_time = end_time;
    }

    public String getChannel() {
        return channel;
    }

    public String getEnd_time() {
        return end_time;
    }

    public OBS_FILE getObs_file() {
        return obs_file;
    }

    /**
     * Start and end times are kept as passed, and neither their format nor their order is checked.
     */
    public String getStart_time() {
        return start_time;
    }

    public String getType() {
        return type;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setObs_file(OBS_FILE obs_file) {
        this.obs_file = obs_file;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setType(String type) {
        this.type = type;
    }

}
