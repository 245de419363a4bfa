package gallery.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the five views of one grid cell, found by resource id once when the cell is inflated;
 * getView stores it in the view's tag and reuses it.
 */
public final class GridViewHolder {
   public TextView sizeText;
   public ImageView checkBox;
   public TextView nameText;
   public ImageView videoIcon;
   public ImageView thumbnail;

   public GridViewHolder(View view) {
      this.thumbnail = (ImageView) view.findViewById(2131296637);
      this.videoIcon = (ImageView) view.findViewById(2131296652);
      this.checkBox = (ImageView) view.findViewById(2131296620);
      this.nameText = (TextView) view.findViewById(2131297059);
      this.sizeText = (TextView) view.findViewById(2131297054);
   }
}
