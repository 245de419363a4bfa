package com.welteren.gcd10000.core.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Multi-channel cloud records: the merged time ranges and the files of each channel (0-based). */
public class MULTI_OBS {
    public List<OBS_MERGE> listMerge = new ArrayList<>();
    public Map<Integer, List<OBS_FILE>> recordMap = new HashMap<>();

    /** One merged time range over all channels. */
    public static class OBS_MERGE {
        public long beginTime;
        public long endTime;
        public int type;
    }
}
