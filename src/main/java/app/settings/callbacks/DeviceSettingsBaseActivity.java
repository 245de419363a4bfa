/*
 * Base screen for device settings. On creation it looks up the device named by the "devid" intent
 * extra and reads the channel number.
 */
package app.settings.callbacks;

import android.content.Intent;
import android.os.Bundle;

import settings.SettingItem;
import settings.SettingsAdapter;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import com.zaltatia.ipc.Activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceSettingsBaseActivity extends BaseActivity {
    /**
     * The rows start empty and the adapter starts null, and this class never fills either of them.
     */
    public ArrayList<SettingItem> items = new ArrayList<>();
    public SettingsAdapter adapter = null;
    public DeviceInfo deviceInfo = null;
    public int channelId = 1;
    public HashMap params = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        String deviceId = intent.getStringExtra("devid");
        this.deviceInfo = DeviceManager.instance.findDevice(deviceId);
        // If the "channelID" extra is absent, channelId stays 1, the same as the field's default.
        this.channelId = intent.getIntExtra("channelID", 1);
    }
}
