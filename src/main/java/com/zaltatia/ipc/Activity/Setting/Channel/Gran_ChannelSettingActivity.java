/*
 * Shows the settings menu for one channel of a device, where each row opens a dedicated screen for
 * the same device id and channel. onCreate looks up the device from the intent extras;
 * setupSubviews then fills the title and icon maps and attaches the adapter; rebuildItems fills
 * the shared items list, which the adapter renders by calling createViewHolder and bindViewHolder
 * back on this activity. Between onStart and onStop the activity holds a broadcast receiver and
 * acts as the DeviceManager result listener, so a "Channel" event for this device rebuilds the
 * menu.
 */
package com.zaltatia.ipc.Activity.Setting.Channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.holder.SelectableHolder;
import app.solver.ListLayoutBinding;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIConfigActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AlarmInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanAlarmInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_AudioParamActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_OSDInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

public class Gran_ChannelSettingActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener{
	public ListLayoutBinding binding;
	public SettingsAdapter adapter = null;
	/**
	 * Rows in display order, indexed by list position for both binding and clicks; rebuildItems
	 * clears and refills it while holding its lock.
	 */
	public ArrayList items = new ArrayList(); //[SettingItem]
	/**
	 * Maps a row key to its display title; bindViewHolder looks titles up here, so a key added to
	 * the menu needs an entry.
	 */
	public HashMap titles = new HashMap(); //[String, String]
	/**
	 * Maps a row key to a drawable id; a row whose key is missing here is shown without an icon.
	 */
	public HashMap iconIds = new HashMap(); //[String: Int]
	public DeviceInfo device = null;
	/**
	 * One-based channel number; channelConfigs and the transfer request use channelId - 1, so
	 * channel 1 is index 0.
	 */
	public int channelId = 1;
	/**
	 * Non-null only from onStart to onStop, which lets onStart tell whether a receiver is already
	 * registered.
	 */
	public Gran_ChannelSettingActivity.DeviceStateReceiver receiver = null;
	
	
	
	//MARK: SettingsAdapterMethod
	@Override
    public final Object createViewHolder(int position, View subview)
	{
		SettingItem item = (SettingItem) items.get(position);
        SelectableHolder holder = null;
        // Only type 34 rows get a holder, with their height fixed to the g_icon_size2 dimension;
        // separator rows (type 17) get null, which bindViewHolder skips.
        if (item.type == 34)
        {
        	subview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.g_icon_size2)));
        	holder = new SelectableHolder(m_context, subview, item.style);
        }
        return holder;
	}
	
	@Override
	public final void bindViewHolder(int position, Object holder)
	{
		if (holder == null) return;
		SettingItem item = (SettingItem) items.get(position);
		if (item == null) return;
		if (item.type == 34)
		{
			SelectableHolder h = (SelectableHolder) holder;
			// The subtitle is cleared first so that a recycled holder keeps no text from an
			// earlier row; only the version row sets it again below.
			h.subtitleView.setText("");
			h.titleView.setText((CharSequence) titles.get(item.key));
			h.applyTheme(m_context, item.style);
			if (iconIds.containsKey(item.key))
			{
				h.iconView.setImageResource((Integer) iconIds.get(item.key));
				h.iconView.setVisibility(View.VISIBLE);
			}
			else
				h.iconView.setVisibility(View.GONE);
			h.setBadgeVisible(false);
			if (item.key.equals("g_device_version_cell"))
				h.subtitleView.setText((CharSequence) device.deviceInfo.get("version"));
		}
	}
	
	
	
	//MARK: ResultListener
	@Override
	public final void onEvent(final String msg, final String devId, final JSONObject obj)
	{
		// Events for other devices are ignored, and of this device's events only "Channel" changes
		// the menu.
		if (!devId.equals(device.deviceId)) return;
		if (msg.equals("Channel"))
			this.rebuildItems();
	}
	
	
	
	
	public final void rebuildItems()
	{
		// Holding the items lock keeps one rebuild's clear-and-add from interleaving with
		// another's.
		synchronized (items)
		{
			items.clear();
			// A separator row goes before and after the group, so there are always two more items
			// than setting rows.
			items.add(new SettingItem(17, "g_general_split_cell", 3003));
			
			ArrayList rows = new ArrayList(); //[SettingItem]
			// Reduced menu for DVR devices and for HVR channels missing from the channel map
			if (device.isDvr() || (device.isHvr() && !((Map) device.alarmMuteStore.channelMap).containsKey(channelId)))
			{
				// The styles given here are overwritten by the positional pass below.
				rows.add(new SettingItem(34, "g_video_param_cell", 3002));
				rows.add(new SettingItem(34, "g_alarm_cell", 3001));
				rows.add(new SettingItem(34, "g_osd_cell", 3001));
			}
			else
			{
				rows.add(new SettingItem(34, "g_video_param_cell", 3001));
				rows.add(new SettingItem(34, "g_audio_param_cell", 3001));
				// The detection row is the first of three cases that holds: a SmartDetect key in
				// this channel's config, then either of the two function-list checks. With a null
				// functionList, only the config check can add a row, so the full menu has six rows
				// with a detection row and five without.
				JSONObject chnConfig = (JSONObject) device.channelConfigs.get(channelId - 1);
				if (chnConfig != null && chnConfig.has("SmartDetect"))
					rows.add(new SettingItem(34, "g_ai_config_cell", 3001));
				else if (device.functionList != null && l_2.n0(device.functionList, "FunctionList.DetectRegion.PolygonRegion.Support", false))
					rows.add(new SettingItem(34, "g_human_alarm_cell", 3001));
				else if (device.functionList != null && l_2.n0(device.functionList, "FunctionListAboutChannel.ChannelList.Channel.Motion", true))
					rows.add(new SettingItem(34, "g_alarm_cell", 3001));
				rows.add(new SettingItem(34, "g_osd_cell", 3001));
				rows.add(new SettingItem(34, "g_infrared_cell", 3001));
				rows.add(new SettingItem(34, "g_devinfo_cell", 3001));
			}
			
			// Style rows by their position in the group
			if (rows.size() == 1)
			{
				SettingItem ii = (SettingItem) rows.get(0);
				ii.style = 3004;
				items.add(ii);
			}
			else
			{
				// Example: the three-row reduced menu gets styles 3002, 3001 and 3003, giving the
				// first row, a middle row and the last row of the group.
				for (int i = 0; i < rows.size(); i++)
				{
					SettingItem ii = (SettingItem) rows.get(i);
					if (i == 0)
						ii.style = 3002;
					else if (i < rows.size() - 1)
						ii.style = 3001;
					else
						ii.style = 3003;
					items.add(ii);
				}
			}
			
			items.add(new SettingItem(17, "g_general_split_cell", 3003));
			// Requires the adapter, which is why setupSubviews has to run before any rebuild.
			adapter.setItems(items);
		}
	}
	
	
	
	//MARK: BaseInheritMethod
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    binding = ListLayoutBinding.inflate(getLayoutInflater());
	    setContentView(binding.getRootLayout());
	    
	    Intent i = getIntent();
	    String devId = i.getStringExtra("devid");
	    // The device is found by the "devid" extra, and a missing "channelID" extra falls back to
	    // channel 1.
	    this.device = DeviceManager.instance.findDevice(devId);
	    this.channelId = i.getIntExtra("channelID", 1);
	    
	    // The channel is zero-padded to two digits, so channel 3 gets the title "<g_channel> 03".
	    this.applayCustomActionBar(String.format(Locale.ENGLISH, "%s %02d", m_context.getString(R.string.g_channel), channelId));
	    this.translucentStatusBar();
	    // setupSubviews creates the adapter that rebuildItems hands the rows to, so the order of
	    // these two calls matters.
	    this.setupSubviews();
	    this.rebuildItems();
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
		if (receiver == null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("LuDeviceStateUpdateIntentAction");
			receiver = new Gran_ChannelSettingActivity.DeviceStateReceiver();
			// From Android O onward the overload that takes a flags argument is used, and the
			// receiver is registered as exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				m_context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			else
				m_context.registerReceiver(receiver, filter);
		}
		// Makes onEvent receive device results; willReturnBack clears it again.
		DeviceManager.instance.listener = this;
		if (mIsFirstAppear)
		{
			mIsFirstAppear = false;
			// Sent once per activity instance. Both the channel argument and the JSON body are
			// zero-based, so channel 2 sends {"channelID": 1}.
			DeviceManager.instance.sendTransferRequest("/System/AICap", "GET", channelId - 1, null, "{\"channelID\": "+(channelId - 1)+"}", device.deviceId);
		}
	}
	
	@Override
	public final void onStop()
	{
		super.onStop();
		// The exception is swallowed so that stopping without a registered receiver does not
		// crash, and nulling the field makes the next onStart register a new one.
		try{m_context.unregisterReceiver(receiver);}catch (Exception ee){}
		receiver = null;
	}
	
	@Override
	public final void setupSubviews()
	{
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin pushes the header below the status bar, which the activity makes
        // translucent.
        p.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(p);
		this.adapter = new SettingsAdapter(m_context);
		adapter.listener = this;
		((ListView) binding.listView).setAdapter(adapter);
		((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
				{
					// Separator rows carry the key g_general_split_cell and fall through to the
					// default case, so tapping them does nothing.
					String key = ((SettingItem) items.get(position)).key;
					switch (key)
					{
						case "g_video_param_cell":
						{
							Bundle bundle = new Bundle();
							// Each screen receives the same "devid" and one-based "channelID"
							// extras that onCreate reads.
							bundle.putString("devid", device.deviceId);
							bundle.putInt("channelID", channelId);
							AppUtil.startActivity(m_context, Gran_VideoParamActivity.class, bundle);
							break;
						}
						case "g_audio_param_cell":
						{
							Bundle bundle = new Bundle();
							bundle.putString("devid", device.deviceId);
							bundle.putInt("channelID", channelId);
							AppUtil.startActivity(m_context, Gran_AudioParamActivity.class, bundle);
							break;
						}
						case "g_alarm_cell":
						{
							Bundle bundle = new Bundle();
							bundle.putString("devid", device.deviceId);
							bundle.putInt("channelID", channelId);
							AppUtil.startActivity(m_context, Gran_AlarmInfoActivity.class, bundle);
							break;
						}
						case "g_human_alarm_cell":
						{
							Bundle bundle = new Bundle();
							bundle.putString("devid", device.deviceId);
							bundle.putInt("channelID", channelId);
							AppUtil.startActivity(m_context, Gran_HumanAlarmInfoActivity.class, bundle);
							break;
						}
						case "g_ai_config_cell":
						{
							Bundle bundle = new Bundle();
							bundle.putString("devid", device.deviceId);
							bundle.putInt("channelID", channelId);
							AppUtil.startActivity(m_context, Gran_AIConfigActivity.class, bundle);
							break;
						}
						case "g_osd_cell":
						{
							Bundle bundle = new Bundle();
							bundle.putString("devid", device.deviceId);
							bundle.putInt("channelID", channelId);
							AppUtil.startActivity(m_context, Gran_OSDInfoActivity.class, bundle);
							break;
						}
						case "g_infrared_cell":
						{
							Bundle bundle = new Bundle();
							bundle.putString("devid", device.deviceId);
							bundle.putInt("channelID", channelId);
							AppUtil.startActivity(m_context, Gran_IRCutInfoActivity.class, bundle);
							break;
						}
						case "g_devinfo_cell":
						{
							Bundle bundle = new Bundle();
							bundle.putString("devid", device.deviceId);
							bundle.putInt("channelID", channelId);
							AppUtil.startActivity(m_context, Gran_ChannelInfoActivity.class, bundle);
							break;
						}
						default: break;
					}
				}
			});
		
		titles.put("g_video_param_cell", getString(R.string.g_video_param));
		titles.put("g_audio_param_cell", getString(R.string.g_audio_param));
		titles.put("g_alarm_cell", getString(R.string.g_alarm));
		// The two alarm variants share a title and an icon, and so does the AI config row, so
		// users see them as the same entry.
		titles.put("g_human_alarm_cell", getString(R.string.g_alarm));
		titles.put("g_ai_config_cell", getString(R.string.g_ai_config));
		titles.put("g_osd_cell", getString(R.string.g_osd));
		titles.put("g_infrared_cell", getString(R.string.g_infrared_info));
		titles.put("g_devinfo_cell", getString(R.string.g_device_info));
		titles.put("g_device_version_cell", getString(R.string.g_device_version));
		iconIds.put("g_video_param_cell", R.drawable.g_config_video_param_icon);
		iconIds.put("g_audio_param_cell", R.drawable.g_config_audio_param_icon);
		iconIds.put("g_alarm_cell", R.drawable.g_config_alarm_icon);
		iconIds.put("g_human_alarm_cell", R.drawable.g_config_alarm_icon);
		iconIds.put("g_ai_config_cell", R.drawable.g_config_alarm_icon);
		iconIds.put("g_osd_cell", R.drawable.g_config_osd_icon);
		iconIds.put("g_infrared_cell", R.drawable.g_config_infrared_icon);
		iconIds.put("g_devinfo_cell", R.drawable.g_config_info_icon);
		iconIds.put("g_device_version_cell", R.drawable.g_config_info_icon);
		// Builds the rows as soon as titles, icons and the adapter are in place.
		this.rebuildItems();
	}
	
	@Override
    public final void willReturnBack()
    {
    	// Detaches from DeviceManager before leaving, so result events stop arriving at this
    	// screen.
    	DeviceManager.instance.listener = null;
    	super.willReturnBack();
    }
	
	
	
	public final class DeviceStateReceiver extends BroadcastReceiver
	{
		@Override
        public final void onReceive(Context context, Intent intent)
		{
			// Throws if the broadcast has no action; otherwise every extra is read as a string,
			// and the value is discarded without changing the menu.
			Objects.requireNonNull(intent.getAction());
			if (intent.getExtras() == null) return;
			for (String key : intent.getExtras().keySet())
			{
				try { intent.getExtras().getString(key); }
				catch (Exception ee) {}
			}
		}
	}
}
