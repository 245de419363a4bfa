/*
 * Base fragment that shows at most one toast at a time, holds the shared loading dialog that
 * subclasses show and dismiss, and answers the edit bar callbacks with empty bodies.
 */
package app.devicelist;

import android.content.Context;
import android.widget.Toast;

import app.dialog.LoadingDialog;
import app.editbar.EditBarView;

public class BaseToastFragment extends ChildHostFragment implements EditBarView.Callback
{
    public LoadingDialog emptyState;
    public Toast toast;

    public BaseToastFragment() {
        emptyState = LoadingDialog.instance;
        toast = null;
    }

    /**
     * A null context or null or empty text does nothing; a toast still on screen is cancelled
     * first so messages never queue, and 0 is the short duration.
     */
    public final void showToast(final Context context, final String s) {
        if (context == null || s == null || s.equals("")) {
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        (toast = Toast.makeText(context, s, 0)).show();
    }

    public final void showToastById(final Context context, final int n) {
        showToast(super.context, super.context.getString(n));
    }

    @Override
    public final void willEnterEditMode(final boolean b) {
    }

    @Override
    public final void willSelectAll(final boolean b) {
    }

    @Override
    public final void willReturnBack() {
    }
}
