package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zaltatia.ipc.View.DetectArea.Gran_PolygonAreaCoverView;

/**
 * View binding of the polygon detect-area layout, shared by Gran_PolygonAreaActivity and
 * Gran_ElectronicFenceDetectAreaActivity.
 */
public final class DetectAreaBinding {
    private final RelativeLayout rootView;
    public final LinearLayout contentLayout;
    public final ListView listView;
    public final Monitor monitor;
    public final Gran_PolygonAreaCoverView polygonView;

    private DetectAreaBinding(RelativeLayout rootView, LinearLayout contentLayout, ListView listView, Monitor monitor, Gran_PolygonAreaCoverView polygonView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.listView = listView;
        this.monitor = monitor;
        this.polygonView = polygonView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static DetectAreaBinding inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(2131492917, null, false);
        // id of the view being looked up, so the exception names the first one missing
        int id;
        missingId: {
            id = 2131296690;
            LinearLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }
            id = 2131296678;
            ListView listView = rootView.findViewById(id);
            if (listView == null) {
                break missingId;
            }
            id = 2131296728;
            Monitor monitor = rootView.findViewById(id);
            if (monitor == null) {
                break missingId;
            }
            id = 2131296470;
            Gran_PolygonAreaCoverView polygonView = rootView.findViewById(id);
            if (polygonView == null) {
                break missingId;
            }
            return new DetectAreaBinding((RelativeLayout) rootView, contentLayout, listView, monitor, polygonView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
