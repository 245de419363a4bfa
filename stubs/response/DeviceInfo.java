// Stand-in for the BLE client library's notify response (response.DeviceInfo): not the real library.
package response;

import java.util.UUID;

/** onResponse tells whether notifications were switched on (0) or not; onNotify brings each value. */
public abstract class DeviceInfo {
    public abstract void onNotify(UUID service, UUID characteristic, byte[] value);

    public abstract void onResponse(int code);
}
