/*
 * Builds ten preset choices as two parallel lists and reads the current preset number from
 * presetData. Index k of presetLabels holds k+1 followed by the POINT string, and index k of
 * presetValues holds k+1.
 */
package app.config;

import com.zaltatia.ipc.R;
import android.content.Context;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class PresetConfig extends ConfigBase {
    public ArrayList presetLabels;
    public ArrayList presetValues;
    public Context context3;
    public JSONObject config;
    public JSONObject presetData;

    public PresetConfig(Context context) {
        this.presetLabels = new ArrayList();
        this.presetValues = new ArrayList();
        this.context3 = context;
        for (int i = 1; i <= 10; i++) {
            this.presetLabels.add(String.format(Locale.ENGLISH, "%d%s", i, this.context3.getString(R.string.POINT)));
            this.presetValues.add(i);
        }
    }

    public final int getPreset() {
        // Reads presetData rather than the base json, passing 0 as the default.
        return l_2.Z(this.presetData, "Preset", 0);
    }

}
