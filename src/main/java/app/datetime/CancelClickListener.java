/*
 * Click handler that closes the dialog it was constructed with; the clicked view is ignored.
 */
package app.datetime;

import android.app.AlertDialog;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }

    public CancelClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
