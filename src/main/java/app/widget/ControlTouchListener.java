package app.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports the speak button's press state. ACTION_DOWN (0) sends true, ACTION_UP (1) and
 * ACTION_CANCEL (3) send false.
 */
public final class ControlTouchListener implements View.OnTouchListener {
    public final PreviewControlView owner;

    public ControlTouchListener(PreviewControlView previewControlView) { owner = previewControlView; }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Every path returns true, so the view keeps getting the rest of the gesture after DOWN.
        // It shows as pressed from DOWN through MOVE until UP or CANCEL.
        view.setPressed(motionEvent.getAction() == 0 || motionEvent.getAction() == 2);
        switch (motionEvent.getAction()) {
            case 1: {
                if (owner.listener != null) {
                    owner.listener.onPressChanged(false);
                    return true;
                }
                return true;
            }
            case 3: {
                if (owner.listener != null) {
                    owner.listener.onPressChanged(false);
                    return true;
                }
                return true;
            }
            case 0: {
                if (owner.listener != null) {
                    owner.listener.onPressChanged(true);
                    return true;
                }
                return true;
            }
        }
        return true;
    }
}
