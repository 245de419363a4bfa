package app.camera;

import android.content.Context;

/**
 * A device's network settings as its settings screens read and edit them (wired and wireless
 * interfaces, DHCP, addresses).
 */
public final class CameraSettings {
    public final Context context;

    public CameraSettings(Context context) {
        this.context = context;
    }
}
