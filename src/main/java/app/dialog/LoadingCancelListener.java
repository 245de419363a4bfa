/*
 * Runs the LoadingDialog's callback when a cancellable loading panel is cancelled. It then clears
 * the callback, so a later DismissHandler message does not run it a second time.
 */
package app.dialog;

import android.content.DialogInterface;

public final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    public final LoadingDialog owner;

    public LoadingCancelListener(LoadingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner.callback != null) {
            owner.callback.onDismiss();
            owner.callback = null;
        }
    }

}
