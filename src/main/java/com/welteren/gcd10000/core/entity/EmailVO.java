/*
 * Carries a mail notification setup as twelve strings: an on/off flag, server host and port, an
 * auth flag, a security mode, sender address and password, up to three receivers, a
 * snapshot-attachment flag and a send interval. Values are kept exactly as passed, with no parsing
 * or validation, so flags and numbers stay text and their meaning is up to whoever builds or reads
 * the object.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

public class EmailVO implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -8086117707927855730L;

    /**
     * 邮件功能使能
     */
    private String enable;
    /**
     * 邮件服务器地址
     */
    private String host;
    /**
     * 邮件服务器端口号
     */
    private String port;
    /**
     * 邮件发送用户认证使能
     */
    private String auth_enable;

    /**
     * 邮件传输安全认证模式
     */
    private String security;
    /**
     * 邮件发送方地址
     */
    private String sender_addr;

    /**
     * 邮件发送方密码
     */
    private String sender_psw;

    /**
     * 邮件接收方地址
     */
    private String receiver_1;
    /**
     * 邮件接收方地址
     */
    private String receiver_2;
    /**
     * 邮件接收方地址
     */
    private String receiver_3;
    /**
     * 附带图片功能
     */
    private String attach_snapshot;

    /**
     * 邮件发送间隔
     */
    private String interval;

    /**
     * Leaves every field null, and the setters then fill it in one value at a time.
     */
    public EmailVO() {
    }

    /**
     * The arguments follow the field declaration order; because all twelve are strings, a
     * misplaced argument compiles without error, so call sites must keep to this order.
     */
    public EmailVO(String enable, String host, String port, String auth_enable,
                   String security, String sender_addr, String sender_psw, String receiver_1,
                   String receiver_2, String receiver_3, String attach_snapshot, String interval) {
        super();
        this.enable = enable;
        this.host = host;
        this.port = port;
        this.auth_enable = auth_enable;
        this.security = security;
        this.sender_addr = sender_addr;
        this.sender_psw = sender_psw;
        this.receiver_1 = receiver_1;
        this.receiver_2 = receiver_2;
        this.receiver_3 = receiver_3;
        this.attach_snapshot = attach_snapshot;
        this.interval = interval;
    }

    public String getAttach_snapshot() {
        return attach_snapshot;
    }

    public String getAuth_enable() {
        return auth_enable;
    }

    public String getEnable() {
        return enable;
    }

    public String getHost() {
        return host;
    }

    public String getInterval() {
        return interval;
    }

    public String getPort() {
        return port;
    }

    public String getReceiver_1() {
        return receiver_1;
    }

    public String getReceiver_2() {
        return receiver_2;
    }

    public String getReceiver_3() {
        return receiver_3;
    }

    public String getSecurity() {
        return security;
    }

    public String getSender_addr() {
        return sender_addr;
    }

    /**
     * Returns the sender password exactly as stored, with no encoding or masking.
     */
    public String getSender_psw() {
        return sender_psw;
    }

    public void setAttach_snapshot(String attach_snapshot) {
        this.attach_snapshot = attach_snapshot;
    }

    public void setAuth_enable(String auth_enable) {
        this.auth_enable = auth_enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Stores the interval text as given, and no unit or range is applied here.
     */
    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setReceiver_1(String receiver_1) {
        this.receiver_1 = receiver_1;
    }

    public void setReceiver_2(String receiver_2) {
        this.receiver_2 = receiver_2;
    }

    /**
     * Receivers are three fixed slots, and an unused slot simply stays null or holds whatever its
     * caller set.
     */
    public void setReceiver_3(String receiver_3) {
        this.receiver_3 = receiver_3;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setSender_addr(String sender_addr) {
        this.sender_addr = sender_addr;
    }

    public void setSender_psw(String sender_psw) {
        this.sender_psw = sender_psw;
    }

}
