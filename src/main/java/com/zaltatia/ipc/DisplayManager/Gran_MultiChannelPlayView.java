/*
 * Arranges two or three camera display views, one big view plus one or two small views inside an
 * overlay container, and keeps each view bound to one channel of a single device. initialize
 * builds the children through setupSubviews. After that, the landscape flag, bigViewMode and
 * threeGirdMode decide which Chapter each view plays (restartVideo) and where each view sits
 * (layoutDisplayViews). In landscape the small container floats over the big view and can be
 * dragged, and its accumulated offset is stored and reapplied on each landscape layout. Play,
 * stop, record, playback-state, PTZ and snapshot commands are passed down to the views, and the
 * display views' callbacks are passed up to mInterface.
 */
package com.zaltatia.ipc.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltatia.ipc.R;

import app.device.Chapter;
import app.device.DeviceInfo;
import app.device.MediaItem;
import app.util.ConstraintLayoutUtil;
import app.util.FileUtil;
import app.util.LocalFileDbHelper;

import java.util.Date;
import java.util.Locale;

/**
 * Acts as the callback target of its own display views, so their touch events drive the drag of
 * the small container and their other callbacks are relayed outward.
 */
public class Gran_MultiChannelPlayView extends ConstraintLayout implements Gran_DisplayView.Gran_DisplayViewCallback{
    private static final String TAG = "Gran_MultiChannelPlayView";
    public ConstraintLayout centerLayout;
    public Gran_DisplayView displayViewBig;
    public Gran_DisplayView displayViewSmall1;
    public Gran_DisplayView displayViewSmall2;

    /**
     * Values of bigViewMode: which channel fills the big view in landscape. In portrait
     * restartVideo ignores the mode and always puts the ball channel in the big view.
     */
    private static final int GranbigViewMode_ball = 0;
    private static final int GranbigViewMode_gun1 = 1;
    private static final int GranbigViewMode_gun2 = 2;

    /**
     * Receives the forwarded display-view callbacks; may be null, in which case those callbacks
     * are dropped.
     */
    public Gran_DisplayView.Gran_DisplayViewCallback mInterface;
    private android.content.Context m_context;

    /**
     * Shared by all constructors; the stored context is later used to create every child view in
     * setupSubviews.
     */
    private void initLayout(Context context) {
        m_context = context;
        setBackgroundColor(m_context.getColor(2131034266));
    }

    /**
     * One Chapter per device channel (0, 1, 2), created in initialize; views are rebound among
     * these three objects rather than given new ones.
     */
    public Chapter bindingInfoBall;
    public Chapter bindingInfoGun;
    public Chapter bindingInfoGun2;
    /**
     * Layout and mode flags read by restartVideo, layoutDisplayViews and the displayView* lookups;
     * setters below re-run layout after changing them.
     */
    public boolean isLandscape = false;
    public boolean isThreeChannel = false;
    public boolean threeGirdMode = false;
    public boolean isPlaybackMode = false;
    public int bigViewMode = GranbigViewMode_ball;
    /**
     * The constructors only set the background; no child views exist until initialize is called,
     * and the methods below dereference displayViewBig and displayViewSmall1.
     */
    public Gran_MultiChannelPlayView(android.content.Context context) {
        super(context);
        initLayout(context);
    }

    public Gran_MultiChannelPlayView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public Gran_MultiChannelPlayView(android.content.Context context, android.util.AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public Gran_MultiChannelPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // ConstraintLayout 1.1.3 has no defStyleRes constructor, so defStyleRes is not passed on.
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Must run before any other public method, because it creates the child views. It resets the
     * view to portrait, ball-in-big, non-grid state before building.
     */
    public void initialize(Context context, DeviceInfo deviceInfo,
                           boolean isPlaybackMode,
                           Gran_DisplayView.Gran_DisplayViewCallback _mInterface) {
        // The parent needs the bgView id before setupSubviews, because the children's layout
        // params and constraints refer to R.id.bgView as their anchor.
        setId(R.id.bgView);
        this.isPlaybackMode = isPlaybackMode;
        bindingInfoBall = new Chapter(deviceInfo, 0);
        bindingInfoGun = new Chapter(deviceInfo, 1);
        bindingInfoGun2 = new Chapter(deviceInfo, 2);
        // Must be set before setupSubviews, which creates displayViewSmall2 and tv_small2 only for
        // a three-channel device; for two channels both stay null.
        isThreeChannel = deviceInfo.channelNumber == 3;

        bigViewMode = GranbigViewMode_ball;
        threeGirdMode = false;
        isLandscape = false;
        mInterface = _mInterface;
        setupSubviews();
    }

    /**
     * true resumes and plays each view; false stops, clears and refreshes the binding of each
     * view. Both paths set connect state 2, and displayViewSmall2 is touched only for a
     * three-channel device.
     */
    public void doStartVideo(boolean is_start_video) {
        if (is_start_video) {
            displayViewSmall1.resumeVideo();
            displayViewSmall1.playVideo();
            displayViewSmall1.setConnectSate(2);

            displayViewBig.resumeVideo();
            displayViewBig.playVideo();
            displayViewBig.setConnectSate(2);

            if (isThreeChannel) {
                displayViewSmall2.resumeVideo();
                displayViewSmall2.playVideo();
                displayViewSmall2.setConnectSate(2);
            }
        } else {
            displayViewSmall1.stopVideo();
            displayViewSmall1.setConnectSate(2);
            displayViewSmall1.clearVideo();
            displayViewSmall1.doUpdateBindingInfo();

            displayViewBig.stopVideo();
            displayViewBig.setConnectSate(2);
            displayViewBig.clearVideo();
            displayViewBig.doUpdateBindingInfo();

            if (isThreeChannel) {
                displayViewSmall2.stopVideo();
                displayViewSmall2.setConnectSate(2);
                displayViewSmall2.clearVideo();
                displayViewSmall2.doUpdateBindingInfo();
            }
        }
    }

    /**
     * Rebinds the views to match isLandscape and bigViewMode. All views are stopped and rebound
     * before any is played again, and the text labels are rewritten to match.
     */
    private void restartVideo() {
        // Landscape gun1: big = Gun, small1 = Ball, small2 = Gun2.
        if (isLandscape && bigViewMode == GranbigViewMode_gun1) {
            displayViewBig.stopVideo();
            displayViewBig.setBindingInfo(bindingInfoGun);
            displayViewSmall1.stopVideo();
            displayViewSmall1.setBindingInfo(bindingInfoBall);
            if (isThreeChannel) {
                displayViewSmall2.stopVideo();
                displayViewSmall2.setBindingInfo(bindingInfoGun2);
            }

            displayViewBig.playVideo();
            displayViewSmall1.playVideo();
            if (isThreeChannel) {
                displayViewSmall2.playVideo();
            }

            // Both gun modes give the same label set, because tv_big and tv_small2 both show the
            // Gun string.
            tv_big.setText(R.string.Gps_Gun);
            tv_small1.setText(R.string.Gps_Ball);
            if (isThreeChannel) {
                tv_small2.setText(R.string.Gps_Gun);
            }
        } else if (isLandscape && bigViewMode == GranbigViewMode_gun2) {
            displayViewBig.stopVideo();
            displayViewBig.setBindingInfo(bindingInfoGun2);
            displayViewSmall1.stopVideo();
            displayViewSmall1.setBindingInfo(bindingInfoBall);
            if (isThreeChannel) {
                displayViewSmall2.stopVideo();
                displayViewSmall2.setBindingInfo(bindingInfoGun);
            }

            displayViewBig.playVideo();
            displayViewSmall1.playVideo();
            if (isThreeChannel) {
                displayViewSmall2.playVideo();
            }

            tv_big.setText(R.string.Gps_Gun);
            tv_small1.setText(R.string.Gps_Ball);
            if (isThreeChannel) {
                tv_small2.setText(R.string.Gps_Gun);
            }
        }else {
            displayViewBig.stopVideo();
            displayViewBig.setBindingInfo(bindingInfoBall);
            displayViewSmall1.stopVideo();
            displayViewSmall1.setBindingInfo(bindingInfoGun);
            if (isThreeChannel) {
                displayViewSmall2.stopVideo();
                displayViewSmall2.setBindingInfo(bindingInfoGun2);
            }

            displayViewBig.playVideo();
            displayViewSmall1.playVideo();
            if (isThreeChannel) {
                displayViewSmall2.playVideo();
            }

            tv_big.setText(R.string.Gps_Ball);
            tv_small1.setText(R.string.Gps_Gun);
            if (isThreeChannel) {
                tv_small2.setText(R.string.Gps_Gun);
            }
        }
    }

    /**
     * Rebuilds the constraints of displayViewBig and centerLayout and replaces the small views'
     * layout params for the current orientation, channel count and grid mode. It also sets
     * enableMove, which is true only for the small views in landscape.
     */
    public void layoutDisplayViews() {
        // Returns early until setupSubviews has created the children, so the setters are harmless
        // before initialize.
        if (displayViewBig == null) {
            return;
        }
        int bigHeight = getWidth() * 9 / 16;

        ConstraintLayoutUtil.ConstraintSetEditor e;
        // Landscape: the big view is pinned to all four edges of the parent, and centerLayout is
        // pinned to all four edges of the big view so it floats over it.
        if (isLandscape) {
            e = constraintUtil.getBuilder();
            e.removeConstraints(R.id.displayViewBig);
            e.leftToLeft(R.id.displayViewBig, R.id.bgView);
            e.topToTop(R.id.displayViewBig, R.id.bgView);
            e.rightToRight(R.id.displayViewBig, R.id.bgView);
            e.bottomToBottom(R.id.displayViewBig, R.id.bgView);

            e.removeConstraints(R.id.centerLayout);
            e.leftToLeft(R.id.centerLayout, R.id.displayViewBig);
            e.topToTop(R.id.centerLayout, R.id.displayViewBig);
            e.rightToRight(R.id.centerLayout, R.id.displayViewBig);
            e.bottomToBottom(R.id.centerLayout, R.id.displayViewBig);

            // Worked example: if the parent is 1600 px wide, a three-channel centerLayout is 0.7 ×
            // 1600 = 1120 wide and, by 32:9, 315 high. Each small view at w,16:9 with height 315
            // is 560 wide, so the two views fill 1120 side by side. With two channels the
            // container is 0.33 × 1600 = 528 wide and 297 high.
            float l = (float) 0.33;
            if (isThreeChannel) {
                l = (float) 0.7;
            }
            constraintUtil.constraints.constrainPercentWidth(R.id.centerLayout, l);
            if (isThreeChannel) {
                e.setLabel(R.id.centerLayout, "h,32:9");
            } else {
                e.setLabel(R.id.centerLayout, "h,16:9");
            }
            // Shift the small-view container by the accumulated drag offset
            if (smallCenterOffsetY>0) {
                e.setTopMargin(R.id.centerLayout, (int) smallCenterOffsetY);
            }else {
                // A zero or negative Y offset is written as its absolute value to the opposite
                // side (side 4) instead of the top, so the sign of the offset picks the side that
                // gets the margin.
                int offset = (int)Math.abs(smallCenterOffsetY);
                constraintUtil.constraints.setMargin(R.id.centerLayout, 4, offset);
            }
            // The same sign rule for X: a positive offset goes to side 6, and a zero or negative
            // one goes as its absolute value to side 7.
            if (smallCenterOffsetX>0) {
                constraintUtil.constraints.setMargin(R.id.centerLayout, 6, (int) smallCenterOffsetX);
            }else {
                int offset = (int)Math.abs(smallCenterOffsetX);
                constraintUtil.constraints.setMargin(R.id.centerLayout, 7, offset);
            }
            e.apply();
            // Fresh params replace whatever the portrait branch set. Small1 takes the full
            // container height and derives its width from 16:9, starting at the container's start
            // edge.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.validate();
            params.startToStart = R.id.centerLayout;
            params.topToTop = R.id.centerLayout;
            params.bottomToBottom = R.id.centerLayout;
            params.dimensionRatio = "w,16:9";
            displayViewSmall1.setLayoutParams(params);

            // Small2 sits right after small1 and ends at the container's end edge, giving two 16:9
            // views side by side in the 32:9 container.
            if (isThreeChannel) {
                params = new ConstraintLayout.LayoutParams(0, 0);
                params.validate();
                params.topToTop = R.id.centerLayout;
                params.bottomToBottom = R.id.centerLayout;
                params.endToEnd = R.id.centerLayout;
                params.startToEnd = R.id.displayViewSmall1;
                displayViewSmall2.setLayoutParams(params);
            }

            // Only the floating small views may be moved in landscape.
            displayViewBig.enableMove = false;
            if (displayViewSmall2 != null) {
                displayViewSmall2.enableMove = true;
            }
            displayViewSmall1.enableMove = true;

        } else {
            // Portrait: the big view spans the full width at the top with height from 16:9, and
            // centerLayout sits below it at the same width. Drag offsets are not applied here.
            e = constraintUtil.getBuilder();
            if (isThreeChannel) {
                // Grid mode places the two small views side by side in a 32:9 strip, using the
                // same params as landscape.
                if (threeGirdMode) {
                    e.removeConstraints(R.id.displayViewBig);
                    e.leftToLeft(R.id.displayViewBig, R.id.bgView);
                    e.topToTop(R.id.displayViewBig, R.id.bgView);
                    e.rightToRight(R.id.displayViewBig, R.id.bgView);
                    e.setLabel(R.id.displayViewBig, "h,16:9");

                    e.removeConstraints(R.id.centerLayout);
                    e.leftToLeft(R.id.centerLayout, R.id.displayViewBig);
                    e.rightToRight(R.id.centerLayout, R.id.displayViewBig);
                    e.topToBottom(R.id.centerLayout, R.id.displayViewBig);

                    e.setLabel(R.id.centerLayout, "h,32:9");
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
                    params.validate();
                    params.startToStart = R.id.centerLayout;
                    params.topToTop = R.id.centerLayout;
                    params.bottomToBottom = R.id.centerLayout;
                    params.dimensionRatio = "w,16:9";
                    displayViewSmall1.setLayoutParams(params);

                    params = new ConstraintLayout.LayoutParams(0, 0);
                    params.validate();
                    params.topToTop = R.id.centerLayout;
                    params.bottomToBottom = R.id.centerLayout;
                    params.endToEnd = R.id.centerLayout;
                    params.startToEnd = R.id.displayViewSmall1;
                    displayViewSmall2.setLayoutParams(params);
                }else {
                    // Non-grid three-channel stacks small1 above small2, each full width and 16:9.
                    e.removeConstraints(R.id.displayViewBig);
                    e.leftToLeft(R.id.displayViewBig, R.id.bgView);
                    e.topToTop(R.id.displayViewBig, R.id.bgView);
                    e.rightToRight(R.id.displayViewBig, R.id.bgView);
                    e.setLabel(R.id.displayViewBig, "h,16:9");

                    e.removeConstraints(R.id.centerLayout);
                    e.leftToLeft(R.id.centerLayout, R.id.displayViewBig);
                    e.rightToRight(R.id.centerLayout, R.id.displayViewBig);
                    e.topToBottom(R.id.centerLayout, R.id.displayViewBig);

                    // 16:18 is two 16:9 rows. For a width of 1080, the container is 1215 high and
                    // each small view is 1080 × 607.
                    e.setLabel(R.id.centerLayout, "h,16:18");
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
                    params.validate();
                    params.startToStart = R.id.centerLayout;
                    params.topToTop = R.id.centerLayout;
                    params.endToEnd = R.id.centerLayout;
                    params.dimensionRatio = "h,16:9";
                    displayViewSmall1.setLayoutParams(params);

                    params = new ConstraintLayout.LayoutParams(0, 0);
                    params.validate();
                    params.startToStart = R.id.centerLayout;
                    params.topToBottom = R.id.displayViewSmall1;
                    params.endToEnd = R.id.centerLayout;
                    params.dimensionRatio = "h,16:9";
                    displayViewSmall2.setLayoutParams(params);
                }
            } else {
                // Two channels: the container is a single 16:9 strip below the big view, filled by
                // small1.
                e.removeConstraints(R.id.displayViewBig);
                e.leftToLeft(R.id.displayViewBig, R.id.bgView);
                e.topToTop(R.id.displayViewBig, R.id.bgView);
                e.rightToRight(R.id.displayViewBig, R.id.bgView);
                e.setLabel(R.id.displayViewBig, "h,16:9");

                e.removeConstraints(R.id.centerLayout);
                e.leftToLeft(R.id.centerLayout, R.id.displayViewBig);
                e.rightToRight(R.id.centerLayout, R.id.displayViewBig);
                e.topToBottom(R.id.centerLayout, R.id.displayViewBig);

                e.setLabel(R.id.centerLayout, "h,16:9");

                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
                params.validate();
                params.startToStart = R.id.centerLayout;
                params.topToTop = R.id.centerLayout;
                params.endToEnd = R.id.centerLayout;
                params.dimensionRatio = "h,16:9";
                displayViewSmall1.setLayoutParams(params);
            }
            e.apply();
            // Nothing is movable in portrait.
            displayViewBig.enableMove = false;
            if (displayViewSmall2 != null) {
                displayViewSmall2.enableMove = false;
            }
            displayViewSmall1.enableMove = false;
        }
    }

    public void stopVideo() {
        // 停止所有的預覽畫面
        displayViewBig.stopVideo();
        displayViewSmall1.stopVideo();
        // displayViewSmall2 exists only for three-channel devices.
        if (displayViewSmall2 != null) {
            displayViewSmall2.stopVideo();
        }
    }

    /**
     * In ball mode, and always in portrait, Ball is in the big view; otherwise it is in small1.
     */
    public Gran_DisplayView displayViewBall()
    {
        if (!isLandscape || bigViewMode == GranbigViewMode_ball) {
            return displayViewBig;
        }
        return displayViewSmall1;
    }

    /**
     * Returns the view currently bound to bindingInfoGun, using the same mapping restartVideo
     * applies. Example: landscape with gun2 in the big view gives displayViewSmall2.
     */
    public Gran_DisplayView displayViewGun()
    {
        if (isLandscape && bigViewMode == GranbigViewMode_gun1) {
            return displayViewBig;
        }
        if (isLandscape && bigViewMode == GranbigViewMode_gun2) {
            return displayViewSmall2;
        }
        return displayViewSmall1;
    }

    /**
     * Returns the view bound to bindingInfoGun2. For a two-channel device this is the null
     * displayViewSmall2, so callers check isThreeChannel or null first.
     */
    public Gran_DisplayView displayViewGun2()
    {
        if (isLandscape && bigViewMode == GranbigViewMode_gun2) {
            return displayViewBig;
        }
        return displayViewSmall2;
    }

    /**
     * Last touch point seen during a drag; the next move event measures its delta from here.
     */
    public float smallBeginPointX;
    public float smallBeginPointY;
    /**
     * Drags the small container in landscape only. Touch events from any of the display views move
     * centerLayout, and the displayView argument is not consulted.
     */
    @Override
    public void onTouchInfo(Gran_DisplayView displayView, int ac, float evX, float evY) {
        if (isLandscape == false) {
            return;
        }

        // ACTION_DOWN only records the start point. Other actions besides DOWN and MOVE are
        // ignored.
        if (ac == MotionEvent.ACTION_DOWN) {
            smallBeginPointX = evX;
            smallBeginPointY = evY;
        } else if (ac == MotionEvent.ACTION_MOVE) {
            // Delta since the previous event, not since the drag began, because the start point is
            // reset at the end of each move.
            float dx = evX - smallBeginPointX;
            float dy = evY - smallBeginPointY;

            int l = centerLayout.getLeft();
            int t = centerLayout.getTop();
            int r = centerLayout.getRight();
            int b = centerLayout.getBottom();

            // Each clamp keeps the container's current bounds plus the delta inside this view. For
            // example, left = 10 and dx = -30 would give -20, so dx becomes -10 and the container
            // stops at the left edge.
            if ((l + dx) < 0) {
                dx = 0 - l;
            }

            if ((t + dy) < 0) {
                dy = 0 - t;
            }

            if ((r + dx) > getWidth()) {
                dx = getWidth() - r;
            }

            if ((b + dy) > getHeight()) {
                dy = getHeight() - b;
            }

            // Offsets accumulate across drags and are reapplied by layoutDisplayViews, so the
            // container keeps its place after a relayout.
            smallCenterOffsetX += dx;
            smallCenterOffsetY += dy;
            ConstraintLayoutUtil.ConstraintSetEditor e;

            // Rebuilds the same centerLayout constraints as the landscape branch of
            // layoutDisplayViews. A change to either copy must be made in both, or the container
            // will jump on the next relayout.
            e = constraintUtil.getBuilder();
            e.removeConstraints(R.id.centerLayout);
            e.leftToLeft(R.id.centerLayout, R.id.displayViewBig);
            e.topToTop(R.id.centerLayout, R.id.displayViewBig);
            e.rightToRight(R.id.centerLayout, R.id.displayViewBig);
            e.bottomToBottom(R.id.centerLayout, R.id.displayViewBig);

            float l1 = (float) 0.33;
            if (isThreeChannel) {
                l1 = (float) 0.7;
            }
            constraintUtil.constraints.constrainPercentWidth(R.id.centerLayout, l1);
            if (isThreeChannel) {
                e.setLabel(R.id.centerLayout, "h,32:9");
            } else {
                e.setLabel(R.id.centerLayout, "h,16:9");
            }
            // Shift the small-view container by the accumulated drag offset
            if (smallCenterOffsetY>0) {
                e.setTopMargin(R.id.centerLayout, (int) smallCenterOffsetY);
            }else {
                int offset = (int)Math.abs(smallCenterOffsetY);
                constraintUtil.constraints.setMargin(R.id.centerLayout, 4, offset);
            }
            if (smallCenterOffsetX>0) {
                constraintUtil.constraints.setMargin(R.id.centerLayout, 6, (int) smallCenterOffsetX);
            }else {
                int offset = (int)Math.abs(smallCenterOffsetX);
                constraintUtil.constraints.setMargin(R.id.centerLayout, 7, offset);
            }
            e.apply();
            // Advances the reference point so the next move adds only the new increment.
            smallBeginPointX = evX;
            smallBeginPointY = evY;
        }
    }

    /**
     * Accumulated drag offset of centerLayout in pixels, starting at 0; positive means down or
     * toward side 6.
     */
    public float smallCenterOffsetX = 0;
    public float smallCenterOffsetY = 0;

    /**
     * Cycles which channel fills the big view: ball → gun1 → gun2 → ball with three channels, ball
     * ↔ gun1 with two. It then rebinds the views. In portrait the new mode is stored but the
     * binding stays ball-in-big.
     */
    public void pipeBtnAction() {
        if (isThreeChannel) {
            if (bigViewMode == GranbigViewMode_ball) {
                bigViewMode = GranbigViewMode_gun1;
            } else if (bigViewMode == GranbigViewMode_gun1) {
                bigViewMode = GranbigViewMode_gun2;
            } else {
                bigViewMode = GranbigViewMode_ball;
            }
        } else {
            // With two channels any mode other than ball returns to ball, so gun2 is never
            // reached.
            if (bigViewMode == GranbigViewMode_ball) {
                bigViewMode = GranbigViewMode_gun1;
            } else {
                bigViewMode = GranbigViewMode_ball;
            }
        }
        restartVideo();
    }

    /**
     * Created in setupSubviews on this layout; layoutDisplayViews and onTouchInfo edit constraints
     * through it.
     */
    public ConstraintLayoutUtil constraintUtil;

    /**
     * Channel labels overlaid on the top-start corner of each view; restartVideo rewrites their
     * text on each rebind.
     */
    public TextView tv_big;
    public TextView tv_small1;
    public TextView tv_small2;
    /**
     * Creates the big view, the centerLayout container, the small views and their labels with
     * portrait-style default params. It then calls layoutDisplayViews, which replaces those params
     * for the current mode.
     */
    public void setupSubviews() {
        // Must exist before layoutDisplayViews runs at the end of this method.
        constraintUtil = new ConstraintLayoutUtil(this);
        displayViewBig = new Gran_DisplayView(m_context, isPlaybackMode);
        displayViewBig.setExclusive(false);
        displayViewBig.setVisibility(VISIBLE);
        displayViewBig.setInterface(this);
        // Initial binding matches restartVideo's portrait case: Ball in big, Gun in small1, Gun2
        // in small2.
        displayViewBig.setBindingInfo(bindingInfoBall);
        displayViewBig.enableMove = false;
        displayViewBig.setId(R.id.displayViewBig);
        // Width and height of 0 with a 16:9 ratio lets the constraints size the view: full parent
        // width, height derived from it.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.topToTop = R.id.bgView;
        params.startToStart = R.id.bgView;
        params.endToEnd = R.id.bgView;
        params.dimensionRatio = "h,16:9";

        addView(displayViewBig, params);

        // centerLayout
        centerLayout = new ConstraintLayout(m_context);
        centerLayout.setId(R.id.centerLayout);
        centerLayout.setBackgroundColor(m_context.getColor(R.color.overlay_black));

        // The container starts below the big view at the same width. Its id and params are what
        // layoutDisplayViews later rewires.
        params = new ConstraintLayout.LayoutParams(0, 0);
        params.topToBottom = R.id.displayViewBig;
        params.startToStart = R.id.displayViewBig;
        params.endToEnd = R.id.displayViewBig;
        params.dimensionRatio = "h,16:9";

        addView(centerLayout, params);
        // displayViewSmall1
        displayViewSmall1 = new Gran_DisplayView(m_context, isPlaybackMode);
        displayViewSmall1.setExclusive(false);
        displayViewSmall1.setVisibility(VISIBLE);
        displayViewSmall1.setInterface(this);
        // Small views are children of centerLayout, not of this layout, so moving the container
        // moves them together.
        displayViewSmall1.setBindingInfo(bindingInfoGun);
        displayViewSmall1.enableMove = true;
        displayViewSmall1.setId(R.id.displayViewSmall1);
        params = new ConstraintLayout.LayoutParams(0, 0);
        params.topToTop = R.id.centerLayout;
        params.startToStart = R.id.centerLayout;
        params.bottomToBottom = R.id.centerLayout;
        params.dimensionRatio = "w,16:9";

        centerLayout.addView(displayViewSmall1, params);
        // displayViewSmall2
        if (isThreeChannel) {
            displayViewSmall2 = new Gran_DisplayView(m_context, isPlaybackMode);
            displayViewSmall2.setExclusive(false);
            displayViewSmall2.setVisibility(VISIBLE);
            displayViewSmall2.setInterface(this);
            displayViewSmall2.setBindingInfo(bindingInfoGun2);
            displayViewSmall2.enableMove = true;
            displayViewSmall2.setId(R.id.displayViewSmall2);
            params = new ConstraintLayout.LayoutParams(0, 0);
            params.topToBottom = R.id.displayViewSmall1;
            params.endToEnd = R.id.centerLayout;
            params.bottomToBottom = R.id.centerLayout;
            params.dimensionRatio = "w,16:9";

            centerLayout.addView(displayViewSmall2, params);
        }

        // Padding, margin, size and height come from dimension resources in pixels;
        // TypedValue.COMPLEX_UNIT_PX keeps the text size from being scaled a second time.
        int txHPadding = (int) (getResources().getDimension(R.dimen.txPadding));
        int txMargin = (int) (getResources().getDimension(R.dimen.txMargin));
        tv_big = new TextView(m_context);
        tv_big.setText(R.string.Gps_Ball);
        tv_big.setTextColor(m_context.getColor(R.color.text_white));
        tv_big.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.txSize));

        tv_big.setBackground(getResources().getDrawable(R.drawable.bg_rect_14_black_60));
        tv_big.setGravity(android.view.Gravity.CENTER);
        tv_big.setPadding(txHPadding,0,txHPadding,0);
        tv_big.setId(R.id.tv_big);
        // Height is fixed from a dimension and width wraps the text. The label is pinned to the
        // big view's top-start corner with a margin.
        params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (getResources().getDimension(R.dimen.txHeight)));
        params.topToTop = R.id.displayViewBig;
        params.startToStart = R.id.displayViewBig;
        params.setMargins(txMargin,txMargin,0,0);
        addView(tv_big, params);

        tv_small1 = new TextView(m_context);
        tv_small1.setText(R.string.Gps_Gun);
        tv_small1.setTextColor(m_context.getColor(R.color.text_white));
        tv_small1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.txSize));
        tv_small1.setBackground(getResources().getDrawable(R.drawable.bg_rect_14_black_60));
        tv_small1.setGravity(android.view.Gravity.CENTER);
        tv_small1.setPadding(txHPadding,0,txHPadding,0);
        tv_small1.setId(R.id.tv_small1);
        params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (getResources().getDimension(R.dimen.txHeight)));
        params.topToTop = R.id.displayViewSmall1;
        params.startToStart = R.id.displayViewSmall1;
        params.setMargins(txMargin,txMargin,0,0);
        centerLayout.addView(tv_small1, params);

        if (isThreeChannel) {
            tv_small2 = new TextView(m_context);
            tv_small2.setText(R.string.Gps_Gun);
            tv_small2.setTextColor(m_context.getColor(R.color.text_white));
            tv_small2.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.txSize));
            tv_small2.setBackground(getResources().getDrawable(R.drawable.bg_rect_14_black_60));
            tv_small2.setGravity(android.view.Gravity.CENTER);
            tv_small2.setPadding(txHPadding,0,txHPadding,0);
            tv_small2.setId(R.id.tv_small2);
            params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (getResources().getDimension(R.dimen.txHeight)));
            params.topToTop = R.id.displayViewSmall2;
            params.startToStart = R.id.displayViewSmall2;
            params.setMargins(txMargin,txMargin,0,0);
            centerLayout.addView(tv_small2, params);
        }

        // Applies the orientation- and mode-specific layout now that every id referenced by the
        // constraints exists.
        layoutDisplayViews();
    }

    /**
     * Passes the recording flag to each existing view.
     */
    public void setRecordState(boolean is_recording) {
        displayViewBig.setRecordState(is_recording);
        displayViewSmall1.setRecordState(is_recording);
        if (displayViewSmall2 != null) {
            displayViewSmall2.setRecordState(is_recording);
        }
    }

    /**
     * Routes through the displayView* lookups, so a channel index reaches whichever view holds
     * that channel now. For example, index 1 in landscape gun1 mode updates displayViewBig.
     */
    public void setPlayBackState(int play_back_state, int channel_index) {
        // channel_index -1 for 3 channel all, 0,1,2 for ball, gun, gun2
        int ch0 = channel_index;
        if (ch0 == -1 || ch0 == 0) {
            displayViewBall().setPlaybackStatus(play_back_state);
        }
        ch0 = channel_index;
        if (ch0 == -1 || ch0 == 1) {
            displayViewGun().setPlaybackStatus(play_back_state);
        }
        ch0 = channel_index;
        if (ch0 == -1 || ch0 == 2) {
            // Prevents calling into the null small2 view on a two-channel device.
            if (isThreeChannel) {
                displayViewGun2().setPlaybackStatus(play_back_state);
            }
        }
    }

    public void setEnablePTZ(boolean enable) {

        // Every view is switched off first so that at most one view has PTZ. The view switched on
        // is always the one bound to bindingInfoBall.
        displayViewBig.setEnablePTZ(false);
        displayViewSmall1.setEnablePTZ(false);
        if (displayViewSmall2 != null) {
            displayViewSmall2.setEnablePTZ(false);
        }

        if (enable) {
            displayViewBall().setEnablePTZ(true);
        }
    }

    /**
     * Saves one JPEG per view that returns a bitmap and registers each file in the local file
     * database. Returns true if at least one file was saved; a null bitmap skips that view.
     */
    public boolean snapShot() {
        boolean ret = false;
        String rootDir = FileUtil.rootDir;
        String name;
        // One timestamp string is computed once and used for every view, so all files from one
        // call share it.
        Date date = new Date(System.currentTimeMillis());
        String timestamp = l_2.y0(date, "yyyyMMdd_HHmmss.SSS");
        Bitmap bitmap = displayViewBig.getBitmap();
        // Example: deviceId "A1", pageIndex 2 and alias "Cam" give
        // "A1*MOV_<timestamp>_CH02_Cam.jpg"; %02d pads the index to two digits.
        name = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", displayViewBig.bindingInfo.book.deviceId, timestamp, displayViewBig.bindingInfo.pageIndex, displayViewBig.bindingInfo.book.alias);
        if (bitmap != null) {
            String absFileName = FileUtil.joinPath(rootDir, name);
            FileUtil.saveJpeg(bitmap, absFileName);
            MediaItem localFile = new MediaItem(absFileName, displayViewBig.bindingInfo.book.deviceId, 0,null);
            LocalFileDbHelper.getInstance(m_context).insertLocalFile(localFile);
            ret = true;
        }

        bitmap = displayViewSmall1.getBitmap();
        name = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", displayViewSmall1.bindingInfo.book.deviceId, timestamp, displayViewSmall1.bindingInfo.pageIndex, displayViewSmall1.bindingInfo.book.alias);
        if (bitmap != null) {
            String absFileName = FileUtil.joinPath(rootDir, name);
            FileUtil.saveJpeg(bitmap, absFileName);
            MediaItem localFile = new MediaItem(absFileName, displayViewSmall1.bindingInfo.book.deviceId, 0,null);
            LocalFileDbHelper.getInstance(m_context).insertLocalFile(localFile);
            ret = true;
        }
        // The third view is included only when it exists.
        if (displayViewSmall2 != null) {
            bitmap = displayViewSmall2.getBitmap();
            name = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", displayViewSmall2.bindingInfo.book.deviceId, timestamp, displayViewSmall2.bindingInfo.pageIndex, displayViewSmall2.bindingInfo.book.alias);
            if (bitmap != null) {
                String absFileName = FileUtil.joinPath(rootDir, name);
                FileUtil.saveJpeg(bitmap, absFileName);
                MediaItem localFile = new MediaItem(absFileName, displayViewSmall2.bindingInfo.book.deviceId, 0,null);
                LocalFileDbHelper.getInstance(m_context).insertLocalFile(localFile);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Performs the same steps as snapShot: one JPEG per view with a bitmap, each recorded in the
     * local file database, returning true if any was saved.
     */
    public boolean snapshotPreview() {
        boolean ret = false;
        String rootDir = FileUtil.rootDir;
        String name;
        Date date = new Date(System.currentTimeMillis());
        String timestamp = l_2.y0(date, "yyyyMMdd_HHmmss.SSS");
        Bitmap bitmap = displayViewBig.getBitmap();
        name = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", displayViewBig.bindingInfo.book.deviceId, timestamp, displayViewBig.bindingInfo.pageIndex, displayViewBig.bindingInfo.book.alias);
        if (bitmap != null) {
            String absFileName = FileUtil.joinPath(rootDir, name);
            FileUtil.saveJpeg(bitmap, absFileName);
            MediaItem localFile = new MediaItem(absFileName, displayViewBig.bindingInfo.book.deviceId, 0,null);
            LocalFileDbHelper.getInstance(m_context).insertLocalFile(localFile);
            ret = true;
        }

        bitmap = displayViewSmall1.getBitmap();
        name = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", displayViewSmall1.bindingInfo.book.deviceId, timestamp, displayViewSmall1.bindingInfo.pageIndex, displayViewSmall1.bindingInfo.book.alias);
        if (bitmap != null) {
            String absFileName = FileUtil.joinPath(rootDir, name);
            FileUtil.saveJpeg(bitmap, absFileName);
            MediaItem localFile = new MediaItem(absFileName, displayViewSmall1.bindingInfo.book.deviceId, 0,null);
            LocalFileDbHelper.getInstance(m_context).insertLocalFile(localFile);
            ret = true;
        }
        if (displayViewSmall2 != null) {
            bitmap = displayViewSmall2.getBitmap();
            name = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", displayViewSmall2.bindingInfo.book.deviceId, timestamp, displayViewSmall2.bindingInfo.pageIndex, displayViewSmall2.bindingInfo.book.alias);
            if (bitmap != null) {
                String absFileName = FileUtil.joinPath(rootDir, name);
                FileUtil.saveJpeg(bitmap, absFileName);
                MediaItem localFile = new MediaItem(absFileName, displayViewSmall2.bindingInfo.book.deviceId, 0,null);
                LocalFileDbHelper.getInstance(m_context).insertLocalFile(localFile);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Grid mode only changes the portrait three-channel layout, but layout is always re-run.
     */
    public void setThreeGirdMode(boolean b) {
        threeGirdMode = b;
        layoutDisplayViews();
    }

    /**
     * Rebinding runs before the relayout so the views hold their channels for the new orientation
     * when they are repositioned.
     */
    public void setIsLandscape(boolean b) {
        isLandscape = b;
        restartVideo();
        layoutDisplayViews();
    }

    public void clearVideo() {
        // 清除所有畫面之影像
        displayViewBig.clearVideo();
        displayViewSmall1.clearVideo();
        if (displayViewSmall2 != null) {
            displayViewSmall2.clearVideo();
        }
    }

    /**
     * These callbacks are relayed unchanged to mInterface when it is set and otherwise ignored;
     * onTouchInfo is the one callback handled locally instead.
     */
    @Override
    public void addChannelForDisplayView(Gran_DisplayView displayView, int channel) {
        if (mInterface != null) {
            mInterface.addChannelForDisplayView(displayView, channel);
        }
    }

    @Override
    public void singleTapOnDisplayView(Gran_DisplayView displayView) {
        if (mInterface != null) {
            mInterface.singleTapOnDisplayView(displayView);
        }
    }

    @Override
    public void digitZoomValueChanged(float digitZoomValue) {
        if (mInterface != null) {
            mInterface.digitZoomValueChanged(digitZoomValue);
        }
    }

    @Override
    public void doubleTapOnDisplayView(Gran_DisplayView displayView) {
        if (mInterface != null) {
            mInterface.doubleTapOnDisplayView(displayView);
        }
    }

    @Override
    public void updatePlaybackTimestamp(long timestamp, int channelId) {
        if (mInterface != null) {
            mInterface.updatePlaybackTimestamp(timestamp, channelId);
        }
    }

    @Override
    public void willShowNextDisplayGroup(boolean didEndShow) {
        if (mInterface != null) {
            mInterface.willShowNextDisplayGroup(didEndShow);
        }
    }
}
