/*
 * Caches the title and subtitle text views and the cover, icon and thumbnail image views of an
 * inflated media item, each looked up once so binding code reads fields instead of searching the
 * view tree.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class MediaHolder {
   public TextView titleView;
   public TextView subtitleView;
   public ImageView coverView;
   public ImageView iconView;
   public ImageView thumbView;

   public MediaHolder( View view ) {
      this.titleView = (TextView) view.findViewById( 2131297027 );
      this.subtitleView = (TextView) view.findViewById( 2131297020 );
      this.coverView = (ImageView) view.findViewById( 2131296637 );
      this.iconView = (ImageView) view.findViewById( 2131296620 );
      this.thumbView = (ImageView) view.findViewById( 2131296634 );
   }
}
