package layout;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the settings page (SettingsFragment) layout: its views, looked up by the screen
 * and handed over in the constructor.
 */
public final class ActivityBinding2 {
    private final RelativeLayout rootView;
    public final ImageView homeIcon;
    public final ImageView avatarView;
    public final ListView listView;
    public final RelativeLayout homeLayout;
    public final RelativeLayout userLayout;
    public final TextView titleView;

    public ActivityBinding2(RelativeLayout rootView, ImageView homeIcon, ImageView avatarView, ListView listView, RelativeLayout homeLayout, RelativeLayout userLayout, TextView titleView) {
        this.rootView = rootView;
        this.homeIcon = homeIcon;
        this.avatarView = avatarView;
        this.listView = listView;
        this.homeLayout = homeLayout;
        this.userLayout = userLayout;
        this.titleView = titleView;
    }
}
