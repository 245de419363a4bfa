package app.device;

/**
 * App-wide values the device model compares against.
 */
final class AppConstants {

    /** Host information of the app's own account. */
    static final HostInfo hostInfo = new HostInfo();

    static final class HostInfo {
        /**
         * The host a device reports when it is the account's own device. The cloud sends no host
         * for own devices, so this stays null and any non-empty host counts as custom (shared).
         */
        String defaultHost;
    }
}
