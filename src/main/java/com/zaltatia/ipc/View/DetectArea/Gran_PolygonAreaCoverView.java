/*
 * Lets the user build and edit a closed polygon over the view: a single tap adds a vertex where it
 * lands, and dragging near a vertex's handle image moves that vertex. Vertices are kept in view
 * pixels in points, with handleRects index-aligned beside them, while resultPoints holds the same
 * shape scaled to 0–10000 on each axis, the form exchanged through getPolygonPoints and
 * setPolygonPoints. Touch edits and setDefaultPolygon call updatePolygon, which rebuilds the
 * shared Path and the intersecting flag, and then invalidate, so onDraw paints fill, outline,
 * handles and an optional direction arrow. onDraw also records the view size and rebuilds points
 * from resultPoints when that size changes, so it must run before any call that needs path or the
 * size.
 */
package com.zaltatia.ipc.View.DetectArea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.zaltatia.ipc.R;

import java.util.ArrayList;
import java.util.List;

public class Gran_PolygonAreaCoverView extends View implements View.OnTouchListener{

    public Context context;
    /**
     * Its DST transfer mode keeps the destination pixels, so onDraw painting it over the canvas
     * leaves the canvas unchanged.
     */
    public Paint maskPaint;

    public Paint paint;
    public Path path;
    /**
     * Size recorded by onDraw, 0 until the first draw; used as drag bounds and as the factor or
     * divisor in 0–10000 scaling.
     */
    public int viewWidth, viewHeight;

    public boolean intersecting = false;	// 다각형이 스스로 겹쳐있는 경우

    /**
     * maxPoints limits taps and minPoints is checked by getPolygonPoints; both stay 0 unless
     * assigned from outside, and with maxPoints 0 every tap is refused.
     */
    public int maxPoints, minPoints;
    public float handleWidth=0, handleHeight=0;
    /**
     * Vertex being dragged, or null; it and selectedRect are the same objects stored in points and
     * handleRects.
     */
    public PointF selectedPoint;
    public RectF selectedRect;
    public PointF lastTouch = new PointF();

    /**
     * When true, onDraw adds the arrow, provided at least four vertices exist.
     */
    public boolean showPassengerFlowDirector = false;

    public ArrayList<PointF> points = new ArrayList<>();	// 점좌표 리스트
    /**
     * Kept index-aligned with points: every path that adds to or rebuilds one does the same to the
     * other.
     */
    public ArrayList<RectF> handleRects = new ArrayList<>(); // 좌표위 handle 이미지 사각형
    // 0~10000 기준 좌표
    public ArrayList<Point> resultPoints = new ArrayList<>();
    public Bitmap[] handleBitmaps = new Bitmap[8];

    public Canvas canvas;
    public GestureDetectorCompat gestureDetector;

    /**
     * Rebuilds path through points in list order and recomputes intersecting by testing each edge
     * i→i+1 (wrapping) against the later edges sharing no vertex with it, so each such pair is
     * tested once.
     */
    public final void  updatePolygon() {
        intersecting = false;
        path.reset();

        final int size = points.size();
        for (int i=0; i<size; i++) {
            PointF p = points.get(i);
            if (i==0)	path.moveTo(p.x, p.y);
            else		path.lineTo(p.x, p.y);

            // On the last vertex the outline returns to the first, closing the shape.
            if (i == size-1) {
                PointF p2 = points.get(0);
                path.lineTo(p2.x, p2.y);
            }

            // Triangles are skipped, leaving intersecting false. For four vertices the pairs
            // tested are edge 0-1 with 2-3 and edge 1-2 with 3-0; adjacent edges share a vertex
            // and are never compared.
            if(!intersecting && size>=4) {
                int j = i+1;
                if(j>=size)	j-=size;

                // k+2 is the start of the compared edge and never wraps; only its end l wraps to 0
                // for the closing edge, and the loop stops before an edge ending at vertex i.
                for(int k = i; k + 2 < size && !intersecting; k++){
                    int h = k+2; if(h >= size) h-=size;
                    int l = k+3; if(l >= size) l-=size;
                    if(l==i || l==j) break;

                    PointF pt1 = points.get(i);
                    PointF pt2 = points.get(j);
                    PointF pt3 = points.get(h);
                    PointF pt4 = points.get(l);
                    // The test works in whole pixels: vertices are truncated here and the crossing
                    // point comes from truncating long division.
                    Point p1 = new Point((int) pt1.x, (int) pt1.y);
                    Point p2 = new Point((int) pt2.x, (int) pt2.y);
                    Point p3 = new Point((int) pt3.x, (int) pt3.y);
                    Point p4 = new Point((int) pt4.x, (int) pt4.y);
                    int result =0;		// 0 : 선분 x,   1 : 교점이 선분에 포함,    -1 : 교점이 선분 범위를 벗어남.

                    // 선분이 점과 겹치는 경우 예외처리
                    if(Math.abs(p2.y-p1.y)+Math.abs(p2.x-p1.x) ==0
                            || Math.abs(p4.y-p3.y)+Math.abs(p4.x-p3.x) ==0){
                        continue;
                    }

                    int dy1 = p2.y - p1.y;
                    int dx1 = p2.x - p1.x;
                    int dy2 = p4.y - p3.y;
                    int dx2 = p4.x - p3.x;

                    // base is the cross product of the two direction vectors: zero for parallel
                    // edges, and the divisor below, so those pairs are skipped first.
                    int base = dy1*dx2 - dx1*dy2;
                    if(base==0)		continue;	// 두 선분이 평행인 경우

                    // Solves both edge lines for their shared point, widening products to long.
                    // Example: (0,0)-(10,10) against (0,10)-(10,0) gives dx1=10, dy1=10, dx2=10,
                    // dy2=-10, base=200, crossX=1000/200=5 and crossY=-1000/-200=5, inside both
                    // edges, so result becomes 1.
                    long crossX = ((long) p1.x*dy1*dx2 - (long) p3.x*dx1*dy2 + (long) (p3.y - p1.y)*dx1*dx2) / base;
                    long crossY = ((long) p1.y*dx1*dy2 - (long) p3.y*dy1*dx2 + (long) (p3.x - p1.x)*dy1*dy2) / (-base);


                    // The crossing counts only if its x and y each lie between both edges'
                    // endpoints, ends included, so touching at an endpoint counts.
                    if (crossX >= Math.min(p1.x, p2.x) && crossX <= Math.max(p1.x, p2.x) &&		// 교점의 x가 두 선분 범위에 포함되는지?
                            crossX >= Math.min(p3.x, p4.x) && crossX <= Math.max(p3.x, p4.x)) {
                        if (crossY >= Math.min(p1.y, p2.y) && crossY <= Math.max(p1.y, p2.y) &&		// 교점의 y가 두 선분 범위에 포함되는지?
                                crossY >= Math.min(p3.y, p4.y) && crossY <= Math.max(p3.y, p4.y)) {
                            result = 1;		// 교점이 선분에 포함.
                        } else {
                            result = -1;	// 교점이 선분범위를 벗어남.
                        }
                    } else {
                        result = -1;		// 교점이 선분범위를 벗어남.
                    }
                    // Written for each tested pair, but the loop conditions stop at the first 1,
                    // so once set it stays true for this call.
                    intersecting = result==1;
                }
            }
        }
    }

    /**
     * Builds the tap detector, mask paint and eight handle images, sizes every handle from the
     * first image and registers this view as its own touch listener; paint, path and the size stay
     * unset until the first onDraw.
     */
    public Gran_PolygonAreaCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only single taps act: each appends a vertex, and the other callbacks report events as
        // not handled.
        gestureDetector = new GestureDetectorCompat(this.context, new GestureDetector.OnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return false; }
            @Override public void onShowPress(MotionEvent e) { }
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
            @Override public void onLongPress(MotionEvent e) { }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int maxPointCount = maxPoints; // 최대 점 추가 개수
                // At or above maxPoints the tap is refused with a message but still reported as
                // handled.
                if (points.size() >= maxPointCount) {
                    Toast.makeText(context, context.getString(R.string.d_area_num_of_max_point_msg, maxPointCount), Toast.LENGTH_SHORT).show();
                } else {
                    PointF p = new PointF(e.getX(), e.getY());
                    points.add(p);
                    // The handle rect is centered on the new vertex and appended at the same
                    // index.
                    handleRects.add(new RectF(p.x-handleWidth/2, p.y-handleHeight/2, p.x+handleWidth/2, p.y+handleHeight/2));
                    updatePolygon();
                    invalidate();
                }
                return true;
            }
        });
        this.context = context;
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));

        handleBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.d_area_resize_point_1);
        handleBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.d_area_resize_point_2);
        handleBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.d_area_resize_point_3);
        handleBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.d_area_resize_point_4);
        handleBitmaps[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.d_area_resize_point_5);
        handleBitmaps[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.d_area_resize_point_6);
        handleBitmaps[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.d_area_resize_point_7);
        handleBitmaps[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.d_area_resize_point_8);
        // Every handle rect takes the first image's size, for hit testing as well as drawing.
        handleWidth = handleBitmaps[0].getWidth();
        handleHeight = handleBitmaps[0].getHeight();

        this.setOnTouchListener(this);
    }

    /**
     * Returns the polygon scaled to 0–10000, or null after a message when there are fewer than
     * minPoints vertices or intersecting is set. An empty polygon skips the minimum check and
     * yields an empty list.
     */
    public final List<Point> getPolygonPoints() {
        if (points.size() > 0 && points.size() < minPoints) {
            Toast.makeText(context, context.getString(R.string.d_area_num_of_min_point_msg, minPoints), Toast.LENGTH_SHORT).show();
            return null;
        }

        if (intersecting) {
            Toast.makeText(context, R.string.d_area_intersection_error_msg, Toast.LENGTH_SHORT).show();
            return null;
        }

        // The result is this view's own resultPoints list, refilled on each call, and it is also
        // what onDraw rebuilds points from after a resize.
        resultPoints.clear();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            Point center = new Point();
            // Truncating scale: x=250 in a 1000-pixel-wide view gives 250*10000/1000 = 2500.
            center.x = (int) (p.x*10000 / viewWidth);
            center.y = (int) (p.y*10000 / viewHeight);

            resultPoints.add(center);
        }

        return resultPoints;
    }





    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawPaint(maskPaint);
        this.canvas = canvas;
        // Created on the first draw only; updatePolygon writes into path, so it cannot run before
        // this.
        if (paint == null) {
            paint = new Paint();
            path = new Path();
        }

        // True on the first draw, when the stored size is still 0, and on each resize. Vertices
        // are then rebuilt from resultPoints, replacing drags, taps or setDefaultPolygon changes
        // not yet stored there.
        if (viewHeight != this.getHeight() || viewWidth != this.getWidth()) {
            viewHeight = this.getHeight();
            viewWidth = this.getWidth();

            // 크기가 바뀌면 0~10000 기준 좌표로부터 points를 다시 만든다.
            points.clear();
            handleRects.clear();

            // An empty list or one whose points are all (0,0) counts as no saved polygon and
            // leaves points empty.
            boolean uninitPoints = true;
            for (int i=0;i<resultPoints.size();i++) {
                Point p = resultPoints.get(i);
                if (p.x != 0 || p.y != 0) {
                    uninitPoints = false;
                    break;
                }
            }

            if (!uninitPoints) {
                for (int i = 0; i < resultPoints.size(); i++) {
                    Point p = resultPoints.get(i);
                    PointF center = new PointF();
                    // Integer arithmetic truncates before the float store: 3333 in a
                    // 1000-pixel-wide view gives 333.
                    center.x = p.x * viewWidth / 10000;
                    center.y = p.y * viewHeight / 10000;
                    points.add(center);
                    handleRects.add(new RectF(center.x - handleWidth / 2, center.y - handleHeight / 2, center.x + handleWidth / 2, center.y + handleHeight / 2));
                }
            }
            updatePolygon();
        }
        paint.setStrokeWidth(5);

        if (points.size() > 0) {
            // Translucent fill first, then the opaque outline on top; both switch colour while
            // intersecting is set.
            paint.setColor(Color.parseColor(intersecting ? "#33FF0000" : "#332D85F7"));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.canvas.drawPath(path, paint);

            paint.setColor(Color.parseColor(intersecting ? "#FF0000" : "#2D85F7"));
            paint.setStyle(Paint.Style.STROKE);
            this.canvas.drawPath(path, paint);
        }

        for (int i=0; i<points.size(); i++) {
            PointF p = points.get(i);
            // Images are picked by vertex index, centered with the same offsets as handleRects.
            Bitmap  bm = handleBitmaps[i];
            this.canvas.drawBitmap(bm, p.x - handleWidth/2, p.y - handleHeight/2, paint);
        }

        // 사람 이동 방향 화살표 표시
        if (showPassengerFlowDirector) {
            int pointNum = points.size();
            // The arrow uses vertices 0, 1 and 2: it crosses the midpoint of edge 0-1 at right
            // angles, pointing toward the side vertex 2 is on.
            if (pointNum >= 4) {
                // 다각형 점좌표 4개는 이미 조정되었다고 가정
                PointF p0 = points.get(0);
                PointF p1 = points.get(1);
                PointF p2 = points.get(2);
                PointF p3 = points.get(3);
                // 선분 p0-p1의 중점
                PointF center = new PointF((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
                // 법선 벡터(길이 1)
                PointF vec01 = new PointF(p1.x - p0.x, p1.y - p0.y);
                float norm = (float) Math.sqrt(vec01.x * vec01.x + vec01.y * vec01.y);
                if (norm != 0) { // p0와 p1이 일치하면 화살표를 그리지 않는다.
                    // Rotating the unit edge vector a quarter turn, (x,y) to (-y,x), gives one of
                    // the two unit normals.
                    PointF diff = new PointF(-vec01.y / norm, vec01.x / norm); //방향 2가지
                    // 선분 p0-p1의 중점에서 p2로 향하는 방향과 diff가 이루는 각도가 예각이면 diff가 이동방향이 된다. 예각이 아니면 -diff가 이동방향
                    PointF centerTop = new PointF(p2.x - center.x, p2.y - center.y); // center-p2
                    float len = (float) Math.sqrt(centerTop.x * centerTop.x + centerTop.y * centerTop.y);
                    if (len != 0) { // center와 p2가 일치하면 화살표를 그리지 않는다.
                        // A negative dot product means the normal points away from vertex 2, so it
                        // is flipped. Example: p0=(0,0), p1=(100,0), p2=(100,100) gives center
                        // (50,0), diff (0,1) and a positive product, so diff is kept.
                        if ((centerTop.x / len) * diff.x + (centerTop.y / len) * diff.y < 0) {
                            diff.x = -diff.x;
                            diff.y = -diff.y;
                        }

                        Paint arrowPaint = new Paint();
                        arrowPaint.setColor(Color.YELLOW);
                        arrowPaint.setStrokeWidth(6);
                        arrowPaint.setStyle(Paint.Style.STROKE);
                        arrowPaint.setAntiAlias(true);

                        final float arrowLen = 60.0f;

                        PointF diffF = new PointF(diff.x * arrowLen, diff.y * arrowLen);

                        // 주 화살표 선분
                        PointF start = new PointF(center.x - diffF.x / 2, center.y - diffF.y / 2);
                        // The 60-pixel shaft is centered on the midpoint with end as the tip; in
                        // the example it runs from (50,-30) to (50,30).
                        PointF end = new PointF(center.x + diffF.x / 2, center.y + diffF.y / 2);

                        this.canvas.drawLine(start.x, start.y, end.x, end.y, arrowPaint);

                        // 화살표 머리(2줄)
                        float angle = (float) Math.atan2(diff.y, diff.x) + (float) Math.PI;
                        // angle points from the tip back along the shaft, and the head strokes sit
                        // 30 degrees either side. For diff (0,1) angle is 3π/2, so the 18-pixel
                        // strokes end near (41,14.4) and (59,14.4).
                        final float arrowAngle = (float) Math.toRadians(30);
                        final float headLen = 18;

                        PointF arrow1 = new PointF(end.x + headLen * (float) Math.cos(angle - arrowAngle),
                                end.y + headLen * (float) Math.sin(angle - arrowAngle));

                        this.canvas.drawLine(end.x, end.y, arrow1.x, arrow1.y, arrowPaint);

                        PointF arrow2 = new PointF(end.x + headLen * (float) Math.cos(angle + arrowAngle),
                                end.y + headLen * (float) Math.sin(angle + arrowAngle));

                        this.canvas.drawLine(end.x, end.y, arrow2.x, arrow2.y, arrowPaint);
                    }
                }
            }
        }

        super.onDraw(canvas);
    }




    /**
     * The tap detector sees each event first; otherwise DOWN picks a handle, DOWN and MOVE reach
     * the drag step below, and UP or CANCEL end the drag. Every event is reported as consumed.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // When the detector reports the event handled, as after a recognized tap, the switch is
        // skipped.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = new PointF(event.getX(), event.getY());
                selectedPoint = null;
                selectedRect = null;
                // Handles are tested in list order and the first hit wins, so where hit areas
                // overlap the lower index is selected.
                for (int i=0; i<handleRects.size(); i++) {
                    RectF handle = handleRects.get(i);
                    // Each edge moves by half the size measured after the previous edge moved: for
                    // a 40×40 handle, left and top move out by 20, right and bottom by 30, giving
                    // a 90×90 area reaching further right and down.
                    RectF expandedHandle = new RectF(handle);
                    expandedHandle.left -= expandedHandle.width() / 2;
                    expandedHandle.top -= expandedHandle.height() / 2;
                    expandedHandle.right += expandedHandle.width() / 2;
                    expandedHandle.bottom += expandedHandle.height() / 2;
                    if (expandedHandle.contains(event.getX(), event.getY())) {
                        selectedPoint = points.get(i);
                        selectedRect = handle;
                        break;
                    }
                }
                break;
            // MOVE reaches the drag step; DOWN does too, with a zero offset since lastTouch was
            // just set.
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                selectedPoint = null;
                selectedRect = null;
                updatePolygon();
                invalidate();
                return true;
            // Other actions, such as extra pointers, are ignored but consumed.
            default:
                return true;
        }

        // Moves the vertex by the finger's offset since the last event, not to the finger, so
        // grabbing off-centre does not make it jump.
        if (selectedPoint != null) {
            PointF currentTouch = new PointF(event.getX(), event.getY());
            selectedPoint.x += currentTouch.x - lastTouch.x;
            selectedPoint.y += currentTouch.y - lastTouch.y;
            // Clamped to the view: a vertex at x=5 dragged by -20 stops at 0.
            if (selectedPoint.x < 0) {
                selectedPoint.x = 0;
            } else if (selectedPoint.x > viewWidth) {
                selectedPoint.x = viewWidth;
            }
            if (selectedPoint.y < 0) {
                selectedPoint.y = 0;
            } else if (selectedPoint.y > viewHeight) {
                selectedPoint.y = viewHeight;
            }

            // Recentering the rect keeps later hit tests on the moved vertex.
            selectedRect.left = selectedPoint.x - handleWidth / 2;
            selectedRect.top = selectedPoint.y - handleHeight / 2;
            selectedRect.right = selectedPoint.x + handleWidth / 2;
            selectedRect.bottom = selectedPoint.y + handleHeight / 2;

            lastTouch = currentTouch;

            updatePolygon();
            invalidate();
        }

        return true;
    }

    /**
     * Replaces the vertices with a preset of 3 to 8 corners on the current size; other counts
     * leave none. It needs a completed onDraw for size and path, and leaves resultPoints alone, so
     * the next resize restores those.
     */
    public void setDefaultPolygon(int pointNum) {
        // For 4 corners on an 800×600 view margin is 75, giving (200,75), (600,75), (600,525) and
        // (200,525).
        final int margin = viewHeight/8;
        final int marginX = viewWidth/8;
        points.clear();
        switch (pointNum) {
            case 3:
                points.add(new PointF(viewWidth/2, margin));
                points.add(new PointF(viewWidth*3/4, viewHeight-margin));
                points.add(new PointF(viewWidth*1/4, viewHeight-margin));
                break;
            case 4:
                points.add(new PointF(viewWidth*1/4, margin));
                points.add(new PointF(viewWidth*3/4, margin));
                points.add(new PointF(viewWidth*3/4, viewHeight-margin));
                points.add(new PointF(viewWidth*1/4, viewHeight-margin));
                break;
            case 5:
                points.add(new PointF(viewWidth/2, margin));
                points.add(new PointF(viewWidth*3/4, margin*3));
                points.add(new PointF(viewWidth*4/6, viewHeight - margin ));
                points.add(new PointF(viewWidth*2/6, viewHeight - margin ));
                points.add(new PointF(viewWidth*1/4, margin*3));
                break;
            case 6:
                points.add(new PointF(viewWidth*1/4, viewHeight*1/4));
                points.add(new PointF(viewWidth*3/4, viewHeight*1/4));
                points.add(new PointF(viewWidth*3/4, viewHeight*2/4));
                points.add(new PointF(viewWidth*2/4, viewHeight*2/4));
                points.add(new PointF(viewWidth*2/4, viewHeight*3/4));
                points.add(new PointF(viewWidth*1/4, viewHeight*3/4));
                break;
            case 7:
                points.add(new PointF(viewWidth/2, margin));
                points.add(new PointF(viewWidth*3/4, margin*3));
                points.add(new PointF(viewWidth*3/4, margin * 5));
                points.add(new PointF(viewWidth*4/6, viewHeight - margin));
                points.add(new PointF(viewWidth*2/6, viewHeight - margin));
                points.add(new PointF(viewWidth*1/4, margin * 5));
                points.add(new PointF(viewWidth*1/4, margin*3));
                break;
            case 8:
                points.add(new PointF(viewWidth*1/5, viewHeight*1/4));
                points.add(new PointF(viewWidth*4/5, viewHeight*1/4));
                points.add(new PointF(viewWidth*4/5, viewHeight*2/4));
                points.add(new PointF(viewWidth*3/5, viewHeight*2/4));
                points.add(new PointF(viewWidth*3/5, viewHeight*3/4));
                points.add(new PointF(viewWidth*2/5, viewHeight*3/4));
                points.add(new PointF(viewWidth*2/5, viewHeight*2/4));
                points.add(new PointF(viewWidth*1/5, viewHeight*2/4));
                break;
            default:
                break;
        }
        handleRects.clear();

        for (int i=0; i<points.size(); i++) {
            PointF p = points.get(i);
            handleRects.add(new RectF(p.x-handleWidth/2, p.y-handleHeight/2, p.x+handleWidth/2, p.y+handleHeight/2));
        }
        updatePolygon();
        invalidate();
    }

    // 입력되는 좌표는 0~10000 범위의 값이라고 가정한다.
    public void setPolygonPoints(List<Point> inputPoints) {
        // 아직 그려지지 않았다면 view 크기에 맞는 points 변환은 onDraw에서 한다.
        resultPoints.clear();
        // Before the first draw, the new points are rebuilt by onDraw. Once the view has a size,
        // they are rebuilt here.
        resultPoints.addAll(inputPoints);
        // inputPoints must be non-null, since addAll throws on null.
        if (viewWidth > 0 && viewHeight > 0) {
            points.clear();
            handleRects.clear();
            boolean uninitPoints = true;
            for (Point p : resultPoints) {
                // Same all-(0,0) test as onDraw, without an early exit.
                if (p.x != 0 || p.y != 0) uninitPoints = false;
            }
            if (!uninitPoints) {
                for (Point p : resultPoints) {
                    // Same truncating int scaling as onDraw, so both produce identical vertices
                    // for the same input.
                    PointF center = new PointF(p.x * viewWidth / 10000, p.y * viewHeight / 10000);
                    points.add(center);
                    handleRects.add(new RectF(center.x - handleWidth / 2, center.y - handleHeight / 2, center.x + handleWidth / 2, center.y + handleHeight / 2));
                }
            }
            updatePolygon();
        }
        // Redraws even when unsized, so the first onDraw picks up resultPoints through its size
        // check.
        invalidate();
    }

    /**
     * Only stores the flag; the arrow changes on the next onDraw, which this does not request.
     */
    public void setShowPassengerFlowDirector(boolean show) {
        showPassengerFlowDirector = show;
    }
}
