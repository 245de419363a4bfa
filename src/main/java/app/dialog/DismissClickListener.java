/*
 * Click handler that dismisses the given MultiSelectDialog's dialog without calling any callback.
 */
package app.dialog;

import android.view.View;

public final class DismissClickListener implements android.view.View.OnClickListener {
    public final MultiSelectDialog host;

    @Override
    public final void onClick(View view) {
        host.dialog.dismiss();
    }

    public DismissClickListener(MultiSelectDialog multiselectdialog) {
        host = multiselectdialog;
    }
}
