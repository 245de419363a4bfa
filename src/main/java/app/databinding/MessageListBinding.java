package app.databinding;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * View binding of the message list (MessageListFragment) layout: its views, looked up by the
 * screen and handed over in the constructor.
 */
public final class MessageListBinding {
    private final RelativeLayout rootView;
    public final ImageView editButton;
    public final ListView listView;
    public final SmartRefreshLayout refreshLayout;
    public final RelativeLayout emptyView;
    public final TextView cancelButton;
    public final TextView deleteButton;

    public MessageListBinding(RelativeLayout rootView, ImageView editButton, ListView listView, SmartRefreshLayout refreshLayout, RelativeLayout emptyView, TextView cancelButton, TextView deleteButton) {
        this.rootView = rootView;
        this.editButton = editButton;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
        this.emptyView = emptyView;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
    }
}
