/*
 * Routes taps in the settings list by the tapped item's key: four keys open app screens and the
 * email key opens a mail chooser. Any other key does nothing.
 */
package app.devicelist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatia.ipc.Activity.Album.Gran_LocalAlbumActivity;
import com.zaltatia.ipc.Activity.More.Gran_AboutActivity;
import com.zaltatia.ipc.Activity.More.Gran_AppSettingActivity;
import com.zaltatia.ipc.Activity.More.Gran_LanguageActivity;
import settings.SettingItem;
import app.util.AppUtil;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final SettingsFragment fragment;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
        SettingsFragment fragment;
        // position indexes the fragment's items directly, so that list must match the adapter's
        // rows in order.
        SettingItem item = this.fragment.items.get(position);
        // These are the same cell keys SettingsFragment uses for its titles and icons, so renaming
        // a key means changing it in both files.
        if (item.key.equals("g_local_set_cell")) {
            fragment = this.fragment;
            AppUtil.startActivity(fragment.context, Gran_AppSettingActivity.class, null);
        } else if (item.key.equals("g_album_cell")) {
            fragment = this.fragment;
            AppUtil.startActivity(fragment.context, Gran_LocalAlbumActivity.class, null);
        } else if (item.key.equals("g_language_cell")) {
            fragment = this.fragment;
            AppUtil.startActivity(fragment.context, Gran_LanguageActivity.class, null);
        } else if (item.key.equals("g_email_cell")) {
            fragment = this.fragment;
            Context context = fragment.context;
            // The message/rfc822 type limits the chooser to apps that handle email; the recipient
            // is prefilled and the body left empty.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(Intent.createChooser(sendIntent, "Select email application."));
        } else if (item.key.equals("g_about_cell")) {
            fragment = this.fragment;
            AppUtil.startActivity(fragment.context, Gran_AboutActivity.class, null);
        }
    }

    public MenuItemClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
