/*
 * Holds one network setup as eight strings: type, DHCP flag, IP, netmask, gateway, MAC and two DNS
 * servers. Nothing is parsed or checked, so addresses and flags are kept as text exactly as given.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

public class NetworkVO implements Serializable {
    private static final long serialVersionUID = -6941544969940980177L;

    /**
     * 网络状态
     */
    private String type;
    /**
     * 是否启用DHCP
     */
    private String dhcp;
    /**
     * 网络地址IP
     */
    private String ip;
    /**
     * 子网掩码IP
     */
    private String netmask;
    /**
     * 网关
     */
    private String gw;
    /**
     * mac地址
     */
    private String mac;

    /**
     * DNS服务器
     */
    private String dns1;
    /**
     * DNS服务器
     */
    private String dns2;

    /**
     * Leaves all fields null until they are set.
     */
    public NetworkVO() {}

    /**
     * The argument order is type, dhcp, ip, netmask, gw, mac, dns1, dns2; because all are strings,
     * swapping two of them, such as ip and gw, compiles and stores the wrong value without any
     * error.
     */
    public NetworkVO(String type, String dhcp, String ip, String netmask, String gw,
                     String mac, String dns1, String dns2) {
        super();
        this.type = type;
        this.dhcp = dhcp;
        this.ip = ip;
        this.netmask = netmask;
        this.gw = gw;
        this.mac = mac;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    public String getDhcp() {
        return dhcp;
    }

    public String getDns1() {
        return dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public String getGw() {
        return gw;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getType() {
        return type;
    }

    public void setDhcp(String dhcp) {
        this.dhcp = dhcp;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public void setGw(String gw) {
        this.gw = gw;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setType(String type) {
        this.type = type;
    }

}
