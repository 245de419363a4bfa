/*
 * Runs the device transfer off the UI thread. It reads the device id from the activity, refreshes
 * the token, posts did, visitor, deleteVisitor and sn to the transfer endpoint, and passes the
 * response code to TransferResultRunnable on the UI thread.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

import app.device.DeviceManager;
import app.device.DeviceManager2;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransferRequest implements Runnable {
    public final Gran_TransferAdminActivity activity;
    public final String visitor;
    public final boolean deleteVisitor;

    public TransferRequest(Gran_TransferAdminActivity activity, String visitor, boolean deleteVisitor) {
        this.activity = activity;
        this.visitor = visitor;
        this.deleteVisitor = deleteVisitor;
    }

    @Override
    public void run() {
        DeviceManager2 manager = DeviceManager.instance.registry;
        // Relies on the activity having found the device in onCreate.
        String devid = this.activity.device.deviceId;
        String visitor = this.visitor;
        boolean deleteVisitor = this.deleteVisitor;

        // The token is refreshed before the request is sent.
        manager.refreshToken();
        JSONObject params = new JSONObject();
        try {
            params.put("did", devid);
            params.put("visitor", visitor);
            params.put("deleteVisitor", deleteVisitor);
            params.put("sn", manager.serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject json = manager.sendJsonRequest("/api/mgr/lite/v1/safe/device-to-transfer", true, params);
        // Stays -1 when the response is null or has no "code", and TransferResultRunnable treats
        // it like any other non-200 result.
        int code = -1;
        if (json != null) {
            try {
                code = json.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.activity.runOnUiThread(new TransferResultRunnable(this, code));
    }
}
