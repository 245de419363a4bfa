/*
 * Draws the status layer of one channel tile: a background fill whose color depends on the
 * connection state and the playback flag, with an icon, a stretched preview image or centered
 * multi-line tip text drawn over it. The owner sets connectSate through setConnectSate and may
 * assign tipText and the other public fields directly. setConnectSate and updatePreviewByPath end
 * in invalidate, so onDraw repaints from those fields. Icons are loaded the first time a state
 * needs them and then kept, except the add icon, which init loads up front with the three
 * font-size dimensions.
 */
package com.zaltatia.ipc.DisplayManager;

import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_connecting;
import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_invalid_channel;
import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_loading;
import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_no_auth;
import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_nocamera;
import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_offline;
import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_pause;
import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_play;
import static com.zaltatia.ipc.DisplayManager.Gran_ConnectView.Gran_ConnectViewState_pwd_error;

import util.StringBuilders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatia.ipc.R;

import app.util.BitmapLoader;

import java.io.File;

public class Gran_ConnectSubView extends View {
    private static final String TAG = "Gran_ConnectSubView";
    public Context m_context = null;
    private Paint mPaint;
    private Canvas mCanvas;

    public Bitmap previewBitmap = null;

    public Bitmap addBitmap = null;
    public Bitmap forwardBitmap = null;
    public Bitmap backwardBitmap = null;
    public Bitmap pauseBitmap = null;
    public Bitmap invalidBitmap = null;
    public String tipText;


    /**
     * Starts as 4, the value of Gran_ConnectViewState_nocamera, so a fresh tile shows the
     * no-camera look (the add icon when enabled) until a state is set.
     */
    public int connectSate = 4;
    /**
     * Read only for the no-camera state outside playback; false leaves that tile as a bare
     * background.
     */
    public boolean enableAddChannel = true;

    public float fontSize15 = 0f;
    public float fontSize14 = 0f;
    public float fontSize11 = 0f;

    /**
     * Selects which of the two state tables onDraw uses: playback tiles get the forward/backward
     * icons and highlight colors, live tiles get the add, invalid and preview images.
     */
    public boolean isPlayback = false;



    public Gran_ConnectSubView(Context context) {
        super(context);
        init(context);
    }
    public Gran_ConnectSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Draws str wrapped to lines of at most 300 px, each line centered, with the block centered in
     * the view; a '\n' in str forces a line break, which the alias-plus-message tips rely on.
     */
    private void drawCenterMultiText(Canvas canvas, String str)
    {
        int iWidth  = getWidth();
        int iHeigth = getHeight();

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        // Scales the 14-size font by view width relative to 1080 px and clamps it between the 11
        // and 15 sizes; e.g. with dimensions of 33, 42 and 45 px, a 540 px wide tile gives 21,
        // which is raised to 33, and a 1620 px tile gives 63, which is cut to 45.
        float textFont = (float)fontSize14 * (float)iWidth / 1080f;
        if (textFont > fontSize15) {
        	textFont = fontSize15;
        } else if (textFont < fontSize11) {
        	textFont = fontSize11;
        }

        textPaint.setTextSize(textFont);

        // 设置显示多行文字的的宽度
        int maxWidth = 300;
        //StaticLayout represents a text string with styles that can be measured and drawn
        //StaticLayout双静Layout,意味着字符串一旦分配后,不能再被修改,显示多行文本
        StaticLayout layout = new StaticLayout(str, textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        //画布位移计算,始终居中显示
        //原点在左上角,向右X轴为正,向下Y轴为正
        canvas.save();
        // StaticLayout reports the width it was built with (300), so the whole block is centered
        // while ALIGN_CENTER centers lines inside it; integer division may leave it a pixel off
        // center, and save/restore keeps the translation out of later drawing.
        canvas.translate((iWidth - layout.getWidth()) / 2, (iHeigth - layout.getHeight()) / 2);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Reads bitmap's size first, so it must not be null; centered mode fits the image inside the
     * view, otherwise it fills the view exactly.
     */
    public void drawBitmap(Canvas canvas, Bitmap bitmap, boolean bCenter) {
        Rect  src = new Rect();
        src.left = 0;
        src.right = bitmap.getWidth();
        src.top = 0;
        src.bottom = bitmap.getHeight();

        RectF dst = new RectF();

        float fRatio = 0;
        float fScale = 0;
        if (bCenter == true) {
            fRatio = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            // Capping at 1 lets images shrink to fit but never grow: a 200x100 icon in a 400x300
            // view gives ratios 2 and 3, scale 1, drawn at (100,100)-(300,200); an 800x400 bitmap
            // gives 0.5 and 0.75, scale 0.5, drawn 400x200 starting at (0,50).
            fScale = fRatio > 1 ? 1 : fRatio;

            float bitmapWidth = fScale * bitmap.getWidth();
            float bitmapHeight = fScale * bitmap.getHeight();
            dst.left = (getWidth() - bitmapWidth) / 2;
            dst.top = (getHeight() - bitmapHeight) / 2;
            dst.right = dst.left + bitmapWidth;
            dst.bottom = dst.top + bitmapHeight;
        }
        else {
            // Stretches to the whole view without keeping aspect ratio; used for the preview
            // snapshot.
            dst.left = 0;
            dst.top  = 0;
            dst.right = getWidth();
            dst.bottom = getHeight();
        }

        canvas.drawBitmap(bitmap, src, dst, mPaint);
    }

    /**
     * Called from both constructors, so the add icon and font sizes exist before the first draw.
     */
    public void init(Context context) {
        m_context = context;

        addBitmap = BitmapLoader.loadBitmap(m_context, R.drawable.add);

        fontSize11 = m_context.getResources().getDimension(R.dimen.scale_size_11);
        fontSize14 = m_context.getResources().getDimension(R.dimen.scale_size_14);
        fontSize15 = m_context.getResources().getDimension(R.dimen.scale_size_15);
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // The paint is made on first draw and reused, including by drawBitmap; only its color
        // changes from frame to frame.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStrokeWidth(5);

        }

        // Playback: play and connecting share the highlight color, no-camera uses the main theme
        // color, every other state the fourth theme color; live tiles always use the main color.
        if (isPlayback == true) {
            StringBuilders.of("this.connectSate = ").append(this.connectSate);
            if (this.connectSate == Gran_ConnectViewState_play || this.connectSate == Gran_ConnectViewState_connecting) {
                mPaint.setColor(this.m_context.getColor(R.color.channel_round_fg_playback_record_highlight));
            } else if (this.connectSate == Gran_ConnectViewState_nocamera) {
                mPaint.setColor(this.m_context.getColor(R.color.thememain_color));
            } else {
                mPaint.setColor(this.m_context.getColor(R.color.theme_4th_color));
            }
        }
        else {
            StringBuilders.of("222this.connectSate = ").append(this.connectSate);
            mPaint.setColor(this.m_context.getColor(R.color.thememain_color));
        }

        int width = getWidth();
        int height = getHeight();

        // Fills the whole view first so any overlay below sits on the state color.
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        canvas.drawRect(rect, mPaint);

        // Both playback icons are loaded together on the first playback draw, whichever state is
        // current.
        if (isPlayback == true) {
            if (forwardBitmap == null) {
                forwardBitmap = BitmapLoader.loadBitmap(m_context, R.drawable.forward);
            }

            if (backwardBitmap == null) {
                backwardBitmap = BitmapLoader.loadBitmap(m_context, R.drawable.backward);
            }

            switch (this.connectSate) {
                case Gran_ConnectViewState_play:
                    drawBitmap(canvas, forwardBitmap, true);
                    break;

                case Gran_ConnectViewState_connecting:
                    drawBitmap(canvas, backwardBitmap, true);
                    break;

                case Gran_ConnectViewState_loading:
                case Gran_ConnectViewState_nocamera:
                    // With no tip text set, these states show only the background.
                    if (this.tipText != null) {
                        drawCenterMultiText(canvas, this.tipText);
                    }
                    break;
            }
        }
        else {
            // Live tiles: the pause state only loads its icon, and any state not listed falls to
            // the preview branch.
            switch (this.connectSate) {
                case Gran_ConnectViewState_nocamera:
                    if (enableAddChannel == true) {
                        drawBitmap(canvas, addBitmap, true);
                    }
                    break;
                case Gran_ConnectViewState_pwd_error:
                case Gran_ConnectViewState_no_auth:
                case Gran_ConnectViewState_offline:
                    if (this.tipText != null) {
                        drawCenterMultiText(canvas, this.tipText);
                    }
                    break;
                case Gran_ConnectViewState_pause:
                    // Only loaded here, nothing is drawn for the paused state
                    if (pauseBitmap == null) {
                        pauseBitmap = BitmapLoader.loadBitmap(m_context, R.drawable.video_stop);
                    }
                    break;

                case Gran_ConnectViewState_invalid_channel:
                    if (invalidBitmap == null) {
                        invalidBitmap = BitmapLoader.loadBitmap(m_context, R.drawable.ic_videolost);
                    }
                    drawBitmap(canvas, invalidBitmap, true);
                    break;
                // Covers play, connecting, loading and any unlisted value; shows the snapshot
                // stretched over the tile if one was loaded, else just the background.
                default:
                    if (previewBitmap != null) {
                        drawBitmap(canvas, previewBitmap, false);
                    }
                    break;
            }
        }

        canvas.save();
    }

    /**
     * Stores the state and requests a redraw so onDraw picks the matching colors and overlay.
     */
    public void setConnectSate(int connectSate) {
        this.connectSate = connectSate;
        invalidate();
    }

    /**
     * A missing file clears the preview; BitmapFactory.decodeFile also returns null for a file it
     * cannot decode, which clears it the same way.
     */
    public void updatePreviewByPath(String path) {
        File file = new File(path);
        if (file.exists()) {
            previewBitmap = BitmapFactory.decodeFile(path);
        }
        else {
            previewBitmap = null;
        }

        invalidate();
    }
}
