package callback;

import java.util.List;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_RecordInfoV2Activity;

import org.json.JSONException;

/**
 * Recording stream picker over the list the screen showed: main stream first, then sub stream.
 */
public final class QualityCallback implements ListDialog.ItemSelectedCallback {
    public final Gran_RecordInfoV2Activity activity;
    public final List<String> items;

    public QualityCallback(Gran_RecordInfoV2Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemSelected(int index) {
        try {
            this.activity.recordModel.json.put("StreamType", index == 0 ? "main" : "sub");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
