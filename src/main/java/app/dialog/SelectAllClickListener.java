/*
 * Click handler that calls setAllRegions(true) on the shared settings and then refreshes the grid
 * adapter so the change shows.
 */
package app.dialog;

import android.view.View;

public final class SelectAllClickListener implements View.OnClickListener {

    public SelectAllClickListener(RegionDialog.Params holder) {
        this.holder = holder;
    }

    public final RegionDialog.Params holder;

    @Override
    public void onClick(View view) {
        holder.settings.setAllRegions(true);
        holder.adapter.notifyDataSetChanged();
    }
}
