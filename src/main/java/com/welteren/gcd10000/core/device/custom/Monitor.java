/*
 * Displays one device channel's video on an OpenGL surface and turns touch gestures into zoom and
 * pan values stored on the renderer. Frames arrive through the listener callbacks and are filtered
 * by DID and by channel, either mchannel or the alternate channel. YUV frames are then split into
 * Y, U and V planes; bitmaps are passed whole. The renderer is re-initialised on a size change or
 * on the first frame after construction or clearDraw. Pinch, scroll, double tap and
 * zoomWithoutMotionEvent change the renderer's m_rate (kept within 0..60) and m_transX/m_transY.
 */
package com.welteren.gcd10000.core.device.custom;

import util.StringBuilders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.widget.device.GestureDetector;

import java.nio.ByteBuffer;

public class Monitor extends BaseMonitor implements SurfaceHolder.Callback, IAVListener {
	public static final String TAG = Monitor.class.getSimpleName();
	private static final int BORDER_UP = 1;
	private static final int BORDER_DOWN = 2;
	private static final int BORDER_LEFT = 3;
	private static final int BORDER_RIGHT = 4;
	public boolean support_zoom = true;
	public boolean support_zoom_temp = true;
	/**
	 * While true, or when the frame size differs, the next frame re-initialises the renderer and
	 * buffers; cleared by that frame, set again by clearDraw.
	 */
	private boolean bIsDisplayFinished = true;// 判断上一次绘制数据是否完毕
	public GestureDetector mGestureDetector;
	public boolean isPTZCap = false;
	/**
	 * Finger distance stored from the last two-pointer event; pinch steps compare against it.
	 */
	private float mPreviousDistance = 0;
	/**
	 * Set by a scroll of more than 70 px against an edge; cleared on ACTION_UP and by
	 * zoomWithoutMotionEvent.
	 */
	private boolean isDistan = false;
	public GLFrameRenderer glRenderer;
	public int m_width;
	public int m_height;
	/**
	 * Planar 4:2:0 sizes computed in operateYUVData: for 640x480, planeSize 307200, uvPlaneSize
	 * 76800, yuvSize 460800, and yuPlaneSize 384000, the offset of the V plane.
	 */
	private int uvPlaneSize = 0;
	private int planeSize;
	private int yuvSize;
	private int yuPlaneSize = 0;
	/**
	 * Plane buffers reused across frames, reallocated only when the renderer is re-initialised.
	 */
	private byte[] yData;
	private byte[] uData;
	private byte[] vData;
	public byte[] m_yuvDatas;
	private long lastDoubleTime = 0; // 上一次双击时间
	public int codeRate = 0; // 码率
	/**
	 * Reset to 0 on each accepted YUV frame.
	 */
	public int NotDataTime = 0;// 无数据时间
	private boolean mTouchAble = true;//是否可以触摸屏幕单击云台 缩放...
	/**
	 * Second channel number whose frames are also accepted; -1 by default.
	 */
	private int mFakerChannel = -1;
	public interface OnZoomChangedListener{
		public void onZoomChanged();
	}
	public OnZoomChangedListener zoomChangedListener;
	/**
	 * Both constructors request an OpenGL ES 2 context before setRenderer, as GLSurfaceView
	 * requires, and redraw only when the renderer asks for it.
	 */
	public Monitor(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		glRenderer = new GLFrameRenderer(this);
		setRenderer(glRenderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		this.mGestureDetector = new GestureDetector(context, gestureListener);
	}
	
	public Monitor(Context context, AttributeSet attr) {
		super(context, attr);
		setEGLContextClientVersion(2);
		glRenderer = new GLFrameRenderer(this);
		setRenderer(glRenderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		this.mGestureDetector = new GestureDetector(context, gestureListener);
	}
	
	/**
	 * Converts YUV to an RGB_565 bitmap (2 bytes per pixel) via FfmpegIF. For the listed frame
	 * sizes the bitmap is stretched to double width, e.g. 960x1080 becomes 1920x1080. Null or
	 * empty input returns null. If a step throws, the error is logged and whatever bitmap was
	 * built so far, possibly null, is returned.
	 */
	public static Bitmap convertBitmap(byte[] yuvData,int width,int height){
		Bitmap bmp = null;
		if(yuvData == null || yuvData.length == 0){
			return bmp;
		}
		try {
			byte[] rgbData = new byte[width * height * 2];
			FfmpegIF.changeYUV2RGB565(yuvData, rgbData, width, height);
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			ByteBuffer buf = ByteBuffer.wrap(rgbData);
			bmp.copyPixelsFromBuffer(buf);
			
			if( (width == 960 && height == 1080) 
					|| (width == 944 && height == 1080)
					|| (width == 1024 && height == 1536)
					|| (width == 1280 && height == 1440)
					|| (width == 1296 && height == 1944)
					|| (width == 1280 && height == 1944)
					|| (width == 1920 && height == 2160)){
				int w2 = width * 2;
				bmp = Bitmap.createScaledBitmap(bmp, w2, height, true);
			}
		} catch (Exception e) {
			Log.e("BaseMonitor", e.getMessage(), e);
		}
		return bmp;
	}
	
	/**
	 * With two pointers moving, a growth of more than 10 px over the stored distance raises m_rate
	 * by one, up to 60. A shrink of more than 10 px lowers it by one, down to 0, and moves each
	 * translation 0.04 back toward ±rate/80. E.g. rate 20 with m_transX 0.3: 0.3*80=24 > 20, so
	 * m_transX becomes 0.26.
	 */
	private void onZoom(MotionEvent event) {
		if(!support_zoom_temp)return;
		int pointCount = event.getPointerCount();
		int action = event.getAction();
		// 第二个手指按下, 开始记录手指两两间的距离
		if (pointCount == 2) {
			float distance = 0;
			if (action == MotionEvent.ACTION_MOVE) {
				int x2 = (int) event.getX(1);
				int y2 = (int) event.getY(1);
				int x1 = (int) event.getX(0);
				int y1 = (int) event.getY(0);
				distance = (float) Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
				if(distance - mPreviousDistance > 10){
					glRenderer.m_rate ++;	// 放大
					if(glRenderer.m_rate >= 60){
						glRenderer.m_rate = 60;
					}
				}
				else if(distance - mPreviousDistance < -10){
					float rate = glRenderer.m_rate;
					glRenderer.m_rate = rate - 1;	// 缩小
					// Tests the value before the decrement, so a rate of 0 ends at 0 rather than
					// -1.
					if(rate <= 0){
						glRenderer.m_rate = 0;
					}
					if(glRenderer.m_transX * 80 > rate){
						glRenderer.m_transX -= 0.04f;
					}
					else if(glRenderer.m_transX * 80 < -rate){
						glRenderer.m_transX += 0.04f;
					}
					if(glRenderer.m_transY * 80 > rate){
						glRenderer.m_transY -= 0.04f;
					}
					else if(glRenderer.m_transY * 80 < -rate){						
						glRenderer.m_transY += 0.04f;
					}
				}
				
				if(zoomChangedListener != null){
					zoomChangedListener.onZoomChanged();
				}
			}
			// Non-move two-pointer events store 0 here, so the next move compares against 0 and
			// usually counts as zooming in.
			this.mPreviousDistance = distance;
		}
		if (action == MotionEvent.ACTION_UP) {
			isDistan = false;
		}
	}
	/**渲染YUV数据
	 * @param width 图片宽度
	 * @param height 图片高度
	 * */
	private void operateYUVData(byte[] yuv, int width, int height) {
		// Mode 2 re-initialisation with fresh plane buffers happens on the first frame after
		// clearDraw or construction, or when the size changes.
		if ((bIsDisplayFinished) || (m_width != width) || (m_height != height)) {
			/* 表示上次的帧率画面已经显示 */	
			m_width = width;
			m_height = height;
			bIsDisplayFinished = false;
			glRenderer.init(2, width, height);
			this.planeSize = (width * height);
			this.uvPlaneSize = (planeSize / 4);
			this.yuvSize = (planeSize * 3 / 2);
			this.yuPlaneSize = (planeSize + uvPlaneSize);
			this.yData = new byte[planeSize];
			this.uData = new byte[uvPlaneSize];
			this.vData = new byte[uvPlaneSize];
		}
		// The raw frame is kept even when it is too short to render.
		m_yuvDatas = yuv;
		// Frames shorter than the Y plane plus two quarter-size chroma planes are logged and
		// dropped.
		if (yuv.length < yuvSize) {
			Log.e("updateMoreYUVFrame",
					StringBuilders.newBuilder("Wrong arrays size: ").append(yuv.length).append("  yuvSize: ").append(yuvSize).toString());
			return;
		}
		renderData(yuv);
	}
	/**
	 * Splits a contiguous planar frame, with Y at offset 0, U at planeSize and V at
	 * planeSize+uvPlaneSize, and hands the three copies to the renderer.
	 */
	private final void renderData(byte[] yuv){
		System.arraycopy(yuv, 0, this.yData, 0, this.planeSize);
        System.arraycopy(yuv, this.planeSize, this.uData, 0, this.uvPlaneSize);
        System.arraycopy(yuv, this.yuPlaneSize, this.vData, 0, this.uvPlaneSize);
        glRenderer.updateYuv(yData, uData, vData);
	}
	/** 清空绘图缓存区 
	 * @param refreshNow_or_now 是否立马绘制
	 * */
	public void clearDraw(boolean...refreshNow_or_now) {
		mchannel = -1;
		setDID(null);
		m_yuvDatas = null;
		m_width = 0;
		m_height = 0;
		bIsDisplayFinished = true;
		boolean refresh = false;
		if(refreshNow_or_now != null && refreshNow_or_now.length > 0){
			refresh = refreshNow_or_now [0];
		}
		glRenderer.clearRenderer(refresh);
	}
	
	/**
	 * Resets zoom and pan to the full view. Clearing support_zoom makes onTouchEvent skip the
	 * superclass handler and stops the zoom-in listener from setting ZOOM mode.
	 */
	public void setZoomOut(){
		support_zoom = false;
		glRenderer.m_rate = 0;
		glRenderer.m_transX = 0;
		glRenderer.m_transY = 0;
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(!mTouchAble){
			return false;
		}		
		onZoom(e);
		if (support_zoom) {
			if (!super.onTouchEvent(e)) {
				if (null != this.mGestureDetector) {
					mGestureDetector.setOnZoomInListener(zoomInListener);
					this.mGestureDetector.onTouchEvent(e);
				}
			}
		}else{
			if(null != this.mGestureDetector){
				mGestureDetector.setOnZoomInListener(zoomInListener);
				this.mGestureDetector.onTouchEvent(e);
			}
		}
		return true;
	}
	/**
	 * 渲染Bmp图片
	 * @param bb
	 */
	public void operateBmpData(Bitmap bb) {
		if (null == bb) {
			return;
		}
		int w = bb.getWidth();
		int h = bb.getHeight();
		if ((this.bIsDisplayFinished) || (m_width != w) || (m_height != h)) {
			/* 表示上次的帧率画面已经显示 */
			m_width = w;
			m_height = h;
			bIsDisplayFinished = false;
			glRenderer.init(1, w, h);
		}
		try {
			glRenderer.updateBmp(bb);
			System.gc();
		}  catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Does nothing; this view only uses the frame callbacks.
	 */
	@Override
	public void updateMoreDataAVInfo(String arg0, int arg1, byte[] arg2,
			int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {

	}

	@Override
	public void updateMoreDataAVInfoDate(String arg0, int arg1, int arg2,
			byte arg3) {

	}

	@Override
	public void updateMoreVFrame(String did, int channel, Bitmap bb) {
		if(DID == null || mchannel < 0){
			return;
		}
		if (!DID.equalsIgnoreCase(did) || (mchannel!= channel && mFakerChannel != channel)){
			return;
		}
		operateBmpData(bb);
	}

	@Override
	public void updateMoreYUVFrame(String did, int channel, byte[] yuv,
			int width, int height, int rate, String reserve) {
		// && binds tighter than ||, so a frame is rejected when neither channel matches or when
		// the device ID differs. This comparison is case-sensitive, and a null DID never matches.
		if(this.mchannel != channel && mFakerChannel != channel || !did.equals(DID)){
			LogUtilsCore.i("updateMoreYUVFrame" ,"Monitor 接收到其他通道的数据: "+reserve+"  channel="+mchannel+" DID:"+DID);
			return ;
		}
		if(yuv == null || width < 0 || height < 0){
			StringBuilders.appendAndLog(new StringBuilder().append("Monitor 接收到错误的数据的数据: ").append(reserve).append(" width=").append(width).append(" height="),height,"updateMoreYUVFrame");
			return ;
		}
		operateYUVData(yuv, width, height);
        // A rate of 0 keeps the previous code rate.
        if(rate != 0){
        	this.codeRate = rate;
        }
        this.NotDataTime = 0;
	}

	/** 不通过触摸事件来缩放画面 */
	public float zoomWithoutMotionEvent(boolean isZoomIn,int step) {
		if(step < 1){
			step = 1;
		}
		if (isZoomIn) {
			glRenderer.m_rate += step;	// 放大
			if(glRenderer.m_rate >= 60){
				glRenderer.m_rate = 60;
			}
		}
		else {
			glRenderer.m_rate -= step;	// 缩小
			if(glRenderer.m_rate <= 0){
				glRenderer.m_rate = 0;
			}
			if(glRenderer.m_transX * 80 > glRenderer.m_rate){
				glRenderer.m_transX -= 0.04f;
			}
			else if(glRenderer.m_transX * 80 < -glRenderer.m_rate){
				glRenderer.m_transX += 0.04f;
			}
			if(glRenderer.m_transY * 80 > glRenderer.m_rate){
				glRenderer.m_transY -= 0.04f;
			}
			else if(glRenderer.m_transY * 80 < -glRenderer.m_rate){						
				glRenderer.m_transY += 0.04f;
			}
		}
		if(zoomChangedListener != null){
			zoomChangedListener.onZoomChanged();
		}
		isDistan = false;
		return this.glRenderer.m_rate;
	}
	
	/**
	 * Called by the detector through setOnZoomInListener; while support_zoom is set it marks ZOOM
	 * mode and forwards the event to GLSurfaceView's own handler.
	 */
	private GestureDetector.OnZoomInListener zoomInListener = new GestureDetector.OnZoomInListener() {
		@Override
		public void onZoom(MotionEvent event) {
			if (support_zoom) {
				mode = MODE.ZOOM;
				touchSuper(event);
			}
		}
	};

	/**
	 * Reaches the superclass touch handling directly, skipping this class's override.
	 */
	public void touchSuper(MotionEvent e) {
		super.onTouchEvent(e);
	}
	
	public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		// 双击时响应的动作
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			long currentTime = System.currentTimeMillis();
			// Double taps within 1000 ms of the last accepted one are ignored.
			if(currentTime - lastDoubleTime < 1000){
				return true; // 过滤连续的双击消息。
			}
			lastDoubleTime = currentTime;
			// 还原图片
			float r = glRenderer.m_rate;
			// Below 60 the rate rises by up to 25 steps without passing 60: 10 becomes 35, and 40
			// becomes 60 in 20 steps. At 60 it steps down to 0 while each translation moves 0.04
			// toward 0, then both are zeroed. Each step sleeps 20 ms on the calling thread, so a
			// full zoom-out takes about 1.2 s.
			if(r != 60){
				if(r + 25 >= 60){
					r = 60 - r;
				}else{
					r = 25;
				}
				final float f = r;
				for(int i = 0; i < f; ++i){
					glRenderer.m_rate ++;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}else{
				while(true){
					if(r <= 0)break;
					r --;
					glRenderer.m_rate --;
					float m_transX = glRenderer.m_transX;
					float m_transY = glRenderer.m_transY;
					if (m_transY != 0) {
						if (m_transY < 0) {
							glRenderer.m_transY += 0.04f;
						} else if (m_transY > 0) {
							glRenderer.m_transY -= 0.04f;
						}
					}
					if (m_transX != 0) {
						if (m_transX < 0) {
							glRenderer.m_transX += 0.04f;
						} else if (m_transX > 0) {
							glRenderer.m_transX -= 0.04f;
						}
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				glRenderer.m_transX = 0;
				glRenderer.m_transY = 0;
			}
			return super.onDoubleTap(event);
		}

		// 放大状态下滚动手势的处理逻辑
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Pans 0.04 per event on each axis that moved more than 5 px, unless isBorder reports
			// the edge. Translation stays within ±m_rate/80, so at rate 0 isBorder is true in
			// every direction and nothing pans.
			float r = glRenderer.m_rate;
			final float m_transX = glRenderer.m_transX;
			final float m_transY = glRenderer.m_transY;
			if (distanceX > 5  /* 左移 */) {
				if (isBorder(Monitor.BORDER_LEFT, m_transX, r)) {
					if (distanceX > 70 && !isDistan) {
						isDistan = true;
					}
				} else {
					glRenderer.m_transX += 0.04f;
				}
			} else if (distanceX < -5 /* 右移 */) {
				if (isBorder(Monitor.BORDER_RIGHT, m_transX, r)) {
					if (distanceX < -70 && !isDistan) {
						isDistan = true;
					}
				} else {
					glRenderer.m_transX -= 0.04f;
				}
			}

			if (distanceY > 5) {/* 下移 */
				if (isBorder(Monitor.BORDER_DOWN, m_transY, r)) {
					if (distanceY > 70 && !isDistan) {
						isDistan = true;
					}
				} else {
					glRenderer.m_transY += 0.04f;
				}
			} else if (distanceY < -5) {/* 上移 */
				if (isBorder(Monitor.BORDER_UP, m_transY, r)) {
					if (distanceY < -70 && !isDistan) {
						isDistan = true;
					}
				} else {
					glRenderer.m_transY -= 0.04f;
				}
			}
			return true;
		}

		// Fling and single tap are consumed with no effect.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	};
	
	/**
	 * 是否到边界；
	 */
	private static boolean isBorder(int dir, float m_trans, float rate) {
		boolean isBorder = false;
		float t = m_trans * 80;
		switch (dir) {
		/* 上边界 */
		case Monitor.BORDER_UP: {
			if (t <= -rate) {
				isBorder = true;
			}
		}
			break;
		/* 下边界 */
		case Monitor.BORDER_DOWN: {
			if (t >= rate) {
				isBorder = true;
			}
		}
			break;
		/* 左边界 */
		case Monitor.BORDER_LEFT: {
			if (t >= rate) {
				isBorder = true;
			}
		}
			break;
		/* 右边界 */
		case Monitor.BORDER_RIGHT: {
			if (t <= -rate) {
				isBorder = true;
			}
		}
			break;
		}
		return isBorder;
	}

	public int getFakerChannel() {
		return mFakerChannel;
	}

	public boolean isTouchAble() {
		return mTouchAble;
	}

	
	public void setClip(String clip) {
		glRenderer.setClip(clip);
	}

	/**
	 * Frames from this channel are shown as well as those from mchannel.
	 */
	public void setFakerChannel(int fakerChannel) {
		this.mFakerChannel = fakerChannel;
	}

	/**
	 * When false, onTouchEvent returns false at once, so no zoom or pan happens.
	 */
	public void setTouchAble(boolean touchAble) {
		this.mTouchAble = touchAble;
	}
	public void setZoomChangedListener(OnZoomChangedListener l){
		this.zoomChangedListener = l;
	}
	/**
	 * Does nothing; AV info updates are not used by this view.
	 */
	@Override
	public void updateAVInfo(String arg0, int arg1, int arg2, int arg3,
			String arg4) {

	}
}
