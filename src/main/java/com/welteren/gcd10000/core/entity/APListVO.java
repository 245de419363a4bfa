/*
 * Holds one network entry as its SSID and signal text, plus two flags, selected and save-password,
 * which start false and change only through their setters; the class is Serializable so an entry
 * can be passed on whole.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

public class APListVO implements Serializable {
    private static final long serialVersionUID = 1251743502880117955L;
    private boolean isSelected = false;
    private boolean isSavePassword = false;
    private String ssid;
    private String signal;

    /**
     * Leaves ssid and signal null until they are set.
     */
    public APListVO() { }

    public APListVO(String ssid, String signal) {
        this.ssid = ssid;
        this.signal = signal;
    }

    public String getSignal() {
        return signal;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isSavePassword() {
        return isSavePassword;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSavePassword(boolean savePassword) {
        isSavePassword = savePassword;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public void setSsid(String ssid) {

        this.ssid = ssid;
    }
}
