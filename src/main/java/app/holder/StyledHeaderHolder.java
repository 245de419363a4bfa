/*
 * Holds the label and icon of a header row and colors its container from a theme code once, in the
 * constructor. The container is kept only in a local, so the background cannot be changed later
 * through this holder.
 */
package app.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import theme.ThemeColors;

public final class StyledHeaderHolder {
   public TextView label;
   public ImageView icon;

   public StyledHeaderHolder( Context context, View view, int theme ) {
      this.label = (TextView) view.findViewById( 2131297061 );
      this.icon = (ImageView) view.findViewById( 2131296620 );
      View container = (ConstraintLayout) view.findViewById( 2131296668 );
      // theme codes 3001-3004 pick the row background
      switch( theme ) {
         case 3001:
            Object themeColor = ThemeColors.lock;
            // Code 3001 uses a color resource, while codes 3002 to 3004 replace the whole
            // background with a drawable.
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
