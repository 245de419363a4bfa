/*
 * When the region dialog is dismissed, this removes the Params monitor through unregAVListener for
 * the device and channel and closes that channel's video stream. Params must hold device and
 * monitor by then, and the channel is passed as text to closeVideoStream.
 */
package app.dialog;

import android.content.DialogInterface;

import com.welteren.gcd10000.core.global.DevicesManage;

public final class VideoStopDismissListener implements DialogInterface.OnDismissListener  {

    public VideoStopDismissListener(RegionDialog.Params holder) {
        this.holder = holder;
    }

    public final RegionDialog.Params holder;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        DevicesManage.getInstance().unregAVListener(holder.device.deviceId, holder.channel, holder.monitor);
        DevicesManage.getInstance().closeVideoStream(holder.device.deviceId, ""+holder.channel);
    }
}
