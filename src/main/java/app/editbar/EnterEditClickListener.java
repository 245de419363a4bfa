/*
 * Wired to the icon form of the bar's right button; a tap asks the callback, if any, to enter edit
 * mode.
 */
package app.editbar;

import android.view.View;

public final class EnterEditClickListener implements android.view.View.OnClickListener {

    public final EditBarView bar;

    public EnterEditClickListener(EditBarView bar) {
        super();
        this.bar = bar;
    }

    @Override
    public void onClick(View view) {
        EditBarView.Callback callback;
        callback = this.bar.callback;
        if (callback != null) {
            callback.willEnterEditMode(true);
        }
    }
}
