package q5;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Stops the running Bluetooth device search when Bluetooth goes off.
 */
public final class KeyController {
    private static volatile KeyController instance;

    private KeyController() {
    }

    /** The context may be null; the search is reached through the default adapter. */
    public static KeyController getInstance(Context context) {
        if (instance == null) {
            synchronized (KeyController.class) {
                if (instance == null) {
                    instance = new KeyController();
                }
            }
        }
        return instance;
    }

    public final void onSpecialKey() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
