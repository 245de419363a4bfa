/*
 * Maps a chosen list-dialog row to an action by comparing the row's label text with three stored
 * labels. The first label puts the activity in edit mode, and the second asks it to subscribe. The
 * third clears the device's stored data, shows the activity's dialog and asks DeviceManager to
 * unsubscribe the device. A label matching none of the three does nothing.
 */
package app.message;

import com.zaltatia.ipc.Activity.Message.Gran_MessageDetailActivity;

import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.util.DeviceStore;

import java.util.List;

public final class MessageActionHandler implements ListDialog.ItemSelectedCallback {
    public final Gran_MessageDetailActivity activity;
    public final List labels;
    public final String firstLabel;
    public final String secondLabel;
    public final String thirdLabel;

    @Override
    public final void onItemSelected(int index) {
        // index must lie within labels. The label text, not the position, picks the action, and if
        // two stored labels are equal the earlier branch wins.
        String label = (String) labels.get(index);
        if (label.equals(firstLabel)) {
            activity.setEditMode(true);
        } else if (label.equals(secondLabel)) {
            activity.requestSubscribe();
        } else if (label.equals(thirdLabel)) {
            // Stored prefs are cleared and the dialog is shown before the push is released.
            DeviceStore.clearDeviceData(activity.m_context, activity.device.deviceId);
            activity.mDialog.showMessage(this.activity.m_context, null);
            DeviceManager.instance.unsubscribe(activity.device.deviceId);
        }
    }

    public MessageActionHandler(Gran_MessageDetailActivity activity, List labels, String firstLabel, String secondLabel, String thirdLabel) {
        this.activity = activity;
        this.labels = labels;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }
}
