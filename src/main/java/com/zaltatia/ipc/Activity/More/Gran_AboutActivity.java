/*
 * Runs an About screen as a list of settings rows: onCreate inflates and binds the layout, then
 * setupSubviews attaches a SettingsAdapter, registers row titles and calls buildItems. The adapter
 * calls back into createViewHolder and bindViewHolder with an index into items, and the click
 * listener uses the same index, so items, titles and the adapter must stay in step. Row clicks
 * dispatch on the row key: two keys open Gran_PrivacyActivity with different type extras, one
 * starts VersionCheckTask on a new thread, and one opens showLogMenu, which stores a debug flag in
 * the APPPreference preferences.
 */
package com.zaltatia.ipc.Activity.More;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.g0_2;

import settings.SettingItem;
import settings.SettingsAdapter;
import app.dialog.ListDialog;
import app.holder.SelectableHolder;
import app.settings.VersionCheckTask;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Gran_AboutActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {
    /**
     * Built in onCreate from the root layout, list view and header layout; setupSubviews later
     * reads the list through g and the header through h, so it must run after this is assigned.
     */
    public g0_2 binding;
    /**
     * Rows in display order; the index the adapter passes as itemTag and the click position both
     * index this list directly.
     */
    public ArrayList<SettingItem> items = new ArrayList<>();
    /**
     * Row titles keyed by cell key; bindViewHolder looks each row's key up here, so a key with no
     * entry gets a null title lookup.
     */
    public HashMap<String, String> titles = new HashMap<>();

    public static final int DEFAULT_INDEX = 0;
    /**
     * Stays null until setupSubviews creates it; buildItems calls setItems on it, so buildItems
     * must not run before setupSubviews.
     */
    public SettingsAdapter adapter = null;


    /**
     * The callback maps the chosen index back to its option string and branches on that text, so
     * option labels and branch strings must match exactly; Cancel matches no branch and does
     * nothing here.
     */
    public final void showLogMenu() {
        final List<String> options = Arrays.asList("Open Debug Log","Export Log",  "Clear Log",  "Cancel");
        ListDialog listDialog = new ListDialog(m_context, options, "",(index)->{
            String key = options.get(index);
            if (key.equals("Open Debug Log")) {
                // commit writes synchronously, so the flag is stored before buildItems rebuilds
                // the rows and the dialog says it applies after a restart.
                SharedPreferences mPerferences = m_context.getSharedPreferences("APPPreference", MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mPerferences.edit();
                mEditor.putBoolean("g_logcatStateKey",true);
                mEditor.commit();
                buildItems();
                File f = new File((String) null);
                if (f != null && f.exists()) {
                    f.delete();
                }
                AppUtil.showNonCancelableDialog(m_context, getString(2131821452), "Did open debug log, excute when restart APP", null);
            } else if (key.equals("Close Debug Log")) {
                SharedPreferences mPerferences = m_context.getSharedPreferences("APPPreference", MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mPerferences.edit();
                mEditor.putBoolean("g_logcatStateKey",false);
                mEditor.commit();
                buildItems();
                AppUtil.showNonCancelableDialog(m_context, getString(2131821452), "Did close debug log, excute when restart APP", null);
            } else if (key.equals("Clear Log")) {
                File f = new File((String) null);
                if (f != null && f.exists()) {
                    f.delete();
                }
                AppUtil.showNonCancelableDialog(m_context, getString(2131821452), "Did clear debug log files", null);
            } else if (key.equals("Export Log")) {
                File f = new File((String) null);
                if (f != null && f.exists()) {
                    // Shares the log through an ACTION_SEND intent with the file as EXTRA_STREAM
                    // and type text/plain, wrapped in a chooser so the user picks the receiving
                    // app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, AppUtil.getFileUri(m_context, null));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getString(2131821362)));
                }
                else {
                    AppUtil.showNonCancelableDialog(m_context, getString(2131821452), "No debug log file, confirm you did open debug and restarted APP", null);
                }
            }
        });
        // Blocks closing by back press or outside tap, so the dialog ends only through one of its
        // options.
        listDialog.dialog.setCancelable(false);
        listDialog.dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bind the views of the layout by hand, failing on a missing view
        View rootView = getLayoutInflater().inflate(2131492893, null, false);
        // Holds the ID being looked up and is updated before each lookup, so the exception below
        // names the first missing view; for example, a found list but a missing header leaves the
        // second ID here.
        int missingId = 2131296678;
        ListView listView = (ListView) l_2.Q(rootView, 2131296678);
        if (listView != null) {
            missingId = 2131296690;
            LinearLayout headerLayout = (LinearLayout) l_2.Q(rootView, 2131296690);
            if (headerLayout != null) {
                // The cast assumes the inflated root is a RelativeLayout; binding is assigned here
                // before setupSubviews reads it.
                RelativeLayout rootLayout = (RelativeLayout) rootView;
                binding = new g0_2(rootLayout, listView, headerLayout);
                setContentView(rootLayout);
                this.applayCustomActionBar(getString(2131820611));
                this.translucentStatusBar();

                this.setupSubviews();
                // Returning here skips the throw, which runs only when one of the lookups returned
                // null.
                return;
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public Object createViewHolder(int itemTag, View theView) {
        // itemTag must be a valid index into items; an index outside 0 to size minus 1 throws.
        SettingItem item = items.get(itemTag);
        int type = item.type;

        Object holder = null;
        // Only type 34 rows get a fixed-height SelectableHolder styled by item.style; any other
        // type returns null, which bindViewHolder skips.
        if (type == 34) {
            theView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896)));
            holder = new SelectableHolder(m_context, theView, item.style);
        }

        return holder;
    }

    @Override
    public void bindViewHolder(int itemTag, Object holder) {
        if (null == holder) {
            return;
        }

        SettingItem item = items.get(itemTag);
        if (null == item) {
            return;
        }

        int type = item.type;
        if (type == 34) {
            SelectableHolder myHolder = (SelectableHolder) holder;
            // Every type 34 row hides its icon, and only the version row makes its subtitle
            // visible and fills it with the app version.
            myHolder.iconView.setVisibility(View.GONE);
            myHolder.titleView.setText(titles.get(item.key));
            if (item.key.equals("g_version_cell")) {
                myHolder.subtitleView.setVisibility(View.VISIBLE);
                myHolder.subtitleView.setText(AppUtil.getAppVersion(m_context));
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
    }

    @Override
    public void setupSubviews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Full-size params whose top margin is the StatusBarUtil offset push the header down by
        // that amount.
        params.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);

        ((LinearLayout) binding.h).setLayoutParams(params);

        this.adapter = new SettingsAdapter(m_context);
        // Making the activity the listener is what routes the adapter's holder creation and
        // binding to the two callbacks above.
        this.adapter.listener = Gran_AboutActivity.this;
        ((ListView) binding.g).setAdapter(this.adapter);
        ((ListView) binding.g).setOnItemClickListener((adapterView, view, position, l) -> {
            // position indexes items directly, so the click order matches the order buildItems
            // adds rows.
            SettingItem item = items.get(position);
            if (item == null)
                return;

            // Privacy and service rows open the same activity and differ only in the type extra, 2
            // for privacy and 1 for service.
            if (item.key.equals("g_privacy_cell")) {
                Bundle params1 = new Bundle();
                params1.putInt("type", 2);
                AppUtil.startActivity(m_context, Gran_PrivacyActivity.class, params1);
            } else if (item.key.equals("g_service_cell")) {
                Bundle params1 = new Bundle();
                params1.putInt("type", 1);
                AppUtil.startActivity(m_context, Gran_PrivacyActivity.class, params1);
            } else if (item.key.equals("g_version_cell")) {
            } else if (item.key.equals("g_debug_cell")) {
                showLogMenu();
            } else if (item.key.equals("g_check_update_cell")) {
                // Shows the message dialog first, then runs VersionCheckTask with this activity on
                // a new thread so the check stays off the UI thread.
                mDialog.showMessage(m_context, null);
                new Thread(new VersionCheckTask(Gran_AboutActivity.this)).start();
            }
        });

        // Titles are put in place before buildItems hands rows to the adapter, so rows bound
        // afterwards find their text.
        titles.put("g_privacy_cell", getString(2131821021));
        titles.put("g_service_cell", getString(2131821022));
        titles.put("g_version_cell", getString(2131820688));
        titles.put("g_debug_cell", "Debug");
        titles.put("g_check_update_cell", getString(2131820721));
        buildItems();
    }

    /**
     * Clears and refills items, then passes the list to the adapter; calling it again, as the log
     * menu does, replaces the rows rather than appending.
     */
    public final void buildItems() {

        items.clear();
        items.add(new SettingItem(34, "g_privacy_cell", 3002));
        items.add(new SettingItem(34, "g_service_cell", 3001));
        items.add(new SettingItem(34, "g_version_cell", 3001));
        items.add(new SettingItem(34, "g_check_update_cell", 3003));

        adapter.setItems(items);
    }

    @Override
    public void willReturnBack() {
        // Drops pending messages with what 111 from mUIHandler before leaving, so none of them is
        // handled after this screen goes back.
        this.mUIHandler.removeMessages(111);
        super.willReturnBack();
    }
}
