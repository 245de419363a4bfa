/*
 * Keeps the title, subtitle, image button and container views of an inflated row, found once in
 * the constructor, and paints the container background from an integer theme code. The constructor
 * calls applyTheme last because applyTheme dereferences container.
 */
package app.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import theme.ThemeColors;

public final class ActionHolder {

   public ConstraintLayout container;
   public TextView titleView;
   public TextView subtitleView;
   public ImageButton moreButton;

   public ActionHolder( Context context, View view, int theme ) {
      this.titleView = (TextView) view.findViewById( 2131297061 );
      this.subtitleView = (TextView) view.findViewById( 2131297024 );
      // The subtitle starts hidden, so a caller that wants it must make it visible again.
      this.subtitleView.setVisibility( View.GONE );
      this.moreButton = (ImageButton) view.findViewById( 2131296591 );
      this.container = (ConstraintLayout) view.findViewById( 2131296668 );
      applyTheme( context, theme );
   }

   // theme codes 3001-3004 pick the row background
   public final void applyTheme( Context context, int theme ) {
      switch( theme ) {
         case 3001:
            Object themeColor = ThemeColors.lock;
            // Code 3001 sets a solid color from a color resource, while codes 3002 to 3004 replace
            // the whole background with a drawable.
            container.setBackgroundColor( context.getColor( 2131034175 ) );
            break;
         case 3002:
            container.setBackground( context.getDrawable( 2131165284 ) );
            break;
         case 3003:
            container.setBackground( context.getDrawable( 2131165282 ) );
            break;
         case 3004:
            container.setBackground( context.getDrawable( 2131165391 ) );
            break;
         // Any other code leaves the background the layout was inflated with.
         default:
            break;
      }
   }
}
