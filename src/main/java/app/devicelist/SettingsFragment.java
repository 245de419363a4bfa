/*
 * Builds the settings screen: onCreateView checks every required view, creates the adapter with
 * this fragment as its listener, fills the titles and icons maps, then lists five setting rows
 * plus one bare item. The adapter calls back createViewHolder and bindViewHolder per row, which
 * build holders only for type 34 and fill them from the two maps by key. Row clicks go to
 * MenuItemClickListener and the user area to UserInfoClickListener. onResume sets the title to the
 * account name in remote mode, or to an offline label otherwise.
 */
package app.devicelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wimetro.ipcam.R;
import settings.SettingItems;
import app.device.DeviceManager2;
import app.holder.SelectableHolder;
import layout.ActivityBinding2;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings list. items, titles and icons share the same cell keys, and every key added to items
 * needs an entry in both maps, otherwise bindViewHolder fails.
 */
public class SettingsFragment extends BaseToastFragment implements SettingsAdapter.SettingsAdapterListener
{

    /**
     * Rows in display order; createViewHolder, bindViewHolder and the click listener all index it
     * by position.
     */
    public ArrayList<SettingItem> items;
    public ActivityBinding2 binding;
    public HashMap<String, String> titles;
    public HashMap<String, Integer> icons;
    /**
     * Same view as the binding's root; this is what onCreateView returns.
     */
    public RelativeLayout rootView;
    public SettingsAdapter settingsAdapter;

    public SettingsFragment()
    {
        items = new ArrayList<SettingItem>();
        titles = new HashMap<String, String>();
        icons = new HashMap<String, Integer>();
        rootView = null;
        settingsAdapter = null;
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle)
    {
        final View inflate = layoutInflater.inflate(R.layout.layout_settings, viewGroup, false);
        // id tracks the view being looked up, so the exception at the end names whichever one was
        // missing.
        int id = R.id.icon_homepage;
        final ImageView imageView = (ImageView) androidx.appcompat.widget.l_2.Q(inflate, id);
        if(imageView != null) {
            id = R.id.icon_devicepage;
            final ImageView imageView2 = (ImageView) androidx.appcompat.widget.l_2.Q(inflate, id);
            if(imageView2 != null) {
                id = R.id.list_settings;
                final ListView listView = (ListView) androidx.appcompat.widget.l_2.Q(inflate, id);
                if(listView != null) {
                    id = R.id.homepage;
                    final RelativeLayout relativeLayout = (RelativeLayout) androidx.appcompat.widget.l_2.Q(inflate, id);
                    if(relativeLayout != null)
                    {
                        id = R.id.devicelistpage;
                        final RelativeLayout relativeLayout2 = (RelativeLayout) androidx.appcompat.widget.l_2.Q(inflate, id);
                        if(relativeLayout2 != null)
                        {
                            id = R.id.textview_title_devicepage;
                            final TextView textView = (TextView) androidx.appcompat.widget.l_2.Q(inflate, id);
                            if(textView != null) {
                                binding = new ActivityBinding2((RelativeLayout)inflate, imageView, imageView2, listView, relativeLayout, relativeLayout2, textView);
                                rootView = (RelativeLayout)inflate;
                                settingsAdapter = new SettingsAdapter(context);
                                // The adapter calls back into this fragment to create and fill
                                // each row's holder.
                                settingsAdapter.listener = this;
                                binding.listView.setAdapter(settingsAdapter);
                                binding.listView.setOnItemClickListener(new MenuItemClickListener(this));
                                ((RelativeLayout)binding.userLayout).setOnClickListener(new UserInfoClickListener(this));
                                // When AppUtil.initialized is set, the avatar shows the login head
                                // image.
                                if (AppUtil.initialized) {
                                    ((ImageView)binding.avatarView).setImageResource(R.drawable.login_head);
                                }
                                // Titles and icons are filled before the rows are added and handed
                                // to the adapter, so each cell key has its entries when rows are
                                // bound.
                                titles.put("g_local_set_cell", getString(R.string.text_local_set));
                                titles.put("g_album_cell", getString(R.string.localalbum));
                                titles.put("g_language_cell", getString(R.string.language));
                                titles.put("g_email_cell", getString(R.string.feedback));
                                titles.put("g_about_cell", getString(R.string.text_about));
                                icons.put("g_local_set_cell", R.drawable.icon_settings);
                                icons.put("g_album_cell", R.drawable.icon_localalbum);
                                icons.put("g_language_cell", R.drawable.language_selected);
                                icons.put("g_email_cell", R.drawable.icon_feedback);
                                icons.put("g_about_cell", R.drawable.settings_about);
                                // items lives on the fragment and onCreateView can run again after
                                // onDestroyView, so clearing stops the rows from doubling.
                                items.clear();
                                // The call order sets the row order. The bare SettingItem between
                                // album and language gets a cell only if its type is 34, because
                                // createViewHolder builds nothing for other types.
                                SettingItems.addItem(34, "g_local_set_cell", 3002, items);
                                SettingItems.addItem(34, "g_album_cell", 3003, items);
                                items.add(new SettingItem());
                                SettingItems.addItem(34, "g_language_cell", 3002, items);
                                SettingItems.addItem(34, "g_email_cell", 3001, items);
                                SettingItems.addItem(34, "g_about_cell", 3003, items);
                                settingsAdapter.setItems(items);
                                return rootView;
                            }
                        }

                    }
                }
            }
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is gone; the binding is rebuilt on the next
        // onCreateView.
        binding = null;
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the title follows the current remote mode and
        // account; it relies on the binding created in onCreateView.
        super.onResume();
        DeviceManager2 deviceManager2 = DeviceManager2.INSTANCE;
        if (deviceManager2.remoteMode) {
            ((TextView)binding.titleView).setText(deviceManager2.account);
        } else {
            ((TextView)binding.titleView).setText(R.string.settings_offline);
        }
    }

    @Nullable
    @Override
    public final Object createViewHolder(final int i, final View view) {
        SettingItem settingItem = this.items.get(i);
        if (settingItem.type == 34) {
            // -1 is MATCH_PARENT for the width. Only type 34 rows get a holder; other rows return
            // null, which bindViewHolder skips.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, this.context.getResources().getDimensionPixelSize(R.dimen.cell_title_height)));
            SelectableHolder selectableHolder = new SelectableHolder(this.context, view, settingItem.style);
            return selectableHolder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(final int i, Object obj) {
        // A null holder is a row createViewHolder did not build, so there is nothing to fill.
        if (obj == null) {
            return;
        }
        SettingItem settingItem = this.items.get(i);
        if (settingItem == null) {
            return;
        }
        // The type is checked again because the cast is valid only for holders created for type
        // 34; both lookups use the item's key.
        if (settingItem.type == 34 )
        {
            SelectableHolder selectableHolder = (SelectableHolder)obj;
            selectableHolder.titleView.setText(this.titles.get(settingItem.key));
            selectableHolder.iconView.setImageResource(this.icons.get(settingItem.key));
        }
    }
}
