/*
 * Click handler that calls setAllRegions(false) on the shared settings and then refreshes the grid
 * adapter so the change shows.
 */
package app.dialog;

import android.view.View;

public final class SelectNoneClickListener implements View.OnClickListener {

    public SelectNoneClickListener(RegionDialog.Params holder) {
        this.holder = holder;
    }

    public final RegionDialog.Params holder;

    @Override
    public void onClick(View view) {
        holder.settings.setAllRegions(false);
        holder.adapter.notifyDataSetChanged();
    }
}
