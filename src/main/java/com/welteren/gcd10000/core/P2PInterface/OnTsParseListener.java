package com.welteren.gcd10000.core.P2PInterface;

/** Follows the parsing of TS recordings. */
public interface OnTsParseListener {
    void onLoding(boolean loading);

    void enableParse(boolean enable);

    void updateMoreDataAVInfoDate(long time);
}
