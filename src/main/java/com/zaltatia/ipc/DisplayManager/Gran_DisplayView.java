/*
 * Shows one device channel as a grid cell. In live mode it stacks a connection-state overlay, a 4G
 * badge and a blinking record icon; in playback mode it stacks a playback status view; in both, a
 * video monitor is created on demand beneath them. The owner binds a Chapter with setBindingInfo,
 * which maps the device's online and connection state to an overlay state, then drives playVideo,
 * pauseVideo, resumeVideo and stopVideo. The monitor reports frames back through didDisplayVideo,
 * which moves playState to connected. Touches go through one listener into a gesture detector that
 * turns taps, double taps and flings into owner callbacks or pan-tilt commands sent via
 * DevicesManage. The monitor is created only by playVideo and removed only by stopVideo, so every
 * monitor-dependent method checks it for null.
 */
package com.zaltatia.ipc.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;
import app.device.Chapter;
import app.device.DeviceStateManager;
import app.util.DeviceStore;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.zaltatia.ipc.R;

import logging.Logger;

import theme.ThemeColors;

public class Gran_DisplayView extends ViewGroup implements Gran_CustomMonitor.Gran_CustomMonitorCallback,
        Gran_ConnectView.Gran_ConnectViewInterface {

    /**
     * Values of playState: stopVideo sets failed, playVideo, resumeVideo and setConnectSate(3) set
     * connecting, and the first frame in didDisplayVideo sets connected.
     */
    public static final int LuVideoPlayState_failed = 0;
    public static final int LuVideoPlayState_connecting = 1;
    public static final int LuVideoPlayState_connected = 2;

    private static final String TAG = "Gran_DisplayView";
    public static final String g_zoomValueChangedIntentAction = "g_zoomValueChangedIntentAction";

    /**
     * Null until playVideo's deferred step creates it and again after stopVideo's deferred step
     * removes it.
     */
    public Gran_CustomMonitor mLiveMonitor = null;
    public ImageView mRecordImageView = null;
    public Gran_ConnectView mConnectView = null;
    public Gran_PlayBackStatusView mPlayackStateView = null;
    public LuBatteryAnd4GView batteryAnd4GView = null;
    private Context m_context;

    private boolean exclusive = false;//双击单个通道，exclusive字段为true

    private boolean selected = false;
    private boolean enablePTZ = false;
    private boolean recordState = false;
    public Chapter bindingInfo = null;
    public int playState = LuVideoPlayState_failed;
    /**
     * Reset to 0 by playVideo, resumeVideo, pauseVideo, stopVideo and on every displayed frame.
     */
    public int globalTimerCount = 0;
    /**
     * Set true by pauseVideo and false by resumeVideo.
     */
    public boolean bIgnoreVideo = false;
    public Gran_DisplayView.Gran_DisplayViewCallback mInterface = null;
    /**
     * Drives the blinking of mRecordImageView while setRecordState(true) is in effect.
     */
    private Gran_DisplayView.LuRecordFlagHandler recordFlagHandler = new Gran_DisplayView.LuRecordFlagHandler();

    private boolean isPlayback = false;

    /**
     * When true, single-finger touches on an unzoomed monitor are reported raw to the owner
     * through onTouchInfo.
     */
    public boolean enableMove = false;
    /**
     * Set true by the monitor's zoom listener and cleared by mTouchListener when the gesture ends
     * with ACTION_UP or ACTION_CANCEL.
     */
    public boolean isZooming = false;

    /**
     * Shared by the monitor and the connect view, so both feed the same gesture detector.
     */
    public View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Every event goes to the gesture detector first, even while zooming, so its tap and
            // fling state stays consistent.
            boolean eventConsumed = gestureDetector.onTouchEvent(event);
            // Forwarding needs zoomscale() to be exactly 1, which only happens when a monitor
            // exists with rate 0; with no monitor zoomscale() returns 0 and nothing is forwarded.
            if(isZooming) {//正在缩放，放大/缩小，单指移动 ？

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    isZooming = false;
                }
            }else if(enableMove && mInterface!=null&&event.getPointerCount()==1&&zoomscale()==1){
                mInterface.onTouchInfo(Gran_DisplayView.this,action,event.getRawX(),event.getRawY());
            }

            return eventConsumed;
        }

    };

    /**
     * Minimum fling travel in pixels along the dominant axis before a fling counts as a swipe.
     */
    private static final int FLING_MIN_DISTANCE = 80;

    // 手势监听器
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Taps are swallowed while a zoom gesture is running, so pinching does not also select the
        // cell.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(isZooming)return true;
            Logger.debug(TAG, ".......................onSingleTapConfirmed");
            if (mInterface != null) {
                mInterface.singleTapOnDisplayView(Gran_DisplayView.this);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            Logger.debug(TAG, "..............onLongPress");
        }

        // A double tap reaches the owner only when a channel is bound; an empty cell ignores it.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(isZooming)return true;
            Logger.debug(TAG, ".......................onDoubleTap");
            if (mInterface != null && bindingInfo != null) {
                mInterface.doubleTapOnDisplayView(Gran_DisplayView.this);
            }
            return true;
        }

        // Flings are ignored while zooming or when the image is magnified above 1.0, so panning a
        // zoomed picture is not taken as a swipe.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(isZooming) {//正在缩放，加、减缩小放大，单指滑动
                return true;
            }

            if (zoomscale() >1.0) {//缩放过程中不要进行滑动干扰
                return true;
            } else {
                //单通道默认处理
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();

//            exclusive双击单个通道 && 支持PTZ ，才处理ptz事件
                if (exclusive && enablePTZ) {
                    // In exclusive mode with PTZ enabled, a fling becomes a camera move along its
                    // dominant axis. Because each branch requires that axis to be strictly larger,
                    // at most one direction is sent, and a fling with equal |dx| and |dy| sends
                    // none.
                    float dy_abs = Math.abs(dy);
                    float dx_abs = Math.abs(dx);
                    // 1:左 2:右 8:上 4:下
                    if (dx > FLING_MIN_DISTANCE && dx_abs > dy_abs) {
                        // A rightward fling (dx > 80) sends direction 1 and a leftward one sends
                        // 2, following the mapping in swipe2Direct.
                        swipe2Direct(1);
                    } else if (dx < -FLING_MIN_DISTANCE && dx_abs > dy_abs) {
                        swipe2Direct(2);
                    }

                    // Downward travel (dy > 80, since screen y grows downward) sends 8 and upward
                    // travel sends 4.
                    if (dy > FLING_MIN_DISTANCE && dy_abs > dx_abs) {
                        swipe2Direct(8);
                    } else if (dy < -FLING_MIN_DISTANCE && dy_abs > dx_abs) {
                        swipe2Direct(4);
                    }

                    return true;
                } else {//单通道

                    // In grid mode a mostly horizontal fling pages the groups: e.g. dx = 120, dy =
                    // 30 calls willShowNextDisplayGroup(false), while dx = -120 calls it with
                    // true.
                    if (dx > FLING_MIN_DISTANCE && Math.abs(dy) < FLING_MIN_DISTANCE) {
                        if (mInterface != null) {
                            mInterface.willShowNextDisplayGroup(false);
                        }
                    } else if (dx < -FLING_MIN_DISTANCE && Math.abs(dy) < FLING_MIN_DISTANCE) {
                        if (mInterface != null) {
                            mInterface.willShowNextDisplayGroup(true);
                        }
                    }
                }
                return true;
            }
        }
    };

    /**
     * Needs a non-null bindingInfo, which the exclusive PTZ path assumes. A device without PTZ
     * support, or a direction code other than 1, 2, 4 or 8, sends nothing and shows no toast.
     */
    private void swipe2Direct(int direct) {
        if (!bindingInfo.book.supportsPtz()) {
            return;
        }
        String str = bindingInfo.getLabel() + " swipe direct " + direct;

        String directStr = null;
        String toastStr = null;
        if (direct == 1) {
            directStr = "left";
            toastStr = m_context.getString(R.string.g_ptz_left);
        } else if (direct == 2) {
            directStr = "right";
            toastStr = m_context.getString(R.string.g_ptz_right);
        } else if (direct == 8) {
            directStr = "up";
            toastStr = m_context.getString(R.string.g_ptz_up);
        } else if (direct == 4) {
            directStr = "down";
            toastStr = m_context.getString(R.string.g_ptz_down);
        }

        // Speed comes from the stored preference, defaulting to 5, and is sent as a string like
        // the channel index.
        int speed = DeviceStore.getIntPref(m_context, "g_ptz_speed_key", 5);

        if (directStr != null) {
            // Each swipe is a short pulse: a "start" command now and a matching "stop" 200 ms
            // later, so the camera moves briefly instead of continuously.
            DevicesManage.getInstance().ptzNormal(bindingInfo.book.deviceId,
                    bindingInfo.pageIndex + "", directStr, speed + "", "0", "start");

            final String finalDirect = directStr;
            // The Handler is bound to the calling thread's looper, so the stop command runs on
            // that thread after the delay and reads bindingInfo again at that moment.
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    DevicesManage.getInstance().ptzNormal(bindingInfo.book.deviceId,
                            bindingInfo.pageIndex + "", finalDirect, speed + "", "0", "stop");
                    return false;
                }
            }).sendEmptyMessageDelayed(0, 200);

            Toast.makeText(m_context, toastStr, Toast.LENGTH_SHORT).show();
        }
    }


    public Gran_DisplayView(Context context) {
        super(context);
        this.initLayout(context, false);
    }

    /**
     * The only constructor that builds a playback cell; the others always build live cells.
     */
    public Gran_DisplayView(Context context, boolean isPbView) {
        super(context);
        this.isPlayback = isPbView;
        this.initLayout(context, isPbView);
    }

    public Gran_DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLayout(context, false);
    }

    public Gran_DisplayView(Context context, AttributeSet attrs, int defStyleAt) {
        super(context, attrs, defStyleAt);
        this.initLayout(context, false);
    }

    public Gran_DisplayView(Context context, AttributeSet attrs, int defStyleAt, int defStyleRes) {
        super(context, attrs, defStyleAt, defStyleRes);
        this.initLayout(context, false);
    }

    /**
     * Live cells get the battery/4G badge and a connect view; playback cells get a playback status
     * view instead, so exactly one of mConnectView and mPlayackStateView is non-null. The record
     * icon starts hidden in both modes.
     */
    private void initLayout(Context context, boolean isPbView) {

        this.m_context = context;

        ThemeColors colors = ThemeColors.DEFAULT;
        setBackgroundColor(m_context.getColor(R.color.lu_aligment));
        // 非回放模式下才会显示此标题
        if (isPbView == false) {
            batteryAnd4GView = new LuBatteryAnd4GView(m_context);
            batteryAnd4GView.setVisibility(GONE);
            addView(batteryAnd4GView);
        }
        mRecordImageView = new ImageView(m_context);
        mRecordImageView.setImageResource(2131624185);
        mRecordImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mRecordImageView.setVisibility(GONE);
        addView(mRecordImageView);

        if (isPbView == true) {
            mPlayackStateView = new Gran_PlayBackStatusView(m_context);
            addView(mPlayackStateView);
        } else {
            // 提示界面
            mConnectView = new Gran_ConnectView(m_context);
            // A click on an empty live cell asks the owner to add a channel, except when the
            // overlay shows state 9, the invalid-channel state set by setConnectSate.
            mConnectView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mConnectView.connectSate == 9) {
                        return;
                    }
                    willAddChannel();
                }
            });
            mConnectView.setOnTouchListener(mTouchListener);
            addView(mConnectView);
        }
        // Created after the child views but before any touch can arrive, since mTouchListener
        // dereferences it unconditionally.
        gestureDetector = new GestureDetector(m_context, onGestureListener);
    }

    private GestureDetector gestureDetector;
    /**
     * Called only from playVideo when no monitor exists; the monitor reports frames to this view
     * through the Gran_CustomMonitorCallback methods.
     */
    private void initMonitor() {

        mLiveMonitor = new Gran_CustomMonitor(m_context);
        mLiveMonitor.setInterface(this);
        mLiveMonitor.setOnTouchListener(mTouchListener);
        // Any zoom change marks a zoom gesture in progress, which blocks taps and flings until the
        // finger lifts, and reports the new scale to the owner.
        mLiveMonitor.setZoomChangedListener(new Monitor.OnZoomChangedListener() {
            @Override
            public void onZoomChanged() {

                Logger.info(TAG, "on zoom changed.....");

                //放大值更新
                isZooming = true;
                if(mInterface!=null){
                    mInterface.digitZoomValueChanged(zoomscale());
                }
            }
        });


        // Inserted at index 0 so the overlays added in initLayout draw above the video, then laid
        // out at once because it may be added after the last onLayout pass.
        addView(mLiveMonitor, 0);
        // Layout monitor
        mLiveMonitor.layout(0, 0, getWidth(), getHeight());
    }

    /**
     * After this the zoom methods return 0 and getBitmap returns null until playVideo creates a
     * new monitor.
     */
    private void deinitMonitor() {
        this.removeView(mLiveMonitor);
        mLiveMonitor = null;
    }

    /**
     * 数字放大
     */
    public float zoomin() {
        // Steps the zoom in by 2 and converts the result with the same rate / 20 + 1 scale as
        // zoomscale; returns 0 when there is no monitor.
        if (mLiveMonitor == null) return 0;
        return mLiveMonitor.zoomWithoutMotionEvent(true, 2)/20f + 1;
    }

    /**
     * 数字缩小
     */
    public float zoomout() {
        // Mirror of zoomin with a step in the other direction.
        if (mLiveMonitor == null) return 0;
        return mLiveMonitor.zoomWithoutMotionEvent(false, 2)/20f + 1;
    }


    /**
     * 数字取衡
     */
    public float zoomscale() {
        // Maps the renderer's rate to a scale factor: rate 0 gives 1.0 and rate 20 gives 2.0. The
        // 0 returned without a monitor is below any real scale.
        if (mLiveMonitor == null) return 0;
        return (float) mLiveMonitor.glRenderer.m_rate/20f + 1;
    }

    /**
     * Overlays and the monitor fill the whole cell; only the battery/4G badge and the record icon
     * are sized from the width.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // Layout our subviews
        if (mConnectView != null) {
            mConnectView.layout(0, 0, width, height);
        }

        if (mPlayackStateView != null) {
            mPlayackStateView.layout(0, 0, width, height);
        }
        if (mLiveMonitor != null) {
            mLiveMonitor.layout(0, 0, width, height);
        }

        // Holds the top y of the record icon so that it sits below the badge when the badge is
        // visible.
        int recordFlagSize = 0;

        if (batteryAnd4GView != null) {
            int minPadding = 12;
            // Badge width is width*350/1170 clamped to 160..320, height keeps a 280:43 ratio:
            // width 1170 gives 350, clamped to 320, height 49; width 375 gives about 112, raised
            // to 160, height 24.
            int imageWidht = (int) Math.max(Math.min(width*350/1170f, 320), 160);
            int imagetHeight = imageWidht * 43/280;

            // 640 360 -> 640 * 43 / 280
            batteryAnd4GView.layout(width - imageWidht - minPadding, minPadding,
                    width - minPadding, minPadding + imagetHeight);

            // A visible badge pushes the icon to its bottom plus 12, e.g. 12 + 49 + 12 = 73; a
            // hidden one leaves it at 12.
            if (batteryAnd4GView.getVisibility() == VISIBLE) {
                recordFlagSize += batteryAnd4GView.getBottom() + minPadding;
            } else {
                batteryAnd4GView.layout(width - imageWidht - minPadding, minPadding,
                        width - minPadding, minPadding + imagetHeight);
                recordFlagSize += minPadding;
            }
        } else {
            // Playback cells have no badge, so the icon sits 12 px from the top.
            recordFlagSize = 12;
        }

        // Icon side is width*30/375 clamped to 35..50: width 375 gives 30, raised to 35; width
        // 1170 gives 93.6, capped at 50.
        float tempSize = width*30/375f;
        int recordSize = (int) Math.max(Math.min(tempSize, 50), 35);

        Logger.debug(TAG, "width " + width + " convert " + tempSize + "onLayout.....record falg " + recordSize);
        mRecordImageView.layout(width - recordSize - 12, recordFlagSize, width - 12, recordFlagSize + recordSize);


    }

    /**
     * These methods are called by our owner to transition the view's states.On
     * the other hand, there is a corresponding "delegate method" which is called
     * by the child monitor as it plays video.
     */

    public void playVideo() {
        // Marks connecting at once, while the monitor setup runs later on the UI thread;
        // bindingInfo must be non-null by then.
        playState = LuVideoPlayState_connecting;
        globalTimerCount = 0;

        // Initialize monitor
        new AsyncTask<Void, Void, Void>() {
            // The background step does nothing; the task only defers the setup to onPostExecute
            // after a round trip through the executor.
            @Override
            public Void doInBackground(Void... params) {
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // stopVideo sets failed, so a stop issued before this step runs cancels the
                // pending start.
                if (playState == LuVideoPlayState_failed) {
                    return;
                }
                if (mLiveMonitor == null) {
                    initMonitor();
                }

                // The monitor is pointed at the bound device and channel before registering, so
                // incoming audio/video reaches it.
                mLiveMonitor.setDID(bindingInfo.book.deviceId);
                mLiveMonitor.setMchannel(bindingInfo.pageIndex);
                DevicesManage.getInstance().
                        regAVListener(bindingInfo.book.deviceId, bindingInfo.pageIndex, mLiveMonitor);
            }
        }.execute();
    }

    /**
     * Re-arms a paused cell. It does not touch the monitor or the listener registration.
     */
    public void resumeVideo() {
        bIgnoreVideo = false;
        globalTimerCount = 0;
        playState = LuVideoPlayState_connecting;
    }

    /**
     * Leaves playState and the monitor registration as they are.
     */
    public void pauseVideo() {
        bIgnoreVideo = true;
        globalTimerCount = 0;
    }

    /**
     * Frames arriving after stopVideo are ignored. Otherwise every frame resets globalTimerCount,
     * and the first one moves playState to connected.
     */
    @Override
    public void didDisplayVideo() {
        if (playState == LuVideoPlayState_failed) {
            Logger.debug(TAG, "--------LuVideoPlayState_failed ignore it----------");
            return;
        }

        globalTimerCount = 0;
        if (playState != LuVideoPlayState_connected) {
            playState = LuVideoPlayState_connected;
        }

        // The overlay is updated only when it changes: live cells switch once to state 1, and
        // playback cells leave status 0 for 5 on the first frame.
        if (!isPlayback && mConnectView.connectSate != 1) {
            Logger.debug(TAG, "--------Gran_ConnectViewState_play----------");

            setConnectSate(1);
        } else if (isPlayback && mPlayackStateView.playBackStatusType == 0) {
            mPlayackStateView.setPlayBackStatusType(5);
        }
    }

    /**
     * Unregisters and detaches the monitor right away so no more frames arrive, but removes the
     * view in a deferred step; bindingInfo must still be set when a monitor exists.
     */
    public void stopVideo() {
        playState = LuVideoPlayState_failed;
        globalTimerCount = 0;
        if (mLiveMonitor != null) {
            DevicesManage.getInstance().
                    unregAVListener(bindingInfo.book.deviceId, bindingInfo.pageIndex, mLiveMonitor);
            mLiveMonitor.setDID("");
            mLiveMonitor.setMchannel(-1);
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs after the executor round trip and removes the monitor even if playVideo set
                // a new one up in between.
                deinitMonitor();
            }
        }.execute();
    }

    // Clears the last frame from the monitor; stopVideo removes the monitor itself later.
    public void clearVideo() {
        if (mLiveMonitor != null) {
            mLiveMonitor.clearDraw(true);
        }
    }

    /**
     * 添加通道到此ConnectView
     */
    @Override
    public void willAddChannel() {
        // Already bound cells never request a new channel; an empty cell asks the owner, always
        // passing 0 as the count.
        if (this.bindingInfo != null) {
            return;
        }

        if (mInterface != null) {
            mInterface.addChannelForDisplayView(this, 0);
        }
    }

    /**
     * 如果有bindingInfo就显示绑定关系。没有显示提示界面
     */
    public void doUpdateBindingInfo() {
        // Sets the overlay state from the binding. With no binding, playback shows status 4 and
        // live shows state 4 with an empty alias.
        if (bindingInfo == null) {
            if (isPlayback == true) {
                mPlayackStateView.setPlayBackStatusType(4);
            } else {
                mConnectView.setDevAlias("");
                setConnectSate(4);
            }
        } else {
            // Online state 3 counts as online. Playback cells then show status 0, which
            // didDisplayVideo later turns into 5.
            if (bindingInfo.book.getOnlineState() == 3) {
                if (isPlayback == true) {
                    mPlayackStateView.setPlayBackStatusType(0);
                } else {
                    mConnectView.setDevAlias(bindingInfo.getLabel());
//                    从磁盘获取预览
                    mConnectView.updatePreviewByPath(bindingInfo.getFilePath());

                    DeviceStateManager dm = DeviceStateManager.INSTANCE;
                    int status = dm.getState(bindingInfo.book.deviceId);
                    // For an online device the connection state picks the overlay: 4 gives 5, 6
                    // gives 6, and anything else shows 2.
                    if (status == 4) {
                        setConnectSate(5);
                    } else if (status == 6) {
                        setConnectSate(6);
                    } else {
                        setConnectSate(2);
                    }

                }
            } else {//IPC设备不在线

                if (isPlayback == true) {
                    mPlayackStateView.setPlayBackStatusType(4);
                } else {
                    mConnectView.setDevAlias(bindingInfo.getLabel());

//                    从磁盘获取预览
                    mConnectView.updatePreviewByPath(bindingInfo.getFilePath());

                    DeviceStateManager dm = DeviceStateManager.INSTANCE;
                    int status = dm.getState(bindingInfo.book.deviceId);
                    // For a device not online, any connection state other than 0 or 1 shows 7; 0
                    // and 1 show 2.
                    if (status != 0 && status != 1) {
                        setConnectSate(7);
                    } else {
                        setConnectSate(2);
                    }

                }
            }
        }
    }

    /**
     * No-op in playback mode, where there is no connect view.
     */
    public void updatePreviewByPath(String imagePath) {
        if (mConnectView != null) {
            mConnectView.updatePreviewByPath(imagePath);
        }
    }

    /**
     * Playback cells only; mPlayackStateView is null in live mode.
     */
    public void setPlaybackStatus(int playBackStatusRecord) {
        mPlayackStateView.setPlayBackStatusType(playBackStatusRecord);
    }

    /**
     * Compares by reference, so passing the same Chapter again skips the refresh even if its
     * fields changed; passing null clears the cell.
     */
    public void setBindingInfo(Chapter oUserDevice) {
        if (bindingInfo == oUserDevice) {
            return;
        }
        bindingInfo = oUserDevice;

        this.doUpdateBindingInfo();
    }

    @Override
    public boolean isSelected()  {
        return selected;
    }

    /**
     * Also swaps the background between the selected and normal border drawables.
     */
    @Override
    public void setSelected(boolean selected_) {
        this.selected = selected_;
        this.setBackground(m_context.getDrawable(selected_ ? R.drawable.g_textview_shape_board_selected : R.drawable.g_textview_shape_board_normal));
    }

    public void setEnablePTZ(boolean enablePTZ) {
        this.enablePTZ = enablePTZ;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    /**
     * Turning recording on restarts the blink loop from a clean state; turning it off hides the
     * icon and cancels the pending blink.
     */
    public void setRecordState(boolean recordState) {
        this.recordState = recordState;
        if (recordState == true) {
            mRecordImageView.setVisibility(VISIBLE);
            // The handler shows when mIsVisible is false, so forcing false makes the first tick
            // show the icon at full alpha.
            recordFlagHandler.mIsVisible = false;
            recordFlagHandler.removeMessages(0x0);
            recordFlagHandler.sendEmptyMessage(0x0);
        } else {
            mRecordImageView.setVisibility(GONE);
            recordFlagHandler.removeMessages(0x0);
        }
    }

    /**
     * The monitor is updated along with this view, keeping its visibility in step with the cell.
     */
    @Override
    public void setVisibility(int visibility) {
        if (mLiveMonitor != null) {
            mLiveMonitor.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }


    /**
     * Playback cells have no connect view and ignore this.
     */
    public void setConnectSate(int newState) {
        if (mConnectView == null) return;

        // Requested state 3 is downgraded to 2 unless the overlay is already in 1 or 3; in both
        // cases playState goes back to connecting.
        if (newState == 3) {
            if (mConnectView.connectSate != 1 && mConnectView.connectSate != 3) {
                newState = 2;
            }
            playState = LuVideoPlayState_connecting;
        }
        // 多通道设备中当前通道不可用时显示为无效状态
        if (DeviceStore.isHideInvalidChannel(m_context) && this.bindingInfo != null &&
                this.bindingInfo.book.getChannelCount() > 1) {
            // Channel numbers here are 1-based: pageIndex 0 is checked as channel 1. An
            // out-of-range or disallowed channel on a multi-channel device is forced to 9,
            // overriding the requested state.
            if (this.bindingInfo.book.isChannelOutOfRange(this.bindingInfo.pageIndex + 1)
                    || !this.bindingInfo.book.isChannelAllowed(this.bindingInfo.pageIndex + 1)
            ) {
                newState = 9;
            }
        }
        mConnectView.setConnectSate(newState);
    }

    /**
     * Live cells only, since playback cells have no badge.
     */
    public void updateBatteryInfo() {
        if (batteryAnd4GView == null) {
            return;
        }

        // The battery level and charging flag are passed as -1 and false; only the 4G strength is
        // filled in.
        int batteryLevel = -1;
        boolean charging = false;
        int _4gSignalStrength = -1;

        // The strength stays -1 unless the device's connection state is 3, it supports 4G, it has
        // an apiClient and the IMEI entry is not "No Sim Card".
        if (bindingInfo != null && DeviceStateManager.INSTANCE.getState(bindingInfo.book.deviceId) == 3) {
            if (bindingInfo.book.supports4G()) {
                ConfigBase cg = bindingInfo.book.apiClient;
                if (cg != null) {
                    if (!"No Sim Card".equals(l_2.f0(cg.json, "IMEI"))) {
                        _4gSignalStrength = l_2.Z(cg.json, "_4GSignalStrength", 0);
                    }
                }
            }
        }
        // The badge shows only for a positive strength, so 0 or -1 hides it.
        batteryAnd4GView.setVisibility(_4gSignalStrength > 0 ? VISIBLE : GONE);
        batteryAnd4GView.setBatteryAnd4G(batteryLevel, charging, _4gSignalStrength);

        Logger.debug(TAG, "request layout onLayout");
        // Runs onLayout directly with the current bounds so the record icon moves at once to match
        // the badge's new visibility.
        onLayout(false, getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Builds the snapshot from the monitor's current m_yuvDatas at m_width x m_height; returns
     * null when no monitor exists.
     */
    public Bitmap getBitmap() {
        if (mLiveMonitor == null) return null;
        else {
            return Monitor.convertBitmap(mLiveMonitor.m_yuvDatas, mLiveMonitor.m_width, mLiveMonitor.m_height);
        }
    }

    /**
     * Self-rescheduling blink: each message flips the icon between alpha 0 and 255 and posts the
     * next one 500 ms later, until setRecordState removes message 0.
     */
    public class LuRecordFlagHandler extends Handler {
        public boolean mIsVisible = true;
        @Override
        public void handleMessage(Message msg) {
            if (mIsVisible) {
                Logger.debug(TAG, "recordFlagHandler hide");
                mRecordImageView.setImageAlpha(0);
            } else {
                Logger.debug(TAG, "recordFlagHandler show");
                mRecordImageView.setImageAlpha(255);
            }
            mIsVisible = !mIsVisible;
            recordFlagHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Forwarded to the owner only in playback mode; mInterface must be set by then.
     */
    @Override
    public void updatePlaybackTimestamp(long dateMillis, int lTotalSize) {
        if (isPlayback) {
            mInterface.updatePlaybackTimestamp(dateMillis, lTotalSize);
        }
    }


    /**
     * Implemented by the owner of a grid of cells; every call passes the cell or value that
     * triggered it.
     */
    public interface Gran_DisplayViewCallback {

        public void updatePlaybackTimestamp(long dateMillis, int channel);

        public void digitZoomValueChanged(float zoomvalue);

        public void singleTapOnDisplayView(Gran_DisplayView displayView);

        public void doubleTapOnDisplayView(Gran_DisplayView displayView);

        public void willShowNextDisplayGroup(boolean willShowNext);

        /**
         * Called from willAddChannel only for an unbound cell, with count 0.
         */
        public void addChannelForDisplayView(Gran_DisplayView displayView, int count);

        /**
         * Carries the raw screen coordinates from the touch event, not coordinates local to the
         * cell.
         */
        public void onTouchInfo(Gran_DisplayView displayView,int action, float x, float y);
    }

    /**
     * Call after construction and before any touch or frame. The connect view talks back to this
     * cell, which filters add-channel requests for bound cells, while the playback view is given
     * the owner's callback directly.
     */
    public void setInterface(Gran_DisplayViewCallback delegateInterface) {
        this.mInterface = delegateInterface;
        if (mConnectView != null) {
            mConnectView.setInterface(this);
        }
        if (mPlayackStateView != null) {
            mPlayackStateView.setInterface(delegateInterface);
        }
    }
}
