/*
 * Click handler that only dismisses the RegionDialog it was built with.
 */
package app.dialog;

import android.view.View;

public final class DismissClickListener2 implements View.OnClickListener {

    public DismissClickListener2(RegionDialog dialog) {
        this.dialog = dialog;
    }

    public final RegionDialog dialog;
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
