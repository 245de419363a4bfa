/*
 * Backs a grid of media items grouped under date headers. Each cell shows a time, an optional
 * size, a selection checkbox and a thumbnail that Glide loads. The constructor registers a
 * broadcast receiver that switches edit mode and selects or clears all items. The items list, the
 * editMode flag and each item's isSelected flag are shared between the views and that receiver.
 * setItems replaces the contents.
 */
package gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.list.HeaderListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.device.MediaItem;

public final class GalleryAdapter extends BaseAdapter implements HeaderListAdapter {
   /**
    * The list instance never changes; setItems clears and refills it in place.
    */
   public final ArrayList<MediaItem> items = new ArrayList<>();
   public Context context = null;
   public LayoutInflater inflater = null;
   public GalleryAdapter.SelectionReceiver receiver = null;
   /**
    * Controls whether cells show the checkbox or the video icon.
    */
   public boolean editMode = false;

   public GalleryAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.receiver = new GalleryAdapter.SelectionReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("g_albumEnterEditIntent");
      filter.addAction("g_albumSelectAllIntent");
      if (Build.VERSION.SDK_INT >= 26) {
         // 2: the receiver is registered as exported
         this.context.registerReceiver(this.receiver, filter, 2);
      } else {
         this.context.registerReceiver(this.receiver, filter);
      }
   }

   @Override
   public final long getHeaderId(int position) {
      return ((MediaItem) this.items.get(position)).getDateKey();
   }

   @Override
   public final View getHeaderView(int position, View convertView, ViewGroup parent) {
      TextHolder holder;
      if (convertView == null) {
         LayoutInflater layoutInflater = this.inflater;
         convertView = layoutInflater.inflate(2131493058, parent, false);
         holder = new TextHolder(convertView);
         convertView.setTag(holder);
      } else {
         holder = (TextHolder) convertView.getTag();
      }

      // An out-of-range position yields a blank label instead of an exception.
      if (position >= 0 && position < this.items.size()) {
         MediaItem item = (MediaItem) this.items.get(position);
         TextView label = holder.label;
         // The header shows the first ten characters of date; a shorter date throws
         // StringIndexOutOfBoundsException.
         String day = item.date.substring(0, 10);
         label.setText(day);
      } else {
         holder.label.setText("");
      }

      return convertView;
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      Object result;
      if (position >= 0 && position < this.items.size()) {
         ArrayList list = this.items;
         Object item = list.get(position);
         result = item;
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public final long getItemId(int position) {
      // The position itself serves as the id, so ids do not follow an item when the list is
      // replaced.
      return (long) position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      GridViewHolder holder = null;
      if (convertView == null) {
         LayoutInflater layoutInflater = this.inflater;
         convertView = layoutInflater.inflate(2131493065, parent, false);
         GridViewHolder newHolder = new GridViewHolder(convertView);
         convertView.setTag(newHolder);
         holder = newHolder;
      } else {
         holder = (GridViewHolder) convertView.getTag();
      }

      // Three cells per row with a 16:10 aspect ratio
      int parentWidth = parent.getWidth();
      // Integer math: a 900 px wide parent gives cells 300 wide and 300*10/16 = 187 high. A parent
      // that has not been laid out yet, with width 0, gives zero-sized cells.
      int cellWidth = (parentWidth - 0) / 3;
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(cellWidth, cellWidth * 10 / 16);
      convertView.setLayoutParams(params);
      MediaItem item = (MediaItem) this.items.get(position);
      ImageView checkBox = holder.checkBox;
      boolean selected = item.isSelected;
      checkBox.setSelected(selected);
      TextView nameText = holder.nameText;
      String date = item.date;
      int dateLength = item.date.length();
      // The time label is date from index 11 to the end; a date shorter than 11 characters throws.
      String time = date.substring(11, dateLength);
      nameText.setText(time);
      boolean pinned = item.isPinned;
      // Only pinned items show a size; other cells are blanked, so a recycled view never keeps an
      // earlier size.
      if (pinned) {
         TextView sizeText = holder.sizeText;
         long size = item.size;
         long zero = 0L;
         String sizeLabel;
         if (size == zero) {
            sizeLabel = "0 MB";
         } else {
            Locale locale = Locale.ENGLISH;
            Object[] formatArgs = new Object[]{null};
            long bytes = item.size;
            float bytesPerMegabyte = 1048576.0F;
            // Example: 5242880 bytes / 1048576 = 5.0, shown as "5.0 MB"; Locale.ENGLISH keeps a
            // dot as the decimal mark.
            float megabytes = (float) bytes / bytesPerMegabyte;
            Float boxedMegabytes = Float.valueOf(megabytes);
            formatArgs[0] = boxedMegabytes;
            sizeLabel = String.format(locale, "%.1f MB", formatArgs);
         }

         sizeText.setText(sizeLabel);
      } else {
         holder.sizeText.setText("");
      }

      ImageView checkBoxView = holder.checkBox;
      short checkBoxVisibility;
      if (this.editMode) {
         // 0 is View.VISIBLE and 8 is View.GONE.
         checkBoxVisibility = 0;
      } else {
         checkBoxVisibility = 8;
      }

      checkBoxView.setVisibility(checkBoxVisibility);
      ImageView videoIcon = holder.videoIcon;
      short videoIconVisibility;
      // The video icon appears only for pinned items, and only outside edit mode.
      if (item.isPinned && !this.editMode) {
         videoIconVisibility = 0;
      } else {
         videoIconVisibility = 8;
      }

      videoIcon.setVisibility(videoIconVisibility);
      Context viewContext = this.context;
      String thumbnailPath = item.thumbnailPath;
      // The placeholder resource shows until the thumbnail loads, and fitCenter scales the image
      // to fit within the view.
      RequestBuilder request = Glide.with(viewContext).load(thumbnailPath).placeholder(2131623962);
      RequestBuilder fitted = (RequestBuilder) request.fitCenter();
      ImageView thumbnail = holder.thumbnail;
      fitted.into(thumbnail);
      return convertView;
   }

   /**
    * Sets the same flag on every item, then redraws once.
    */
   public final void selectAll(boolean selected) {
      Iterator iterator = this.items.iterator();

      while (iterator.hasNext()) {
         ((MediaItem) iterator.next()).isSelected = selected;
      }

      this.notifyDataSetChanged();
   }

   public final void setItems(List<MediaItem> list) {
      // Locks on the adapter, so concurrent setItems calls cannot interleave their clear and
      // refill.
      synchronized (this) {
         this.items.clear();
         this.items.addAll(list);
         this.notifyDataSetChanged();
      }
   }

   @Override
   public final String toString() {
      // Formats one line per non-null item but returns the default Object string.
      int index = 0;

      while (index < this.items.size()) {
         MediaItem item = (MediaItem) this.items.get(index);
         if (item != null) {
            Locale locale = Locale.ENGLISH;
            Object[] formatArgs = new Object[]{null, null, null};
            Integer boxedIndex = index;
            formatArgs[0] = boxedIndex;
            Long dateKey = item.getDateKey();
            formatArgs[1] = dateKey;
            String kind = item.kind;
            formatArgs[2] = kind;
            String.format(locale, "List[%3d]: [%-3d] %s", formatArgs);
         }

         ++index;
      }

      return super.toString();
   }

   public final class SelectionReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
         // Intents need an action. Missing extras or a missing "value" read as false. Entering or
         // leaving edit mode clears all selections.
         if (intent.getAction().equals("g_albumEnterEditIntent")) {
            // The value becomes the new edit mode.
            boolean value = intent.getBooleanExtra("value", false);
            GalleryAdapter adapter = GalleryAdapter.this;
            adapter.editMode = value;
            adapter.selectAll(false);
            adapter.notifyDataSetChanged();
         } else if (intent.getAction().equals("g_albumSelectAllIntent")) {
            boolean value = intent.getBooleanExtra("value", false);
            GalleryAdapter.this.selectAll(value);
         }
      }
   }
}
