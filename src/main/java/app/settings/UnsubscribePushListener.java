package app.settings;

import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.dialog.IndexClickListener;
import app.util.DeviceStore;

import com.evvedor.Gran_PushManager;
import com.zaltatia.ipc.Activity.More.Gran_AppSettingActivity;

public final class UnsubscribePushListener implements IndexClickListener
{
	public final Gran_AppSettingActivity activity;
	
	public UnsubscribePushListener(Gran_AppSettingActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void didClickedIndex(int index)
	{
		// Only index 1 starts the unsubscribe; every other index does nothing.
		if (index == 1)
		{
			activity.mDialog.showMessage(activity.m_context, null);
			// This runs off the UI thread because it can sleep while it waits for the running task
			// to end.
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					DeviceManager manager = DeviceManager.instance;
					Handler handler = activity.handler;
					int result;
					if (TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(manager.context).getString("sub_token", "")))
					{
						// never subscribed, nothing to unsubscribe
						result = -1;
					}
					else
					{
						// Pending devices and stored device data are cleared while the manager
						// lock is held.
						synchronized (manager.lock)
						{
							manager.pendingDevices.clear();
							for (DeviceInfo device : manager.getDevices())
							{
								DeviceStore.clearDeviceData(manager.context, device.deviceId);
							}
						}
						// wait until the running task has finished
						while (manager.runningTask != null)
						{
							try
							{
								Thread.sleep(100L);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						// Device data is cleared a second time once no task is running, and each
						// device's push state is set to 0.
						for (DeviceInfo device : manager.getDevices())
						{
							DeviceStore.clearDeviceData(manager.context, device.deviceId);
							device.setSubscribeState(manager.context, 0);
						}
						Gran_PushManager.getInstance().unSubAll(manager.context, handler, "Notrika");
						result = 0;
					}
					// Only the never-subscribed case dismisses the loading dialog here; on success
					// nothing in this method dismisses it.
					if (result < 0)
					{
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
								activity.mDialog.dismiss();
								activity.showMessage(activity.m_context, 2131821468);
							}
						});
					}
				}
			}).start();
		}
	}
}
