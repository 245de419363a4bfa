/*
 * Permission result listener passed by setTalkEnabled; its accept and reject callbacks both do
 * nothing.
 */
package com.zaltatia.ipc.Activity.Liveview;

import com.zaltatia.ipc.Activity.BaseActivity;

public final class SpeakPermissionListener implements BaseActivity.PermissionResultListener {
    @Override
    public final void onPermissionReject() {
    }

    @Override
    public final void onPermissionSucceed() {
    }
}
