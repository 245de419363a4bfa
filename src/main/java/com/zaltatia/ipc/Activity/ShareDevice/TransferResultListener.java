/*
 * Dialog callback used after a successful transfer: whatever index is clicked, it sets the
 * transfer activity's result to 1 and finishes it.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

import app.dialog.IndexClickListener;

public final class TransferResultListener implements IndexClickListener {
    public final TransferResultRunnable runnable;

    public TransferResultListener(TransferResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void didClickedIndex(int index) {
        this.runnable.request.activity.setResult(1);
        this.runnable.request.activity.finish();
    }
}
