/*
 * A direction pad built from a status image and a Gran_RockerView joystick that reports direction
 * changes through rockerListener. That callback maps rocker codes 2 to 5 to the direction values
 * 8, 4, 1 and 2, switches the image to match, and tells the PTZControlListener to stop the
 * previous direction before it starts the new one. The constructor used sets useAltIcons before
 * initView runs. initView reads that flag to choose the image set and to decide whether the rocker
 * gets a centre bitmap.
 */
package com.zaltatia.ipc.View.PTZ;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_RockerView;

import app.editbar.NamedFrameLayout;

import app.util.BitmapLoader;

/**
 * PTZ控制面板的控件类
 */
public class Gran_PTZControlView extends NamedFrameLayout implements View.OnClickListener {

    public Context context = null;
    /**
     * Shows the image for the current direction; initView sets it, and rockerListener replaces it.
     */
    public ImageView  imageView;
    public Gran_RockerView rockerView;
    public PTZControlListener listener = null;
    // 是否使用替代的UI图片资源
    public boolean useAltIcons = false;

    /**
     * start is true when a move begins and false when the previous move should stop; direction is
     * one of 1, 2, 4 or 8 as mapped in onDirection, or 0 before any move.
     */
    public interface PTZControlListener {
        void onMove(boolean start, int direction);
    }

    /**
     * An instance created in code uses the alternate images; the flag is set before initView
     * because initView reads it.
     */
    public Gran_PTZControlView(Context context) {
        super(context);
        useAltIcons = true;
        initView(context);
    }

    /**
     * An instance inflated from XML uses the standard status images.
     */
    public Gran_PTZControlView(Context context, AttributeSet iAttributeSet) {
        super(context, iAttributeSet);
        useAltIcons = false;
        initView(context);
    }

    /**
     * 当控件处于活动状态时调用此回调，用于通知上层应用事件
     */
    public Gran_RockerView.RockerCallback rockerListener = new Gran_RockerView.RockerCallback() {
        // 上一次通知的方向值，0 表示无方向
        public int lastDirection = 0;
        // Every call first sends onMove(false, lastDirection), including the first call when
        // lastDirection is still 0. For example, rocker code 2 followed by 3 sends stop 8, then
        // start 4.
        @Override
        public final void onDirection(int dir) {
            if (listener!=null){
                listener.onMove(false,lastDirection);
            }
            // Rocker codes map as 2 to 8, 3 to 4, 4 to 1 and 5 to 2, each with the matching _r,
            // _t, _l or _b image.
            switch (dir) {
                case 2:
                    lastDirection = 8;
                    imageView.setImageResource(useAltIcons ?
                            R.mipmap.img_ptz_bg_r : R.mipmap.img_ptz_status_r);
                    if (listener!=null){
                        listener.onMove(true,8);
                    }
                    break;
                case 3:
                    lastDirection = 4;
                    imageView.setImageResource(useAltIcons ?
                            R.mipmap.img_ptz_bg_t : R.mipmap.img_ptz_status_t);
                    if (listener!=null){
                        listener.onMove(true,4);
                    }
                    break;
                case 4:
                    lastDirection = 1;
                    imageView.setImageResource(useAltIcons ?
                            R.mipmap.img_ptz_bg_l : R.mipmap.img_ptz_status_l);
                    if (listener!=null){
                        listener.onMove(true,1);
                    }
                    break;
                case 5:
                    lastDirection = 2;
                    imageView.setImageResource(useAltIcons ?
                            R.mipmap.img_ptz_bg_b : R.mipmap.img_ptz_status_b);
                    if (listener!=null){
                        listener.onMove(true,2);
                    }
                    break;
                // 只能为四个方向控制
                default:
                    // For other codes the stop has already been sent, but lastDirection and the
                    // image stay as they were, so the next call stops that direction again.
                    break;
            }
        }

    };

    /**
     * @param context 应用上下文
     * 参数配置
     */
    public final void initView(final Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view, attaching the pad's layout directly under it.
        View rootView = inflater.inflate(R.layout.gran_ptz_panel_control, this, true);
        imageView = (ImageView) rootView.findViewById(R.id.imagePtz);

        rockerView = (Gran_RockerView) rootView.findViewById(R.id.rockerView);
        // Sets the rocker to report only state changes and to use four directions, which matches
        // the four cases handled in onDirection.
        rockerView.setCallBackMode(Gran_RockerView.RockerCallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        rockerView.directionMode = 4;
        // rockerListener is a field initializer, so it is already built when the constructor body
        // calls initView.
        rockerView.rockerCallback = rockerListener;
        // Only the alternate style puts the four-way images and a centre bitmap on the rocker.
        if (useAltIcons) {
            imageView.setImageResource(R.mipmap.img_ptz_four);
            Bitmap bitmap = BitmapLoader.loadBitmap(this.context, R.mipmap.img_ptz_four_bg);
            // getDimension gives pixels as a float, which is truncated to an int for centerSize.
            int size = (int)getResources().getDimension(R.dimen.dp_150);
            rockerView.centerBitmap = bitmap;
            rockerView.centerMode = 4;
            rockerView.centerSize = size;
        }
    }

    public void setInterface(PTZControlListener intf) {
        this.listener = intf;
    }

    /**
     * Has no cases yet, so every click falls through to default and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

}
