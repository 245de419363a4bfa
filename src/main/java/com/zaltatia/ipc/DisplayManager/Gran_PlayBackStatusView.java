/*
 * A dark overlay that shows playback status: a Gran_ConnectSubView fills the whole area, and a
 * four-ball loading spinner sits centred on top of it. A caller passes a status code to
 * setPlayBackStatusType, which stores it and queues one message on mUIHandler. When that message
 * is handled, doUpdateConnectSate shows or hides the spinner and the overlay, then forwards the
 * code to stateView. onLayout sizes the spinner from the view width and restarts the indicator's
 * animation on every layout pass.
 */
package com.zaltatia.ipc.DisplayManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.wang.avi.AVLoadingIndicatorView;
import com.zaltatia.ipc.R;

import logging.Logger;

import util.StringBuilders;

public class Gran_PlayBackStatusView extends ViewGroup
{
	private Context m_context = null;
	//接口对象
    private Gran_DisplayView.Gran_DisplayViewCallback mInterface = null;
    //连接状态view
    public Gran_ConnectSubView stateView = null;
    //转圈圈
    public AVLoadingIndicatorView mLoadingView = null;
    final static private String TAG = "Gran_PlayBackStatusView";

	//回放状态：0代表在加载中，1代表快进中，2代表快退中，3代表失败，4代表文件不存在  5代表播放中。
	public static final int LuPlayBackStatusType_loading = 0;
	public static final int LuPlayBackStatusType_forward = 1;
	public static final int LuPlayBackStatusType_back = 2;
	public static final int LuPlayBackStatusType_failure = 3;
	public static final int LuPlayBackStatusType_fileNotExist = 4;
	public static final int LuPlayBackStatusType_playing = 5;

	public enum LuPlayBackStatusType
	{
	}
		
	/**
	 * Read only when the queued message is handled, so if several statuses are set before that,
	 * only the latest one takes effect.
	 */
	public int playBackStatusType;
	
	public  Gran_PlayBackStatusView(Context context)
	{
		super(context);
		initLayout(context);
	}
	
	public  Gran_PlayBackStatusView(Context context, AttributeSet attr)
	{
		super(context, attr);
		initLayout(context);
	}
	
	public  Gran_PlayBackStatusView(Context context, AttributeSet attr, int defStyleAttr)
	{
		super(context, attr, defStyleAttr);
		initLayout(context);
	}
	
	public  Gran_PlayBackStatusView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes)
	{
		super(context, attr, defStyleAttr, defStyleRes);
		initLayout(context);
	}
		
	public void setInterface(Gran_DisplayView.Gran_DisplayViewCallback obj)
	{
		mInterface = obj;
	}
	
	private static final int g_update_state_msg = 110;
	/**
	 * A Handler built without a Looper binds to the thread that constructs this view, so
	 * doUpdateConnectSate runs on that thread.
	 */
	private Handler mUIHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what)
			{
				case g_update_state_msg:
				{
					doUpdateConnectSate();					
					break;
				}
			}
			// Returning false leaves the message unmarked as handled, so the Handler's own
			// handleMessage is also invoked.
			return false;
		}
	});
		
	/**
	 * Loading shows both the spinner and the overlay. Forward, back, failure and fileNotExist hide
	 * the spinner but keep the overlay with its text. Playing hides the whole overlay. Unknown
	 * codes leave visibility as it was, but are still passed to stateView.
	 */
	private void doUpdateConnectSate()
	{
		StringBuilders.of("playBackStatusType is ").append(playBackStatusType);
		switch (playBackStatusType)
		{
			case LuPlayBackStatusType_loading:
			{
				mLoadingView.setVisibility(View.VISIBLE);
				this.setVisibility(View.VISIBLE);
				break;
			}
			case LuPlayBackStatusType_forward:
			case LuPlayBackStatusType_back:
			case LuPlayBackStatusType_failure:
			case LuPlayBackStatusType_fileNotExist:
				mLoadingView.setVisibility(View.GONE);
				this.setVisibility(View.VISIBLE);
				break;
			case LuPlayBackStatusType_playing:
				this.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		stateView.setConnectSate(playBackStatusType);
	}
	
    private void initLayout(Context context)
    {
		Logger.log(TAG, "-----------initLayout---------");
    	m_context = context;
		setBackgroundColor(context.getColor(R.color.color_222222));
    	//text
    	stateView = new Gran_ConnectSubView(m_context);
    	stateView.isPlayback = true;
    	stateView.tipText = m_context.getString(R.string.connect_defalut_loading_string);
    	addView(stateView);

        mLoadingView = new AVLoadingIndicatorView(m_context);
        // These colours are static fields, so they are shared by every Gran_FourBallIndicator, and
        // they are assigned before setIndicator is called.
        Gran_FourBallIndicator.ball1Color = m_context.getColor(R.color.gran_ball_color_1);
		Gran_FourBallIndicator.ball2Color = m_context.getColor(R.color.gran_ball_color_2);
		Gran_FourBallIndicator.ball3Color = m_context.getColor(R.color.gran_ball_color_3);
		Gran_FourBallIndicator.ball4Color = m_context.getColor(R.color.gran_ball_color_4);

		// The indicator is named by its fully qualified class name, so moving or renaming
		// Gran_FourBallIndicator breaks this string and the cast in onLayout.
		mLoadingView.setIndicator("com.zaltatia.ipc.DisplayManager.Gran_FourBallIndicator");
        mLoadingView.setIndicatorColor(m_context.getColor(R.color.color_ffffff));
        addView(mLoadingView);
    }
	
   @Override
   public void onLayout(boolean changed, int l, int t, int r, int b)
   {
	   final int w = r - l;
	   final int h = b - t;
		
	   //先布局子图标
		{
			int remberW = w;
			int remberH = h;
			stateView.layout(0, 0, remberW, remberH);
			// The spinner side is 120/1080 of the width, clamped to 90..130 px and centred. For
			// example, w=1080 gives 120, w=720 gives 80 which is raised to 90, and w=1440 gives
			// 160 which is capped at 130.
			remberW = remberW * 120/1080;
			
			if (remberW < 90)
			{
				remberW = 90;
			}
			if (remberW > 130)
			{
				remberW = 130;
			}
			int childLeft = (w - remberW)/2;
			int childTop = (h - remberW)/2;
			mLoadingView.layout(childLeft, childTop, childLeft + remberW, childTop + remberW);
		}
	   ((Gran_FourBallIndicator)mLoadingView.getIndicator()).resetAnimals();
	   return;
  }
    
	public void setPlayBackStatusType(int playBackStateType)
   {
	   playBackStatusType = playBackStateType;
	   // Removing any pending message before sending a new one merges rapid calls into a single
	   // update.
	   mUIHandler.removeMessages(g_update_state_msg);
	   mUIHandler.sendEmptyMessage(g_update_state_msg);
   }
}
