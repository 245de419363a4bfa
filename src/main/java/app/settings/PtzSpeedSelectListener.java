package app.settings;

import app.dialog.ListDialog;
import app.util.DeviceStore;

import com.zaltatia.ipc.Activity.More.Gran_AppSettingActivity;

import java.util.List;

public final class PtzSpeedSelectListener implements ListDialog.ItemSelectedCallback
{
	public final Gran_AppSettingActivity activity;
	
	public final List l;
	
	public PtzSpeedSelectListener(Gran_AppSettingActivity activity, List l) 
	{
		this.activity = activity;
		this.l = l;
	}
	
	@Override
	public final void onItemSelected(int position)
	{
		// Items are read as strings, so parseInt throws NumberFormatException if the chosen item
		// is not a decimal integer.
		DeviceStore.setInt(activity.m_context, "g_ptz_speed_key", Integer.parseInt((String) l.get(position)));
		activity.adapter.notifyDataSetChanged();
	}
}
