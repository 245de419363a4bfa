package bindings;

import android.widget.LinearLayout;

import com.zaltatia.ipc.View.Gran_ConnectTypeView;

/**
 * View binding of the Gran_DetectTimeActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ActivityBinding {
    private final LinearLayout rootView;
    public final LinearLayout container;
    public final Gran_ConnectTypeView allDayView;
    public final Gran_ConnectTypeView customView;
    public final Gran_ConnectTypeView dayView;
    public final Gran_ConnectTypeView nightView;

    public ActivityBinding(LinearLayout rootView, LinearLayout container, Gran_ConnectTypeView allDayView, Gran_ConnectTypeView customView, Gran_ConnectTypeView dayView, Gran_ConnectTypeView nightView) {
        this.rootView = rootView;
        this.container = container;
        this.allDayView = allDayView;
        this.customView = customView;
        this.dayView = dayView;
        this.nightView = nightView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
