/*
 * Holds the single label view of a row. One constructor also paints the row container from a theme
 * code, while the other only finds the label.
 */
package app.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import theme.ThemeColors;

public final class LabelHolder {
   public TextView labelView;

   public LabelHolder( Context context, View view, int theme ) {
      this.labelView = (TextView) view.findViewById( 2131296983 );
      // The container is looked up only for theming and not kept, so the background cannot be
      // changed later through this holder.
      ConstraintLayout container = view.findViewById( 2131296668 );
      // theme codes 3001-3004 pick the row background
      switch( theme ) {
         case 3001:
            Object themeColor = ThemeColors.lock;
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

   /**
    * For rows without a themed background, where the layout's own background stays.
    */
   public LabelHolder( View view ) {
      this.labelView = (TextView) view.findViewById( 2131296983 );
   }
}
