package app.clock;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The channel's PTZ serial settings (Enable, Protocol, Address, Bitrate, Speed) and the choices
 * offered for speed and serial bitrate.
 */
public final class PtzConfig extends ConfigBase {

    /** Speed levels 1 to 10, the same range the app's own PTZ speed setting offers. */
    public List<String> speeds = new ArrayList<>();

    /** Serial line rates in baud; the device default is 115200. */
    public List<String> bitrates = Arrays.asList("1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200");

    public PtzConfig(Context context) {
        this.context = context;
        for (int i = 1; i <= 10; i++) {
            speeds.add(String.valueOf(i));
        }
    }
}
