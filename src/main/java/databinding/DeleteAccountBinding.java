package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * View binding of the Gran_SleepControlActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class DeleteAccountBinding {
    private final LinearLayout rootView;
    public final ImageView imageView;
    public final ListView listView;
    public final LinearLayout contentLayout;

    public DeleteAccountBinding(LinearLayout rootView, ImageView imageView, ListView listView, LinearLayout contentLayout) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.listView = listView;
        this.contentLayout = contentLayout;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
