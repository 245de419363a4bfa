package detection.binding;

import android.widget.LinearLayout;

import com.zaltatia.ipc.View.Gran_ConnectTypeView;

/**
 * View binding of the Gran_ScheduleTimeActivity layout: its views, looked up by the screen and
 * handed over in the constructor. rootView is the content layout under the root (the screen sets
 * LinearLayout.LayoutParams on it, which only a child of the LinearLayout root can take).
 */
public final class DetectAreaBinding {
    private final LinearLayout root;
    public final LinearLayout rootView;
    public final Gran_ConnectTypeView dayPatrol;
    public final Gran_ConnectTypeView nightPatrol;
    public final Gran_ConnectTypeView automaticPatrol;
    public final Gran_ConnectTypeView timedMode;

    public DetectAreaBinding(LinearLayout root, LinearLayout rootView, Gran_ConnectTypeView dayPatrol, Gran_ConnectTypeView nightPatrol, Gran_ConnectTypeView automaticPatrol, Gran_ConnectTypeView timedMode) {
        this.root = root;
        this.rootView = rootView;
        this.dayPatrol = dayPatrol;
        this.nightPatrol = nightPatrol;
        this.automaticPatrol = automaticPatrol;
        this.timedMode = timedMode;
    }
}
