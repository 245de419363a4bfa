package expandable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.ExpandableTransformationBehavior;

/**
 * Clears the behavior's current animation once the animation ends.
 */
public final class ExpandableAnimatorListener extends AnimatorListenerAdapter {
    public final ExpandableTransformationBehavior behavior;

    /**
     * Creates a new instance.
     *
     * @param expandableTransformationBehavior The behavior whose animation is cleared.
     */
    public ExpandableAnimatorListener(ExpandableTransformationBehavior expandableTransformationBehavior) {
        behavior = expandableTransformationBehavior;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Android calls onAnimationEnd after onAnimationCancel as well, so the field is also
        // cleared on cancel.
        behavior.b = null;
    }
}
