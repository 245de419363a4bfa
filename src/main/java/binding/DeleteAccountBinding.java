package binding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zaltatia.ipc.View.Gran_AlbumToolView;

/**
 * View binding of the Gran_ImagePreviewActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class DeleteAccountBinding {
    private final RelativeLayout rootView;
    public final LinearLayout topLayout;
    public final Gran_AlbumToolView toolView;
    public final ViewPager viewPager;

    public DeleteAccountBinding(RelativeLayout rootView, LinearLayout topLayout, Gran_AlbumToolView toolView, ViewPager viewPager) {
        this.rootView = rootView;
        this.topLayout = topLayout;
        this.toolView = toolView;
        this.viewPager = viewPager;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
