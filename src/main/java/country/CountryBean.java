package country;

import org.json.JSONObject;

/**
 * One row of the country list: its name, the section it is listed under, the dialling code
 * ("+86") and the region entry it came from.
 */
public final class CountryBean {
    public String name;
    public String group;
    public String code;
    public JSONObject data;
}
