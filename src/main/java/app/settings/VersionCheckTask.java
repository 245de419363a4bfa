package app.settings;

import com.zaltatia.ipc.Activity.More.Gran_AboutActivity;

/**
 * Runnable that calls checkAPPVersion(true) on the about screen it was built with.
 */
public final class VersionCheckTask implements Runnable
{
	public final Gran_AboutActivity activity;
	
	public VersionCheckTask(Gran_AboutActivity activity) 
	{
		this.activity = activity;
	}

	@Override
	public final void run() 
	{
		activity.checkAPPVersion(true);
	}
}
