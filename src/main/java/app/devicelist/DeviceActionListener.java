/*
 * Carries out a choice from a per-device action list by comparing the chosen string with the
 * labels given at construction, so the matching label decides the action. Some choices open an
 * activity with the device id under "devid". Others do work: unbinding after a confirm dialog on a
 * background thread, subscribing through a P2P info request, or unsubscribing. The fragment's
 * pendingSubscribeId is set before connecting or disconnecting, and the loading state is shown
 * before the slower paths.
 */
package app.devicelist;

import android.os.Bundle;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.Album.Gran_LocalAlbumActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_ShareQRCodeActivity;
import com.zaltatia.ipc.Activity.ShareDevice.Gran_ShareDeviceActivity;
import com.zaltatia.ipc.Activity.ShareDevice.Gran_SharedFromDetailActivity;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.dialog.IndexClickListener;
import app.dialog.ListDialog;
import app.util.AppUtil;
import app.util.DeviceStore;

import java.util.List;
import java.util.Locale;

public final class DeviceActionListener implements ListDialog.ItemSelectedCallback {

    public final DeviceListFragment activity;

    public final List options;

    public final String clearLabel;

    public final DeviceInfo device;

    public final String shareLabel;
    public final String connectLabel;
    public final String disconnectLabel;

    public final String albumLabel;
    public final String saveQrLabel;

    /**
     * s is the clear label, and s1 to s5 are the share, connect, disconnect, album and save-QR
     * labels in that order. Each is matched with equals against entries of list.
     */
    public DeviceActionListener(DeviceListFragment deviceListFragment, List list, String s, DeviceInfo deviceInfo, String s1, String s2, String s3, String s4, String s5) {
        this.activity = deviceListFragment;
        this.options = list;
        this.clearLabel = s;
        this.device = deviceInfo;
        this.shareLabel = s1;
        this.connectLabel = s2;
        this.disconnectLabel = s3;
        this.albumLabel = s4;
        this.saveQrLabel = s5;
    }

    @Override
    public final void onItemSelected(int index) {
        // The index must fall within options. Labels are tested in the order below and the first
        // equal one wins, so duplicate labels go to the earlier branch. A selection that matches
        // no label does nothing.
        final String item = (String) this.options.get(index);

        DeviceListFragment fragment;
        if (item.equals(this.clearLabel)) {
            // Builds the prompt from the reset text, alias and id, for example "<reset>
            // Cam(ABC123)？". Locale.ENGLISH keeps the formatting independent of the device locale.
            String text = String.format(Locale.ENGLISH, "%s %s(%s)？", new Object[]{this.activity.getString(R.string.disconnect_reset), this.device.alias, this.device.deviceId});
            DeviceListFragment deviceListFragment = this.activity;
            AppUtil.showDialog(deviceListFragment.context, deviceListFragment.getString(R.string.prompt), text, new IndexClickListener() {
                @Override
                public final void didClickedIndex(int idx) {
                    // Only index 1 starts the unbind. UnbindDeviceTask dismisses this loading
                    // state on the UI thread when it finishes.
                    if (idx == 1) {
                        DeviceListFragment target = DeviceActionListener.this.activity;
                        target.emptyState.showMessage(target.context, null);
                        DeviceInfo device = DeviceActionListener.this.device;
                        new Thread(new UnbindDeviceTask(target, device)).start();
                    }
                }
            });
            return;
        }
        if (item.equals(this.shareLabel)) {
            ChildHostFragment shareActivity = this.activity;
            String devId = this.device.deviceId;
            int NO_VALUE = DeviceListFragment.NO_VALUE;
            DeviceInfo findDevice = DeviceManager.instance.findDevice(devId);
            // The share target depends on the registry's copy of the device. With a nickname, a
            // custom host opens the shared-from detail screen and anything else opens the
            // share-device screen. Without a nickname, the QR code screen opens.
            if (findDevice.hasNickname) {
                if (findDevice.hasCustomHost()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("devid", devId);
                    AppUtil.startActivity(shareActivity.context, Gran_SharedFromDetailActivity.class, bundle);
                    return;
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("devid", devId);
                    AppUtil.startActivity(shareActivity.context, Gran_ShareDeviceActivity.class, bundle2);
                    return;
                }
            }
            Bundle bundle3 = new Bundle();
            bundle3.putString("devid", devId);
            AppUtil.startActivity(shareActivity.context, Gran_ShareQRCodeActivity.class, bundle3);
            return;
        }
        if (item.equals(this.connectLabel)) {
            fragment = this.activity;
            // The id is recorded before the state check, so it is set even when only a toast
            // follows.
            fragment.pendingSubscribeId = this.device.deviceId;
            int i = this.device.getOnlineState();
            // Only state 3 goes ahead. The subscription flag is stored, and the P2P info request
            // runs on a new thread so the UI thread is not held.
            if (i == 3) {
                DeviceStore.enableSubscribe(this.activity.context, this.device.deviceId);
                fragment.emptyState.showMessage(fragment.context, null);
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        DeviceManager.instance.requestP2PInfo(DeviceActionListener.this.device);
                    }
                }).start();
                return;
            }
            // For every other state, the toast text is DeviceStateManager's description of that
            // state code.
            fragment.showToast(fragment.context, DeviceStateManager.INSTANCE.describeState(i));
            return;
        }
        if (item.equals(this.disconnectLabel)) {
            fragment = this.activity;
            fragment.pendingSubscribeId = this.device.deviceId;
            // Clears the stored subscription flag for the id just recorded before asking
            // DeviceManager to unsubscribe.
            DeviceStore.disableSubscribe(fragment.context, fragment.pendingSubscribeId);
            fragment.emptyState.showMessage(fragment.context, null);
            DeviceManager.instance.unsubscribe(this.device.deviceId);
            return;
        }
        if (item.equals(this.albumLabel)) {
            Bundle bundle = new Bundle();
            bundle.putString("devid", this.device.deviceId);
            AppUtil.startActivity(this.activity.context, Gran_LocalAlbumActivity.class, bundle);
            return;
        }
        if (item.equals(this.saveQrLabel)) {
            Bundle bundle = new Bundle();
            bundle.putString("devid", this.device.deviceId);
            // This opens the same QR screen as the share path, with isSaveMode true as the only
            // added extra.
            bundle.putBoolean("isSaveMode", true);
            AppUtil.startActivity(this.activity.context, Gran_ShareQRCodeActivity.class, bundle);
        }
    }
}
