/*
 * Shows the account settings as a list. setupSubviews fills cells with keyed SettingItem rows in
 * display order, fills cellTitles with their titles, and hands the list to a SettingsAdapter. The
 * adapter calls back createViewHolder and bindViewHolder by position, which index the same cells
 * list. Tapping a row opens password change or account deletion for request 200, or a logout
 * confirmation. A result of 1001 or 1003 for that request sends the user to login and closes this
 * screen.
 */
package com.zaltatia.ipc.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.solver.ListLayoutBinding;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.R;

import app.device.DeviceManager2;

import settings.SettingItems;

import app.holder.SelectableHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.account.LogoutClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

public class Gran_UserInfoActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {

    public ListLayoutBinding binding;
    public SettingsAdapter adapter = null;
    /**
     * Row order here is the adapter position used by the click listener and both holder callbacks.
     */
    public ArrayList cells = new ArrayList();
    /**
     * Maps a row key to its title. Separator rows have no entry.
     */
    public HashMap cellTitles = new HashMap();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(R.string.account_info_str));
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Password change and account deletion both use request 200, so either of these result
        // codes from either screen goes to login. MainActivity.pendingNavigation is set before
        // login starts.
        if (requestCode == 200) {
            if (resultCode == 1001 || resultCode == 1003) {
                MainActivity.pendingNavigation = true;
                AppUtil.startActivity(m_context, Gran_LoginActivity.class, null);
                finish();
            }
        }
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(lp);

        adapter = new SettingsAdapter(m_context);
        // Makes the adapter call back this activity's createViewHolder and bindViewHolder.
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener((adapterView, view, i, l) -> {
            // Only three keys react to a tap; the account and country rows and the separators do
            // nothing.
            SettingItem cell = (SettingItem) cells.get(i);
            if (cell != null) {
                if (cell.key.equals("g_change_pwd_cell")) {
                    AppUtil.startActivityForResult(this, Gran_ModifyUserPwdActivity.class, null, 200);
                } else if (cell.key.equals("g_logout_cell")) {
                    AppUtil.showDialog(m_context, getString(R.string.tip_title_str), getString(R.string.logout_tip_str), new LogoutClickListener(this));
                } else if (cell.key.equals("g_delete_account_cell")) {
                    AppUtil.startActivityForResult(this, Gran_DeleteAccountActivity.class, null, 200);
                }
            }
        });

        cellTitles.put("g_account_cell", getString(R.string.cur_account_str));

        cellTitles.put("g_change_pwd_cell", getString(R.string.pwd_modify_str));

        cellTitles.put("g_country_cell", getString(R.string.app_area_str));

        cellTitles.put("g_delete_account_cell", getString(R.string.delete_account_str));
        cellTitles.put("g_logout_cell", getString(R.string.quit_account_str));

        // Cleared first so that running setupSubviews again does not duplicate rows.
        cells.clear();
        // Type 17 marks separator rows and type 34 marks selectable rows, which are the only rows
        // given a holder.
        SettingItems.addItem(17, "g_general_split_cell", 3003, cells);

        SettingItems.addItem(34, "g_account_cell", 3002, cells);
        SettingItems.addItem(34, "g_change_pwd_cell", 3001, cells);
        SettingItems.addItem(34, "g_country_cell", 3003, cells);

        SettingItems.addItem(17, "g_general_split_cell", 3003, cells);
        SettingItems.addItem(34, "g_delete_account_cell", 3002, cells);
        SettingItems.addItem(34, "g_logout_cell", 3003, cells);

        adapter.setItems(cells);
    }

    @Override
    public final Object createViewHolder(int pos, View view) {
        SettingItem cell = (SettingItem) cells.get(pos);
        // Only type 34 rows get a holder. Others return null and bindViewHolder skips them.
        if (cell.type == 34) {
            // Sets each selectable row to the fixed height from resources.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.size_cell_options_height));
            view.setLayoutParams(lp);
            return new SelectableHolder(m_context, view, cell.style);
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int pos, Object holder) {
        // A null holder means a non-34 row, such as a separator, and there is nothing to bind.
        if (holder == null) return;
        SettingItem cell = (SettingItem) cells.get(pos);
        if (cell == null) return;

        if (cell.type == 34) {
            SelectableHolder h = (SelectableHolder) holder;
            h.iconView.setVisibility(View.GONE);
            // Looks up the title by key, so a key missing from cellTitles gives a null title.
            h.titleView.setText((CharSequence) cellTitles.get(cell.key));

            if (cell.key.equals("g_account_cell")) {
                h.subtitleView.setVisibility(View.VISIBLE);
                h.subtitleView.setText(DeviceManager2.INSTANCE.account);
                h.thumbView.setVisibility(View.GONE);
            } else if (cell.key.equals("g_change_pwd_cell")) {

            } else if (cell.key.equals("g_country_cell")) {
                h.subtitleView.setVisibility(View.VISIBLE);
                JSONObject obj = DeviceStore.getServerRegion(m_context);
                try {
                    // Locale.ENGLISH keeps the digits ASCII. For example, countryName "X" with
                    // areaCode 44 becomes "X (+44)". A missing field only logs the exception and
                    // leaves the subtitle text unchanged.
                    String text = String.format(Locale.ENGLISH, "%s (+%d)", obj.getString("countryName"), obj.getInt("areaCode"));
                    h.subtitleView.setText(text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                h.thumbView.setVisibility(View.GONE);
            }
        }
    }
}
