/*
 * Remembers, per device code, whether the next connection should use search mode. It keeps an
 * in-memory map mirrored to the "search_skip" SharedPreferences file, with the key code + "_skip"
 * and the value "<flag>_<millis>". initSearchCode must run first: it loads the stored entries and
 * sets mSession, and until then nothing is persisted. getSearchCodeBeforeConn answers and
 * registers unknown codes, updateSearchCodeWhenTimeout turns the flag on in memory,
 * putSearchCodeWhenSucc writes a changed flag, and removeSearchCode deletes only the stored entry.
 */
package com.welteren.gcd10000.core.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.welteren.gcd10000.core.entity.SearchCodeInfo;
import com.welteren.gcd10000.core.utils.LogUtilsCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchCodeManager {
    private static final String SKIP = "_skip";

    private Context mContext;
    private static final String KEY_wifi = "_wifi";
    private static final String KEY_4G = "_4g";

    private static volatile SearchCodeManager instance;

    /**
     * Keyed by the bare code; the stored key carries the _skip suffix, which initSearchCode
     * strips.
     */
    private ConcurrentHashMap<String, SearchCodeInfo> searchCodeMap = new ConcurrentHashMap<>();

    private SharedPreferences mSession;

    private SearchCodeManager() {
    }

    public static SearchCodeManager getInstance() {
        if (instance == null) {
            synchronized (SearchCodeManager.class) {
                if (instance == null) {
                    instance = new SearchCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the code's flag is set and its timestamp is less than three hours
     * (10,800,000 ms) old; an expired flag reads as false but is left unchanged in the map. An
     * unknown code is registered with false and the current time, so a later timeout can turn it
     * on.
     */
    public boolean getSearchCodeBeforeConn(String code) {
        SearchCodeInfo codeInfo = searchCodeMap.get(code);
        boolean isSearch = false;
        if (codeInfo != null) {
            isSearch = codeInfo.addMode;
            if (isSearch) {
                //超过3小时失效
                if (System.currentTimeMillis() - codeInfo.timeMill > 3 * 60 * 60 * 1000) {
                    isSearch = false;
                }
            }
        } else {
            codeInfo = new SearchCodeInfo();
            codeInfo.addMode = false;
            isSearch = codeInfo.addMode;
            codeInfo.timeMill = System.currentTimeMillis();
            searchCodeMap.put(code, codeInfo);
        }
        LogUtilsCore.e("core_", "getSearchCodeBeforeConn:" + isSearch);
        return isSearch;
    }

    public void initSearchCode(Context context) {
        mContext = context;
        mSession = context.getSharedPreferences("search_skip", Context.MODE_PRIVATE);
        Map<String, String> items = (Map<String, String>) mSession.getAll();
        for (Map.Entry<String, String> item : items.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();
            try {
                String newKeys = "";
                // Keeps only the text before the first underscore, e.g. "abc_skip" becomes "abc".
                String[] codes = key.split("_");
                if (codes.length > 1) {
                    newKeys = codes[0];
                }
                // Parses "true_5000" into addMode true and timeMill 5000. Any text other than
                // "true" (in any case) reads as false. A bad number throws NumberFormatException,
                // which is caught so that only this entry is skipped.
                String[] values = value.split("_");
                if (values.length > 1) {
                    SearchCodeInfo codeInfo = new SearchCodeInfo();
                    codeInfo.addMode = Boolean.parseBoolean(values[0]);
                    codeInfo.timeMill = Long.parseLong(values[1]);
                    searchCodeMap.put(newKeys, codeInfo);
                }
            } catch (Exception e) {
                LogUtilsCore.e("core_", "initSearchCode:exception");
            }
        }
    }

    /**
     * Acts only on codes already in the map, i.e. ones registered by getSearchCodeBeforeConn or
     * loaded at init. The in-memory flag is updated even when mSession is null.
     */
    public void putSearchCodeWhenSucc(String code, boolean isSearch) {
        SearchCodeInfo codeInfo = searchCodeMap.get(code);
        if (codeInfo != null) {
            codeInfo.addMode = isSearch;

            if (mSession != null) {
                String old = mSession.getString(code + SKIP, "");
                boolean oldCode = false;
                // With no stored value the default "" splits into one part, so oldCode is false.
                // Storing false for a code with no record therefore writes nothing.
                String[] codes = old.split("_");
                if (codes.length > 1) {
                    oldCode = Boolean.parseBoolean(codes[0]);
                }
                // An unchanged flag returns before timeMill is refreshed, so the earlier timestamp
                // is kept and the three-hour window is not restarted.
                if (oldCode == isSearch) {
                    LogUtilsCore.e("core_", "putSearchCodeWhenSucc:oldCode" + oldCode + " codeValue:" + isSearch);
                    return;
                }
                codeInfo.timeMill = System.currentTimeMillis();
                String codeValue = codeInfo.addMode + "_" + codeInfo.timeMill;
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                mSession.edit().putString(code + SKIP, codeValue).apply();
                LogUtilsCore.e("core_", "putSearchCodeWhenSucc:oldCode" + oldCode + " codeValue:" + isSearch);
            }
        }
    }

    /**
     * Only the stored entry is removed; the in-memory entry stays and keeps answering
     * getSearchCodeBeforeConn.
     */
    public void removeSearchCode(String code) {
        if (mSession != null) {
            mSession.edit().remove(code + SKIP).apply();
            LogUtilsCore.e("core_", "removeSearchCode:" + code);
        }
    }

    /**
     * Sets the flag in memory only: timeMill is not refreshed and nothing is written. So for a
     * code registered more than three hours ago, getSearchCodeBeforeConn still returns false.
     */
    public void updateSearchCodeWhenTimeout(String code) {
        SearchCodeInfo codeInfo = searchCodeMap.get(code);
        if (codeInfo != null) {
            if (!codeInfo.addMode) {
                codeInfo.addMode = true;
                LogUtilsCore.e("core_", "updateSearchCodeWhenTimeout:true");
            }
        }
    }
}
