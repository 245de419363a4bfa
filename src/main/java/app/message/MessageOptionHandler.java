/*
 * Handles the three rows of a per-message option dialog for one EventRecord. Row 0 opens live view
 * for the activity's device, row 1 opens ruler playback at the record's time, and row 2 previews
 * the record's snapshot file. Live view and playback first require online state 3; playback also
 * requires isChannelAllowed(2). When a check fails, the activity shows a message and nothing
 * starts. Each screen receives its parameters through a Bundle passed to AppUtil.startActivity.
 */
package app.message;

import android.os.Bundle;

import com.zaltatia.ipc.Activity.Album.Gran_ImagePreviewActivity;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.Activity.Message.Gran_MessageDetailActivity;
import com.zaltatia.ipc.Activity.Playback.Gran_RulerPlaybackActivity;

import app.dialog.ListDialog;
import app.device.EventRecord;
import app.util.AppUtil;

import java.io.File;
import java.util.ArrayList;

public final class MessageOptionHandler implements ListDialog.ItemSelectedCallback {
    public final Gran_MessageDetailActivity activity;
    public final EventRecord info;

    @Override
    public final void onItemSelected(int index) {
        // Only indexes 0, 1 and 2 act; any other index falls through and does nothing.
        if (index == 0) {
            // Any online state other than 3 aborts with a message, and playback repeats the same
            // check.
            if (this.activity.device.getOnlineState() != 3) {
                activity.showMessage(activity.m_context, 2131820999);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("devid", this.activity.device.deviceId);
            AppUtil.startActivity(this.activity.m_context, Gran_LiveViewActivity.class, bundle);
        } else if (index == 1) {
            if (this.activity.device.getOnlineState() != 3) {
                activity.showMessage(activity.m_context, 2131820999);
                return;
            }
            // Playback is refused with a message when isChannelAllowed(2) is false, even if the
            // device is online.
            if (!this.activity.device.isChannelAllowed(2)) {
                this.activity.showMessage(this.activity.m_context, this.activity.getString(2131821378));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("devid", this.activity.device.deviceId);
            // The record's dateTime string is passed unchanged under playbacktime.
            bundle.putString("playbacktime", this.info.dateTime);

            // channel is put only for devices with more than one channel; on a single-channel
            // device the key is absent from the bundle.
            if (this.activity.device.channelNumber > 1)
                bundle.putInt("channel", this.info.channel);

            AppUtil.startActivity(this.activity.m_context, Gran_RulerPlaybackActivity.class, bundle);
        } else if (index == 2) {
            // open the message snapshot in the image preview if it is stored locally
            if (new File(this.info.getSpsFilePath()).exists()) {
                // Three parallel one-element lists, matched by position, with index 0 selecting
                // their only entry.
                ArrayList<String> paths = new ArrayList<>();
                ArrayList<String> fileIds = new ArrayList<>();
                ArrayList<String> fileNames = new ArrayList<>();
                paths.add(this.info.getSpsFilePath());
                fileIds.add(this.info.identify);
                fileNames.add(this.info.spsFileName);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                bundle.putStringArrayList("dataArray", paths);
                bundle.putStringArrayList("fileidArray", fileIds);
                bundle.putStringArrayList("fileNameArray", fileNames);
                bundle.putInt("type", 1);
                AppUtil.startActivity(this.activity.m_context, Gran_ImagePreviewActivity.class, bundle);
            } else {
                // With no local file, the activity shows a message in place of the preview.
                activity.showMessage(activity.m_context, 2131820972);
            }
        }
    }

    public MessageOptionHandler(Gran_MessageDetailActivity activity2,
                         EventRecord info2) {
        activity = activity2;
        info = info2;
    }
}
