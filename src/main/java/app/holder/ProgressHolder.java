/*
 * Holds a row with a title, a value text and a seek bar, and colors the row container from a theme
 * code. The constructor sets the seek bar range before theming, so callers set progress on a 0 to
 * 100 scale.
 */
package app.holder;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import theme.ThemeColors;

public final class ProgressHolder {
   public ConstraintLayout container;
   public TextView titleView;
   public TextView valueView;
   public SeekBar seekBar;

   public ProgressHolder( Context context, View view, int theme ) {
      this.container = (ConstraintLayout) view.findViewById( 2131296668 );
      this.titleView = (TextView) view.findViewById( 2131296983 );
      this.valueView = (TextView) view.findViewById( 2131296504 );
      this.seekBar = (SeekBar) view.findViewById( 2131296874 );
      // With a max of 100, a progress of 25 fills a quarter of the bar.
      this.seekBar.setMax( 100 );
      // Runs after the container lookup, because applyTheme dereferences container.
      applyTheme( context, theme );
   }

   // theme codes 3001-3004 pick the row background
   public final void applyTheme( Context context, int theme ) {
      switch( theme ) {
         case 3001:
            Object themeColor = ThemeColors.lock;
            // Code 3001 uses a color resource, while codes 3002 to 3004 replace the background
            // with a drawable.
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
