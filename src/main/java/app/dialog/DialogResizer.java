/*
 * Sizes UpgradeDialog's description scroll view once the text has been laid out. Text up to the
 * dimen_132 limit gets its own height plus dimen_8 padding, and taller text is capped at the
 * limit. For example, with a 264 px limit and 16 px padding, 100 px of text gives 116 px and 400
 * px gives 264 px.
 */
package app.dialog;

import android.view.ViewGroup;

import app.R;

public final class DialogResizer implements Runnable {

    public final UpgradeDialog dialog;

    public DialogResizer(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        int height = dialog.descText.getHeight();
        int maxHeight = (int) dialog.context.getResources().getDimension(R.dimen.dimen_132);

        ViewGroup.LayoutParams params = dialog.scrollView.getLayoutParams();
        if (height<=maxHeight) {
            int padding = (int) dialog.context.getResources().getDimension(R.dimen.dimen_8);
            params.height = height + padding;
        }
        else {
            params.height = maxHeight;
        }
        dialog.scrollView.setLayoutParams(params);
    }

}
