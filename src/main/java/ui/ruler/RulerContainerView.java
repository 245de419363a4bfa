package ui.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.RecordInfo;
import app.editbar.NamedFrameLayout;
import app.util.AppUtil;

import logging.Logger;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.RullerView.RuleView;

import java.util.List;

/**
 * Horizontally scrolling day ruler. The scroll offset maps to a second of the day, capped at
 * 86400.
 */
public final class RulerContainerView extends NamedFrameLayout implements View.OnScrollChangeListener, View.OnTouchListener
{
	public HorizontalScrollView scrollView = null;
	
	public RelativeLayout rulerContainer = null;
	
	public RuleView ruleView = null;
	
	public TextView timeText = null;
	
	public int scale = 1;
	
	public boolean scrolling = false;
	
	public int seekPosition = 0;
	
	public int targetPosition = 0;
	
	public Object lock = new Object();
	
	public long lastScrollTime = System.currentTimeMillis();
	
	public boolean touchIdle = true;
	
	public boolean userScrolling = false;
	
	public Context context = null;
	
	public RulerCallback callback = null;
	
	public interface RulerCallback 
	{
		void onScrollDirection(boolean isLeft);
		void onScrollStart();
		void onScrollEnd(int time);
	}
	
	public RulerContainerView(Context context, TextView timeText) 
	{
		super(context);
		
		this.context = context;
		
		View v = LayoutInflater.from(context).inflate(R.layout.gran_new_layout_record_ruler_container_view, this, true);
		scrollView = (HorizontalScrollView)v.findViewById(R.id.recordFixList_horiScrollView);
		rulerContainer = (RelativeLayout)v.findViewById(R.id.ruler_container);
		ruleView = (RuleView) v.findViewById(R.id.ruleview);
		this.timeText = timeText;
		this.timeText.setVisibility(View.GONE);
		ruleView.tickSpacing = 30.0F;
		ruleView.zoomFactor = scale;
		
		scrollView.setOnScrollChangeListener(this);
		scrollView.setOnTouchListener(this);
		// The ruler width is first computed one second after construction, and again on every
		// configuration change.
		scrollHandler.sendEmptyMessageDelayed(MSG_UPDATE_RULER_WIDTH,1000);
	}
	
	private static final int MSG_ANIMATE_SCROLL = 1;
	
	private static final int MSG_COLLAPSE_WIDTH = 2;
	
	private static final int MSG_UPDATE_RULER_WIDTH = 3;
	private static final int MSG_CHECK_SCROLL = 4;
	
	public Handler scrollHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_ANIMATE_SCROLL:
			{
				int time = msg.arg2;
				if (time >= 0)
				{
					timeText.setText(AppUtil.formatDuration(time));
				}
				scrollView.scrollTo(msg.arg1, 0);
				break;
			}
			case MSG_COLLAPSE_WIDTH:
			{
				ViewGroup.LayoutParams lp = rulerContainer.getLayoutParams();
				lp.width = msg.arg1;
				rulerContainer.setLayoutParams(lp);
				break;
			}
			case MSG_UPDATE_RULER_WIDTH:
			{
				updateRulerWidth();
				seekTo(seekPosition);
				break;
			}
			case MSG_CHECK_SCROLL:
			{
				// scrolling is considered finished after 200 ms without a scroll change
				if (System.currentTimeMillis() - lastScrollTime >= 200)
				{
					userScrolling = false;
					// While a finger is still down, stopping waits for ACTION_UP, which then sees
					// userScrolling false and calls onScrollStopped.
					if (touchIdle)
					{
						onScrollStopped();
						scrollHandler.removeMessages(MSG_CHECK_SCROLL);
					}
				}
				else
				{
					// Polls again every 100 ms until the quiet period has passed.
					scrollHandler.sendEmptyMessageDelayed(MSG_CHECK_SCROLL, 100);
				}
			}
			}
		}
	};
	
	public final void hideTime()
	{
		timeText.setVisibility(View.GONE);
		scrolling = false;
	}
	
	public final void updateRulerWidth()
	{
		float tickSpacing = ruleView.tickSpacing;
		// Rounds the day width up to whole pixels and then adjusts the spacing to fit. With
		// spacing 30 and scale 7: ceil(30*1440/7) = 6172, and the new spacing is 7*6172/1440 ≈
		// 30.006.
		float rulerWidth = (float) Math.ceil(tickSpacing * 1440 / scale);
		tickSpacing = scale * rulerWidth / 1440;
		ruleView.tickSpacing = tickSpacing;
		// The extra screen width lets the scroll reach the full day width.
		rulerWidth += this.context.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = rulerContainer.getLayoutParams();
		lp.width = (int)rulerWidth;
		rulerContainer.setLayoutParams(lp);
		int index = 0;
		tickSpacing = ruleView.tickSpacing;
		// index is 0, so this always resets the scroll to the start of the day.
		float scroll = index / scale * tickSpacing;
		scrollView.scrollTo((int)scroll, 0);
		syncScroll();
	}
	
	public final void onScrollStopped()
	{
		if (scrolling)
		{
			Logger.debug("LuRecordRulerView", ".......end scroll.......");
			seekPosition = targetPosition;
			if (callback != null) { callback.onScrollEnd(seekPosition); }
		}
		hideTime();
	}
	
	public final void syncScroll()
	{
		float scrollX = scrollView.getScrollX();
		float tickSpacing = ruleView.tickSpacing;
		// Gives seconds from the pixel offset. With spacing 30 and scale 1, scrollX 300 gives 600
		// s.
		targetPosition = (int) Math.ceil(scrollX * scale * 60 / tickSpacing);
		if (targetPosition > 86400) { targetPosition = 86400; }
		// True when the new offset lies further right than the previous one.
		boolean isScrollRight = Math.abs(ruleView.scrollOffset) < scrollX; 
		ruleView.scrollOffset = -scrollX;
		ruleView.scrollIndex = targetPosition / 60;
		ruleView.zoomFactor = scale;
		ruleView.invalidate();
		if (scrolling)
		{
			timeText.setText(AppUtil.formatDuration(targetPosition));
			if (callback != null) { callback.onScrollDirection(isScrollRight); }
		}
	}

	public final void setRecords(List<RecordInfo> list, int time)
	{
		ruleView.setRecordInfoArr(list);
		if (list != null && list.size() > 0)
		{
			RecordInfo r = list.get(0);
			// A time of -1 starts at the first record's start second.
			if (time == -1) 
			{
				time = r.startSecondOfDay;
			}
			float tickSpacing = ruleView.tickSpacing;
			float scrollX = time / 60F / scale * tickSpacing;
			if (scrollX == 0) 
			{
				// The start of the day: the ruler goes back there from where it was.
				scrollView.setScrollX(0);
				syncScroll();
			}
			else
			{
				scrollView.setScrollX((int)scrollX);
			}
			timeText.setText(AppUtil.formatDuration(time));
			// targetPosition comes from syncScroll, either called directly or through the scroll
			// listener that setScrollX triggers.
			seekPosition = targetPosition;
			if (callback != null) { callback.onScrollEnd(seekPosition); }
		}
		else
		{
			timeText.setText(AppUtil.formatDuration(0));
			scrollView.setScrollX(0);
		}
	}
	
	public final void seekTo(int time)
	{
		// Seeks are ignored while the user is dragging the ruler.
		if (scrolling) { return; }
		synchronized (lock)
		{
			seekPosition = time;
			float tickSpacing = ruleView.tickSpacing;
			// This is the inverse of syncScroll. 600 s with spacing 30 and scale 1 gives 300 px.
			float width = time * tickSpacing / (scale * 60); 
			// The scroll is posted through the handler, so seekTo may be called from any thread.
			Message msg = new Message();
			msg.what = MSG_ANIMATE_SCROLL;
			msg.arg1 = (int)width;
			msg.arg2 = time;
			scrollHandler.sendMessage(msg);
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The width is recomputed first because the seek offset depends on the new tick spacing.
		updateRulerWidth();
		hideTime();
		seekTo(seekPosition);
	}
	
	@Override
	public final void onScrollChange(View v, int scrollX, int scrollY,
			int oldScrollX, int oldScrollY) 
	{
		// Only changes during a touch, or while a user scroll is still settling, count as user
		// scrolling. Other changes only resync.
		if (!touchIdle || userScrolling)
		{
			lastScrollTime = System.currentTimeMillis();
			if (scrolling == false)
			{
				// The check is repeated under the lock so onScrollStart fires once per gesture.
				synchronized (lock)
				{
					if (scrolling == false)
					{
						scrolling = true;
						userScrolling = true;
						timeText.setVisibility(View.VISIBLE);
						scrollHandler.sendEmptyMessageDelayed(MSG_CHECK_SCROLL, 100);
						if (callback != null) { callback.onScrollStart(); }
					}
				}
			}
			syncScroll();
			return;
		}
		syncScroll();
	}
	
	@SuppressLint("LongLogTag")
	@Override
	public final boolean onTouch(View arg0, MotionEvent event) {
		event.getPointerCount();
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			touchIdle = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		{
			touchIdle = true;
			if (!userScrolling)
			{
				onScrollStopped();
				scrollHandler.removeMessages(MSG_CHECK_SCROLL);
			}
			break;
		}
		}
		// Returning false lets the scroll view still handle the touch itself.
		return false;
	}
	
	public void setInterface(RulerCallback callback)
	{
		this.callback = callback;
	}
}
