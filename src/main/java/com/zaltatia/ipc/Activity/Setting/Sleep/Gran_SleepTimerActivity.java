/*
 * Lets the user choose the device's sleep schedule: a day preset (08:00~20:00), a night preset
 * (20:00~08:00) or a custom range edited in Gran_EditTimerActivity. onCreate finds the device by
 * the "devid" extra, reads its pushRegistry settings and starts on the mode that getPresetType
 * reports. Tapping a preset writes its range, with every day selected, into the settings and sends
 * them at once. The custom row opens the editor and saves only when the editor's static callback
 * fires. onEvent turns the device's reply to that PUT into a toast and a broadcast.
 */
package com.zaltatia.ipc.Activity.Setting.Sleep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.l_2;

import app.clock.ScheduleConfig;
import databinding.SleepTimerBinding;
import app.device.AppState;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import logging.Logger;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_EditTimerActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_ConnectTypeView;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_SleepTimerActivity extends BaseActivity implements View.OnClickListener, DeviceManager.ResultListener {

	public DeviceInfo device = null;
	/**
	 * Only the values 1, 2 and 3 check a row in updateCheckedStates; any other value from
	 * getPresetType leaves all three rows unchecked.
	 */
	public int selectedMode; // 1白天 2夜晚 3自定义
	/**
	 * Turned off when the custom editor is opened, so the save made from its callback shows no
	 * success toast; onStart turns it back on.
	 */
	public boolean showSaveToast = true;
	public ScheduleConfig sleepSettings; // 睡眠设置


	public SleepTimerBinding binding;
	/**
	 * Kept so that onDestroy clears the editor's static listener only while it is still this
	 * screen's own.
	 */
	private Gran_EditTimerActivity.TimerSaveListener timerSaveListener;
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		View view = getLayoutInflater().inflate(2131492935, null, false);
		int missingId = 2131296690;
		LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
		if (contentLayout != null) {
			missingId = R.id.btnCustomer;
			Gran_ConnectTypeView customItem = (Gran_ConnectTypeView) l_2.Q(view, R.id.btnCustomer);
			if (customItem != null) {
				missingId = R.id.btnDay;
				Gran_ConnectTypeView dayItem = (Gran_ConnectTypeView) l_2.Q(view, R.id.btnDay);
				if (dayItem != null) {
					missingId = R.id.btnNight;
					Gran_ConnectTypeView nightItem = (Gran_ConnectTypeView) l_2.Q(view, R.id.btnNight);
					if (nightItem != null) {
						LinearLayout root = (LinearLayout) view;
						binding = new SleepTimerBinding(root, contentLayout, customItem, dayItem, nightItem);
						setContentView(root);
		
						applayCustomActionBar(getString(R.string.settings_sleep_time));
						translucentStatusBar();
		
						// The control screen passes the device id under "devid", and this screen's
						// settings object is read from that device.
						String devId = getIntent().getStringExtra("devid");
						device = DeviceManager.instance.findDevice(devId);
		
						sleepSettings = device.pushRegistry;
						selectedMode = sleepSettings.getPresetType();
		
						setupSubviews();
						return;
					}
				}
			}
		}
		// 布局中缺少必需的控件
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

	@Override public final void onStart() {
		super.onStart();
		// Takes over DeviceManager's single listener while this screen is shown, so PUT replies
		// come here instead of to the control screen.
		DeviceManager.instance.listener = this;

		showSaveToast = true;

		// The one-element arrays act as out parameters; startTime[0] and endTime[0] are read after
		// getTimeRange.
		String[] startTime = new String[1];
		String[] endTime = new String[1];
	
		boolean week[] = new boolean[7];
		for (int i = 0; i < week.length; i++) {
			week[i] = false;
		}
	
		// Refreshes the custom row's text each time the screen starts, for example after the
		// editor has saved a new range.
		sleepSettings.getTimeRange(startTime, endTime, week);
	
		((Gran_ConnectTypeView) binding.customItem).setDetail(startTime[0] + "~" + endTime[0]);
	}

	@Override
	public void onDestroy() {
		// Clears the static listener only if it is still the one this screen set, so a listener
		// set by another instance is left alone.
		if (Gran_EditTimerActivity.saveListener == timerSaveListener) {
			Gran_EditTimerActivity.saveListener = null;
		}
		timerSaveListener = null;
		super.onDestroy();
	}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        AppState appState = AppState.instance;
        // A request 1111 that returns a positive result is passed on to this screen's caller, and
        // this screen then closes.
        if (requestCode == 1111 && resultCode > 0) {
            setResult(resultCode);
            finish();
        }
    }
	
	@Override
	public final void setupSubviews() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
		((LinearLayout) binding.contentLayout).setLayoutParams(layoutParams);
		
		((Gran_ConnectTypeView) binding.nightItem).setInfo(getString(R.string.sleep_night), getString(R.string.sleep_day_desc) + "20:00~08:00", R.drawable.icon_choose_item);
		((Gran_ConnectTypeView) binding.nightItem).setOnClickListener(this);
		
		((Gran_ConnectTypeView) binding.dayItem).setInfo(getString(R.string.sleep_day), getString(R.string.sleep_day_desc) + "08:00~20:00", R.drawable.icon_routine_choose_item);
		((Gran_ConnectTypeView) binding.dayItem).setOnClickListener(this);

		// The custom row shows the stored range as "start~end".
		String[] startTime = new String[1];
		String[] endTime = new String[1];
		
		boolean week[] = new boolean[7];
		for (int i = 0; i < week.length; i++) {
			week[i] = false;
		}

		sleepSettings.getTimeRange(startTime, endTime, week);

		
		((Gran_ConnectTypeView) binding.customItem).setInfo(getString(R.string.sleep_custom), 
								startTime[0] + "~" + endTime[0],
								R.drawable.icon_mode_choose_item);
		((Gran_ConnectTypeView) binding.customItem).setOnClickListener(this);
		
		// Checks the row that matches the selectedMode set in onCreate.
		updateCheckedStates();
	}
	
	public final void updateCheckedStates() {
		((Gran_ConnectTypeView) binding.dayItem).setChecked(selectedMode == 1);
		((Gran_ConnectTypeView) binding.nightItem).setChecked(selectedMode == 2);
		((Gran_ConnectTypeView) binding.customItem).setChecked(selectedMode == 3);
	}

	@Override
    public final void onEvent(String event, String devId, JSONObject data) {
		// Replies for any other device are ignored.
		if (!devId.equals(this.device.deviceId)) return;
		
		if (event.equals("ResponseStatus")) {
			try {
				JSONObject capacity = data.getJSONObject("capacity");
				String requestURL = capacity.getString("requestURL");
				String statusCode = capacity.getString("statusCode");
				if (requestURL.endsWith("System/DeviceSleepInfo")) {
					// Closes the saving dialog whether or not the device accepted the change.
					mDialog.dismiss();

					// The broadcast's "result" extra is true only when statusCode is "0".
					Intent intent = new Intent();
					intent.putExtra("result", statusCode.equals("0"));
					intent.setAction("g_didSaveDetectTimerNotification");
					m_context.sendBroadcast(intent);
					
					if (statusCode.equals("0")) {
						if (showSaveToast) {
							showMessage(m_context, R.string.prompt_saveok);
						}
					} else {
						showMessage(m_context, R.string.prompt_saveerror);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnDay: {
				// Tapping the preset that is already checked does nothing, so it is not sent
				// again.
				if (selectedMode == 1) return;
				
				selectedMode = 1;
				updateCheckedStates();

				// Presets apply to all seven days.
				boolean afterOddWeek[] = new boolean[7];
				for (int i = 0; i < afterOddWeek.length; i++) {
					afterOddWeek[i] = true;
				}

				this.sleepSettings.setTimeRange("08:00", "20:00", afterOddWeek);

				saveSleepInfo(true); // 边保存边修改
				
			} break;
			case R.id.btnNight: {
				if (selectedMode == 2) return;
				
				selectedMode = 2;
				updateCheckedStates();

				boolean oddWeek[] = new boolean[7];
				for (int i = 0; i < oddWeek.length; i++) {
					oddWeek[i] = true;
				}

				// The night range crosses midnight: it starts at 20:00 and ends at 08:00.
				this.sleepSettings.setTimeRange("20:00", "08:00", oddWeek);

				saveSleepInfo(true); // 边保存边修改
			} break;


			case R.id.btnCustomer: {

				String[] startTime = new String[1];
				String[] endTime = new String[1];
				boolean week[] = new boolean[7];
				for (int i = 0; i < week.length; i++) {
					week[i] = false;
				}

				this.sleepSettings.getTimeRange(startTime, endTime, week);

				// Encodes the week flags as a seven-character string with one "1" or "0" per
				// index; for example, only the first two flags set gives "1100000".
				String weekString = "";
				for (int i = 0; i < week.length; i++)
					weekString += week[i] ? "1" : "0";

				showSaveToast = false;  // 不显示保存完成的提示

				Bundle info = new Bundle();
				info.putBoolean("isAddMode", true);
				info.putBoolean("supportWeek", true);
				info.putString("startTime", startTime[0]);
				info.putString("endTime", endTime[0]);
				info.putString("week", weekString);
				info.putBoolean("needSave", true);
				AppUtil.startActivity(m_context, Gran_EditTimerActivity.class, info);
				
				// This is a static field, so it holds this activity until replaced or this screen
				// is destroyed. It runs only when the editor saves.
				Gran_EditTimerActivity.saveListener = timerSaveListener = new Gran_EditTimerActivity.TimerSaveListener() {  // 保存后的回调
					@Override
					public void onTimerSaved(String startTime, String endTime, String week) {
						// 切换模式
						selectedMode = 3;
				
						// Custom becomes the checked mode only here, after the editor saves;
						// leaving the editor without saving keeps the previous mode checked.
						updateCheckedStates();

						boolean _owc[] = new boolean[7];
						// Decodes the editor's week string back into flags by index, so "1100000"
						// sets the first two entries and clears the rest.
						for (int i = 0; i < week.length(); i++) {
							String one = week.substring(i, i + 1);
							if (one.equals("1")) {
								_owc[i] = true;
							} else {
								_owc[i] = false;
							}
						}

						sleepSettings.setTimeRange(startTime, endTime, _owc);

						// No waiting dialog is shown on this path, and showSaveToast is already
						// false, so the only feedback is the error toast on failure.
						saveSleepInfo(false); // 不显示弹窗
					}
				};
			} break;
			
			default:
				break;
		}
	}

	public final void saveSleepInfo(boolean showToast) {

		// showToast controls only the waiting dialog; the success toast depends on showSaveToast
		// instead.
		if (showToast) {
			mDialog.showMessage(m_context, null);
		}

		// The reply arrives as a ResponseStatus event for System/DeviceSleepInfo and is handled in
		// onEvent.
		String cmd = "PUT /System/DeviceSleepInfo\r\n\r\n" + sleepSettings.toXml();
		DevicesManage.getInstance().cmd902(device.deviceId, cmd, "");
	}
}
