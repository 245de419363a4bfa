package connect;

import app.device.DeviceManager;
import com.zaltatia.ipc.Activity.Playback.Gran_DeviceFilesActivity;

/**
 * Runs off the UI thread when the device file screen opens: starts the connection to the
 * screen's device (intent extra "devid") so its file list replies can arrive.
 */
public final class DeviceConnectTask implements Runnable {
    public final Gran_DeviceFilesActivity activity;

    public DeviceConnectTask(Gran_DeviceFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String deviceId = this.activity.getIntent().getStringExtra("devid");
        if (deviceId != null) {
            DeviceManager.instance.connectDevice(deviceId);
        }
    }
}
