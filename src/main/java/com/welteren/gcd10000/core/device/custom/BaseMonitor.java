/*
 * Abstract OpenGL surface view that stores the device ID and channel a video view is bound to, the
 * context it was created with and a gesture mode, for subclasses to set and read.
 */
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public abstract class BaseMonitor extends GLSurfaceView {
	public String DID;
	public int mchannel;

	public Context mContext;
	public BaseMonitor(Context context, AttributeSet attr) {
		super(context, attr);
		this.mContext = context;
	}
	public BaseMonitor(Context context) {
		super(context);
		this.mContext = context;
	}
	/**
	 * 手势识别的基本模式
	 */
	public enum MODE {
		NONE,	// 没有手势识别状态。
		DRAG,	// 拖动模式。
		ZOOM	// 缩放模式。
	}
	/**
	 * Starts as NONE; Monitor's zoom-in listener switches it to ZOOM.
	 */
	public MODE mode = MODE.NONE;
	public String getDID() {
		return DID;
	}
	public void setDID(String dID) {
		DID = dID;
	}
	public int getMchannel() {
		return mchannel;
	}
	public void setMchannel(int mchannel) {
		this.mchannel = mchannel;
	}
}
