package databinding;

import android.widget.LinearLayout;

import com.zaltatia.ipc.View.Gran_ConnectTypeView;

/**
 * View binding of the Gran_SleepTimerActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class SleepTimerBinding {
    private final LinearLayout rootView;
    public final LinearLayout contentLayout;
    public final Gran_ConnectTypeView customItem;
    public final Gran_ConnectTypeView dayItem;
    public final Gran_ConnectTypeView nightItem;

    public SleepTimerBinding(LinearLayout rootView, LinearLayout contentLayout, Gran_ConnectTypeView customItem, Gran_ConnectTypeView dayItem, Gran_ConnectTypeView nightItem) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.customItem = customItem;
        this.dayItem = dayItem;
        this.nightItem = nightItem;
    }
}
