/*
 * Drives a cloud firmware download from the upgrade dialog's buttons. onSkip starts the download
 * under a random five-letter tag stored in device.nameTag. onClose ends the download with that tag
 * and then clears it. Both hold activity.lock, so the two never interleave over nameTag.
 */
package app.settings.callbacks;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.dialog.UpgradeDialog;
import logging.Logger;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.R;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;

public final class FirmwareUpgradeCallback implements UpgradeDialog.UpgradeListener {
    public final Gran_DeviceSettingActivity activity;
    public final JSONObject upgradeParams;

    public FirmwareUpgradeCallback(Gran_DeviceSettingActivity activity, JSONObject upgradeParams) {
        this.activity = activity;
        this.upgradeParams = upgradeParams;
    }

    @Override
    public void onClose() {
        synchronized (this.activity.lock) {
            DeviceManager.instance.terminateCloudDownload(this.activity.device.deviceId, this.activity.device.nameTag);
            // The tag is cleared after the download is ended, so a second close passes null as the
            // tag.
            this.activity.device.nameTag = null;
        }
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onSkip() {
        synchronized (this.activity.lock) {
            // A missing "Name" key gives an empty firmware name.
            String firmwareName = this.upgradeParams.optString("Name", "");
            DeviceInfo device = this.activity.device;
            Objects.requireNonNull(device);
            // state 2: the device is offline
            if (DeviceStateManager.INSTANCE.getState(device.deviceId) == 2) {
                Logger.warn(this.activity.TAG, "开始固件时，设备离线，需要提示升级失败并退出");
                // On this path no tag is made, the dialog state stays the same and no download
                // starts.
                this.activity.showMessage(this.activity.m_context, R.string.upgrade_failed);
            } else {
                Random random = new Random();
                // Each letter is 65 plus nextInt(25), so it falls in 'A' to 'Y'. Draws of 0, 1, 2,
                // 3 and 24 give "ABCDY".
                this.activity.device.nameTag = String.format(Locale.ENGLISH, "%c%c%c%c%c", Integer.valueOf(random.nextInt(25) + 65), Integer.valueOf(random.nextInt(25) + 65), Integer.valueOf(random.nextInt(25) + 65), Integer.valueOf(random.nextInt(25) + 65), Integer.valueOf(random.nextInt(25) + 65));
                this.activity.upgradeDialog.setState(2, -1);
                DeviceManager instance = DeviceManager.instance;
                DeviceInfo deviceInfo = this.activity.device;
                // The tag stored above is read back here through deviceInfo.nameTag.
                instance.startCloudDownload(deviceInfo.deviceId, firmwareName, deviceInfo.nameTag);
                Logger.info(this.activity.TAG, "升级固件：" + this.activity.device.nameTag + "::" + firmwareName);
            }
        }
    }
}
