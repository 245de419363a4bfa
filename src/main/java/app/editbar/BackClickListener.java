/*
 * Forwards taps on the bar's back button to the bar's Callback. The callback is read at click
 * time, so a later setInterface takes effect, and the tap is ignored while it is null.
 */
package app.editbar;

import android.view.View;

public final class BackClickListener implements android.view.View.OnClickListener {

    public final EditBarView bar;

    public BackClickListener(EditBarView bar) {
        super();
        this.bar = bar;
    }

    @Override
    public void onClick(View view) {
        EditBarView.Callback callback;
        callback = this.bar.callback;
        if (callback != null) {
            callback.willReturnBack();
        }
    }
}
