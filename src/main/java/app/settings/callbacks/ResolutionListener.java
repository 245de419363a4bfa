/*
 * Splits a chosen "width*height" entry into two integers and passes them as ResolutionWidth and
 * ResolutionHeigth for the stream being edited, then refreshes the list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.StreamParamModel;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;

import org.json.JSONObject;

import java.util.List;

public final class ResolutionListener implements ListDialog.ItemSelectedCallback {
    public final Gran_VideoParamActivity activity;
    public final List items;

    public ResolutionListener(Gran_VideoParamActivity activity, List list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int i) {
        StreamParamModel streamParamModel = this.activity.settings;
        String res = (String) this.items.get(i);
        JSONObject jSONObject = null;
        if (streamParamModel.currentStream == 1) {
            jSONObject = streamParamModel.mainStreamParams;
        } else if (streamParamModel.currentStream == 2) {
            jSONObject = streamParamModel.subStreamParams;
        } else if (streamParamModel.currentStream == 3) {
            jSONObject = streamParamModel.thirdStreamParams;
        }
        // Items have the form "width*height"
        String[] rs = res.split("\\*");
        int width = 0;
        int height = 0;
        // Any other shape, such as "auto", leaves both at 0 and those zeros are still passed on; a
        // non-numeric part makes parseInt throw.
        if (rs.length == 2) {
            width = Integer.parseInt(rs[0]);
            height = Integer.parseInt(rs[1]);
        }
        l_2.D0(jSONObject, "ResolutionWidth", width);
        l_2.D0(jSONObject, "ResolutionHeigth", height);
        this.activity.adapter.notifyDataSetChanged();
    }
}
