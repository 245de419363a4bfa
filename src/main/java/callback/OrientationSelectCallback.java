package callback;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_CrossBorderDetectAreaActivity;
import com.zaltatia.ipc.View.DetectArea.Gran_CrossBorderCoverView;

import org.json.JSONException;

/**
 * Crossing direction picker: 0 both ways ("AB"), 1 A to B ("AtoB"), 2 B to A ("BtoA").
 */
public final class OrientationSelectCallback implements ListDialog.ItemSelectedCallback {
    public final Gran_CrossBorderDetectAreaActivity activity;

    public OrientationSelectCallback(Gran_CrossBorderDetectAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        String orientation = index == 1 ? "AtoB" : index == 2 ? "BtoA" : "AB";
        try {
            Gran_CrossBorderDetectAreaActivity.lineConfig.json.put("Orientation", orientation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((Gran_CrossBorderCoverView) this.activity.binding.coverView)
                .setOrientation(Gran_CrossBorderDetectAreaActivity.lineConfig.getOrientation());
        this.activity.adapter.notifyDataSetChanged();
    }
}
