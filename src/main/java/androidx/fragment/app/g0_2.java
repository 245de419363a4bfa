package androidx.fragment.app;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * View binding under the short name the screens use (not a fragment class), shared by the about
 * and privacy screens: g and h hold the two views each screen looks up, and the screen casts them
 * at use (about: list and header; privacy: content layout and web view).
 */
public final class g0_2 {
    private final RelativeLayout rootView;
    public final View g;
    public final View h;

    public g0_2(RelativeLayout rootView, View g, View h) {
        this.rootView = rootView;
        this.g = g;
        this.h = h;
    }
}
