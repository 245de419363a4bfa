package com.velleno.utils.xml;

/**
 * One P2P entry of a P2PList reply: its ID, the device UUID and the push subscription key.
 */
public class P2PV2 {
    public String id;
    public String uuid;
    public String SubKey;
}
