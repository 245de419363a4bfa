package databinding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatia.ipc.Tools.Gran_IndexBannerView;

/**
 * View binding of the Gran_SelectCountryActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class SelectCountryBinding {
    private final LinearLayout rootView;
    public final RelativeLayout container;
    public final TextView titleView;
    public final Gran_IndexBannerView bannerView;

    public SelectCountryBinding(LinearLayout rootView, RelativeLayout container, TextView titleView, Gran_IndexBannerView bannerView) {
        this.rootView = rootView;
        this.container = container;
        this.titleView = titleView;
        this.bannerView = bannerView;
    }
}
