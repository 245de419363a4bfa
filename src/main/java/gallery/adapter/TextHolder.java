package gallery.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Caches the label view of one date header for reuse through the view's tag.
 */
public final class TextHolder {
   public TextView label;

   public TextHolder(View view) {
      this.label = (TextView) view.findViewById(2131297061);
   }
}
