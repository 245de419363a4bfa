/*
 * Arranges a fixed pool of Gran_DisplayView children into layouts of 1, 4, 6, 8, 9 or 16 windows
 * and assigns camera channels (Chapter objects) to them. Each window's rectangle comes from four
 * tables of fractions of the container size, with one row per layout. bindingCameras or
 * bindingDevices fill bindingInfoArr and call bindingToNext. bindingToNext places chapters into
 * slots and records each placed view in displayBindingInfo under a device/channel key, which the
 * play, stop and state methods look up. curDisplayView is the focused window; exclusive mode,
 * which changeLayout switches on for single-window layouts, limits binding and snapshots to that
 * window. Taps and gestures from the children come back through the view callback and are passed
 * on to a Gran_DisplayManagerCallback, which may veto selection and performs layout switches
 * itself.
 */
package com.zaltatia.ipc.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.device.Chapter;
import app.device.DeviceInfo;
import app.device.PagedChannelList;
import app.util.FileUtil;

import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gran_DisplayManager extends ViewGroup
        implements Gran_DisplayView.Gran_DisplayViewCallback {

    private static final String TAG = Gran_DisplayManager.class.getSimpleName();

    private static final int VIDEO_VIEW_COUNT = 1;

    /**
     * Each constant's value equals the number of windows in its layout, so the 1x5 and 1x7 layouts
     * hold 6 and 8 windows. The same integers are compared numerically elsewhere: for example,
     * lastLayoutType > layoutType means the previous layout had more windows.
     */
    public static final int LuDisplayLayoutType_1x1 = 1;
    public static final int LuDisplayLayoutType_2x2 = 4;
    public static final int LuDisplayLayoutType_1x5 = 6;
    public static final int LuDisplayLayoutType_1x7 = 8;
    public static final int LuDisplayLayoutType_3x3 = 9;
    public static final int LuDisplayLayoutType_4x4 = 16;

    // 每种布局下各窗口的相对边界（按宽高比例）
    public final static float leftScaleArr[][] = {
            {
                    0,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,

                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0f,
                    0.5f,
                    0f,
                    0.5f,

                    1f,
                    1f,
                    1f,
                    1f,

                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0f,
                    0.6666f,
                    0.6666f,
                    0f,

                    0.33333f,
                    0.6666f,
                    1f,
                    1f,

                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0f,
                    0.75f,
                    0.75f,
                    0.75f,

                    0f,
                    0.25f,
                    0.5f,
                    0.75f,

                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0f,
                    0.3333f,
                    0.6666f,
                    0f,

                    0.3333f,
                    0.6666f,
                    0f,
                    0.3333f,

                    0.6666f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0f,
                    0.25f,
                    0.5f,
                    0.75f,

                    0f,
                    0.25f,
                    0.5f,
                    0.75f,

                    0f,
                    0.25f,
                    0.5f,
                    0.75f,

                    0f,
                    0.25f,
                    0.5f,
                    0.75f,
            },
    };

    /**
     * In all four tables, row r is the layout row chosen by indexForLayout (0 1x1, 1 2x2, 2 1x5, 3
     * 1x7, 4 3x3, 5 4x4) and column i is the slot index. A window's edge is its fraction times the
     * container width or height. Slots a layout does not use get left/top 1 and right/bottom 2,
     * which places them entirely beyond the container's right and bottom edges.
     */
    public final static float topScaleArr[][] = {
            {
                    0,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0f,
                    0f,
                    0.5f,
                    0.5f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0f,
                    0f,
                    0.3333f,
                    0.6666f,

                    0.6666f,
                    0.6666f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0,
                    0,
                    0.25f,
                    0.5f,
                    0.75f,

                    0.75f,
                    0.75f,
                    0.75f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0,
                    0,
                    0,
                    0.3333f,

                    0.3333f,
                    0.3333f,
                    0.6666f,
                    0.6666f,

                    0.6666f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
            },
            {
                    0f,
                    0f,
                    0f,
                    0f,
                    0.25f,
                    0.25f,
                    0.25f,
                    0.25f,
                    0.5f,
                    0.5f,
                    0.5f,
                    0.5f,
                    0.75f,
                    0.75f,
                    0.75f,
                    0.75f,
            },
    };

    /**
     * In row 2 (1x5), slot 0 spans 0 to 0.6666 on both axes, slots 1 and 2 stack in the right
     * third, and slots 3 to 5 share the bottom third. Row 3 (1x7) follows the same pattern with a
     * 0.75 main window, three windows on the right and four along the bottom.
     */
    public final static float rightScaleArr[][] = {
            {
                    1f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.5f,
                    1f,
                    0.5f,
                    1f,

                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.6666f,
                    1f,
                    1f,
                    0.3333f,

                    0.6666f,
                    1f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.75f,
                    1f,
                    1f,
                    1f,
                    0.25f,
                    0.5f,
                    0.75f,
                    1f,

                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.3333f,
                    0.6666f,
                    1f,
                    0.3333f,

                    0.6666f,
                    1f,
                    0.3333f,
                    0.6666f,
                    1f,

                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.25f,
                    0.5f,
                    0.75f,
                    1f,
                    0.25f,
                    0.5f,
                    0.75f,
                    1f,

                    0.25f,
                    0.5f,
                    0.75f,
                    1f,

                    0.25f,
                    0.5f,
                    0.75f,
                    1f,
            },
    };

    /**
     * Worked example for row 1 (2x2) in an 800x600 container: slot 3 has fractions 0.5, 0.5, 1, 1.
     * The layout code turns these into (400, 300, 799, 599), because right and bottom lose one
     * pixel after scaling.
     */
    public final static float bottomScaleArr[][] = {
            {
                    1f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.5f,
                    0.5f,
                    1f,
                    1f,

                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.6666f,
                    0.3333f,
                    0.6666f,
                    1f,
                    1f,

                    1f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.75f,
                    0.25f,
                    0.5f,
                    0.75f,

                    1f,
                    1f,
                    1f,
                    1f,

                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.3333f,
                    0.3333f,
                    0.3333f,
                    0.6666f,

                    0.6666f,
                    0.6666f,
                    1f,
                    1f,

                    1f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
                    2f,
            },
            {
                    0.25f,
                    0.25f,
                    0.25f,
                    0.25f,

                    0.5f,
                    0.5f,
                    0.5f,
                    0.5f,

                    0.75f,
                    0.75f,
                    0.75f,
                    0.75f,

                    1f,
                    1f,
                    1f,
                    1f,
            },
    };

    /**
     * Context kept for creating the child display views in createDisplayViews.
     */
    private Context m_context;
    /**
     * Stays null until setInterface is called; every forward checks for null, so events are simply
     * dropped without a callback.
     */
    private Gran_DisplayManagerCallback mInterface = null;
    /**
     * One of the layout constants. It selects the table row and the number of visible windows;
     * changeLayout is the normal way to alter it.
     */
    public int layoutType;
    /**
     * Fixes the pool size through maxDisplayNum, and sets how many slots bindingToNext scans for
     * an existing selection.
     */
    public int maxlayoutType;
    /**
     * Starts at 1 and is rewritten by changeLayout and doubleTapOnDisplayView.
     * updateDisplayViewsLayout compares it with layoutType to decide the order in which slots are
     * placed.
     */
    public int lastLayoutType = 1;
    /**
     * Changed only through setExclusive, which also pushes the flag to every child view.
     */
    private boolean exclusive = false;

    /**
     * Stays null until initialize runs; after that it holds maxDisplayNum views, and the list
     * index is the slot index used in the scale tables.
     */
    private List<Gran_DisplayView> displayViewArr;
    /**
     * The focused window; it can be null, and several methods fall back to slot 0 when it is.
     */
    public Gran_DisplayView curDisplayView;

    /**
     * Number of views in the pool, derived from maxlayoutType; for example, a 4x4 maximum gives 16
     * views.
     */
    public int maxDisplayNum;
    /**
     * Keys are DeviceInfo.formatKey(deviceId, pageIndex) of the bound chapter. Only views that
     * bindingToNext or bindDevice registered appear here.
     */
    public Map<String, Gran_DisplayView> displayBindingInfo = new HashMap<String, Gran_DisplayView>();
    /**
     * Ordered chapters waiting for or holding slots. bindingToNext consumes them front to back.
     */
    public List<Chapter> bindingInfoArr = new ArrayList<>();


    /**
     * Every constructor only sets the context and background through initLayout; no child views
     * exist until initialize is called.
     */
    public Gran_DisplayManager(Context context) {
        super(context);
        initLayout(context);
    }

    public Gran_DisplayManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public Gran_DisplayManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public Gran_DisplayManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    /**
     * Writes rows and columns into element 0 of the two caller-supplied arrays, which must each
     * have a length of at least 1. The 1x5 and 1x7 layouts map to 3x3 and 4x4 grids, and unknown
     * types map to 1x1.
     */
    private void getRowColumValue(int[] row, int[] column) {
        switch (layoutType) {
            case LuDisplayLayoutType_1x1:
                row[0] = 1;
                column[0] = 1;
                break;
            case LuDisplayLayoutType_2x2:
                row[0] = 2;
                column[0] = 2;
                break;
            case LuDisplayLayoutType_1x5:
            case LuDisplayLayoutType_3x3:
                row[0] = 3;
                column[0] = 3;
                break;
            case LuDisplayLayoutType_1x7:
            case LuDisplayLayoutType_4x4:
                row[0] = 4;
                column[0] = 4;
                break;
            default: {
                row[0] = 1;
                column[0] = 1;
            }
        }
    }

    /**
     * Returns the window count for a layout constant; any unknown value counts as one window,
     * which sends callers into their single-window paths.
     */
    private int displayNumForLayout(int layout) {
        switch (layout) {
            case LuDisplayLayoutType_1x1:
                return 1;
            case LuDisplayLayoutType_2x2:
                return 4;
            case LuDisplayLayoutType_3x3:
                return 9;
            case LuDisplayLayoutType_1x5:
                return 6;
            case LuDisplayLayoutType_1x7:
                return 8;
            case LuDisplayLayoutType_4x4:
                return 16;
            default:
                return 1;
        }
    }

    /**
     * The returned index is the row in the scale tables. Note that 1x7 maps to row 3 and 3x3 to
     * row 4, which differs from their numeric order; unknown layouts use row 0.
     */
    private int indexForLayout(int layout) {
        switch (layout) {
            case LuDisplayLayoutType_1x1:
                return 0;
            case LuDisplayLayoutType_2x2:
                return 1;
            case LuDisplayLayoutType_1x5:
                return 2;
            case LuDisplayLayoutType_3x3:
                return 4;
            case LuDisplayLayoutType_1x7:
                return 3;
            case LuDisplayLayoutType_4x4:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * 设置当前窗口的录像状态
     */
    public void setRecordState(boolean recordState) {
        // Does nothing when no view is focused; only the focused window's record state is changed.
        if (curDisplayView != null) {
            curDisplayView.setRecordState(recordState);
        }
    }

    /**
     * 排他Exclusive
     */
    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        // Returning early when the flag is unchanged avoids pushing it to every child again. Both
        // this method and the loop below need initialize to have created displayViewArr first.
        if (exclusive == this.exclusive) {
            return;
        }
        this.exclusive = exclusive;

        for (Gran_DisplayView displayView : displayViewArr) {
            displayView.setExclusive(exclusive);
        }
    }

    /**
     * 设置DisplayManager回调接口
     */
    public void setInterface(Gran_DisplayManagerCallback callchain) {
        mInterface = callchain;
    }

    //---------------------------- 播放相关 ----------------------------

    public void resumeWithIdentify(String identify) {
        // identify must be built by DeviceInfo.formatKey(deviceId, pageIndex); keys with no bound
        // view return silently here and in the other lookups below.
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }
        Logger.log(TAG, identify + " 将要 恢复 摄像机的视频");
        displayView.resumeVideo();
        displayView.playVideo();
    }

    public void pauseWithIdentify(String identify) {
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }
        Logger.log(TAG, identify + " 将要 暂停 摄像机的视频");
        // Pause is followed by stop, the mirror of the resume-then-play order in
        // resumeWithIdentify.
        displayView.pauseVideo();
        displayView.stopVideo();
    }

    public Gran_DisplayView stopWithIdentify(String identify, int state) {
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return null;
        }
        // Stops the stream, records the supplied connect state, then blanks the picture. The view
        // is returned so the caller can act on the same window; null means nothing was bound under
        // that key.
        displayView.stopVideo();
        displayView.setConnectSate(state);
        displayView.clearVideo();
        return displayView;
    }

    public void playWithIdentify(String identify) {
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }
        // Uses the same resume-then-play sequence as resumeWithIdentify but logs nothing, then
        // sets connect state 2 on the view.
        displayView.resumeVideo();
        displayView.playVideo();
        displayView.setConnectSate(2);
    }

    public boolean isPlayingForIdentify(String identify) {
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return false;
        }
        // An unbound key yields false both here and in isStopedForIdentify, so false from one does
        // not imply the other is true.
        return displayView.playState == 2;
    }

    public boolean isStopedForIdentify(String identify) {
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return false;
        }
        return displayView.playState == 0;
    }

    //---------------------------- 显示相关 ----------------------------

    public void updateBatteryInfoForIdentify(String identify) {
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }
        displayView.updateBatteryInfo();
    }

    public void updateConnectState(int state, String identify) {
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }
        displayView.setConnectSate(state);
    }

    public void updatePlayStateForCamera(DeviceInfo deviceInfo, int channel) {
        // With a negative channel the method probes channels 0 to 15 of the device, skipping keys
        // that are not bound.
        if (channel < 0) {
            //channel< 0 表示更新全部连接的摄像机
            for (int i = 0; i < 16; i++) {
                String identify = DeviceInfo.formatKey(deviceInfo.deviceId, i);
                Gran_DisplayView displayView = displayBindingInfo.get(identify);
                if (displayView == null) {
                    continue;
                }
                // Views whose playState is 2 are skipped, so only windows not in that state
                // refresh from their binding info.
                if (displayView.playState == 2) {
                    continue;
                }
                displayView.doUpdateBindingInfo();
            }
            return;
        }
        String identify = DeviceInfo.formatKey(deviceInfo.deviceId, channel);
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }
        if (displayView.playState == 2) {
            return;
        }

        displayView.doUpdateBindingInfo();
    }

    public Bitmap getBitmap(String identify) {
        Gran_DisplayView displayView = displayBindingInfo.get(identify);
        // Returns null for an unbound key, and otherwise returns whatever the view's getBitmap
        // gives.
        if (displayView == null) {
            return null;
        }
        return displayView.getBitmap();
    }

    private void updateDisplayViewsLayout() {
        // Reads the container size at call time, so before the first layout pass every rectangle
        // collapses to zero.
        int layoutIndex = indexForLayout(layoutType);
        int w = getWidth();
        int h = getHeight();
        int displayNum = displayNumForLayout(layoutType);
        // A single-window layout ignores the tables: one view fills the container and the rest are
        // parked.
        if (displayNum == 1) {
            float left = 0;
            float top = 0;
            float right = 1;
            float bottom = 1;
            for (int i = 0; i < maxDisplayNum; i++) {
                // The current view gets the full rectangle; with no current view, slot 0 does.
                if ((curDisplayView != null && displayViewArr.get(i) == curDisplayView) || (curDisplayView == null && i == 0)) {
                    displayViewArr.get(i).layout((int) (left * w),
                            (int) (top * h),
                            (int) (right * w),
                            (int) (bottom * h));
                } else {
                    // Right and bottom lie below left and top, so the view gets no drawable area
                    // at the bottom-right corner.
                    displayViewArr.get(i).layout(w, h, 0, 0);
                }
            }
        } else {
            // When moving from a layout with more windows, the slots beyond the new count are
            // moved to their off-screen table positions first, and the visible slots are placed
            // afterwards.
            if (lastLayoutType > layoutType) {
                for (int i = displayNum; i < maxDisplayNum; i++) {
                    float left = leftScaleArr[layoutIndex][i];
                    float top = topScaleArr[layoutIndex][i];
                    float right = rightScaleArr[layoutIndex][i];
                    float bottom = bottomScaleArr[layoutIndex][i];
                    ((Gran_DisplayView) displayViewArr.get(i)).layout((int) (left * w),
                            (int) (top * h),
                            (int) (right * w) - 1,
                            (int) (bottom * h) - 1);
                }
                for (int i = 0; i < displayNum; i++) {
                    float left, top, right, bottom;
                    left = leftScaleArr[layoutIndex][i];
                    top = topScaleArr[layoutIndex][i];
                    right = rightScaleArr[layoutIndex][i];
                    bottom = bottomScaleArr[layoutIndex][i];
                    // Subtracting one pixel from right and bottom leaves a one-pixel strip of
                    // background between neighbours. In 2x2 at 800 wide, slot 0 ends at 399 and
                    // slot 1 starts at 400.
                    displayViewArr.get(i).layout((int) (left * w),
                            (int) (top * h),
                            (int) (right * w) - 1,
                            (int) (bottom * h) - 1);
                }
            } else {
                // When growing or keeping the same count, every slot is placed in index order,
                // visible slots from their cells and the rest off-screen.
                for (int i = 0; i < maxDisplayNum; i++) {
                    float left = leftScaleArr[layoutIndex][i];
                    float top = topScaleArr[layoutIndex][i];
                    float right = rightScaleArr[layoutIndex][i];
                    float bottom = bottomScaleArr[layoutIndex][i];
                    ((Gran_DisplayView) displayViewArr.get(i)).layout((int) (left * w),
                            (int) (top * h),
                            (int) (right * w) - 1,
                            (int) (bottom * h) - 1);
                }
            }
        }
    }

    /**
     * Gives the width of one grid cell; the 1x5 and 1x7 layouts fall to the default and return the
     * full container width.
     */
    private int displayViewWidth() {
        int w = getWidth();
        switch (layoutType) {
            case LuDisplayLayoutType_1x1:
                w = getWidth();
                break;
            case LuDisplayLayoutType_2x2:
                w = getWidth() / 2;
                break;
            case LuDisplayLayoutType_3x3:
                w = getWidth() / 3;
                break;
            case LuDisplayLayoutType_4x4:
                w = getWidth() / 4;
                break;
            default:
                break;
        }
        return w;
    }

    /**
     * Gives the height counterpart of displayViewWidth, with the same full-height result for 1x5
     * and 1x7.
     */
    private int displayViewHeight() {
        int h = getHeight();
        switch (layoutType) {
            case LuDisplayLayoutType_1x1:
                h = getHeight();
                break;
            case LuDisplayLayoutType_2x2:
                h = getHeight() / 2;
                break;
            case LuDisplayLayoutType_3x3:
                h = getHeight() / 3;
                break;
            case LuDisplayLayoutType_4x4:
                h = getHeight() / 4;
                break;
            default:
                break;
        }
        return h;
    }

    // 当前的布局发生变化
    public boolean changeLayout(int aType) {
        // Requesting the current layout changes nothing visible, but it still syncs lastLayoutType
        // and returns false.
        if (this.layoutType == aType) {
            this.lastLayoutType = this.layoutType;
            return false;
        }

        this.layoutType = aType;
        int currentDisplayNum = displayNumForLayout(layoutType); // 当前布局中，DisplayView的数量。


        // Entering a single-window layout turns exclusive mode on for every view, and leaving one
        // turns it off.
        setExclusive(currentDisplayNum == 1);

        // This runs before lastLayoutType is updated at the end of the method, so
        // updateDisplayViewsLayout still sees the previous layout and picks the shrink ordering
        // correctly.
        updateDisplayViewsLayout();
        for (int i = 0; i < maxDisplayNum; i++) {
            // Description text is built but not used.
            new StringBuilder().append(".............will layout ").append(i);
            Gran_DisplayView localDisplayView = displayViewArr.get(i);
            // Every child's exclusive flag is cleared, then only the focused view is marked
            // exclusive and selected when the layout is single-window or exclusive. As a result,
            // just that child carries the flag even though the manager's own flag is on.
            localDisplayView.setExclusive(false);
            if (currentDisplayNum == 1 || exclusive) {
                if (curDisplayView != null) {
                    curDisplayView.setExclusive(true);
                    curDisplayView.setSelected(true);
                }
            }
            localDisplayView.setVisibility(View.VISIBLE);
        }

        // In 1x1, only the focused view, or slot 0 when none is focused, stays visible.
        if (aType == LuDisplayLayoutType_1x1) {
            for (int i = 0; i < maxDisplayNum; i++) {
                if (curDisplayView != null) {
                    displayViewArr.get(i).setVisibility((displayViewArr.get(i) == curDisplayView) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    displayViewArr.get(i).setVisibility((i == 0) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        } else {
            // In grids, slots at or past the window count are hidden; for example, switching from
            // 4x4 to 2x2 with 16 views hides slots 4 to 15.
            for (int i = currentDisplayNum; i < maxDisplayNum; i++) {
                displayViewArr.get(i).setVisibility(INVISIBLE);
            }
        }

        this.lastLayoutType = this.layoutType;
        // Description text is built but not used.
        new StringBuilder(".............did layout, lastLayoutType = ").append(lastLayoutType);
        for (Gran_DisplayView dv : displayViewArr) {
            new StringBuilder().append((dv.bindingInfo == null) ? "null" : dv.bindingInfo.getLabel()).append(" view visible ").append(dv.getVisibility())
                .append(" left = ").append(dv.getLeft())
                .append(" top = ").append(dv.getTop())
                .append(" width = ").append(dv.getWidth())
                .append(" height = ").append(dv.getHeight());
        }

        return true;
    }

    @Override
    public void singleTapOnDisplayView(Gran_DisplayView displayView) {
        // Taps on empty windows are ignored completely, including the forward to the callback.
        if (displayView.bindingInfo == null) {
            return;
        }
        boolean shouldSelected = true;
        // The callback may veto selection, but the tap itself is still forwarded below.
        if (mInterface != null && !mInterface.enableSelectDisplayView(displayView)) {
            shouldSelected = false;
        }
        if (shouldSelected) {
            updateCurrentSelection(displayView);
        }
        if (mInterface != null) {
            mInterface.singleTapOnDisplayView(displayView);
        }
    }

    @Override
    public void doubleTapOnDisplayView(Gran_DisplayView displayView) {
        // 在 1x1 布局情况下，且 上一次的布局也是 1x1，忽略并退出。
        if (layoutType == 1 && lastLayoutType == 1){
            return;
        }

        // A vetoed double tap cancels everything, including the layout request.
        if (mInterface != null && !mInterface.enableSelectDisplayView(displayView)) {
            return;
        }
        updateCurrentSelection(displayView);
        if (mInterface != null) {
            mInterface.singleTapOnDisplayView(displayView);
        }

        // Double tap toggles layouts: from a grid it requests 1, and from 1x1 it requests the
        // remembered previous layout. For example, with layoutType 4 the value is 1.
        int ll = layoutType == 1 ? lastLayoutType : 1;

        if (mInterface != null) {
            mInterface.willChange2LayoutType(ll);
        }

        // Reads layoutType after the callback has run, so the value stored depends on whether the
        // callback already switched the layout.
        lastLayoutType = layoutType;
        // Description text is built but not used.
        new StringBuilder("----------222---------lastLayoutType = ").append(lastLayoutType);
    }

    @Override
    public void addChannelForDisplayView(Gran_DisplayView displayView, int focusAtUidAndStreamType) {
        // Forwarded unchanged; the manager itself binds nothing here.
        if (mInterface != null) {
            mInterface.addChannelForDisplayView(displayView, focusAtUidAndStreamType);
        }
    }

    public void snapAllPreviwes() {
        // In exclusive mode only the first bound, selected view is saved, and the method returns
        // right after that view even if its bitmap was null.
        if (isExclusive()) {
            for (Gran_DisplayView dv : displayViewArr) {
                if (dv.bindingInfo == null) {
                    continue;
                }
                if (!dv.isSelected()) {
                    continue;
                }
                Bitmap snap = dv.getBitmap();
                if (snap != null) {
                    FileUtil.saveJpeg(snap, dv.bindingInfo.getFilePath(), 60);
                    // For a chapter other than page 0, the saved JPEG is also copied to the
                    // thumbnail directory under the device's page-0 key.
                    if (dv.bindingInfo.pageIndex != 0) {
                        String thumbPreviewPath = FileUtil.thumbDir + DeviceInfo.formatKey(dv.bindingInfo.book.deviceId, 0);
                        FileUtil.copyFile(new File(dv.bindingInfo.getFilePath()), new File(thumbPreviewPath));
                    }
                }
                return;
            }
        } else {
            // Outside exclusive mode, every bound view with a bitmap is saved at JPEG quality 60
            // to its chapter's file path.
            for (Gran_DisplayView dv : displayViewArr) {
                if (dv.bindingInfo == null) {
                    continue;
                }
                Bitmap snap = dv.getBitmap();
                if (snap != null) {
                    FileUtil.saveJpeg(snap, dv.bindingInfo.getFilePath(), 60);
                }
            }
        }
    }

    /**
     * Unbinds all views and empties the key map, but leaves bindingInfoArr as it is;
     * bindingCameras clears that list itself.
     */
    public void clearAllBindingInfo() {
        for (Gran_DisplayView displayView : displayViewArr) {
            displayView.setBindingInfo(null);
        }
        this.displayBindingInfo.clear();
    }

    /**
     * 释放当前窗口的通道，当前的布局不发生改变
     */
    public void clearCurrentBindingInfo() {

        // Requires curDisplayView and its bindingInfo to be non-null, since both are dereferenced
        // before any other step.
        String identify = DeviceInfo.formatKey(this.curDisplayView.bindingInfo.book.deviceId, this.curDisplayView.bindingInfo.pageIndex);
        this.displayBindingInfo.remove(identify);
        this.bindingInfoArr.remove(this.curDisplayView.bindingInfo);

        this.curDisplayView.stopVideo();
        this.curDisplayView.setBindingInfo(null);
        // Connect state 4 is the same value bindingToNext gives to slots left without a chapter.
        this.curDisplayView.setConnectSate(4);
        this.curDisplayView.clearVideo();
        this.curDisplayView.setSelected(false);

        // Clearing a window always leaves exclusive mode, and the callback is told which view was
        // exclusive.
        setExclusive(false);
        if (mInterface != null) {
            mInterface.didEnterExlusive(exclusive, this.curDisplayView);
        }

        int currentDisplayNum = this.displayNumForLayout(layoutType);
        int layoutIndex = this.indexForLayout(layoutType);
        int w = getWidth();
        int h = getHeight();
        // The emptied view is laid out again at its own cell, or full size in a single-window
        // layout.
        if (currentDisplayNum == 1) {
            this.curDisplayView.layout(0, 0, w, h);
        } else {
            int idx = displayViewArr.indexOf(this.curDisplayView);
            float left = leftScaleArr[layoutIndex][idx];
            float top = topScaleArr[layoutIndex][idx];
            float right = rightScaleArr[layoutIndex][idx];
            float bottom = bottomScaleArr[layoutIndex][idx];
            this.curDisplayView.layout((int) (left * w),
                    (int) (top * h),
                    (int) (right * w) - 1,
                    (int) (bottom * h) - 1);
        }

        // The new focus is the first bound view among the visible slots. It stays null when none
        // is bound, and the focus callback then receives null.
        this.curDisplayView = null;
        for (int i = 0; i < currentDisplayNum; i++) {
            if (displayViewArr.get(i).bindingInfo != null) {
                this.curDisplayView = displayViewArr.get(i);
                this.curDisplayView.setSelected(true);
                break;
            }
        }
        if (this.mInterface != null) {
            this.mInterface.focusOnDisplayView(this.curDisplayView);
        }
    }

    /**
     * Every chapter in arr must be registered in displayBindingInfo, because its view is used
     * without a null check.
     */
    public void clearBindingInfo(List<Chapter> arr) {
        int layoutIndex = indexForLayout(layoutType);
        int w = getWidth();
        int h = getHeight();

        boolean layoutRequired = false;

        for (Chapter bindingInfo : arr) {
            String viewIdentify = DeviceInfo.formatKey(bindingInfo.book.deviceId, bindingInfo.pageIndex);
            Gran_DisplayView displayView = this.displayBindingInfo.get(viewIdentify);
            // Only clearing the focused window triggers the exclusive reset, relayout and refocus
            // below; other windows are just emptied.
            if (this.curDisplayView == displayView) {
                layoutRequired = true;
            }

            displayView.stopVideo();
            displayView.setBindingInfo(null);
            displayView.clearVideo();
            displayView.setSelected(false);
            this.displayBindingInfo.remove(viewIdentify);
            this.bindingInfoArr.remove(bindingInfo);
        }


        if (!layoutRequired) {
            return;
        }


        setExclusive(false);
        if (mInterface != null) {
            mInterface.didEnterExlusive(exclusive, this.curDisplayView);
        }

        int currentDisplayNum = this.displayNumForLayout(layoutType);
        if (currentDisplayNum == 1) {
            this.curDisplayView.layout(0, 0, w, h);
        } else {
            int idx = displayViewArr.indexOf(this.curDisplayView);
            float left = leftScaleArr[layoutIndex][idx];
            float top = topScaleArr[layoutIndex][idx];
            float right = rightScaleArr[layoutIndex][idx];
            float bottom = bottomScaleArr[layoutIndex][idx];
            this.curDisplayView.layout((int) (left * w),
                    (int) (top * h),
                    (int) (right * w) - 1,
                    (int) (bottom * h) - 1);
        }

        this.curDisplayView = null;
        for (int i = 0; i < currentDisplayNum; i++) {
            if (displayViewArr.get(i).bindingInfo != null) {
                this.curDisplayView = displayViewArr.get(i);
                this.curDisplayView.setSelected(true);
                break;
            }
        }
        if (this.mInterface != null) {
            this.mInterface.focusOnDisplayView(this.curDisplayView);
        }
    }

    public void bindingCameras(List<DeviceInfo> devices) {
        // In a single-window or exclusive layout with a bound focused view, the device list is
        // ignored: every other view is unbound and the current binding is kept.
        if (displayNumForLayout(layoutType) == 1 || exclusive) {
            if (curDisplayView != null && curDisplayView.bindingInfo != null) {
                for (Gran_DisplayView view : displayViewArr) {
                    if (curDisplayView == view){
                        continue;
                    }
                    view.setBindingInfo(null);
                }
                return;
            }
        }

        clearAllBindingInfo();
        bindingInfoArr.clear();
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo device = devices.get(i);
            // Each device adds one Chapter per channel in order; for example, devices with 4 and 1
            // channels give 5 chapters numbered 0 to 3 and then 0.
            for (int j = 0; j < device.channelNumber; j++) {

                Chapter cp = new Chapter(device, j);
                bindingInfoArr.add(cp);
            }
        }
        bindingToNext();
        if (mInterface != null) {
            mInterface.focusOnDisplayView(curDisplayView);
        }
    }

    /**
     * All three zoom calls return 1.0 when nothing is focused, and otherwise return the focused
     * view's value.
     */
    public float zoomscale() {
        if (curDisplayView == null) {
            return 1.0f;
        }
        return curDisplayView.zoomscale();
    }

    public float zoomin() {
        if (curDisplayView == null) {
            return 1.0f;
        }
        return curDisplayView.zoomin();
    }

    public float zoomout() {
        if (curDisplayView == null) {
            return 1.0f;
        }
        return curDisplayView.zoomout();
    }

    /**
     * Applies to every view in the pool, including hidden ones.
     */
    public void setEnablePTZ(boolean enable) {
        for (Gran_DisplayView view : displayViewArr) {
            view.setEnablePTZ(enable);
        }
    }

    //默认绑定到next
    public void bindingDevices(List<Chapter> bindingInfo) {
        // Passing null as focusAt keeps the current focus where it remains bound.
        bindingDevices(bindingInfo, null);
    }

    /**
     * The first loop keeps a view's binding only if its chapter is in the new list and the view is
     * within the visible count; in a single-window layout, any matching view is kept. contains
     * relies on Chapter equality, while the focus match below uses identity.
     */
    public void bindingDevices(List<Chapter> bindingInfo, Chapter focusAt) {
        // 若存在，复用
        int currentDisplayNum = displayNumForLayout(layoutType);
        // 从布局上考虑
        for (int displayIdx = 0; displayIdx < maxDisplayNum; displayIdx++) {
            Gran_DisplayView curDV = displayViewArr.get(displayIdx);
            boolean exsitInScreen = bindingInfo.contains(curDV.bindingInfo);
            if (currentDisplayNum == 1 && exsitInScreen) {
                continue;
            }
            if (displayIdx < currentDisplayNum && exsitInScreen) {
                continue;
            }
            curDV.setBindingInfo(null);
        }

        // The key map and list are rebuilt from scratch; bindingToNext then re-registers every
        // placed chapter.
        displayBindingInfo.clear();
        bindingInfoArr.clear();

        bindingInfoArr.addAll(bindingInfo);

        bindingToNext();

        if (focusAt != null) {
            for (int i = 0; i < displayViewArr.size(); i++) {
                // Only a view holding that exact Chapter instance becomes focused. If none does,
                // all views are deselected but curDisplayView keeps its old value.
                if (displayViewArr.get(i).bindingInfo == focusAt) {
                    this.curDisplayView = displayViewArr.get(i);
                    displayViewArr.get(i).setSelected(true);
                } else {
                    displayViewArr.get(i).setSelected(false);
                }
            }
        } else {
            // Without focusAt, focus moves only if the focused view lost its binding; the first
            // bound view across the whole pool then takes over.
            Gran_DisplayView currentSelected = curDisplayView;
            if (currentSelected != null) {
                if (currentSelected.bindingInfo == null) {
                    currentSelected.setSelected(false);
                    for (int i = 0; i < displayViewArr.size(); i++) {
                        if (displayViewArr.get(i).bindingInfo != null) {
                            this.curDisplayView = displayViewArr.get(i);
                            this.curDisplayView.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }
        if (mInterface != null) {
            mInterface.focusOnDisplayView(curDisplayView);
        }
        return;
    }

    // 按顺序把 bindingInfoArr 中的通道分配给各个窗口
    private void bindingToNext() {
        // Single-window or exclusive layouts with chapters present bind only the first chapter to
        // the focused view, defaulting to slot 0, and register only that key.
        int currDisplayNum = displayNumForLayout(layoutType);
        if (bindingInfoArr.size() > 0 && (currDisplayNum == 1 || exclusive)) {
            if (curDisplayView == null) {
                curDisplayView = displayViewArr.get(0);
            }
            Chapter bindingInfo = bindingInfoArr.get(0);
            // Rebinding is skipped when the view already holds this same instance.
            if (curDisplayView.bindingInfo != bindingInfo){
                curDisplayView.setBindingInfo(bindingInfo);
            }
            String identify = DeviceInfo.formatKey(curDisplayView.bindingInfo.book.deviceId, curDisplayView.bindingInfo.pageIndex);
            displayBindingInfo.put(identify, curDisplayView);
        } else {
            // chapter advances only when a slot takes it, so bindingInfoArr must be ordered by
            // slot position. A chapter whose slot has already been passed leaves every later slot
            // empty.
            int bindingInfoIndex = 0;
            for (int i = 0; i < displayViewArr.size(); i++) {
                Chapter chapter = bindingInfoArr.size() > bindingInfoIndex ? bindingInfoArr.get(bindingInfoIndex) : null;
                // A slot takes the next chapter only if its index equals sortOrder modulo the page
                // size. With a page size of 4 and sortOrders 5 and 7, the chapters land in slots 1
                // and 3, and slots 0 and 2 stay empty.
                if (chapter != null && i != chapter.sortOrder % PagedChannelList.instance.pageSize) {
                    chapter = null;
                }
                displayViewArr.get(i).setBindingInfo(chapter);
                if (chapter != null) {
                    // Shows the last saved snapshot from the chapter's file path until video
                    // arrives.
                    displayViewArr.get(i).updatePreviewByPath(chapter.getFilePath());
                    String identify = DeviceInfo.formatKey(chapter.book.deviceId, chapter.pageIndex);
                    displayBindingInfo.put(identify, displayViewArr.get(i));
                    bindingInfoIndex++;
                } else {
                    displayViewArr.get(i).setConnectSate(4);
                }
            }
        }

        boolean foundSelectedView = false;
        // Scans slots up to the maximum layout's count for one that is already selected and bound;
        // if none is found, a bound slot 0 becomes the focus.
        for (int i = 0; i < displayNumForLayout(maxlayoutType); i++) {
            if (displayViewArr.get(i).isSelected() && displayViewArr.get(i).bindingInfo != null) {
                foundSelectedView = true;
                break;
            }
        }

        if (!foundSelectedView && displayViewArr.get(0).bindingInfo != null) {
            this.curDisplayView = displayViewArr.get(0);
        }
        // Leaves exactly the focused view selected, or none when curDisplayView is null.
        for (int i = 0; i < displayViewArr.size(); i++) {
            displayViewArr.get(i).setSelected(displayViewArr.get(i) == this.curDisplayView);
        }
    }

    /**
     * Returns chapters in slot order, skipping empty slots; the list is newly built on each call.
     */
    public List<Chapter> allBindingInfo() {
        List<Chapter> arr = new ArrayList<>();
        for (int i = 0; i < displayViewArr.size(); i++) {
            Chapter bindingInfo = displayViewArr.get(i).bindingInfo;
            if (bindingInfo != null) {
                arr.add(bindingInfo);
            }
        }
        return arr;
    }

    /**
     * Keys are slot indices, so empty slots are simply missing from the map.
     */
    public Map<Integer, Chapter> allBindingDict() {
        Map<Integer, Chapter> arr = new HashMap<>();
        for (int i = 0; i < displayViewArr.size(); i++) {
            Chapter bindingInfo = displayViewArr.get(i).bindingInfo;
            if (bindingInfo != null) {
                arr.put(i, bindingInfo);
            }
        }
        return arr;
    }

    public void bindDevice(Chapter bindingInfo, Gran_DisplayView targetDisplayView) {
        // Appends without checking for duplicates, then binds, registers the key and moves focus
        // to the target view.
        bindingInfoArr.add(bindingInfo);
        targetDisplayView.setBindingInfo(bindingInfo);
        targetDisplayView.updatePreviewByPath(bindingInfo.getFilePath());
        String identify = DeviceInfo.formatKey(bindingInfo.book.deviceId, bindingInfo.pageIndex);
        displayBindingInfo.put(identify, targetDisplayView);
        this.curDisplayView = targetDisplayView;

        for (int i = 0; i < displayViewArr.size(); i++) {
            displayViewArr.get(i).setSelected(displayViewArr.get(i) == this.curDisplayView);
        }
        if (mInterface != null) {
            mInterface.focusOnDisplayView(this.curDisplayView);
        }
    }

    /**
     * Returns null both for unknown keys and for registered views that currently have no binding.
     */
    public Chapter bindInfoForIdentify(String identify) {
        Gran_DisplayView target = displayBindingInfo.get(identify);
        if (target == null) {
            return null;
        }
        return target.bindingInfo;
    }

    public Gran_DisplayView displayViewAtIndex(int index) {
        // Out-of-range indices give null here and are ignored in selectDisplayViewAtIndex.
        if (index < 0 || index >= displayViewArr.size()) {
            return null;
        }
        return displayViewArr.get(index);
    }

    public void selectDisplayViewAtIndex(int index) {
        if (index < 0 || index >= displayViewArr.size()) {
            return;
        }
        // Selection is not checked against visibility or binding; any slot in the pool can become
        // the focus.
        curDisplayView = displayViewArr.get(index);
        for (int i = 0; i < displayViewArr.size(); i++) {
            displayViewArr.get(i).setSelected(displayViewArr.get(i) == curDisplayView);
        }
        if (mInterface != null) {
            mInterface.focusOnDisplayView(curDisplayView);
        }
    }

    /**
     * Must be called once before layout, binding or selection methods, since they all use
     * displayViewArr. maxLayoutType fixes the pool size for the view's lifetime.
     */
    public void initialize(Context context, int layoutType, int maxLayoutType) {
        //入参
        this.layoutType = layoutType;
        this.maxlayoutType = maxLayoutType;
        this.maxDisplayNum = displayNumForLayout(maxLayoutType);
        createDisplayViews();
    }

    private void initLayout(Context context) {
        m_context = context;
        // The literal is passed to Context.getColor, so it must resolve to a colour resource in
        // this app's package or getColor throws.
        int color = 2131034266;
        setBackgroundColor(context.getColor(color));
    }

    private void createDisplayViews() {
        displayViewArr = new ArrayList<>(maxDisplayNum);
        int currentDisplayNum = displayNumForLayout(layoutType);

        int layoutIndex = indexForLayout(layoutType);

        int w = getWidth();
        int h = getHeight();

        // Creates one view per slot, adds it as a child and registers the manager as its callback.
        for (int i = 0; i < maxDisplayNum; i++) {
            Gran_DisplayView dv = new Gran_DisplayView(m_context);
            displayViewArr.add(dv);
            addView(dv);

            dv.setExclusive(false);
            // Views for slots beyond the starting layout's window count start invisible.
            int visible = i < currentDisplayNum ? VISIBLE : INVISIBLE;
            dv.setVisibility(visible);
            dv.setInterface(this);
        }

        // Starting in 1x1 turns exclusive mode on before any binding.
        if (layoutType == 1) {
            setExclusive(true);
        }
        if (curDisplayView != null) {
            curDisplayView.setSelected(true);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout passes before initialize find no views and do nothing.
        if (displayViewArr == null || displayViewArr.size() <= 0) {
            return;
        }
        updateDisplayViewsLayout();
    }

    /**
     * Deselects curDisplayView when one is set. In
     * exclusive mode the new view becomes current but is not marked selected.
     */
    private void updateCurrentSelection(Gran_DisplayView view) {
        if (curDisplayView != null)
            curDisplayView.setSelected(false);
        if (!exclusive)
            view.setSelected(true);
        curDisplayView = view;
        // The focus callback receives the view even when exclusive mode leaves it unselected.
        if (mInterface != null) {
            mInterface.focusOnDisplayView(view);
        }
    }

    // Gran_DisplayView.Gran_DisplayViewCallback
    @Override
    public void willShowNextDisplayGroup(boolean bForward) {
        // Group paging requests go straight to the callback; the manager rebinds nothing itself.
        if (mInterface != null) {
            mInterface.willShowNextDisplayGroup(bForward);
        }
    }

    @Override
    public void digitZoomValueChanged(float scale) {
        if (mInterface != null) {
            mInterface.digitZoomValueChanged(scale);
        }
    }

    @Override
    public void updatePlaybackTimestamp(long seconds, int streamType) {
        // Playback timestamps and touch info from child views are accepted and discarded.
        return;
    }

    @Override
    public void onTouchInfo(Gran_DisplayView displayView, int longTouch, float rawX, float rawY) {
        return;
    }

    /**
     * Implemented by the owner of the manager. willChange2LayoutType only requests a switch, so
     * the implementer must call changeLayout itself, and enableSelectDisplayView returning false
     * vetoes tap selection.
     */
    public interface Gran_DisplayManagerCallback {
        void willChange2LayoutType(int layout);

        void singleTapOnDisplayView(Gran_DisplayView displayView);

        void focusOnDisplayView(Gran_DisplayView displayView);

        boolean enableSelectDisplayView(Gran_DisplayView displayView);

        void willShowNextDisplayGroup(boolean bForward);

        void digitZoomValueChanged(float val);

        void addChannelForDisplayView(Gran_DisplayView displayView, int focusAtUidAndStreamType);

        void didEnterExlusive(boolean exclusive, Gran_DisplayView exclusiveDisplayView);
    }
}
