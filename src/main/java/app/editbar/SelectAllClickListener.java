/*
 * Sends taps on the edit bar's select-all button to the bar's callback, if one is set.
 */
package app.editbar;

import android.view.View;

public final class SelectAllClickListener implements android.view.View.OnClickListener {

    public final EditBarView bar;

    public SelectAllClickListener(EditBarView bar) {
        super();
        this.bar = bar;
    }

    @Override
    public void onClick(View view) {
        EditBarView.Callback callback;
        callback = this.bar.callback;
        if (callback != null) {
            EditBarView editBar = this.bar;
            boolean selectAll;
            // Requests the opposite of the current flag; the bar's label and flag change only if
            // setSelectAll is then called.
            selectAll = !editBar.allSelected;
            callback.willSelectAll(selectAll);
        }
    }
}
