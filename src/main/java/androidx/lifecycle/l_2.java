package androidx.lifecycle;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * View binding of the push screens' layout under the short name they use (not a lifecycle
 * class): the layout has no views of its own to look up, so it holds only the root, a.
 */
public final class l_2 {
    public final LinearLayout a;

    private l_2(LinearLayout a) {
        this.a = a;
    }

    public static l_2 f(LayoutInflater inflater) {
        return new l_2((LinearLayout) inflater.inflate(2131492941, null, false));
    }
}
