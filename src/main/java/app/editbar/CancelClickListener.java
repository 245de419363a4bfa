/*
 * Sends taps on the edit bar's cancel button to EditBarView.cancelBtnAction, which asks the
 * callback to leave edit mode.
 */
package app.editbar;

import android.view.View;

public final class CancelClickListener implements android.view.View.OnClickListener {

    public final EditBarView bar;

    public CancelClickListener(EditBarView bar) {
        super();
        this.bar = bar;
    }

    @Override
    public void onClick(View view) {
        this.bar.cancelBtnAction(view);
    }
}
