package com.welteren.gcd10000.core.entity;

/** Connect mode of one DID prefix: whether LAN search is used, and when that was set. */
public class SearchCodeInfo {
    public boolean addMode;
    public long timeMill;
}
