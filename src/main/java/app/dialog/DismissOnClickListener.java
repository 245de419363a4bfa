/*
 * Click listener that dismisses the SensorPresetDialog passed to its constructor, whichever view
 * was clicked.
 */
package app.dialog;

import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener {
    public final SensorPresetDialog dialog;

    public DismissOnClickListener(SensorPresetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
