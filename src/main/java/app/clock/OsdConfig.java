/*
 * Reads on-screen-display settings from json in one of two layouts chosen by osdMode: either an
 * OSD array whose first element holds the name entry, or flat DisplayName and DisplayTime keys.
 */
package app.clock;

import android.graphics.PointF;

import androidx.appcompat.widget.l_2;

import org.json.JSONArray;

public final class OsdConfig extends ConfigBase {

    public boolean osdMode;

    /**
     * The array layout uses the first element's Enable, and an empty array gives false.
     */
    public final boolean isDisplayNameEnabled() {

        JSONArray osdArray;
        if (osdMode) {
            osdArray = l_2.U(json, "OSD");
            if (osdArray.length() > 0)
                return l_2.n0(osdArray.optJSONObject(0), "Enable", false);
            return false;
        } else return l_2.n0(json, "DisplayName.Enable", false);
    }

    /**
     * The array layout reads x and y from the first element, and an empty array gives (0,0).
     */
    public final PointF getDisplayNamePosition() {

        JSONArray osdArray;
        int x;
        int y;

        if (!osdMode) {
            x = l_2.Z(json, "DisplayName.PosX", 0);
            y = l_2.Z(json, "DisplayName.PosY", 0);
        } else {
            osdArray = l_2.U(json, "OSD");
            if (osdArray.length() > 0) {
                x = l_2.Z(osdArray.optJSONObject(0), "x", 0);
                y = l_2.Z(osdArray.optJSONObject(0), "y", 0);
            } else return new PointF(0, 0);
        }

        return new PointF(x, y);
    }

    /**
     * Time settings come from the flat keys whatever osdMode says.
     */
    public final boolean isDisplayTimeEnabled() {
        return l_2.n0(json, "DisplayTime.Enable", false);
    }

    public final PointF getDisplayTimePosition() {

        int x = l_2.Z(json, "DisplayTime.PosX", 0);
        int y = l_2.Z(json, "DisplayTime.PosY", 0);

        return new PointF(x, y);

    }

    /**
     * A null json gives an empty string before either layout is tried.
     */
    public final String getDisplayName() {

        JSONArray osdArray;

        if (json == null) return "";

        if (!osdMode) return l_2.f0(json, "DisplayName.Name");
        else {

            osdArray = l_2.U(json, "OSD");
            if (osdArray.length() > 0)
                return l_2.f0(osdArray.optJSONObject(0), "Text");
            return "";
        }
    }
}
