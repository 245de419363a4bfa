package callback;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_RecordInfoV2Activity;

import org.json.JSONException;

/**
 * Record type picker: index 0 is timed recording ("SequenceRecord"), 1 event recording.
 */
public final class RecordTypeCallback implements ListDialog.ItemSelectedCallback {
    public final Gran_RecordInfoV2Activity activity;

    public RecordTypeCallback(Gran_RecordInfoV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        try {
            this.activity.recordModel.json.put("RecordType", index == 0 ? "SequenceRecord" : "EventRecord");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
