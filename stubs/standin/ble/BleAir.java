// Stand-in for the radio space around the phone, used by the BLE client stand-in (client.BleClient): not a real radio.
package standin.ble;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The BLE peripherals in reach of the phone, by address. A scan finds what is held here; a
 * connection and its writes go to the peripheral held under the address.
 */
public final class BleAir {
    /** A peripheral in reach: its advertised name, its address, and what it does with a write. */
    public interface Peripheral {
        String name();

        String mac();

        /** A write to (service, characteristic); the peripheral answers through link.notify. */
        void onWrite(UUID service, UUID characteristic, byte[] value, Link link);
    }

    /** The way back to the phone over one connection. */
    public interface Link {
        void notify(UUID service, UUID characteristic, byte[] value);
    }

    private static final Map<String, Peripheral> inReach = new LinkedHashMap<>();

    private BleAir() {
    }

    public static synchronized void add(Peripheral peripheral) {
        inReach.put(peripheral.mac(), peripheral);
    }

    public static synchronized void remove(String mac) {
        inReach.remove(mac);
    }

    public static synchronized List<Peripheral> all() {
        return new ArrayList<>(inReach.values());
    }

    public static synchronized Peripheral find(String mac) {
        return mac == null ? null : inReach.get(mac);
    }
}
