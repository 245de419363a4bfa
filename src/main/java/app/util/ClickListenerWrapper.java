/*
 * Forwards clicks to the wrapped IndexClickListener and ignores them when that listener is null,
 * so dialog callers may pass null.
 */
package app.util;

import app.dialog.IndexClickListener;

public final class ClickListenerWrapper implements IndexClickListener {
    public final IndexClickListener listener;

    public ClickListenerWrapper(IndexClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void didClickedIndex(int index) {
        if (listener != null)
            listener.didClickedIndex(index);
    }
}
