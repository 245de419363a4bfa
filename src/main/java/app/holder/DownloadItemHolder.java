/*
 * Binds one row of a download list to its DownloadTask: title, status, size, thumbnail, action
 * icon and progress bar. updateProgress ignores events whose id differs from the task key, so
 * progress for another download leaves this row alone. updateState maps the numeric state to a
 * status text and to the visibility of the bar and the icon.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.DownloadTask;

public final class DownloadItemHolder {
   /**
    * Must be set before updateProgress runs, because updateProgress reads its key.
    */
   public DownloadTask task;

   public TextView titleView;
   public TextView statusView;
   public TextView sizeView;
   public ImageView thumbView;
   public ImageView actionIcon;
   public ProgressBar progressBar;

   public final void updateProgress( int state, int progress, String id ) {
      if( !id.equals( task.key ) ) {
         return;
      }
      updateState( state );
      progressBar.setProgress( progress );
   }

   public final void updateState( int state ) {
      // The bar shows only for state 2. For example, state 3 hides the bar but still marks the
      // icon selected.
      progressBar.setVisibility( state == 2 ? View.VISIBLE : View.GONE );
      // The icon is made visible first, so a recycled row that was in state 4 shows it again for
      // every other state.
      actionIcon.setVisibility( View.VISIBLE );
      switch( state ) {
         case 2:
            statusView.setText( 2131820783 );
            actionIcon.setSelected( true );
            break;
         case 3:
            statusView.setText( 2131820782 );
            actionIcon.setSelected( true );
            break;
         // State 4 alone removes the icon. Every state other than 2, 3 and 4 shows the default
         // text with the icon unselected.
         case 4:
            statusView.setText( 2131820780 );
            actionIcon.setVisibility( View.GONE );
            break;
         default:
            statusView.setText( 2131820781 );
            actionIcon.setSelected( false );
            break;
      }
   }

   public DownloadItemHolder( View view ) {
      this.titleView = (TextView) view.findViewById( 2131296556 );
      this.statusView = (TextView) view.findViewById( 2131296930 );
      this.sizeView = (TextView) view.findViewById( 2131296351 );
      this.thumbView = (ImageView) view.findViewById( 2131296795 );
      this.actionIcon = (ImageView) view.findViewById( 2131296516 );
      this.progressBar = (ProgressBar) view.findViewById( 2131296801 );
   }
}
