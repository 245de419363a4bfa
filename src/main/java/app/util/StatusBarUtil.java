/*
 * Computes a top offset in pixels: the action bar height from the application theme, plus the
 * system status bar height, plus an optional extra dimension. For example, 56 + 24 + 8 gives 80.
 * getDefaultTopOffset supplies a fixed dimension resource as the extra.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.zaltatia.ipc.Tools.Gran_BasicApplication;

public final class StatusBarUtil {
    public static int getTopOffset(Context context, int extraOffsetDimensionResId) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // The action bar size is resolved from the application's theme, not from the passed
        // context's theme.
        if (Gran_BasicApplication.getInstance().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {

            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, Gran_BasicApplication.getInstance().getResources().getDisplayMetrics());
        }

        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);

        int extraOffsetDimension = 0;
        // A resource id of zero or below means no extra offset; getDimension is truncated to whole
        // pixels by the cast.
        if (extraOffsetDimensionResId > 0)
            extraOffsetDimension = (int) context.getResources().getDimension(extraOffsetDimensionResId);

        int topOffset = actionBarHeight + statusBarHeight + extraOffsetDimension;
        return topOffset;
    }

    public static int getDefaultTopOffset(Context context) {
        return getTopOffset(context, 2131099865);
    }
}
