/*
 * Serializable holder for an account JSON object. The constructor turns the object's
 * comma-separated "attr2" value into a list of channel-number strings, which setChannelEnabled and
 * isChannelEnabled then edit and test by string match. getAccount reads "account" straight from
 * the stored JSON.
 */
package app.device;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountInfo implements Serializable {
    public ArrayList channels;
    public JSONObject json;

    public AccountInfo(JSONObject json) {
        this.json = null;
        this.channels = new ArrayList();
        this.json = json;

        try {
            String attr2 = null;
            // A missing or JSON-null "attr2" leaves channels empty. A value such as "1,3" yields
            // the untrimmed entries "1" and "3", so a value like " 3" would not match channel 3.
            if (!json.isNull("attr2")) {
                attr2 = this.json.getString("attr2");
            }

            if (attr2 != null) {
                String[] items = attr2.split(",");

                for (int i = 0; i < items.length; ++i) {
                    this.channels.add(items[i]);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    public final void setChannelEnabled(int chnNo, boolean enabled) {
        // Removing before adding means that enabling the same channel twice still leaves a single
        // entry for it.
        this.channels.remove("" + chnNo);
        if (enabled) {
            this.channels.add("" + chnNo);
        }

    }

    public final boolean isChannelEnabled(int chnNo) {
        return this.channels.contains("" + chnNo);
    }

    public final String getAccount() {
        try {
            return this.json.getString("account");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // A missing or unreadable "account" key gives an empty string instead of an exception.
            return "";
        }
    }
}
