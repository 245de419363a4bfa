/*
 * Draws a day-long horizontal timeline: each recording is a colored bar in the top half, time
 * labels sit every 30 ticks, tick marks run along the bottom, and a pointer line marks the center.
 * Every x is measured from the view's center plus scrollOffset, where second 0 of the day is
 * drawn. One tick of tickSpacing pixels spans zoomFactor minutes. Callers supply recordings
 * through setRecordInfoArr; scrollOffset and zoomFactor are public fields read on each draw, so
 * the view must be invalidated after changing them.
 */
package com.zaltatia.ipc.View.RullerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.device.RecordInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import theme.ThemeColors;

public class RuleView extends View {
    // 尺寸相关
    public int screenHeight;
    public float smallTextSize = 14;  // 小刻度线的长度
    public float mediumTickLength = 19;  // 中等刻度线的长度
    public float largeTickLength = 25;   // 大等刻度线的长度

    /**
     * At the default zoomFactor of 24 the whole 1440-minute day is 60 ticks, 300 pixels.
     */
    public float tickSpacing = 5; // 每个刻度线的间隔
    /**
     * Added to every x; 0 puts second 0 at the center line, and negative values move later times
     * under it.
     */
    public float scrollOffset = 0;   // 记录水平滑动的距离

    public int viewWidth;
    public int viewHeight;

    public Paint paint;    // 所有画笔的属性构造

    public int scrollIndex = 0;

    public int axisColor;

    /**
     * Minutes per tick, so at 24 labels fall every 720 minutes. It is used as a divisor, so it
     * must not be zero.
     */
    public int zoomFactor = 24; //放大倍数

    // --- 画面操作相关 ---
    public Canvas canvas; // 画板
    public Paint clearPaint; // 清除画布操作

    public List<RecordInfo> recordInfoList = new ArrayList<>();

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Lengths are scaled against a 1280-pixel screen height; example: 14 becomes 21 on a
        // 1920-pixel-tall screen.
        smallTextSize = smallTextSize * screenHeight / 1280;
        mediumTickLength = mediumTickLength * screenHeight / 1280;
        largeTickLength = largeTickLength * screenHeight / 1280;

        // 清除画布操作
        clearPaint = new Paint();
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST);
        clearPaint.setXfermode(mode);

        // 读取静态字段，结果未使用
        Object defaults = ThemeColors.defaults;
        // axisColor colors the center pointer, which is drawn last in onDraw.
        axisColor = context.getColor(2131034175);
        int mainTextColor = context.getColor(2131034375);
    }

    //格式化时间标签
    public final String formatTimeLabel(int tickIndex) {
        // A label index counts 30-tick steps of 30 * zoomFactor minutes each, wrapped into one
        // day; the extra check below fixes negatives, since % keeps the sign. At zoomFactor 24:
        // index 1 gives 720, 12:00; index -1 gives -720 + 1440 = 720, 12:00; index 2 gives 2880 %
        // 1440 = 0, 00:00.
        int minutesElapsed = (tickIndex * 30 * zoomFactor + 1440) % 1440;
        if (minutesElapsed < 0) {
            minutesElapsed += 1440;
        }
        int hour = minutesElapsed / 60;
        int minute = minutesElapsed % 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }

    // 用于绘制方法调用时相应的绘图操作
    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawPaint(clearPaint);
        this.canvas = canvas;
        if (paint == null) {
            paint = new Paint();
        }

        if(viewHeight != getHeight() || viewWidth != getWidth()){
            viewHeight = getHeight();
            viewWidth = getWidth();
        }
        float x = viewWidth;
        // Covers the width plus 50 spare ticks; a width of 1000 gives 250 iterations.
        int tickCount = (int)(x / tickSpacing + 50);
        // Pixels per second: one tick of tickSpacing pixels is 60 * zoomFactor seconds. At the
        // defaults this is 5/1440, so the full 86400-second day is 300 pixels.
        float step = tickSpacing / (60 * zoomFactor);
        for(RecordInfo r : recordInfoList){
            //记录开始时间
            float startX = r.startSecondOfDay * step + scrollOffset + viewWidth / 2;
            //记录结束时间
            int endSecond = (r.endSecondOfDay > 86400 || r.startSecondOfDay > r.endSecondOfDay) ? 86400 : r.endSecondOfDay;
            //记录的宽度
            float recordWidth = (endSecond - r.startSecondOfDay) * step;
            //不在显示区域则不绘制
            if (startX + recordWidth < 0 || startX > viewWidth) {
                continue;
            }
            // Record types 2 to 5 get their own colors, and any other type is gray.
            switch (r.recordType) {
                case 3: paint.setColor(Color.parseColor("#FFFF00")); break;
                case 4: paint.setColor(Color.parseColor("#FF0000")); break;
                case 2: paint.setColor(Color.parseColor("#8DD1F4")); break;
                case 5: paint.setColor(Color.parseColor("#BC28F8")); break;
                default: paint.setColor(Color.parseColor("#999999")); break;
            }
            // The bar is widened by one pixel on each side so very short recordings stay visible.
            // Example at the defaults, width 1000 and scrollOffset 0: a record from 43200 to 46800
            // s starts at x 650 and is 12.5 px wide.
            float left = startX - 1;
            canvas.drawRect(left, 0, recordWidth + left + 2, viewHeight/2, paint);
        }

        //绘制刻度文字
        for(int i = 0; i < tickCount; i++){
            // Only every 30th tick gets a label; the float modulo matches integer i % 30 here.
            if(i % 30f == 0){
                paint.setColor(Color.parseColor("white"));
                paint.setStrokeWidth(1);
                paint.getFontMetricsInt();
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);
                paint.setTextSize(screenHeight*18/1280);
                paint.setColor(Color.parseColor("white"));
                float maxScrollWidth = 30 * tickSpacing;
                float absScroll = Math.abs(scrollOffset);
                int  vWidth = viewWidth/2;
                int leftMax=(int)((float)(absScroll-vWidth)/maxScrollWidth);
                float leftMaxDis;
                float leftVerticalMinDis;// 左侧最小距离
                if(scrollOffset < 0){
                    leftMax = leftMax -1;
                    leftMaxDis = leftMax * maxScrollWidth;
                    leftVerticalMinDis = leftMaxDis - (absScroll-vWidth);
                }else{
                    leftVerticalMinDis = viewWidth + (absScroll-vWidth);
                    leftMaxDis = leftMax * maxScrollWidth;
                    leftVerticalMinDis = leftVerticalMinDis - leftMaxDis;
                }
                float drawX;
                String text;
                // With a non-negative scroll, labels step leftward from leftVerticalMinDis with
                // negated indices; with a negative scroll, they step rightward with positive
                // indices.
                if(scrollOffset >= 0){
                    int j = -(i/30+leftMax);
                    text = formatTimeLabel(j);
                    drawX =  leftVerticalMinDis - i * tickSpacing;
                }else{
                    int j = i/30+leftMax;
                    text = formatTimeLabel(j);
                    drawX =leftVerticalMinDis + i * tickSpacing;
                }
                // The day's length in pixels, 300 at the defaults; the integer division 1440 /
                // zoomFactor runs first, so a zoomFactor that doesn't divide 1440 rounds the day
                // down.
                float drawLeftX = 1440 /zoomFactor * tickSpacing;

                // Drops labels left of where second 0 is drawn; with a negative scroll, the second
                // test drops labels more than 10 px past the day's end.
                if(drawX < scrollOffset + viewWidth / 2 ||drawX+absScroll > drawLeftX + viewWidth / 2 + 10){
                    continue;
                }
                // The wrapped midnight label reads 24:00 once second 0's x lies outside the view.
                if(text.equals("00:00") && absScroll > viewWidth / 2){
                    text = "24:00";
                }
                Rect bounds = new Rect();
                // 只测量空区间，宽度为0
                paint.getTextBounds(text, 0, 0, bounds);
                float spaceWidth = drawX - bounds.width() / 2;
                // The text baseline sits 20 px above the medium tick length from the bottom.
                canvas.drawText(text, spaceWidth, viewHeight - mediumTickLength - 20, paint);

                // Day boundaries also get a large tick, 2 px left of the label center.
                if(text.equals("00:00") || text.equals("24:00")){
                    paint.setColor(Color.parseColor("white"));
                    canvas.drawLine(drawX - 2, viewHeight, drawX - 2, viewHeight - largeTickLength, paint);
                }

            }
        }

        int tickCountx = (int)(viewWidth / tickSpacing + 50);
        paint.setColor(Color.parseColor("white"));
        // Second 0's x; the branches below fold it back near the view so the tick loop starts from
        // a usable position.
        float startX= viewWidth / 2 + scrollOffset;
        float maxScrollWidtha = tickSpacing * 30;// 每30个刻度的长度
        float widthValue = viewWidth;
        int offset = (int)(startX / widthValue);// 偏移的次数

        if(startX > widthValue){//是开始点绘制时线条超出屏幕右侧
            float startOffset = startX - widthValue;
            if(startOffset == 0){
                startX = 0f;
            }else{
                float newLeftMinDis = startOffset > maxScrollWidtha
                        ? maxScrollWidtha - (startOffset - (int)(startOffset / maxScrollWidtha) * maxScrollWidtha)
                        : (maxScrollWidtha - startOffset) / (startX > viewWidth * 2 ? 2 : 1);
                float dmsX = widthValue - newLeftMinDis;
                float remainder = dmsX - (int)(dmsX / maxScrollWidtha) * maxScrollWidtha;
                if(remainder < maxScrollWidtha)
                {
                    startX = remainder - maxScrollWidtha;
                }
            }

        }else if(startX <0){//是开始点绘制时线条超出屏幕左侧范围
            int numOffset = Math.abs(offset);
            if(startX == 0){
                startX = viewWidth;
            }else{
                float leftdis = Math.abs(startX) > maxScrollWidtha
                        ? (int)(Math.abs(startX) / maxScrollWidtha) * maxScrollWidtha + startX + maxScrollWidtha
                        : (maxScrollWidtha + startX) / (numOffset >= 1 ? 2 : 1);
                float widthF = viewWidth;
                float dmsX = widthF - leftdis;
                float remainder = dmsX - (int)(dmsX / maxScrollWidtha) * maxScrollWidtha;
                if(remainder < maxScrollWidtha){
                    startX = widthF + maxScrollWidtha - remainder;
                }
            }
        }

        //绘制刻度线
        for(int i = 0; i < tickCountx; i++){
            float refX = tickSpacing * i;
            float nextStartX = startX + refX;
            float nextEndX = startX - refX;
            float maxX = 1440 /zoomFactor * tickSpacing;
            maxX = maxX + viewWidth / 2;
            float currentTickLength;
            // Forward ticks are drawn rightward from startX while they stay within the day's
            // length plus half the view. Every 30th tick is large, every 5th is medium, and the
            // rest are small.
            if(startX < viewWidth && Math.abs(scrollOffset)+nextStartX <= maxX){
                if(i %30 == 0){
                    currentTickLength = largeTickLength;
                }else if(i %5 == 0){
                    currentTickLength = mediumTickLength;
                }else{
                    currentTickLength = smallTextSize;
                }
                canvas.drawLine(nextStartX, viewHeight, nextStartX, viewHeight - currentTickLength, paint);
            }

            float maxRightX = -(1440 /zoomFactor * tickSpacing - viewWidth / 2);
            boolean bLeftRgiht = scrollOffset >=maxRightX || (tickSpacing *i > startX-viewWidth+ maxRightX - scrollOffset);
            boolean bRightLeft = scrollOffset < -(viewWidth / 2)&nextEndX< startX;//往左滑的过程中，超出维度长度的情况
            if(bRightLeft&& bLeftRgiht) {
                if (i % 30 == 0) {
                    currentTickLength = largeTickLength;
                } else if (i % 5 == 0) {
                    currentTickLength = mediumTickLength;
                } else {
                    currentTickLength = smallTextSize;
                }
                // Backward ticks go leftward from startX with the same length rule, once the
                // scroll passes half the view to the left.
                canvas.drawLine(nextEndX, viewHeight,nextEndX, viewHeight - currentTickLength, paint);
            }
        }

        // 绘制中间指针线
        paint.setColor(axisColor);
        paint.setStrokeWidth(2);
        // Drawn last, so the pointer stays on top of bars and ticks.
        canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight, paint);
        canvas.save();
        super.onDraw(canvas);
    }

    public void setRecordInfoArr(List<RecordInfo> recordInfoArr){
        // Null becomes an empty list so onDraw can loop without a check; a non-null list is kept
        // by reference, so the caller's later edits show on the next draw.
        recordInfoList = (recordInfoArr == null) ? new ArrayList<>() : recordInfoArr;
        invalidate();
    }
}
