/*
 * Click handler that passes the list held since construction to the MultiSelectDialog's callback,
 * when one is set. It then dismisses that dialog, so the dialog closes even without a callback.
 */
package app.dialog;

import android.view.View;

import java.util.List;

public final class ListConfirmListener implements android.view.View.OnClickListener {
    public final MultiSelectDialog host;
    public final List items;

    @Override
    public final void onClick(View view) {
        if(host.callback != null)
            host.callback.onConfirm(items);
        host.dialog.dismiss();
    }

    public ListConfirmListener(MultiSelectDialog multiselectdialog, List list) {
        host = multiselectdialog;
        items = list;
    }
}
