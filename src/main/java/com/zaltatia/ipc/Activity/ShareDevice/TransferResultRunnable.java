/*
 * UI-thread step after TransferRequest. It dismisses the progress dialog, then shows a
 * non-cancelable dialog. On code 200 the dialog names the visitor and closes the activity through
 * TransferResultListener. Any other code shows the registry's error text with no listener, so the
 * activity stays open for another try.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

import com.zaltatia.ipc.R;

import app.device.DeviceManager;

import app.util.AppUtil;

public final class TransferResultRunnable implements Runnable {
    public final TransferRequest request;
    public final int code;

    public TransferResultRunnable(TransferRequest request, int code) {
        this.request = request;
        this.code = code;
    }

    @Override
    public void run() {
        this.request.activity.mDialog.dismiss();
        if (this.code == 200) {
            // The visitor account is passed as the format argument of the result string.
            String content = this.request.activity.getString(R.string.g_transfer_admin_result, this.request.visitor);
            AppUtil.showNonCancelableDialog(
                    this.request.activity.m_context,
                    this.request.activity.getString(R.string.g_delete_device_cell),
                    content,
                    new TransferResultListener(this));
        }
        else {
            // Codes other than 200, including the -1 set when there was no response, are turned
            // into text here.
            String content = DeviceManager.instance.registry.errorMessage(this.code, false);
            AppUtil.showNonCancelableDialog(
                    this.request.activity.m_context,
                    this.request.activity.getString(R.string.g_delete_device_cell),
                    content,
                    null);
        }
    }
}
