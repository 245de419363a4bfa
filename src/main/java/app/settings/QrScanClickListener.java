package app.settings;

import android.os.Bundle;

import app.dialog.IndexClickListener;
import app.util.AppUtil;

import com.zaltatia.ipc.Activity.More.Gran_AppSettingActivity;
import com.zxing.activity.Gran_QRCodeScanActivity;

public final class QrScanClickListener implements IndexClickListener
{
	public final Gran_AppSettingActivity activity;
	
	public QrScanClickListener(Gran_AppSettingActivity activity) 
	{
		this.activity = activity;
	}

	@Override
	public final void didClickedIndex(int index)
	{
		// Only index 1 opens the scanner, and the bundle passes scanType 1 to the scan activity.
		if (index == 1)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("scanType", 1);
			AppUtil.startActivity(activity.m_context, Gran_QRCodeScanActivity.class, bundle);
		}
	}
}
