/*
 * Holds the description of one channel as plain strings: a serial number, name and connection
 * status; the address, port, channel number, credentials and protocol used to reach it; and device
 * details such as type, software version, subnet mask and two Tutk values. Each value is stored
 * and returned exactly as given, with no parsing or checks, and the object is Serializable so a
 * whole channel can be passed on.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

public class ChannalInfo  implements Serializable {
    private String SoftwareVersion;
    private String SubnetMask;
    private String DevType;
    private String TutkEnable;
    private String TutkStatus;
    private String deviceName;
    private String UID;
    private String status;
    private String ip;
    private String port;
    private String username;
    private String password;
    private String proto;
    private String ch;

    /**
     * Sets only the serial number, name and status, so every other field stays null until its
     * setter runs; here UID comes first and the name second.
     */
    public ChannalInfo(String UID, String deviceName, String status) {
        this.UID = UID;
        this.deviceName = deviceName;
        this.status = status;
    }

    /**
     * The argument order differs from the three-argument constructor: the name comes first and UID
     * second, so mixing the two up silently stores a serial number as the name. Device type,
     * software version, subnet mask and the Tutk values are not taken here and stay null.
     */
    public ChannalInfo(String deviceName, String UID, String ip, String ch, String port, String username, String password, String proto, String status) {
        this.UID = UID;//序列号
        this.deviceName = deviceName;//通道名称
        this.status = status;//连接状态,连接或未连接
        this.ip = ip;//通道IP
        this.ch = ch;//通道号
        this.port = port;//通道端口
        this.username = username;//用户名
        this.password = password;//密码
        this.proto = proto;//协议名
    }
    public String getCh() {
        return ch;
    }

    public String getDevType() {
        return DevType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getProto() {
        return proto;
    }

    public String getSoftwareVersion() {
        return SoftwareVersion;
    }

    public String getStatus() {
        return status;
    }

    public String getSubnetMask() {
        return SubnetMask;
    }

    public String getTutkEnable() {
        return TutkEnable;
    }

    public String getTutkStatus() {
        return TutkStatus;
    }

    public String getUID() {
        return UID;
    }

    public String getUsername() {
        return username;
    }
    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setDevType(String devType) {
        DevType = devType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public void setSoftwareVersion(String softwareVersion) {
        SoftwareVersion = softwareVersion;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubnetMask(String subnetMask) {
        SubnetMask = subnetMask;
    }

    public void setTutkEnable(String tutkEnable) {
        TutkEnable = tutkEnable;
    }

    public void setTutkStatus(String tutkStatus) {
        TutkStatus = tutkStatus;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
