package callback;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_CrossBorderDetectAreaActivity;

import org.json.JSONException;

/**
 * Detect target picker: index 0 vehicles ("car"), any other index people ("human").
 */
public final class DetectTargetSelectCallback implements ListDialog.ItemSelectedCallback {
    public final Gran_CrossBorderDetectAreaActivity activity;

    public DetectTargetSelectCallback(Gran_CrossBorderDetectAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        try {
            Gran_CrossBorderDetectAreaActivity.lineConfig.json.put("DetectTarget", index == 0 ? "car" : "human");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
