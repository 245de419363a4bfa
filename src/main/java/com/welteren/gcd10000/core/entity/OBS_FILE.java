package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** One cloud record file as listed by the index server; times are epoch milliseconds. */
public class OBS_FILE implements Serializable {
    public int duration;
    public int type = 1;
    public int stream;
    public long size;
    public long endtime;
    public long beginTime;
    public long pos;
    public long i;
    public long time;
    public String indexes;
    public String fileUrl;
    public String dueTime;
}
