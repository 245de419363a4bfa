package com.welteren.core.utils;

/** A separator used by DataConvertUtils to join and split lists. */
public enum SignEnum {
    ;

    private final String value;

    SignEnum(String value) {
        this.value = value;
    }

    /** The separator text. */
    public String getValue() {
        return value;
    }
}
