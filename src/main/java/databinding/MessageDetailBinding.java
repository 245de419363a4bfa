package databinding;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zaltatia.ipc.View.Gran_AlbumToolView;
import com.zaltatia.ipc.View.Gran_EmptyView;

/**
 * View binding of the Gran_MessageDetailActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class MessageDetailBinding {
    private final LinearLayout rootView;
    public final Gran_EmptyView emptyView;
    public final ListView listView;
    public final SmartRefreshLayout refreshLayout;
    public final RelativeLayout contentLayout;
    public final Gran_AlbumToolView toolView;

    public MessageDetailBinding(LinearLayout rootView, Gran_EmptyView emptyView, ListView listView, SmartRefreshLayout refreshLayout, RelativeLayout contentLayout, Gran_AlbumToolView toolView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
        this.contentLayout = contentLayout;
        this.toolView = toolView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
