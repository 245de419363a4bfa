/*
 * Keeps the title and subtitle, three row layouts and two value text views of a grid-style item.
 * Each is looked up once from the inflated view, so binding code can show or hide whole rows and
 * set texts through these public fields. findViewById gives null for an id the layout lacks, so
 * such a field stays null.
 */
package app.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class GridHolder {
   public TextView titleView;
   public TextView subtitleView;
   public TextView captionView;
   public TextView valueView;
   public LinearLayout rowOne;
   public LinearLayout rowTwo;
   public LinearLayout rowThree;

   public GridHolder( View view ) {
      this.titleView = (TextView) view.findViewById( 2131297057 );
      this.subtitleView = (TextView) view.findViewById( 2131297058 );
      this.rowOne = (LinearLayout) view.findViewById( 2131296715 );
      TextView oneCaption = (TextView) view.findViewById( 2131297062 );
      TextView oneValue = (TextView) view.findViewById( 2131297063 );
      this.rowTwo = (LinearLayout) view.findViewById( 2131296704 );
      TextView twoCaption = (TextView) view.findViewById( 2131297044 );
      this.valueView = (TextView) view.findViewById( 2131297045 );
      this.rowThree = (LinearLayout) view.findViewById( 2131296696 );
      TextView threeCaption = (TextView) view.findViewById( 2131297032 );
      this.captionView = (TextView) view.findViewById( 2131297033 );
   }
}
