/*
 * Caches an icon view and a text view of an inflated row, so binding code can set them without
 * searching the view tree again.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class IconTextHolder {
   public ImageView iconView;
   public TextView textView;

   public IconTextHolder( View view ) {
      this.iconView = (ImageView) view.findViewById( 2131296620 );
      this.textView = (TextView) view.findViewById( 2131296504 );
   }
}
