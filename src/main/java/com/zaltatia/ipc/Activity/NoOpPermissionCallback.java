/*
 * Permission callback that ignores both outcomes; requestBasicPermission passes it.
 */
package com.zaltatia.ipc.Activity;

public final class NoOpPermissionCallback implements BaseActivity.PermissionCallback {
    @Override
    public void onGranted() {

    }

    @Override
    public void onDenied() {

    }
}
