package com.welteren.gcd10000.core.P2PInterface;

/** The device reply listener as set through DevicesOperate; it is the same listener as ISettingListener. */
public interface IReceiveSettingListener extends ISettingListener {
}
