/*
 * Keeps the icon, title, subtitle and container views of an inflated card row and colors the
 * container from a theme code. All lookups finish before applyTheme runs, because applyTheme
 * dereferences container.
 */
package app.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import theme.ThemeColors;

public final class CardHolder {
   public ConstraintLayout container;
   public TextView titleView;
   public TextView subtitleView;
   public ImageView iconView;

   public CardHolder( Context context, View view, int theme ) {
      this.iconView = (ImageView) view.findViewById( 2131296628 );
      this.titleView = (TextView) view.findViewById( 2131297061 );
      this.subtitleView = (TextView) view.findViewById( 2131297024 );
      ImageView thumb = (ImageView) view.findViewById( 2131296617 );
      View divider = view.findViewById( 2131296365 );
      this.container = (ConstraintLayout) view.findViewById( 2131296668 );
      // Must stay after the container lookup, or applyTheme would work on a null container.
      applyTheme( context, theme );
   }

   // theme codes 3001-3004 pick the row background
   public final void applyTheme( Context context, int theme ) {
      switch( theme ) {
         case 3001:
            Object themeColor = ThemeColors.lock;
            // Code 3001 uses a color resource, while codes 3002 to 3004 install a drawable in
            // place of the whole background.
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
         // Unknown codes keep the inflated background.
         default:
            break;
      }
   }

}
