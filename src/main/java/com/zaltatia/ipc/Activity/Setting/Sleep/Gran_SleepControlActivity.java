/*
 * Shows the sleep settings of one device as a list of rows: a sleep on/off switch, a switch that
 * allows the sleep schedule and, when the schedule is enabled, a row that opens
 * Gran_SleepTimerActivity. onCreate builds the layout and the rows from deviceInfo.pushRegistry.
 * onStart registers this screen as DeviceManager's single listener, shows a loading dialog and
 * requests the device's sleep info. Switch taps send PUT commands through DevicesManage, and
 * onEvent handles the replies: after a successful write it asks for sleep info again a second
 * later, and it rebuilds the rows when that info arrives.
 */
package com.zaltatia.ipc.Activity.Setting.Sleep;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.l_2;

import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.holder.ActionHolder;
import app.holder.SelectableHolder;
import app.clock.ScheduleConfig;
import databinding.DeleteAccountBinding;
import app.device.DeviceManager;
import app.dialog.LoadingDialog;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_SleepControlActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
		
	/**
	 * Holds the device's own pushRegistry object, so the Enable value written by a tap and the
	 * loaded state are read back directly by refreshItems and bindViewHolder.
	 */
	public ScheduleConfig sleepSettings; // 睡眠设置
    public DeleteAccountBinding binding;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lookup first records its id in missingId, so if a required view is absent the
        // exception names the one that failed; the binding is built only when all three views are
        // found.
        View view = getLayoutInflater().inflate(2131492934, null, false);
        int missingId = 2131296646;
        ImageView imageView = (ImageView) l_2.Q(view, 2131296646);
        if (imageView != null) {
            missingId = 2131296678;
            ListView listView = (ListView) l_2.Q(view, 2131296678);
            if (listView != null) {
                missingId = 2131296690;
                LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
                if (contentLayout != null) {
                    binding = new DeleteAccountBinding((LinearLayout) view, imageView, listView, contentLayout);
                    setContentView(binding.getRoot());
		
                    applayCustomActionBar(getString(R.string.sleep_title));
                    translucentStatusBar();
		
                    // Must be assigned before setupSubviews, which calls refreshItems, and that
                    // method reads it to decide which rows exist.
                    sleepSettings = deviceInfo.pushRegistry;
		
                    setupSubviews();
		
                    // setupSubviews has already built the rows once; the list is cleared first, so
                    // this second build gives the same result.
                    refreshItems();
                    return;
                }
            }
        }
        // 布局中缺少必需的控件
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

	@Override 
	public final void onStart() { 
		super.onStart(); 
		// DeviceManager holds a single listener, so this replaces whichever screen registered
		// before; the timer screen takes it over in its own onStart, and this line takes it back
		// when the user returns here.
		DeviceManager.instance.listener = this; 
		
		// Cancelling the loading dialog leaves the screen through willReturnBack, which also
		// unregisters the listener; otherwise the dialog stays up until a DeviceSleepInfo event
		// dismisses it.
		mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
			@Override
			public void onDismiss() {
				willReturnBack();
			}
		});
		
		requestSleepInfo();
	}

	@Override
    public final void onStop() { 
		super.onStop(); 
    }

	@Override
	public final void willReturnBack() {
		// Cleared before leaving, so DeviceManager stops delivering events to this closing screen.
		DeviceManager.instance.listener = null;
		super.willReturnBack();
	}

	@Override
	public final void setupSubviews() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
		((LinearLayout) binding.contentLayout).setLayoutParams(layoutParams);
	
		adapter = new SettingsAdapter(m_context);
		adapter.listener = this;
		((ListView) binding.listView).setAdapter(adapter);
		((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the timer row reacts to a row tap, and it exists only while the schedule is
				// enabled; the switch rows act through the button listener set in
				// createViewHolder.
				SettingItem item = (SettingItem) items.get(position);
				if (item != null) {
					switch (item.key) {
						case "g_sleep_setting_cell":
							Bundle info = new Bundle();
							// The timer screen looks the device up again by this id instead of
							// receiving the settings object.
							info.putString("devid", deviceInfo.deviceId);
							AppUtil.startActivity(m_context, Gran_SleepTimerActivity.class, info);
							break;
					}
				}
			}
		});
		
		// bindViewHolder looks up row titles by item key, so these keys must match those used in
		// refreshItems.
		params.put("g_sleep_control_cell", getString(R.string.sleep_control_item));
		params.put("g_sleep_enable_cell", getString(R.string.sleep_enable_item));
		params.put("g_sleep_setting_cell", getString(R.string.sleep_setting_item));
		
		refreshItems();
	}

	// 刷新界面
	public final void refreshItems() {
		// bindViewHolder, createViewHolder and the click handler index rows by position, so the order here
		// fixes what each position means. Type 17 rows get no holder, type 1 rows get an
		// ActionHolder and type 34 rows a SelectableHolder.
		synchronized (this.items) {
			this.items.clear();

			this.items.add(new SettingItem(17, "g_general_split_cell", false)); // 空的

			this.items.add(new SettingItem(1, "g_sleep_control_cell", 3000 + 4)); // 控制睡眠开关

			this.items.add(new SettingItem(17, "g_general_split_cell", false)); // 空的


			// With the schedule enabled there are five rows: split, sleep switch, split, enable
			// switch and the timer row at position 4. With it disabled the timer row is dropped,
			// leaving four.
			if (sleepSettings.isEnabled()) {
				this.items.add(new SettingItem(1, "g_sleep_enable_cell", 3000 + 2)); // 是否开启定时功能

				this.items.add(new SettingItem(34, "g_sleep_setting_cell", 3000 + 3)); // 定时设置

			} else {
				this.items.add(new SettingItem(1, "g_sleep_enable_cell", 3000 + 4)); // 是否开启定时功能
			}


			// The adapter gets the same items list that bindViewHolder, createViewHolder and the
			// click handler index by position.
			adapter.setItems(this.items);
		}
	}

    @Override
    public final void onEvent(String event, String devId, JSONObject data) {

		// Events carry a device id, and those for any other device are dropped.
		if (!devId.equals(this.deviceInfo.deviceId)) return;

		if (event.equals("DeviceSleepInfo")) {
			// This is the reply to requestSleepInfo; it closes the dialog opened in onStart or by
			// a switch tap.
			mDialog.dismiss();

			refreshItems(); // 刷新状态

		} else if (event.equals("ResponseStatus")) {
			try {
				// A ResponseStatus reply names the request it answers in capacity.requestURL, and
				// only statusCode "0" is treated as success.
				JSONObject capacity = data.getJSONObject("capacity");
				String requestURL = capacity.getString("requestURL");
				String statusCode = capacity.getString("statusCode");
				if (requestURL.endsWith("System/DeviceSleepControl")) {
					if (statusCode.equals("0")) {
						// After a successful write, a new thread waits one second and then asks
						// for sleep info again, so the rows are rebuilt from what the device
						// reports; the DeviceSleepInfo event that follows also closes the dialog.
						new Thread(
								new Runnable() {  // 用于更新睡眠检测的界面
									@Override
									public void run() {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										requestSleepInfo();
									}
								}
						).start();
					}else {
						// The control tap never changes the stored settings, so this redraws the
						// switch from its previous state.
						refreshItems();
						showMessage(m_context, R.string.prompt_saveerror);
					}

				} else if (requestURL.endsWith("System/DeviceSleepInfo")) {
					if (statusCode.equals("0")) {
						new Thread(
								new Runnable() {  // 用于更新睡眠检测的界面
									@Override
									public void run() {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										requestSleepInfo();
									}
								}
						).start();
					}	else {
						// The enable tap made this same call with the new value before sending.
						// Here the value is the opposite of what isEnabled reports now, so a
						// failed switch-on passes "false".
						l_2.D0(sleepSettings.json, "Enable", sleepSettings.isEnabled() ? "false" : "true");
						refreshItems();
						showMessage(m_context, R.string.prompt_saveerror);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }

	public final void requestSleepInfo() {
		// The answer does not come back as a return value; it arrives later as a DeviceSleepInfo
		// event in onEvent.
		DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/DeviceSleepInfo", "");
	}

	@Override
	public final void bindViewHolder(int position, Object object) {
		if (object == null) return;

		SettingItem item = (SettingItem) items.get(position);
		if (item == null) return;

		// The holder's class matches the row type because createViewHolder built it for a row at
		// the same position.
		if (item.type == 34) {
			SelectableHolder holder = (SelectableHolder)object;

			holder.subtitleView.setVisibility(View.VISIBLE);
			// Cleared first, so a reused view shows no old subtitle when getPresetType returns
			// something other than 1, 2 or 3.
			holder.subtitleView.setText("");

			holder.titleView.setText((CharSequence) params.get(item.key));
			holder.applyTheme(m_context, item.style);

			switch (sleepSettings.getPresetType()) {
				case 1: // 白天
					holder.subtitleView.setText(R.string.dialog_sleep_day);
					break;

				case 2: // 夜晚
					holder.subtitleView.setText(R.string.dialog_sleep_night);
					break;

				case 3: // 自定义
					holder.subtitleView.setText(R.string.dialog_sleep_custom);
					break;
			}

		} else if (item.type == 1) {
			ActionHolder holder = (ActionHolder)object;
			holder.titleView.setText((CharSequence) params.get(item.key));
			// The tag carries the row key, so the click listener shared by both switch rows in
			// createViewHolder can tell which switch was tapped.
			holder.moreButton.setTag(item.key);
			holder.applyTheme(m_context, item.style);

			// Until the settings have loaded, the switches keep whatever selected state the reused view had.
			if (sleepSettings.loaded == false) return;

			switch (item.key) {
				case "g_sleep_control_cell": {// 睡眠开关
					// The button is shown selected when isSleepStatusOff is true, and the header
					// image follows the same value.
					holder.moreButton.setSelected(sleepSettings.isSleepStatusOff());
					((ImageView) binding.imageView).setImageResource(sleepSettings.isSleepStatusOff()
							? R.drawable.bg_detact_open
							: R.drawable.bg_detact_close);
				}
				break;

				case "g_sleep_enable_cell": {// 是否允许修改睡眠状态
					holder.moreButton.setSelected(sleepSettings.isEnabled());
				}
			};
		}
	}

	@Override
	public final Object createViewHolder(int position, View convertView) {
		SettingItem item = (SettingItem) items.get(position);

		// Type 34 rows get the fixed settings_item_height and no icon.
		if (item.type == 34) {
			convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					m_context.getResources().getDimensionPixelSize(R.dimen.settings_item_height)));

			SelectableHolder selectableCell = new SelectableHolder(m_context, convertView, item.style);
			selectableCell.iconView.setVisibility(View.GONE);
			return selectableCell;

		}  else if (item.type == 1) {
			ActionHolder actionCell = new ActionHolder(m_context, convertView, item.style);
			actionCell.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The requested state is the inverse of the button's selected state. The
					// button is not toggled here; it changes only when bindViewHolder redraws it
					// from the settings.
					boolean isChecked = !view.isSelected();

					String key = (String)view.getTag();
					switch (key) {
						case "g_sleep_control_cell":  // 更改睡眠状态
						{
							mDialog.showMessage(m_context, null);


							// Sends 0 when the switch is turned on and 1 when it is turned off;
							// for example, tapping an unselected switch gives isChecked true and
							// the body <SleepControl>0</SleepControl>.
							String content = String.format(Locale.ENGLISH, "<DeviceSleepControl Version=\"1.0\"><SleepControl>%d</SleepControl></DeviceSleepControl>",
									isChecked ? 0 : 1);
							String cmd = "PUT /System/DeviceSleepControl\r\n\r\n" + content;

							DevicesManage.getInstance().cmd902(deviceInfo.deviceId, cmd, "");
						}
						break;

						case "g_sleep_enable_cell":  // 修改睡眠可编程的状态
						{
							// The new Enable value is written into the settings before the request
							// so that toXml carries it; if the device rejects the change, onEvent
							// passes the opposite value for Enable.
							l_2.D0(sleepSettings.json, "Enable", isChecked ? "true" : "false");

							mDialog.showMessage(m_context, null);

							// The whole settings object is sent, not only Enable, so the stored
							// schedule is sent again along with it.
							String cmd = "PUT /System/DeviceSleepInfo\r\n\r\n" + sleepSettings.toXml();
							DevicesManage.getInstance().cmd902(deviceInfo.deviceId, cmd, "");
						}
						break;
					}

					// 更新一下界面
					refreshItems();
				}
			});
			return actionCell;
		}

		// Split rows get no holder, and bindViewHolder returns early on a null holder.
		return null;
	}
}
