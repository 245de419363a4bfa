/*
 * Handles the dialog shown in BaseActivity.showNeedStoragePermission after READ_EXTERNAL_STORAGE
 * is denied. Choosing the app settings calls neither listener method, so the caller hears nothing
 * more. The listener may be null.
 */
package com.zaltatia.ipc.Activity;

import app.dialog.IndexClickListener;
import app.util.AppUtil;

// Button 1 opens the app settings, any other button counts as a rejection.
public final class StorageSettingsListener implements IndexClickListener {
    public final BaseActivity activity;
    public final BaseActivity.PermissionResultListener listener;

    @Override
    public void didClickedIndex(int index) {
        if (index == 1) {
            AppUtil.openAppSettings(activity.m_context);
        } else {
            final BaseActivity.PermissionResultListener listener1 = listener;
            if (listener1 != null) {
                listener1.onPermissionReject();
            }
        }
    }

    public StorageSettingsListener(BaseActivity activity, BaseActivity.PermissionResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
