// Stand-in for the BLE client library's search task (search.ScanFilter): not the real library.
package search;

/** One search task: type 2 is a BLE scan (1 a classic Bluetooth one); it ends after timeoutMs. */
public class ScanFilter {
    public int type;
    public int timeoutMs;
}
