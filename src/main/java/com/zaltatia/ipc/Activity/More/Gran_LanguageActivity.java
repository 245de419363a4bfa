/*
 * Runs a language picker as a list of rows served by a SettingsAdapter that calls back into
 * createViewHolder and bindViewHolder with an index into items. onCreate maps the stored language
 * code to the key of the current row before setupSubviews builds the list. Tapping another
 * language row stores its code under g_LanguageKey and starts MainActivity in a new, cleared task.
 */
package com.zaltatia.ipc.Activity.More;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import settings.SettingItem;
import settings.SettingsAdapter;
import app.solver.ListLayoutBinding;
import app.holder.SelectableHolder;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class Gran_LanguageActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {
    public ListLayoutBinding binding;
    public SettingsAdapter adapter = null;
    public ArrayList<SettingItem> items = new ArrayList<>();
    public HashMap<String, String> titles = new HashMap<>();
    /**
     * Key of the row for the active language; onCreate replaces this default from DeviceStore
     * before any click can read it.
     */
    public String currentKey = "g_english_cell";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        this.applayCustomActionBar(getString(2131820829));
        this.translucentStatusBar();
        String language = DeviceStore.getLanguage(m_context);
        // fa selects the Persian row, zh-Hans the Chinese row, and any other code, en included,
        // the English row.
        switch (language) {
            case "fa":
                currentKey = "g_persian_cell";
                break;
            case "zh-Hans":
                currentKey = "g_chinese_cell";
                break;
            default:
                currentKey = "g_english_cell";
                break;
        }

        this.setupSubviews();
    }

    @Override
    public Object createViewHolder(int itemTag, View theView) {
        SettingItem item = items.get(itemTag);
        int type = item.type;

        Object holder = null;
        // Only type 34 rows get a holder, and their icon is hidden once here at creation rather
        // than on every bind.
        if (type == 34) {
            theView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896)));
            SelectableHolder myHolder = new SelectableHolder(m_context, theView, item.style);
            myHolder.iconView.setVisibility(View.GONE);
            holder = myHolder;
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
            // The subtitle is made visible but emptied, and the key tag is set on the action
            // button on each bind.
            myHolder.subtitleView.setVisibility(View.VISIBLE);
            myHolder.subtitleView.setText("");
            myHolder.titleView.setText(titles.get(item.key));
            myHolder.actionButton.setTag(item.key);
        }
    }

    /**
     * commit writes synchronously, so the code is stored before the new task starts; NEW_TASK with
     * CLEAR_TASK removes the task's existing activities, this one included, and makes MainActivity
     * the new root.
     */
    public final void changeLanguage(String language) {
        SharedPreferences mPerferences = m_context.getSharedPreferences("APPPreference", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPerferences.edit();
        mEditor.putString("g_LanguageKey", language);
        mEditor.commit();

        Intent intent = new Intent(m_context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        m_context.startActivity(intent);
    }

    @Override
    public void setupSubviews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);

        ((LinearLayout) binding.headerLayout).setLayoutParams(params);

        this.adapter = new SettingsAdapter(m_context);
        this.adapter.listener = Gran_LanguageActivity.this;
        ((ListView) binding.listView).setAdapter(this.adapter);
        ((ListView) binding.listView).setOnItemClickListener((adapterView, view, position, l) -> {
            SettingItem item = items.get(position);
            // Tapping the current language's row returns early, avoiding a restart that would
            // change nothing; the split row's key matches no case below, so tapping it also does
            // nothing.
            if (item.key.equals(currentKey))
                return;

            switch (item.key) {
                case "g_persian_cell":
                    changeLanguage("fa");
                    break;
                case "g_english_cell":
                    changeLanguage("en");
                    break;
                case "g_chinese_cell":
                    changeLanguage("zh-Hans");
                    break;

            }
        });

        titles.put("g_persian_cell", getString(2131820832));
        titles.put("g_english_cell", getString(2131820831));
        titles.put("g_chinese_cell", getString(2131820830));

        // The lock on the list object covers the clear, refill and hand-off, and it excludes only
        // other code that synchronizes on the same list.
        synchronized (items) {
            items.clear();
            items.add(new SettingItem(17, "g_general_split_cell", 3003));
            items.add(new SettingItem(34, "g_persian_cell", 3002));
            items.add(new SettingItem(34, "g_english_cell", 3001));
            items.add(new SettingItem(34, "g_chinese_cell", 3003));
            adapter.setItems(this.items);
        }
    }
}
