/*
 * A bottom-right status strip with a signal icon, a battery icon and a battery percentage text,
 * all hidden until setBatteryAnd4G is called. setBatteryAnd4G picks the icons from value
 * thresholds and hides an element when its value is negative. It then reruns onLayout directly so
 * the positions match the new visibility. onLayout packs the children leftward from the right
 * edge: signal, then a margin, then battery, then half a margin, then text, with each element's
 * size derived from the view width.
 */
package com.zaltatia.ipc.DisplayManager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.zaltatia.ipc.R;

import logging.Logger;

public class LuBatteryAnd4GView extends ViewGroup
{

	private Context m_context = null;
	public ImageView iv_signal = null;
	public ImageView iv_battery = null;
	public TextView tv_battery = null;
	
	
	public LuBatteryAnd4GView(Context context)
	{
		super(context);
		Init(context);
	}
	
	public LuBatteryAnd4GView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttrs(context, attrs);
		Init(context);
	}
	
	public LuBatteryAnd4GView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
		Init(context);	
	}
	
	
	
	private void initAttrs(Context context, AttributeSet attrs)
	{
	}
	
	
	/**
	 * The children start GONE with default images, and setBatteryAnd4G replaces both the images
	 * and the visibility.
	 */
	private void Init(Context context)
	{
		m_context = context;
		
		iv_signal 			= new ImageView(m_context);
		iv_signal.setBackgroundResource(R.mipmap.player_4g_signal_max);
		iv_signal.setVisibility(View.GONE);
		addView(iv_signal);
		
		
		iv_battery 			= new ImageView(m_context);
		iv_battery.setBackgroundResource(R.mipmap.player_battery_charging_100);
		iv_battery.setVisibility(View.GONE);
		addView(iv_battery);
		
		
		tv_battery 			= new TextView(m_context);
		tv_battery.setText("100%");
		tv_battery.setTextColor(context.getColor(R.color.color_e5e5e5));
		tv_battery.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv_battery.setIncludeFontPadding(false);
		tv_battery.setVisibility(View.GONE);
		addView(tv_battery);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int w = r - l;
		final int h = b - t;
		// The margin is 16/280 of the width, clamped to 9..18. For example, w=280 gives 16 and
		// w=140 gives 8, which is raised to 9. The margin is applied even when the signal icon is
		// hidden.
		int thinMagin = 16 * w / 280;
		thinMagin = (int) Math.max(Math.min(thinMagin, 18), 9);
		// hidden icons take no width
		int maxSignalWidth = 0;
		if (iv_signal.getVisibility() == View.VISIBLE)
		{
			// The width is 90/280 of the view width, clamped to 51..90, and the height is half of
			// it. For example, w=280 gives 90x45, and w=140 gives 45, raised to 51x25.
			maxSignalWidth = w * 90 / 280;
			maxSignalWidth = (int) Math.max(Math.min(maxSignalWidth, 90), 51);
		}
		int maxSignalHeight = maxSignalWidth * 9 / 18;
		int maxBatWidth = 0;
		if (iv_battery.getVisibility() == View.VISIBLE)
		{
			// The width is 70/280 of the view width, clamped to 40..70, and the height is 10/22 of
			// it. For example, w=280 gives 70x31.
			maxBatWidth = w * 70 / 280;
			maxBatWidth = (int) Math.max(Math.min(maxBatWidth, 70), 40);
		}
		int maxBatHeight = maxBatWidth * 10 / 22;
		
		{
			//信号
			iv_signal.layout(w - maxSignalWidth,
					h - maxSignalHeight,
					w,
					h);

			//电池状态图标
			iv_battery.layout(
					w - maxSignalWidth - maxBatWidth - thinMagin,
					h - maxBatHeight,
					w - maxSignalWidth - thinMagin,
					h);
			
			// The text box is as wide and as tall as the battery icon and sits half a margin to
			// its left. Its right gravity keeps the percentage next to the icon.
			tv_battery.layout(
					w - maxSignalWidth - thinMagin - maxBatWidth - maxBatWidth - thinMagin/2,
					h - maxBatHeight,
					w - maxSignalWidth - thinMagin - maxBatWidth - thinMagin/2,
					h);
			
			// The pixel size scales with the battery width: 70 gives 29*70/80 = 25. When the
			// battery is hidden its width is 0, so the size becomes 0.
			int textSize = 29 * maxBatWidth/80;
			tv_battery.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			Logger.log("onLayout4gsignal", "textSize = " + textSize + " tmpWidth = " + maxBatWidth);
		}
	}
	
	/**
	 * A signal level below 0 hides the signal icon. Levels 0 to 3 choose a matching icon, and
	 * anything higher uses the max icon. A battery value below 0 hides the icon and the text.
	 * Otherwise the icon bucket is chosen by the thresholds ≤5, ≤20, ≤40, ≤60, ≤80 and above, with
	 * charging picking the charging variant. For example, 50 while not charging gives
	 * three_fifth_left.
	 */
	public void setBatteryAnd4G(int batteryRemain, boolean isCharging,int signalLevel)
	{
		iv_signal.setVisibility(signalLevel >= 0 ? View.VISIBLE : View.GONE);
		if(signalLevel == 0)
		{
			iv_signal.setBackgroundResource(R.mipmap.player_4g_signal_0);
		}
		else if(signalLevel == 1)
		{
			iv_signal.setBackgroundResource(R.mipmap.player_4g_signal_1);
		}
		else if(signalLevel == 2)
		{
			iv_signal.setBackgroundResource(R.mipmap.player_4g_signal_2);
		}
		else if(signalLevel == 3)
		{
			iv_signal.setBackgroundResource(R.mipmap.player_4g_signal_3);
		}
		else
		{
			iv_signal.setBackgroundResource(R.mipmap.player_4g_signal_max);
		}
		
		iv_battery.setVisibility(batteryRemain >= 0 ? View.VISIBLE : View.GONE);
		tv_battery.setVisibility(batteryRemain >= 0 ? View.VISIBLE : View.GONE);
		if (batteryRemain <= 5)
		{
			iv_battery.setBackgroundResource(isCharging ? R.mipmap.player_battery_charging_0 : R.mipmap.player_battery_empty);
		}
		else if (batteryRemain <= 20)
		{
			iv_battery.setBackgroundResource(isCharging ? R.mipmap.player_battery_charging_25 : R.mipmap.player_battery_quarter_left);
		}
		else if (batteryRemain <= 40)
		{
			iv_battery.setBackgroundResource(isCharging ? R.mipmap.player_battery_charging_40 : R.mipmap.player_battery_two_fifth_left);
		}
		else if (batteryRemain <= 60)
		{
			iv_battery.setBackgroundResource(isCharging ? R.mipmap.player_battery_charging_60 : R.mipmap.player_battery_three_fifth_left);
		}
		else if (batteryRemain <= 80)
		{
			iv_battery.setBackgroundResource(isCharging ? R.mipmap.player_battery_charging_75 : R.mipmap.player_battery_quarter_right);
		}
		else
		{
			iv_battery.setBackgroundResource(isCharging ? R.mipmap.player_battery_charging_100 : R.mipmap.player_battery_full);
		}
		// Negative values are shown as 0, so -1 sets "0%" on the hidden text.
		tv_battery.setText((batteryRemain < 0 ? 0 : batteryRemain) + "%");

		// Calling onLayout directly with the current bounds repositions the children at once,
		// without waiting for a layout pass, so that hidden elements give up their width.
		onLayout(false,this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
	}
	
}
