package com.welteren.gcd10000.core.widget.device;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Gesture detection of the video views: single-pointer events go to android's GestureDetector and
 * the given listener; events with more than one pointer go to the zoom listener when one is set.
 */
public class GestureDetector {

    /** Receives the multi-pointer (pinch) events. */
    public interface OnZoomInListener {
        void onZoom(MotionEvent event);
    }

    /** The gesture callbacks; every method does nothing unless overridden. */
    public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    }

    private final android.view.GestureDetector detector;
    private OnZoomInListener zoomInListener;

    public GestureDetector(Context context, SimpleOnGestureListener listener) {
        detector = new android.view.GestureDetector(context, listener);
    }

    public void setOnZoomInListener(OnZoomInListener listener) {
        this.zoomInListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1 && zoomInListener != null) {
            zoomInListener.onZoom(event);
            return true;
        }
        return detector.onTouchEvent(event);
    }
}
