/*
 * Permission result listener whose success and rejection callbacks both do nothing.
 */
package device.control;

public final class EmptyPermissionListener implements com.zaltatia.ipc.Activity.BaseActivity.PermissionResultListener {
    @Override
    public final void onPermissionSucceed() {
    }

    @Override
    public final void onPermissionReject() {
    }
}
