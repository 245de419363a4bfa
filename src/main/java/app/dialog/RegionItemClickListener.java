/*
 * Flips one cell of the region mask when its grid item is tapped, then refreshes the adapter so
 * the grid redraws.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.config.MotionDetectConfig;

import java.util.Map;

public final class RegionItemClickListener implements AdapterView.OnItemClickListener {

    public RegionItemClickListener(RegionDialog.Params holder) {
        this.holder = holder;
    }

    public final RegionDialog.Params holder;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The lookup keys are exactly "row" and "colum"; a missing key throws when it is unboxed
        // to int.
        Map<String,Integer> item = (Map<String, Integer>) holder.adapter.getItem(position);
        boolean state = holder.settings.isRegionCellOn((Integer)item.get("row"),(Integer)item.get("colum"));
        MotionDetectConfig settings = holder.settings;
        boolean on = !state;
        int row = item.get("row");
        int column = item.get("colum");
        // Negative indices skip the write, but the adapter is still refreshed.
        if (row >= 0 && column >= 0) {
            // Each row is kept as a string of "0"/"1" flags, one character per column
            String key = android.support.v4.media.a_2.d("RegionX_", row);
            String mask = androidx.appcompat.widget.l_2.f0(settings.regionJson, key);
            // Only the character at column is swapped: mask "0101" with column 2 and on set gives
            // "0111". A column beyond the string's length throws.
            StringBuffer buffer = new StringBuffer(mask).replace(column, column + 1, on ? "1" : "0");
            androidx.appcompat.widget.l_2.D0(settings.regionJson, key, buffer.toString());
        }
        holder.adapter.notifyDataSetChanged();
    }
}
