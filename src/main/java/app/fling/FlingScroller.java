/*
 * Precomputes 101-point position and time tables at class load, then plans two kinds of motion
 * from friction and a density-scaled deceleration. fling sets mode 1, derives a duration and a
 * travel distance from the starting speed, and stores the clamped end point in currX and currY.
 * startScroll sets mode 0 and stores a fixed offset and duration. Both take startTime from
 * AnimationUtils and clear finished, and with flywheel on a fling started mid-motion may add the
 * previous speed.
 */
package app.fling;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.fragment.app.v0_2;

/**
 * Computes fling and scroll targets using a spline-based deceleration.
 */
public final class FlingScroller {

    /**
     * Display density times 160, so a density of 2.0 gives 320; both deceleration values scale
     * with it.
     */
    public final float physicalScale;

    /**
     * Read by fling as the previous speed when the running motion is in mode 1.
     */
    public float velocityCache;
    public long startTime;
    public float originX;
    public float originY;
    public int duration;
    /**
     * Reciprocal of duration, set only by startScroll.
     */
    public float durationInv;
    /**
     * After fling this holds the starting speed, the hypot of both velocity components, not a
     * length; fling reads it back to estimate the old speed outside mode 1.
     */
    public float distance;
    public int overX;
    public int overY;
    public int maxX;
    public int maxY;
    public int minX;
    public int minY;
    /**
     * Set by fling to the planned travel distance cut to int, since the speed multiplied by signum
     * is never negative.
     */
    public int velocity;
    public int currX;
    public int currY;
    public int startX;
    public int startY;
    public float splineDeceleration;
    public boolean flywheel;
    public final Interpolator interpolator;
    public float friction;
    public float flingDeceleration;

    /**
     * 1 after fling, 0 after startScroll; fling reads it to choose how to estimate the old speed.
     */
    public int mode;
    private static final float INFLEXION = 0.35f;

    /**
     * ln(0.78) / ln(0.9), about 2.358; assigned once in the static block.
     */
    public static float splineExponent;
    public static final float[] splinePositions;
    public static final float[] splineTimes;
    public boolean finished;

    static {
        // For each target alpha = i / 100 with i from 0 to 99, two bisections solve a cubic for
        // its parameter, and each table stores the other cubic evaluated at that parameter.
        final float[] Ys;
        // x_min and y_min are not reset for each i, so each bisection's lower bound starts at the
        // previous root; this depends on alpha rising with i.
        float x_min = 0.0f;
        float y_min = 0.0f;
        float alpha;
        float coef;
        float start;
        float end;
        final float[] Xs = splinePositions =
                new float[101];
        Ys = splineTimes =
                new float[101];
        for (int i = 0; i < 100; i++) {
            alpha = (float) i / 100;
            float x_max = 1.0f;
            float x, tx, coef2;
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((x * 0.35000002f) + (1.0f - x) * 0.175f);
                coef2 = x * x * x;
                // Stops once the curve is within 1E-5 of alpha; a value above alpha moves the
                // upper bound down and one below moves the lower bound up.
                if (Math.abs(tx + coef2 - alpha) < 1E-5) break;
                if (tx + coef2 > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }
            Xs[i] = coef * ((1.0f - x) * 0.5f + x) + coef2;
            float y_max = 1.0f;
            float y;
            while (true) {
                y = y_min + (y_max - y_min) / 2.0f;
                coef = 3.0f * y * (1.0f - y);
                start = y * y * y;
                end = coef * (((1.0f - y) * 0.5f) + y) + start;
                if (Math.abs(end - alpha) < 1E-5) break;
                if (end > alpha) {
                    y_max = y;
                } else {
                    y_min = y;
                }
            }
            Ys[i] = coef * ((y * 0.35000002f) + (1.0f - y) * 0.175f) + start;
        }
        // The last entry is set by hand because the loop ends at i = 99.
        Ys[100] = 1.0f;
        Xs[100] = 1.0f;
        splineExponent = (float) (Math.log(0.78) / Math.log(0.9));
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        finished = true;
        // flingDeceleration and splineDeceleration below share the same density-scaled base and
        // differ only in the factor, friction versus 0.84.
        this.friction = ViewConfiguration.getScrollFriction();
        // A null interpolator falls back to ViscousInterpolator; the field is final, so this
        // choice is fixed for the scroller's life.
        if (interpolator == null) {
            this.interpolator = new ViscousInterpolator();
        } else {
            this.interpolator = interpolator;
        }
        this.physicalScale = context.getResources().getDisplayMetrics().density * 160.0f;
        this.flingDeceleration = (386.0878f * physicalScale) * friction;
        this.flywheel = flywheel;
        this.splineDeceleration = (386.0878f * physicalScale) * 0.84f;
    }

    /**
     * Start scrolling based on a fling gesture. The distance travelled will
     * depend on the initial velocity of the fling.
     */
    public final void fling(int startX, int startY, int velocityX,
                      int velocityY, int maxX, int maxY) {
        // Only when flywheel is on and a motion is still running: the old speed is projected onto
        // the direction from start to current point and added to the new velocity when both axes
        // keep their signs, so a repeated fling the same way speeds up.
        if (flywheel && !finished) {
            float oldVel = mode == 1 ? velocityCache
                    : distance - (flingDeceleration * (int) (AnimationUtils.currentAnimationTimeMillis() - startTime) / 2000.0f);
            float dx = this.currX - this.startX;
            float dy = this.currY - this.startY;
            // If the current point equals the start, hyp is 0, the projected components become
            // NaN, and since NaN never equals a signum the old speed is not added.
            float hyp = (float) Math.hypot(dx, dy);
            float ndx = dx / hyp;
            float ndy = dy / hyp;
            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) &&
                    Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = 1;
        finished = false;
        final float velocity = (float) Math.hypot(velocityX, velocityY);
        this.distance = velocity;

        // Duration in ms is 1000 * r^(1 / (splineExponent - 1)) with r = 0.35 * speed / (friction
        // * splineDeceleration): r = 1 gives 1000 ms, and speed 0 makes the log negative infinity,
        // so exp gives 0 ms.
        duration = (int) (1000.0f * Math.exp(Math.log(INFLEXION * Math.abs(velocity)
                / (friction * splineDeceleration)) / (splineExponent - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // A zero speed gets coefficients of 1, which moves nothing because totalDistance is then
        // 0.
        float coeffX = velocity == 0.f ? 1.f : velocityX / velocity;
        float coeffY = velocity == 0.f ? 1.f : velocityY / velocity;

        // The same ratio r raised to splineExponent / (splineExponent - 1); r = 1 gives exactly
        // friction * splineDeceleration.
        double totalDistance = friction * splineDeceleration
                * Math.exp((splineExponent / (splineExponent - 1.0))
                        * Math.log(INFLEXION * Math.abs(velocity)
                                / (friction * splineDeceleration)));

        this.velocity = (int) (Math.signum(velocity) * totalDistance);
        // Both minimums are fixed at 0, so the end point is clamped into [0, maxX] by [0, maxY];
        // starting at x 50 with a travel of -80 on x ends at 0.
        this.minX = 0;
        this.maxX = maxX;
        this.minY = 0;
        this.maxY = maxY;

        currX = (int) (startX + Math.round(totalDistance * coeffX));
        // Pin to minX <= currX <= maxX
        currX = Math.min(currX, this.maxX);
        currX = Math.max(currX, minX);

        currY = (int) (startY + Math.round(totalDistance * coeffY));
        // Pin to minY <= currY <= maxY
        currY = Math.min(currY, this.maxY);
        currY = Math.max(currY, minY);
    }

    /**
     * Plans a plain scroll of dx, dy over duration ms from origin 0, 0, so currX and currY hold
     * the offset itself. durationInv uses float division, so a duration of 0 gives infinity rather
     * than an exception.
     */
    public final void startScroll(int dx, int dy, int duration) {
        mode = 0;
        this.finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = 0;
        this.startY = 0;
        currX = 0 + dx;
        currY = 0 + dy;
        originX = dx;
        originY = dy;
        durationInv = 1.0f / this.duration;
    }

    /**
     * Viscous-fluid interpolator used when no interpolator is given.
     */
    public static final class ViscousInterpolator implements Interpolator {
        /** Controls the viscous fluid effect (how much of it). */
        private static final float VISCOUS_FLUID_SCALE = 8.0f;

        public static final float VISCOUS_FLUID_NORMALIZE;
        public static final float VISCOUS_FLUID_OFFSET;

        static {
            // scales viscousFluid(1.0) to 1.0
            VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
            // account for very small floating-point error
            VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);
        }

        /**
         * Scales x by 8, then uses x - (1 - e^-x) below 1 and a separate expression from 1 up;
         * input 0 returns 0 - (1 - 1) = 0.
         */
        public static float viscousFluid(float x) {
            x *= VISCOUS_FLUID_SCALE;
            float y;
            if (x < 1.0f) {
                y = x - (1.0f - (float) Math.exp(-x));
            } else {
                y = v0_2.a(1.0f, (float) Math.exp(1.0f - x), 0.63212055f, 0.36787945f);
            }
            return y;
        }

        @Override
        public float getInterpolation(float input) {
            // The offset is added only to positive values, so input 0 maps to exactly 0, while
            // input 1 maps to NORMALIZE * viscousFluid(1) + OFFSET, which is 1 by the definition
            // of OFFSET.
            final float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
            if (interpolated > 0) {
                return interpolated + VISCOUS_FLUID_OFFSET;
            }
            return interpolated;
        }
    }
}
