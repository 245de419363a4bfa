/*
 * Holds a themed row with an icon, title, subtitle, thumbnail, badge and an image button whose
 * selected state is the row's checked flag. isChecked and setChecked read and write that selected
 * state, so the checked value lives in the view, not in a separate field. setBadgeVisible shows or
 * removes the badge, and applyTheme paints the container background.
 */
package app.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtil;
import theme.ThemeColors;

public final class SelectableHolder {
   public ConstraintLayout container;
   public ImageButton actionButton;
   public TextView titleView;
   public TextView subtitleView;
   public ImageView badgeView;
   public ImageView iconView;
   public ImageView thumbView;

   public final boolean isChecked() {
      // Reflects whatever selected state the button currently has, including one left over from
      // earlier binding.
      return actionButton.isSelected();
   }

   public final void setChecked( boolean selected ) {
      actionButton.setSelected( selected );
   }

   public final void setBadgeVisible( boolean visible ) {
      // GONE rather than INVISIBLE, so a hidden badge takes no space in the layout.
      badgeView.setVisibility( visible ? View.VISIBLE : View.GONE );
   }

   public SelectableHolder( Context context, View view, int theme ) {
      this.iconView = (ImageView) view.findViewById( 2131296628 );
      this.titleView = (TextView) view.findViewById( 2131297061 );
      this.subtitleView = (TextView) view.findViewById( 2131297024 );
      this.thumbView = (ImageView) view.findViewById( 2131296617 );
      // When AppUtil.initialized is set, the thumbnail gets a fixed image resource, and otherwise
      // it keeps the layout's image.
      if( AppUtil.initialized ) {
         thumbView.setImageResource( 2131623954 );
      }
      this.actionButton = (ImageButton) view.findViewById( 2131296591 );
      View divider = view.findViewById( 2131296365 );
      this.container = (ConstraintLayout) view.findViewById( 2131296668 );
      this.badgeView = (ImageView) view.findViewById( 2131296641 );
      // Runs last, because applyTheme dereferences container.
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
