package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * View binding of the Gran_TimeSettingActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class TimeSettingBinding {
    private final RelativeLayout rootView;
    public final Button leftButton;
    public final Button rightButton;
    public final ListView listView;
    public final LinearLayout contentLayout;
    public final LinearLayout modeLayout;

    public TimeSettingBinding(RelativeLayout rootView, Button leftButton, Button rightButton, ListView listView, LinearLayout contentLayout, LinearLayout modeLayout) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.listView = listView;
        this.contentLayout = contentLayout;
        this.modeLayout = modeLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
