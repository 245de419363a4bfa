package com.welteren.gcd10000.core.entity;

/** Device information of a device reached by IP address; created by Protocol_APIs. */
public class DeviceInfoVO {
}
