package com.welteren.gcd10000.core.entity;

/** Access data of the cloud object store, as returned by the index server. */
public class OBS_AUTH {
    public String endpoint;
    public String bucket;
    public String accesskey;
    public String secretkey;
}
