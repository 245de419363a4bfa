/*
 * Serializable holder for a mosaic page size and a JSON object that maps slot keys to device/page
 * strings. setDevices rebuilds that object from a Chapter map. toJson writes both values under two
 * fixed keys, and the JSON constructor reads them back.
 */
package app.device;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MosaicSettings implements Serializable {
	// JSON key for the device map
	private static final String PREF_KEY_DEVICE_IDS = "g_mosaicDeviceKey";
	// JSON key for the page size
	private static final String PREF_KEY_PAGE_SIZE = "g_pagesizeKey";
	public JSONObject deviceKeys;
	public int pageSize;

	public MosaicSettings(){
		this.deviceKeys = null;
		// New settings default to a page size of 4.
		this.pageSize = 0x4;
		this.deviceKeys = new JSONObject();
	}
	public final JSONObject toJson(){
		JSONObject json = new JSONObject();
		try{
			json.put(PREF_KEY_DEVICE_IDS, this.deviceKeys);
			json.put(PREF_KEY_PAGE_SIZE, this.pageSize);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return json;
	}
	public final void setDevices(Map<Integer, Chapter> map){
		// The whole object is replaced, so slots that are not in the map are dropped.
		this.deviceKeys = new JSONObject();
		for(
			Iterator localIter = map.keySet().iterator();
			localIter.hasNext();){
			Integer itmKey = (Integer)localIter.next();
			Chapter chapter = (Chapter) map.get(itmKey);
			// Encoded as deviceId, then "@##@@", then pageIndex, so device "A1" page 3 becomes
			// "A1@##@@3".
			String keyValue = String.format(Locale.ENGLISH, "%s@##@@%d", chapter.book.deviceId, Integer.valueOf(chapter.pageIndex));
			try{
				this.deviceKeys.put(itmKey.toString(), keyValue);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	public MosaicSettings(JSONObject paramJSONObject){
		this.pageSize = 0;
		this.deviceKeys = null;
		// If the device key is missing, deviceKeys stays null and pageSize stays 0. If only the
		// page size is missing, pageSize stays 0.
		try{
			deviceKeys = paramJSONObject.getJSONObject(PREF_KEY_DEVICE_IDS);
			pageSize = paramJSONObject.getInt(PREF_KEY_PAGE_SIZE);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}
