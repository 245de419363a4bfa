/*
 * Runs on a background thread. After a one-second pause it requests the country list through
 * DeviceManager2.sendRequest. A reply with code 200 stores its data object in manager.extraInfo
 * and rewrites server_region.json in the external cache.
 */
package app.device;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the server region list and caches it in the external cache directory.
 */
public final class RegionFetchTask implements Runnable{
	public final DeviceManager2 regionService;
	public RegionFetchTask(DeviceManager2 regionService){
		this.regionService = regionService;
	}
	@Override
	public final void run(){
		try{
			// An interrupt is only logged, and the request still goes ahead.
			Thread.sleep(1000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		DeviceManager2 manager = this.regionService;
		JSONObject result = manager.sendRequest("/api/mgr/lite/v1/countries", false, null);
		if(result != null){
			try{
				// Any other code, or a null reply, leaves extraInfo and the cached file unchanged.
				if(result.getInt("code") == 200){
					manager.extraInfo = result.getJSONObject("data");
					File output = new File(manager.context.getExternalCacheDir(), "/server_region.json");
					output.delete();
					try(FileOutputStream fos = new FileOutputStream(output)){
						// getBytes uses the platform default charset.
						fos.write(manager.extraInfo.toString().getBytes());
					}catch(Exception localException){
						// write failures are ignored
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
}
