/*
 * Hosts one channel's connection overlay: a full-size Gran_ConnectSubView that paints the state
 * graphics and text, with a square loading indicator centered above it. Callers pass a state
 * constant to setConnectSate; the value is stored and a message is posted to a handler whose
 * callback runs doUpdateConnectSate. That method sets the background, the visibility of this view
 * and the indicator, and the tip text, then passes the state to the sub view to repaint. onLayout
 * sizes both children on every layout pass, and the push-event flag is static, so it applies to
 * every instance at once.
 */
package com.zaltatia.ipc.DisplayManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatia.ipc.R;
import com.wang.avi.AVLoadingIndicatorView;

import logging.Logger;

import java.util.Locale;

public class Gran_ConnectView extends ViewGroup{
    private Context m_context = null;
    private Gran_ConnectViewInterface mInterface = null;

    /**
     * The only message this view posts; it means "apply the current connectSate".
     */
    private static final int g_update_state_msg = 110;

    private static final String TAG = "Gran_ConnectView";

    public static boolean g_bEnableAddChannel = true;
    /**
     * Static, so setting it changes how every instance maps the offline state.
     */
    public static boolean g_isFromPushEvent = false;

    /**
     * States 1 to 9; the sub view imports these statically, so both classes switch on the same
     * numbers.
     */
    public static final int Gran_ConnectViewState_play = 1;
    public static final int Gran_ConnectViewState_connecting = 2;
    public static final int Gran_ConnectViewState_loading = 3;
    public static final int Gran_ConnectViewState_nocamera = 4;
    public static final int Gran_ConnectViewState_pwd_error = 5;
    public static final int Gran_ConnectViewState_no_auth = 6;
    public static final int Gran_ConnectViewState_offline = 7;
    public static final int Gran_ConnectViewState_pause = 8;
    public static final int Gran_ConnectViewState_invalid_channel = 9;



    /**
     * Holds the latest requested state; the handler reads it when the message runs, not when it is
     * posted.
     */
    public int connectSate;
    public Gran_ConnectSubView stateView = null;
    public AVLoadingIndicatorView mLoadingView = null;
    public boolean needAddChannel;
    private String devAlias;

    public interface Gran_ConnectViewInterface {
        public void willAddChannel();
    }

    /**
     * Handler(Callback) binds to the looper of the thread building the view, so state updates run
     * there; returning false passes the message on to the handler's default handleMessage, which
     * does nothing.
     */
    private Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case g_update_state_msg:
                    doUpdateConnectSate();
                    break;
            }

            return false;
        }
    });

    public Gran_ConnectView(Context context) {
        super(context);
        initLayout(context);

    }
    public Gran_ConnectView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initLayout(context);
    }
    public Gran_ConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);

    }
    public Gran_ConnectView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    /**
     * The sub view is added first and the indicator second, so the indicator draws above it; the
     * initial no-camera state is applied directly here rather than through the handler.
     */
    private void initLayout(Context context) {
        Logger.info(TAG, "-----------initLayout---------");
        m_context = context;
        stateView = new Gran_ConnectSubView(context);
        this.addView(stateView);

        mLoadingView = new AVLoadingIndicatorView(context);

        // The ball colors are static fields assigned before setIndicator builds the indicator from
        // its class name, and are shared by every indicator of that class.
        Gran_FourBallIndicator.ball1Color = context.getColor(R.color.theme_9th_color);

        Gran_FourBallIndicator.ball2Color = context.getColor(R.color.theme_10th_color);
        Gran_FourBallIndicator.ball3Color = context.getColor(R.color.theme_11th_color);
        Gran_FourBallIndicator.ball4Color = context.getColor(R.color.theme_12th_color);

        mLoadingView.setIndicator("com.zaltatia.ipc.DisplayManager.Gran_FourBallIndicator");
        mLoadingView.setIndicatorColor(context.getColor(R.color.theme_highlight_color));

        this.addView(mLoadingView);
        connectSate =  Gran_ConnectViewState_nocamera;
        doUpdateConnectSate();
    }

    /**
     * Resets the background every time so the loading color does not carry over into the next
     * state.
     */
    private void doUpdateConnectSate() {
        Logger.info(TAG, devAlias+" connect state is " + connectSate);
        this.setBackgroundColor(this.m_context.getColor(R.color.thememain_color));
        switch (connectSate) {
            case Gran_ConnectViewState_play :
                stopAnimating();
                break;

            case Gran_ConnectViewState_connecting:
                startAnimating();
                break;

            case Gran_ConnectViewState_nocamera:
                showNoCamera();
                break;

            // Password error, offline and no-auth all show the tile with a tip built from the
            // state and alias.
            case Gran_ConnectViewState_pwd_error:
            case Gran_ConnectViewState_offline:
            case Gran_ConnectViewState_no_auth:
                showOfflineTip(connectSate);
                break;

            case Gran_ConnectViewState_loading:
                startAnimating();
                this.setBackgroundColor(this.m_context.getColor(R.color.theme_4th_color));
                break;

            // Hides the spinner but keeps the tile shown, leaving the sub view to draw the pause
            // or invalid-channel look.
            case Gran_ConnectViewState_pause:
            case Gran_ConnectViewState_invalid_channel:
                mLoadingView.setVisibility(View.INVISIBLE);
                this.setVisibility(View.VISIBLE);
                break;

        }

        // Runs last so the sub view repaints after tipText has been set for this state.
        stateView.setConnectSate(connectSate);
    }

    /**
     * With an alias the tip is two lines, alias above message, e.g. "Gate\n<offline text>";
     * without one it is the message alone, and the sub view wraps and centers it.
     */
    private void showOfflineTip(int connectSate) {
        mLoadingView.hide();
        this.setVisibility(View.VISIBLE);
        if (connectSate == Gran_ConnectViewState_pwd_error) {
            if (devAlias != null) {
                stateView.tipText = String.format(Locale.ENGLISH, "%s\n%s", devAlias, m_context.getString(R.string.txt_status_pwd_error));
            } else {
                stateView.tipText = m_context.getString(R.string.txt_status_pwd_error);
            }

        } else if (connectSate == Gran_ConnectViewState_no_auth) {
            if (devAlias != null) {
                stateView.tipText = String.format(Locale.ENGLISH,"%s\n%s", devAlias, m_context.getString(R.string.txt_status_camera_passiveness_no_auth));
            } else {
                stateView.tipText = m_context.getString(R.string.txt_status_camera_passiveness_no_auth);
            }
        } else if (connectSate == Gran_ConnectViewState_invalid_channel) {
            stateView.tipText = "No Video";
        } else {
            if (devAlias != null) {
                stateView.tipText = String.format(Locale.ENGLISH,"%s\n%s", devAlias, m_context.getString(R.string.txt_status_camera_offline));
            } else {
                stateView.tipText = m_context.getString(R.string.txt_status_camera_offline);
            }
        }
    }

    private void showNoCamera() {
        mLoadingView.hide();
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Shows both the indicator and the tile; used for connecting and loading.
     */
    private void startAnimating() {
        mLoadingView.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole overlay, indicator included, once the channel is playing.
     */
    private void stopAnimating() {
        this.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The sub view always fills this view; the indicator is a square whose side scales with
        // width.
        int width = right - left;
        int height= bottom - top;
        stateView.layout(0, 0, width, height);

        // 这里是否需要适配一下分辨率
        int animalWidth = 120;
        // Scales 120 by width/1080 and clamps it to 90-130: a 720 px view gives 80, raised to 90;
        // 1080 gives 120; 1440 gives 160, cut to 130; the square is then centered.
        animalWidth = width * animalWidth / 1080;
        if (animalWidth < 90) {
            animalWidth = 90;
        }
        if (animalWidth > 130) {
        	animalWidth = 130;
        }
        int _x = (width - animalWidth) / 2;
        int _y = (height - animalWidth) / 2;
        mLoadingView.layout(_x, _y, _x + animalWidth, _y + animalWidth);
        ((Gran_FourBallIndicator) mLoadingView.getIndicator()).resetAnimals();
    }

    /**
     * While the static push flag is set, offline is stored as connecting, so the tile keeps
     * showing the spinner instead of the offline tip.
     */
    public void setConnectSate(int state) {
        connectSate = state;
        if (g_isFromPushEvent == true) {
            if (state == Gran_ConnectViewState_offline) {
                connectSate = Gran_ConnectViewState_connecting;
                Logger.info(TAG, "is push event and offline, conver it to connecting...");
            }
        }

        // Dropping any pending message first merges rapid calls into one update, which applies
        // whichever state was stored last.
        mUIHandler.removeMessages(g_update_state_msg);
        mUIHandler.sendEmptyMessage(g_update_state_msg);
    }

    /**
     * Forwards to the sub view, which loads the file and repaints.
     */
    public void updatePreviewByPath(String path) {
        Logger.debug(TAG, "connect state update preview..." + path);
        // 进行bitmap的资源加载
        stateView.updatePreviewByPath(path);
    }

    public void setInterface(Gran_ConnectViewInterface anInterface) {
        mInterface = anInterface;
    }

    /**
     * Only read when the next tip text is built; the tip already shown stays until the state is
     * set again.
     */
    public void setDevAlias(String name) {
        devAlias = name;
    }
}
