package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the frames of a Monitor through GLProgram: YUV 4:2:0 planes (mode 2) or a bitmap (mode 1).
 * m_rate (0..60) zooms in, m_transX and m_transY move the zoomed picture.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    public float m_rate = 0;
    public float m_transX = 0;
    public float m_transY = 0;

    private final GLSurfaceView mTargetSurface;
    private final GLProgram prog = new GLProgram(0);
    private int mMode = 2;
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;
    private ByteBuffer y, u, v;
    private Bitmap mBmp;
    private boolean mHasFrame = false;
    private float mLastRate = -1, mLastTransX, mLastTransY;

    public GLFrameRenderer(GLSurfaceView surface) {
        mTargetSurface = surface;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        prog.buildProgram();
        prog.createBuffers(GLProgram.squareVertices);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        prog.isChange = true;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (!mHasFrame) {
            prog.clearAll();
            return;
        }
        if (m_rate != mLastRate || m_transX != mLastTransX || m_transY != mLastTransY) {
            prog.m_rate = m_rate;
            prog.transX = m_transX;
            prog.transY = m_transY;
            mLastRate = m_rate;
            mLastTransX = m_transX;
            mLastTransY = m_transY;
            prog.isChange = true;
        }
        if (mMode == 2) {
            y.position(0);
            u.position(0);
            v.position(0);
            prog.drawFrame(2, null, new Buffer[]{y, u, v}, mVideoWidth, mVideoHeight);
        } else {
            prog.drawFrame(1, mBmp, null, mVideoWidth, mVideoHeight);
        }
    }

    /** Sets the kind (1 bitmap, 2 YUV) and size of the frames that follow. */
    public synchronized void init(int mode, int width, int height) {
        mMode = mode;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mode == 2) {
            y = ByteBuffer.allocateDirect(width * height);
            u = ByteBuffer.allocateDirect(width * height / 4);
            v = ByteBuffer.allocateDirect(width * height / 4);
        }
        prog.isChange = true;
    }

    /** Takes the three planes of a frame of the size given to init and draws it. */
    public void updateYuv(byte[] ydata, byte[] udata, byte[] vdata) {
        synchronized (this) {
            if (y == null) {
                return;
            }
            y.clear();
            u.clear();
            v.clear();
            y.put(ydata, 0, Math.min(ydata.length, y.capacity()));
            u.put(udata, 0, Math.min(udata.length, u.capacity()));
            v.put(vdata, 0, Math.min(vdata.length, v.capacity()));
            mHasFrame = true;
        }
        mTargetSurface.requestRender();
    }

    /** Takes a bitmap frame and draws it. */
    public void updateBmp(Bitmap bmp) {
        synchronized (this) {
            mBmp = bmp;
            mHasFrame = true;
        }
        mTargetSurface.requestRender();
    }

    /** Drops the current frame; the view turns black, at once when refresh is set. */
    public void clearRenderer(boolean refresh) {
        synchronized (this) {
            mHasFrame = false;
            mBmp = null;
        }
        if (refresh) {
            mTargetSurface.requestRender();
        }
    }

    /** "left" or "right" draws the picture cut to that side; anything else draws it whole. */
    public void setClip(String clip) {
        prog.curClipAction = clip;
        mTargetSurface.requestRender();
    }
}
