/*
 * Caches a title view and a subtitle view. When AppUtil.initialized is set, it also puts a fixed
 * image in the row's thumbnail view, which is not kept.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtil;

public final class TwoLineHolder {
   public TextView titleView;
   public TextView subtitleView;

   public TwoLineHolder( View view ) {
      this.titleView = (TextView) view.findViewById( 2131297061 );
      this.subtitleView = (TextView) view.findViewById( 2131297024 );
      ImageView thumb = (ImageView) view.findViewById( 2131296617 );
      if( AppUtil.initialized ) {
         thumb.setImageResource( 2131623954 );
      }
   }
}
