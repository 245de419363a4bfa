/*
 * Stores the area the user picked as the server region, rebuilds the server URLs, then asks the
 * login screen to refresh its area code, in that order.
 */
package com.zaltatia.ipc.Activity.Login;

import app.util.DeviceStore;

import org.json.JSONObject;

import app.device.DeviceManager2;

public final class CountrySelectListener implements Gran_SelectCountryActivity.AreaSelectListener {
    public final Gran_LoginActivity activity;

    public CountrySelectListener(Gran_LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAreaSelected(JSONObject obj) {
        DeviceStore.setServerRegion(activity.m_context, obj);
        DeviceManager2.INSTANCE.initServerUrls();
        activity.updateAreaCode();
    }
}
