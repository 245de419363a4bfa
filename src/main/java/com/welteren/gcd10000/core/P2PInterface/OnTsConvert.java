package com.welteren.gcd10000.core.P2PInterface;

/** Told when a TS file has been converted. */
public interface OnTsConvert {
    void convertSuccess(String filePath);
}
