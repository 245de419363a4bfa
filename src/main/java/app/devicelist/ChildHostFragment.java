/*
 * Base fragment that stores its host context in onCreate and logs when it is destroyed. Each
 * onCreate also constructs a HintHandler, whose handleMessage is final and only logs, so
 * subclasses cannot override it.
 */
package app.devicelist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import logging.Logger;

public class ChildHostFragment extends Fragment {
    /**
     * Taken from the runtime class, so log lines from subclasses carry the subclass name.
     */
    public final String tag = getClass().getName();
    public Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate and null before it, which is why subclasses check context
        // before use.
        context = getContext();
        new HintHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(tag, "fragment onDestroy....");
    }

    // Default handler that only logs; subclasses are expected to handle their own messages
    public final class HintHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log(tag, "need extens by child activity...");
        }
    }
}
