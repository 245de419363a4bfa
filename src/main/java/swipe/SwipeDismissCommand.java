/*
 * When behavior.s(view) is true, the command shifts the view sideways by its full width, sets its
 * alpha to 0 and reports success. Otherwise it returns false and leaves the view unchanged.
 */
package swipe;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.Objects;

/**
 * Accessibility action that moves a dismissable view out of sight and makes it transparent.
 */
public final class SwipeDismissCommand implements AccessibilityViewCommand {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissCommand(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        if (behavior.s(view)) {
            boolean swipeLeft;
            // Layout direction 1 is right-to-left.
            swipeLeft = ViewCompat.getLayoutDirection(view) == 1;
            SwipeDismissBehavior swipeDismissBehavior = behavior;
            int direction = swipeDismissBehavior.c;
            // The view moves left when c is 0 in a right-to-left layout or 1 in a left-to-right
            // layout. For a 300-pixel left-to-right view with c of 1, the offset is -300.
            swipeLeft = direction == 0 && swipeLeft || direction == 1 && !swipeLeft;
            int width = view.getWidth();
            int offset = swipeLeft ? -width : width;
            ViewCompat.offsetLeftAndRight(view, offset);
            view.setAlpha(0.0f);
            swipeDismissBehavior = behavior;
            Objects.requireNonNull(swipeDismissBehavior);
            return true;
        }
        return false;
    }
}
