/*
 * Turns the JSON replies of the recording storage service into entity objects, and turns parsed
 * entities into RecordListVO rows for display. Every parser expects an envelope whose "code" must
 * equal the string "200" and whose "data" field holds the payload. The typical path is
 * parseObsFileList producing OBS_FILE entries that obsFile2RemoteFile wraps, or parseObsMultiList
 * filling a MULTI_OBS whose listMerge goes to obsMulitFile2RemoteFile. The parsers differ on
 * failure: some return null for a non-200 code, others return an empty container, and the list
 * parsers keep whatever was collected before a JSONException.
 */
package com.welteren.gcd10000.core.utils;

import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.OBS_AUTH;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsJsonParser {

    /**
     * Returns an empty list, never null, for null or empty input. Each row gets an empty first
     * argument, and type, begin and end as decimal strings: type 1 with beginTime 1547796300000
     * becomes "1" and "1547796300000". The fileUrl is passed through and the source entity stays
     * attached to the row.
     */
    public static List<RecordListVO> obsFile2RemoteFile(List<OBS_FILE> obsList) {
        List<RecordListVO> obsRecords = new ArrayList<>();
        if (obsList == null || obsList.size() <= 0)
            return obsRecords;

        RecordListVO videoFileVo;
        OBS_FILE obsFB;
        for (int i = 0; i < obsList.size(); i++) {
            obsFB = obsList.get(i);
            videoFileVo = new RecordListVO("", obsFB.type + "", obsFB.beginTime + "", obsFB.endtime + "", obsFB.fileUrl);
            videoFileVo.setObs_file(obsFB); // 保存原始实体类
            obsRecords.add(videoFileVo);
        }

        return obsRecords;
    }

    /**
     * Merged segments get "1" as the first argument and an empty URL. Unlike obsFile2RemoteFile,
     * no source entity is attached, so callers cannot reach back to an OBS_MERGE from the row.
     */
    public static List<RecordListVO> obsMulitFile2RemoteFile(List<MULTI_OBS.OBS_MERGE> listMerge) {
        List<RecordListVO> videoFileList = new ArrayList<>();

        if (listMerge == null || listMerge.size() <= 0)
            return videoFileList;

        RecordListVO videoFileVo;
        MULTI_OBS.OBS_MERGE obsFB;
        for (int i = 0; i < listMerge.size(); i++) {
            obsFB = listMerge.get(i);
            videoFileVo = new RecordListVO("1", obsFB.type + "", obsFB.beginTime + "", obsFB.endTime + "", "");
            videoFileList.add(videoFileVo);
        }

        return videoFileList;
    }

    /**
     * Returns null both for a non-200 code and for malformed JSON. Missing keys inside data become
     * empty strings through optString.
     */
    public static OBS_AUTH parseObsAuth(String jsonString) {
        OBS_AUTH obsAuth = new OBS_AUTH();
        try {
            JSONObject fatherObj = new JSONObject(jsonString);
            if ("200".equals(fatherObj.optString("code"))) {
                // "data" is read as text and parsed again, which accepts both a nested object
                // (optString yields its JSON text) and a JSON-encoded string.
                String dataStr = fatherObj.optString("data");

                JSONObject jsonObj = new JSONObject(dataStr);
                obsAuth.endpoint = jsonObj.optString("endpoint");
                obsAuth.bucket = jsonObj.optString("bucket");
                obsAuth.accesskey = jsonObj.optString("accesskey");
                obsAuth.secretkey = jsonObj.optString("secretkey");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obsAuth;
    }

    /**
     * Returns null for a non-200 code. On a JSONException the list gathered so far is returned,
     * which may be empty. Each entry contributes its "time" value as a string.
     */
    public static List<String> parseObsDayByMonthList(String jsonString) {
        List<String> list = new ArrayList<>();

        try {
            JSONObject fatherObj = new JSONObject(jsonString);
            if (!"200".equals(fatherObj.optString("code"))) {
                return null;
            }

            String dataStr = fatherObj.optString("data");
            JSONObject jsonObj = new JSONObject(dataStr);
            // If "entries" is absent, optString gives "", the JSONArray constructor throws, and
            // the caught exception leaves an empty list.
            JSONArray entryArray = new JSONArray(jsonObj.optString("entries"));
            for (int i = 0; i < entryArray.length(); i++) {
                JSONObject recordObj = entryArray.optJSONObject(i);
                list.add(recordObj.optString("time"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same envelope and failure contract as parseObsDayByMonthList. Missing fields default to 0,
     * except type, which defaults to 1.
     */
    public static List<OBS_FILE> parseObsFileList(String jsonString) {
        List<OBS_FILE> list = new ArrayList<>();

        try {
            JSONObject fatherObj = new JSONObject(jsonString);
            if (!"200".equals(fatherObj.optString("code"))) {
                return null;
            }

            String dataStr = fatherObj.optString("data");
            JSONObject jsonObj = new JSONObject(dataStr);

            JSONArray entryArray = new JSONArray(jsonObj.optString("entries"));
            for (int i = 0; i < entryArray.length(); i++) {
                JSONObject recordObj = entryArray.optJSONObject(i);
                OBS_FILE obsRecord = new OBS_FILE();
                obsRecord.duration = recordObj.optInt("duration", 0);
                obsRecord.size = recordObj.optLong("size", 0);
                obsRecord.indexes = recordObj.optString("indexes");
                obsRecord.endtime = recordObj.optLong("endtime");
                obsRecord.fileUrl = recordObj.optString("fileUrl");
                obsRecord.beginTime = recordObj.optLong("beginTime");
                obsRecord.dueTime = recordObj.optString("dueTime");
                obsRecord.type = recordObj.optInt("type", 1);
                obsRecord.pos = recordObj.optLong("pos", 0);
                obsRecord.i = recordObj.optLong("i");
                obsRecord.time = recordObj.optLong("time");

                list.add(obsRecord);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The data object itself is the single record, with no entries array. Both a non-200 code and
     * a parse error yield null.
     */
    public static OBS_FILE parseObsIFile(String jsonString) {
        OBS_FILE obsRecord = new OBS_FILE();

        try {
            JSONObject fatherObj = new JSONObject(jsonString);
            if (!"200".equals(fatherObj.optString("code"))) {
                return null;
            }

            String dataStr = fatherObj.optString("data");
            JSONObject jsonObj = new JSONObject(dataStr);

            JSONObject recordObj = jsonObj;

            obsRecord.duration = recordObj.optInt("duration", 0);
            obsRecord.size = recordObj.optLong("size", 0);
            obsRecord.indexes = recordObj.optString("indexes");
            obsRecord.endtime = recordObj.optLong("endtime");
            obsRecord.fileUrl = recordObj.optString("fileUrl");
            obsRecord.beginTime = recordObj.optLong("beginTime");
            obsRecord.dueTime = recordObj.optString("dueTime");
            obsRecord.type = recordObj.optInt("type", 1);
            obsRecord.pos = recordObj.optLong("pos", 0);
            obsRecord.i = recordObj.optLong("i");
            obsRecord.time = recordObj.optLong("time");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obsRecord;
    }

    /**
     * A non-200 code yields an empty map, not null. Each entry is keyed by its channel number
     * minus one, so channel 1 lands at key 0. A repeated channel replaces the earlier record, and
     * a missing channel (optInt gives 0) lands at key -1.
     */
    public static Map<Integer, OBS_FILE> parseObsMultiIFrame(String jsonString) {
        Map<Integer, OBS_FILE> iFrameMap = new HashMap<>();

        try {
            JSONObject fatherObj = new JSONObject(jsonString);
            if (!"200".equals(fatherObj.optString("code"))) {
                return iFrameMap;
            }

            String dataStr = fatherObj.optString("data");
            JSONObject jsonObj = new JSONObject(dataStr);

            // Unlike parseObsFileList, "entries" must be a real JSON array here, because
            // optJSONArray does not re-parse a string.
            JSONArray entryArray = jsonObj.optJSONArray("entries");
            for (int i = 0; i < entryArray.length(); i++) {
                JSONObject recordObj = entryArray.optJSONObject(i);

                int channel = recordObj.optInt("channel");

                JSONObject iFrameObj = recordObj.optJSONObject("iFrameObject");

                OBS_FILE obsRecord = new OBS_FILE();
                obsRecord.size = iFrameObj.optLong("size", 0);
                obsRecord.stream = iFrameObj.optInt("stream", 0);
                obsRecord.endtime = iFrameObj.optLong("endtime");
                obsRecord.fileUrl = iFrameObj.optString("fileUrl");
                obsRecord.beginTime = iFrameObj.optLong("beginTime");
                obsRecord.type = iFrameObj.optInt("type", 1);
                obsRecord.pos = iFrameObj.optLong("pos", 0);

                iFrameMap.put(channel - 1, obsRecord);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iFrameMap;
    }

    /**
     * Fills two parts of one MULTI_OBS: listMerge from "channelMerge" and recordMap from
     * "channes". A non-200 code returns the fresh, unfilled object. After a JSONException,
     * whatever was already added stays in place.
     */
    public static MULTI_OBS parseObsMultiList(String jsonString) {
        MULTI_OBS obsMulti = new MULTI_OBS();

        try {
            JSONObject fatherObj = new JSONObject(jsonString);
            if (!"200".equals(fatherObj.optString("code"))) {
                return obsMulti;
            }

            String dataStr = fatherObj.optString("data");
            JSONObject jsonObj = new JSONObject(dataStr);

            JSONArray channelMergeArray = jsonObj.optJSONArray("channelMerge");

            for (int i = 0; i < channelMergeArray.length(); i++) {
                MULTI_OBS.OBS_MERGE merge = new MULTI_OBS.OBS_MERGE();

                JSONObject mergeObj = channelMergeArray.optJSONObject(i);
                merge.beginTime = mergeObj.optLong("beginTime");
                // The JSON key is lowercase "endtime" while the field is endTime. Type defaults to
                // 0 here, not 1 as in the file parsers.
                merge.endTime = mergeObj.optLong("endtime");
                merge.type = mergeObj.optInt("type");
                obsMulti.listMerge.add(merge);
            }

            JSONArray channesArray = jsonObj.optJSONArray("channes");
            for (int i = 0; i < channesArray.length(); i++) {

                JSONObject channesObj = channesArray.optJSONObject(i);
                int channelNo = channesObj.optInt("channel");

                List<OBS_FILE> listCF = new ArrayList<>();

                JSONArray channelFiles = channesObj.optJSONArray("channelFiles");
                for (int j = 0; j < channelFiles.length(); j++) {

                    JSONObject cfObj = channelFiles.optJSONObject(j);
                    OBS_FILE obsRecord = new OBS_FILE();
                    obsRecord.duration = cfObj.optInt("duration", 0);
                    obsRecord.size = cfObj.optLong("size", 0);
                    obsRecord.stream = cfObj.optInt("stream", 0);
                    obsRecord.endtime = cfObj.optLong("endtime");
                    obsRecord.fileUrl = cfObj.optString("fileUrl");
                    obsRecord.beginTime = cfObj.optLong("beginTime");
                    obsRecord.type = cfObj.optInt("type", 1);
                    obsRecord.pos = cfObj.optLong("pos", 0);

                    listCF.add(obsRecord);
                }

                // Keys are zero-based, so channel 2 is stored at key 1. A later entry for the same
                // channel replaces the earlier file list.
                obsMulti.recordMap.put(channelNo - 1, listCF);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obsMulti;
    }
}
