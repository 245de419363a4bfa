/*
 * Caches the name, host and alias text views and two image views of an inflated item, each looked
 * up once in the constructor. An id the layout lacks leaves its field null.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class InfoHolder {
   public TextView hostView;
   public ImageView iconView;
   public TextView nameView;
   public TextView aliasView;
   public ImageView thumbView;

   public InfoHolder( View view ) {
      this.nameView = (TextView) view.findViewById( 2131297003 );
      this.hostView = (TextView) view.findViewById( 2131297004 );
      this.iconView = (ImageView) view.findViewById( 2131296637 );
      this.aliasView = (TextView) view.findViewById( 2131297020 );
      this.thumbView = (ImageView) view.findViewById( 2131296620 );
   }
}
