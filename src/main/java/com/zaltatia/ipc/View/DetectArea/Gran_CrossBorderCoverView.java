/*
 * Draws a line between two markers over the view, lets the user place markers by tapping and move
 * them by dragging, and labels the line with an A/B direction arrow. Points from outside arrive
 * through setPolygonPoints on a 0..10000 scale, and onDraw turns them into pixels whenever the
 * view size differs from the cached size. points and handleRects are parallel lists kept in step,
 * so index i of one belongs to index i of the other. Each touch goes to the gesture detector
 * first, then to the drag code, which moves a point and its rect, rebuilds the path and redraws.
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

import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;
import java.util.List;

public class Gran_CrossBorderCoverView extends View implements View.OnTouchListener {



    // 선
    public Paint strokePaint;
    public Path polygonPath;

    //포인터
    public int maxPoints = 2; // 최대 마커 개수
    public int pointCount = 2;
    /**
     * 1 and 2 pick the two one-way arrows in onDraw; any other value draws a two-way arrow.
     */
    public int orientation = 0; // 방향
    public float handleWidth = 0; // 마커의 가로 길이
    public float handleHeight = 0; // 마커의 세로 길이
    public PointF lastTouch = new PointF(); // 마지막 터치 위치
    public ArrayList<PointF> points = new ArrayList<>(); // 모든 마커의 좌표 관리하는 변수
    public ArrayList<RectF> handleRects = new ArrayList<>(); // 드래그 가능한 마커 사각형 영역 관리
    /**
     * Holds a reference to an element of points, not a copy, so changing its x and y moves that
     * marker in place.
     */
    public PointF draggedPoint; // 현재 드래그 중인 좌표
    public RectF draggedRect;  // 현재 드래그 중인 사각형 영역
    public Bitmap[] handleBitmaps = new Bitmap[8]; // 마커
    /**
     * Values are on a 0..10000 scale relative to the view size; if every entry is (0,0), no
     * markers are created.
     */
    public ArrayList<Point> polygonPoints = new ArrayList<>(); // 외부에서 전달받은 Polygon 좌표 관리

    /**
     * Size at the last conversion of polygonPoints; setPolygonPoints sets both to -1 so the next
     * onDraw always converts again.
     */
    public int viewWidth; // View의 가로 넓이
    public int viewHeight; // View의 세로 넓이

    //투명
    public Paint clearPaint;

    // 컨텍스트
    public Context context;
    // 터치 감지
    public GestureDetectorCompat gestureDetector;




    /**
     * Sets up the tap detector, the paint used by drawPaint and the two marker bitmaps, then
     * routes this view's touches to onTouch.
     */
    public Gran_CrossBorderCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 컨텍스트가 설정되기 전에 생성됨 (this.context는 아직 null)
        gestureDetector = new GestureDetectorCompat(this.context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here leaves the down event unconsumed, so onTouch still runs its
                // drag hit test for it.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap adds a marker only while fewer than maxPoints exist; returning true makes
                // onTouch return early for that event.
                if (points.size() < maxPoints) {
                    // 터치한 위치에
                    PointF newPoint = new PointF(e.getX(), e.getY());
                    points.add(newPoint);

                    // 마커 크기의 사각형 계산하여 handleRects에 추가
                    float halfWidth = handleWidth /2;
                    float halfHeight = handleHeight /2;
                    // A rect the size of the marker, centred on the tap; a 40x40 bitmap at
                    // (100,100) gives (80,80)-(120,120).
                    RectF handleRect = new RectF(
                            newPoint.x - halfWidth,
                            newPoint.y - halfHeight,
                            newPoint.x + halfWidth,
                            newPoint.y + halfHeight
                    );
                    handleRects.add(handleRect);

                    // Path 업데이트
                    updatePath();

                    // View 갱신
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        this.context = context;

        clearPaint = new Paint();
        // In DST mode the result keeps the destination pixels, so drawPaint with this paint leaves
        // the canvas as it is.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));

        handleBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), 2131624192);
        handleBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), 2131624193);
        // The first bitmap's size is used for every marker, both when drawing it and for its touch
        // rect.
        handleWidth = handleBitmaps[0].getWidth();
        handleHeight = handleBitmaps[0].getHeight();

        // 터치 이벤트를 처리하기 위해 OnTouchListener 설정
        this.setOnTouchListener(this);
    }

    /**
     * Joins the points in list order and closes back to the first, so two points give A to B to A,
     * one straight segment; with no points the path stays empty.
     */
    public final void updatePath() {
        polygonPath.reset();

        // 폴리곤 그리기(2개의 포인트가 생성되면 일자선을 그리기 위함)
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) {
                polygonPath.moveTo(point.x, point.y);
            } else {
               polygonPath.lineTo(point.x, point.y);
            }
            if (points.size() - 1 == i) { // 마지막 포인트에서 시작점으로 닫기
                PointF point1 = points.get(0);
                polygonPath.lineTo(point1.x, point1.y);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {

        canvas.drawPaint(clearPaint);
        this.canvas = canvas;
        // Paint and path are created on the first draw, and updatePath needs polygonPath to exist.
        if (strokePaint == null) {
            strokePaint = new Paint();
            polygonPath = new Path();
        }

        // 화면이 변경 됬는지
        if (viewHeight != getHeight() || viewWidth != getWidth()) {

            // Runs on the first layout, on a resize and after setPolygonPoints, and replaces any
            // tapped or dragged markers with ones built from polygonPoints.
            viewHeight = getHeight();
            viewWidth = getWidth();


        // 좌표 변수들 초기화
            points.clear();
            handleRects.clear();


            // An empty list, or one where every entry is (0,0), leaves points empty so the user
            // can tap new markers.
            boolean isZeroPoint = true;
            for (int i = 0; i < polygonPoints.size(); i++) {
                Point point = polygonPoints.get(i);
                if (point.x == 0 && point.y == 0) {

                } else {
                    isZeroPoint = false;
                    break;
                }
            }
            if (isZeroPoint == false) {
                for (int i = 0; i < polygonPoints.size(); i++) {
                    Point point = polygonPoints.get(i);
                    PointF pointF = new PointF();
                    // The multiply and divide use ints, so the result is cut off before it becomes
                    // a float; x 3333 on a 1080-wide view gives 3599640 / 10000 = 359.
                    pointF.x = (point.x * viewWidth) / 10000;
                    pointF.y = (point.y * viewHeight) / 10000;
                    points.add(pointF);

                    // 마커 크기의 사각형 계산하여 handleRects에 추가
                    float halfWidth = handleWidth / 2;
                    float halfHeight = handleHeight / 2;
                    RectF handleRect = new RectF(
                            pointF.x - halfWidth,
                            pointF.y - halfHeight,
                            pointF.x + halfWidth,
                            pointF.y + halfHeight
                    );
                    handleRects.add(handleRect);
                }
            }
            // Path 업데이트
            updatePath();
        }

        // 폴리곤 선 그리기
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.parseColor("#2D85F7"));
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(polygonPath, strokePaint);

        // 폴리곤 핸들을 이미지로 그리기
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            // The marker at index i uses bitmap i, so the first marker gets the first loaded
            // bitmap and the second marker the second.
            Bitmap bitmap = handleBitmaps[i];
            float drawX = point.x - handleWidth / 2;
            float drawY = point.y - handleHeight / 2;

            // 이미지로 폴리곤 핸들 그리기
            canvas.drawBitmap(bitmap, drawX, drawY, strokePaint);
        }

        // 방향 텍스트 그리기
        if (points.size() >= 2) {
            // 첫 번째 마커와 두 번째 마커 간의 가운데 좌표 계산
            PointF point1 = points.get(0);
            PointF point2 = points.get(1);
            // If both markers are at the origin, no direction label is drawn.
            if (point1.x == 0 && point1.y == 0 && point2.x == 0 && point2.y == 0) {

            } else {
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setColor(Color.RED);
                textPaint.setTextSize(context.getResources().getDimension(2131099826));
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setStyle(Paint.Style.FILL);

                float centerX = (point1.x + point2.x) / 2;
                float centerY = (point1.y + point2.y) / 2;

                // 방향각 계산
                double angleRadians = Math.atan2(point2.y - point1.y, point2.x - point1.x);
                String a = "A";
                String b = "B";
                String orientationText = "";
                // The arrow text and the rotation below both flip when point2 is above point1, so
                // which end A and B name depends on that as well as on orientation.
                if (orientation == 1) {
                    if (point2.y < point1.y) {
                        orientationText = b + " <- " + a;
                    } else {
                        orientationText = a + " -> " + b;
                    }
                } else if(orientation == 2) {
                    if (point2.y < point1.y) {
                        orientationText = b + " -> " + a;
                    } else {
                        orientationText = a + " <- " + b;
                    }
                } else {
                    if (point2.y < point1.y) {
                        orientationText = b + " <-> " + a;
                    } else {
                        orientationText = a + " <-> " + b;
                    }
                }
                // 텍스트를 마커의 가운데에 그리기
                canvas.save();
                canvas.translate(centerX, centerY);

                // For point1 (100,100) and point2 (100,300) the angle is 90 degrees, and 90 minus
                // 90 gives no rotation, so the label runs across the vertical line at (100,200).
                if (point2.y < point1.y) {
                    canvas.rotate((float) Math.toDegrees(angleRadians) + 90);
                } else {
                    canvas.rotate((float) Math.toDegrees(angleRadians) - 90);
                }

                canvas.drawText(orientationText, 0, 0, textPaint);
                canvas.restore();
            }
        }



        super.onDraw(canvas);
    }

    /**
     * The canvas passed to the latest onDraw.
     */
    public Canvas canvas;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only events the detector consumes, such as the up event of a tap that ran onSingleTapUp,
        // stop here.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 터치 다운 시 마지막 터치 위치 저장
                lastTouch = new PointF(event.getX(), event.getY());
                draggedPoint = null;
                draggedRect = null;

                for (int i = 0; i < handleRects.size(); i++) {
                    RectF handleRect = handleRects.get(i);

                    // Hit box 영역 확장
                    RectF touchArea = new RectF(handleRect);
                    // width() and height() are read again after left and top have moved, so a
                    // 40x40 rect grows by 20 on the left and top and 30 on the right and bottom,
                    // giving 90x90.
                    touchArea.left -= touchArea.width() / 2;
                    touchArea.top -= touchArea.height() / 2;
                    touchArea.right += touchArea.width() / 2;
                    touchArea.bottom += touchArea.height() / 2;

                    if (touchArea.contains(event.getX(), event.getY())) {
                        // 드래그를 시작할 사각형과 해당 좌표 저장
                        draggedPoint = points.get(i);
                        draggedRect = handleRect;
                        break;
                    }
                }
                // 터치 다운 후 이동 처리로 이어짐
            case MotionEvent.ACTION_MOVE:
                // 마커가 그려진 좌표를 드래그 시
                if (draggedPoint != null) {
                    // On the down event that falls through, currentTouch equals lastTouch, so the
                    // move is zero and only the path and the redraw run.
                    PointF currentTouch = new PointF(event.getX(), event.getY());

                    // 드래그 중인 마커의 좌표 업데이트
                    draggedPoint.x += currentTouch.x - lastTouch.x;
                    draggedPoint.y += currentTouch.y - lastTouch.y;


                    // 화면 밖으로 이동하지 않도록 제한
                    if (draggedPoint.x < 0) {
                        // The centre is clamped to 0..viewWidth and 0..viewHeight, so half the
                        // bitmap can still reach past an edge.
                        draggedPoint.x = 0;
                    } else if(draggedPoint.x > viewWidth) {
                        draggedPoint.x = viewWidth;
                    }

                    if (draggedPoint.y < 0) {
                        draggedPoint.y = 0;
                    } else if (draggedPoint.y > viewHeight){
                        draggedPoint.y = viewHeight;
                    }

                    // 드래그 중인 사각형 위치 업데이트
                    draggedRect.left = draggedPoint.x - handleWidth / 2;
                    draggedRect.top = draggedPoint.y - handleHeight / 2;
                    draggedRect.right = draggedPoint.x + handleWidth / 2;
                    draggedRect.bottom = draggedPoint.y + handleHeight / 2;


                    // 마지막 터치 위치 업데이트
                    lastTouch = currentTouch;

                    // Path 업데이트
                    updatePath();

                    // View 갱신
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // 터치 업 또는 취소 시 드래그 중인 마커와 사각형 초기화 및 업데이트
                draggedPoint = null;
                draggedRect = null;
                updatePath();
                invalidate();
                break;
            }
        }

        // Every event is consumed, so the view keeps getting the rest of each gesture.
        return true;
    }

    // 방향 설정 (1, 2, 그 외는 양방향)
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /**
     * Expects points on the 0..10000 scale; they take effect on the next onDraw, which drops the
     * current markers.
     */
    public void setPolygonPoints(List<Point> points) {
        this.polygonPoints.clear();
        this.polygonPoints.addAll(points);
        viewWidth = -1;
        viewHeight = -1;
        invalidate();
    }
}
