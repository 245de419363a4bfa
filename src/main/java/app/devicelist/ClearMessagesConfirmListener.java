/*
 * Handles the answer to the clear-messages confirmation dialog. Choosing index 1 shows the loading
 * state and deletes messages for the fragment's selected devices on a background thread.
 */
package app.devicelist;

import app.dialog.IndexClickListener;

public final class ClearMessagesConfirmListener implements IndexClickListener {

    public final MessageListFragment fragment;

    public ClearMessagesConfirmListener(MessageListFragment messageListFragment) {
        this.fragment = messageListFragment;
    }

    @Override
    public final void didClickedIndex(int index) {
        // Any other index closes without changes.
        if (index == 1) {
            MessageListFragment messageListFragment = this.fragment;
            messageListFragment.emptyState.showMessage(messageListFragment.context, null);
            new Thread(new DeleteMessagesTask(messageListFragment)).start();
        }
    }
}
