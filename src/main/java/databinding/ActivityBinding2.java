package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zaltatia.ipc.View.Gran_AlbumToolView;
import com.zaltatia.ipc.View.Gran_EmptyView;

/**
 * View binding of the Gran_DeviceFilesActivity layout.
 */
public final class ActivityBinding2 {
    private final RelativeLayout rootView;
    public final LinearLayout contentLayout;
    public final Gran_EmptyView emptyView;
    public final ListView listView;
    public final SmartRefreshLayout refreshLayout;
    public final TextView timeText;
    public final Gran_AlbumToolView toolView;

    private ActivityBinding2(RelativeLayout rootView, LinearLayout contentLayout, Gran_EmptyView emptyView, ListView listView, SmartRefreshLayout refreshLayout, TextView timeText, Gran_AlbumToolView toolView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.emptyView = emptyView;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
        this.timeText = timeText;
        this.toolView = toolView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityBinding2 inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(2131492903, null, false);
        // id of the view being looked up, so the exception names the first one missing
        int id;
        missingId: {
            id = 2131296690;
            LinearLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }
            id = 2131296531;
            Gran_EmptyView emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }
            id = 2131296678;
            ListView listView = rootView.findViewById(id);
            if (listView == null) {
                break missingId;
            }
            id = 2131296812;
            SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(id);
            if (refreshLayout == null) {
                break missingId;
            }
            id = 2131296978;
            TextView timeText = rootView.findViewById(id);
            if (timeText == null) {
                break missingId;
            }
            id = 2131296989;
            Gran_AlbumToolView toolView = rootView.findViewById(id);
            if (toolView == null) {
                break missingId;
            }
            return new ActivityBinding2((RelativeLayout) rootView, contentLayout, emptyView, listView, refreshLayout, timeText, toolView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
