/*
 * Forwards a list row tap from ListDialog to its selection callback, if one is set, passing the
 * row position.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class ListItemClickListener2
        implements AdapterView.OnItemClickListener {
    public final ListDialog owner;

    public ListItemClickListener2(ListDialog adapterView) {
        this.owner = adapterView;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int pos, long index) {
        ListDialog.ItemSelectedCallback dialogCallback = owner.callback;
        if (dialogCallback != null) dialogCallback.onItemSelected(pos);
        // Dismisses the dialog even when no callback is set.
        owner.dialog.dismiss();
    }
}
