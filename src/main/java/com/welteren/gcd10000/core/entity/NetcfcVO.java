package com.welteren.gcd10000.core.entity;

/** Network configuration of a device reached by IP address; created by Protocol_APIs. */
public class NetcfcVO {
}
