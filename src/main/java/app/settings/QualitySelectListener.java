package app.settings;

import app.dialog.ListDialog;
import app.util.DeviceStore;

import com.zaltatia.ipc.Activity.More.Gran_AppSettingActivity;

import java.util.List;

public final class QualitySelectListener implements ListDialog.ItemSelectedCallback
{
	public final Gran_AppSettingActivity activity;
	
	public final List l;
	
	public QualitySelectListener(Gran_AppSettingActivity activity, List l) 
	{
		this.activity = activity;
		this.l = l;
	}
	
	@Override
	public final void onItemSelected(int position)
	{
		// Items must be Integer objects; any other type fails this cast with ClassCastException.
		DeviceStore.setInt(activity.m_context, "g_quality_key1", (Integer) l.get(position));
		activity.adapter.notifyDataSetChanged();
	}
}
