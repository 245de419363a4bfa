package com.zaltatia.ipc.DisplayManager;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * Loading animation of four balls in a row, each in its own colour, that grow and shrink one
 * after another. Created by class name (AVLoadingIndicatorView.setIndicator(String)), so the
 * class keeps this name and a no-argument constructor.
 */
public class Gran_FourBallIndicator extends Indicator {
    /** Set by the views before they create the indicator; shared by every instance. */
    public static int ball1Color;
    public static int ball2Color;
    public static int ball3Color;
    public static int ball4Color;

    private static final long[] DELAYS = {0, 120, 240, 360};
    private final float[] scales = {1f, 1f, 1f, 1f};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        int[] colors = {ball1Color, ball2Color, ball3Color, ball4Color};
        float gap = 4;
        float radius = Math.min(getWidth() - gap * 3, getHeight() * 4f) / 8f;
        float x = getBounds().left + (getWidth() - (radius * 8 + gap * 3)) / 2f + radius;
        float y = getBounds().exactCenterY();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawCircle(x, y, radius * scales[i], paint);
            x += radius * 2 + gap;
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            final int index = i;
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(750);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(DELAYS[i]);
            animator.addUpdateListener(a -> {
                scales[index] = (float) a.getAnimatedValue();
                invalidateSelf();
            });
            animators.add(animator);
        }
        return animators;
    }

    /** Restarts the animation from the first ball (the views call it after each layout). */
    public void resetAnimals() {
        boolean running = isRunning();
        resetAnimators();
        for (int i = 0; i < scales.length; i++) scales[i] = 1f;
        if (running) start();
        invalidateSelf();
    }
}
