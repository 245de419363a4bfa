// Stand-in for the BLE client library's search request (search.DeviceStore): not the real library.
package search;

import java.util.ArrayList;

/** A search request: its tasks run one after another. */
public class DeviceStore {
    public ArrayList<ScanFilter> filters = new ArrayList<>();
}
