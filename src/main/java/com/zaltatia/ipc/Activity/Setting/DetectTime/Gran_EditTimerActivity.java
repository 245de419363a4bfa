/*
 * Edits one time range, made of a start time, an end time and an optional seven-day week mask, in
 * a settings list, then hands the result to the static saveListener. onCreate reads the initial
 * values and flags from the intent. setupSubviews wires the adapter and the row clicks, and
 * rebuildRows lays out the rows that SettingsAdapter turns into views through createViewHolder and
 * bindViewHolder. Picker dialogs change startTime, endTime or week, and each change rebuilds the
 * rows so the subtitles update. Save checks the values before calling saveListener, and a
 * broadcast receiver reports the save result or closes the screen.
 */
package com.zaltatia.ipc.Activity.Setting.DetectTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltatia.ipc.Activity.BaseActivity;

import app.dialog.MultiSelectDialog;
import app.dialog.TimePickerDialog;

import app.holder.ButtonHolder;
import app.holder.SelectableHolder;

import app.solver.ListLayoutBinding;

import settings.SettingItem;
import settings.SettingsAdapter;

import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 編輯計時器Activity
 */
public class Gran_EditTimerActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {
    /**
     * binding
     */
    public ListLayoutBinding binding;
    /**
     * adapter
     */
    public SettingsAdapter adapter = null;
    /**
     * rows
     */
    public ArrayList rows = new ArrayList();
    /**
     * titles
     */
    public HashMap titles = new HashMap<String, String>();
    /**
     * EditTimerReceiver
     */
    public EditTimerReceiver receiver = null;
    /**
     * addMode
     */
    public boolean addMode = false;
    /**
     * supportWeek
     */
    public boolean supportWeek = false;
    /**
     * startTime
     */
    public String startTime = "";
    /**
     * endTime
     */
    public String endTime = "";
    /**
     * week: one character per day, "1" = selected
     */
    public String week = "0000000";
    /**
     * needSave
     */
    public boolean needSave = false;

    public interface TimerSaveListener {
        /**
         * Times arrive as HH:mm strings when set through the pickers, otherwise as they came in
         * from the intent; week is the current mask, "0000000" if it was never set.
         */
        void onTimerSaved(String startTime, String endTime, String week);
    }

    /**
     * saveListener
     */
    public static TimerSaveListener saveListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** binding */
        binding = ListLayoutBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRootLayout());
        this.applayCustomActionBar(getString(2131820743));
        this.translucentStatusBar();

        /** Setting variable */
        {
            Intent intent = this.getIntent();
            if (intent.hasExtra("startTime")) {
                this.startTime = intent.getStringExtra("startTime");
            }

            if (intent.hasExtra("endTime")) {
                this.endTime = intent.getStringExtra("endTime");
            }

            if (intent.hasExtra("week")) {
                this.week = intent.getStringExtra("week");
            }

            // addMode chooses between a layout with only Save and one with Delete and Save in
            // rebuildRows.
            this.needSave = intent.getBooleanExtra("needSave", false);
            this.addMode = intent.getBooleanExtra("isAddMode", false);
            // Without supportWeek the week row is left out and an all-zero week is accepted on
            // save.
            this.supportWeek = intent.getBooleanExtra("supportWeek", false);
        }

        /** setupSubviews() / rebuildRows() */
        this.setupSubviews();
        // setupSubviews already ends with rebuildRows, and this second call produces the same list
        // again.
        this.rebuildRows();

        /** EditTimerReceiver */
        if (this.receiver == null) {
            // Listens for the save result and for g_autoPopupNotification, which closes the
            // screen.
            this.receiver = new EditTimerReceiver();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("g_didSaveDetectTimerNotification");
            iFilter.addAction("g_autoPopupNotification");
            if (Build.VERSION.SDK_INT >= 26) {
                m_context.registerReceiver(this.receiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                m_context.registerReceiver(this.receiver, iFilter);
            }
        }

    }

    @Override
    public final void setupSubviews() {
        int top;

        // -1 is MATCH_PARENT in both directions; the top margin keeps the header below the status
        // bar.
        ViewGroup.MarginLayoutParams lParams = new RelativeLayout.LayoutParams(-1, -1);
        top = StatusBarUtil.getTopOffset(m_context, 0);
        lParams.setMargins(0, top, 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(lParams);
        this.adapter = new SettingsAdapter(m_context);
        // The adapter calls createViewHolder and bindViewHolder through this listener.
        this.adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions line up with the rows list from rebuildRows, so the clicked row's key
                // chooses the dialog; split and button rows match no case.
                SettingItem item = (SettingItem) rows.get(position);
                if (item != null) {
                    String cell_id = item.key;
                    assert cell_id != null;
                    switch (cell_id) {
                        case "g_start_time_cell": {
                            // The picker opens at the current startTime, and the chosen value is
                            // stored zero-padded, so hour 7 and minute 5 give "07:05".
                            new TimePickerDialog(m_context, startTime, new TimePickerDialog.TimeSelectListener() {
                                @Override
                                public void onTimeSet(int hour, int minute) {
                                    // Locale.ENGLISH keeps the digits ASCII whatever the device
                                    // locale is.
                                    startTime = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
                                    rebuildRows();
                                }
                            }).dialog.show();
                            break;
                        }
                        case "g_end_time_cell": {
                            new TimePickerDialog(m_context, endTime, new TimePickerDialog.TimeSelectListener() {
                                @Override
                                public void onTimeSet(int hour, int minute) {
                                    // Stored in the same zero-padded HH:mm form as the start time,
                                    // then the rows are rebuilt to show it.
                                    endTime = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
                                    rebuildRows();

                                }
                            }).dialog.show();
                            break;
                        }
                        case "g_week_cell": {
                            // Index i of this list pairs with character i of week. The order must
                            // match the list built in bindViewHolder.
                            List<String> weekoptions = Arrays.asList(m_context.getString(2131821491), m_context.getString(2131821489), m_context.getString(2131821493), m_context.getString(2131821494), m_context.getString(2131821492), m_context.getString(2131821488), m_context.getString(2131821490));
                            List<String> rows = new ArrayList<>();
                            {
                                // The local rows list shadows the field and collects the
                                // preselected day names; "0010001" preselects options 2 and 6.
                                // week must be at most seven characters long.
                                for (int i = 0; i < week.length(); i++) {
                                    String value = week.substring(i, i + 1);
                                    if (value.equals("1")) {
                                        rows.add(weekoptions.get(i));
                                    }
                                }
                            }
                            new MultiSelectDialog(m_context, weekoptions, rows, new MultiSelectDialog.SelectionListener() {
                                @Override
                                public void onConfirm(List<String> selectedDays) {

                                    {
                                        // week is rebuilt from scratch with exactly one character
                                        // per option, so choosing only the first and last days
                                        // gives "1000001".
                                        week = "";
                                        for (int i = 0; i < weekoptions.size(); i++) {
                                            String weekStr = "0";
                                            if (selectedDays.contains(weekoptions.get(i))) {
                                                weekStr = "1";
                                            }
                                            week += weekStr;
                                        }
                                    }

                                    rebuildRows();
                                }
                            });
                            break;
                        }
                    }
                }
            }
        });

        // These keys must match the SettingItem keys in rebuildRows, because bindViewHolder looks
        // up titles by item.key.
        this.titles.put("g_start_time_cell", this.getString(2131821443));
        this.titles.put("g_end_time_cell", this.getString(2131821439));
        this.titles.put("g_week_cell", this.getString(2131820749));
        this.titles.put("g_delete_cell", this.getString(2131820742));
        this.titles.put("g_save_cell", this.getString(2131820750));
        this.rebuildRows();
    }

    /**
     * 重建列表
     */
    public final void rebuildRows() {

        // row types: 17 = split, 34 = selectable, 7 = button
        synchronized (rows) {
            // The list is cleared and refilled in place, and the adapter receives this same list,
            // so the work is synchronized on it.
            this.rows.clear();
            this.rows.add(new SettingItem(17, "g_general_split_cell", false));

            // Without week support the end-time row takes style 3003, the style the week row uses
            // otherwise.
            if (this.supportWeek == true) {

                // (1) StartTime
                this.rows.add(new SettingItem(34, "g_start_time_cell", 3002));
                // (2) EndTime
                this.rows.add(new SettingItem(34, "g_end_time_cell", 3001));
                // (3) Week
                this.rows.add(new SettingItem(34, "g_week_cell", 3003));
            } else {
                // (1) StartTime
                this.rows.add(new SettingItem(34, "g_start_time_cell", 3002));
                // (2) EndTime
                this.rows.add(new SettingItem(34, "g_end_time_cell", 3003));
            }

            // Add mode shows only Save; otherwise Delete, a split row and then Save follow the
            // time rows.
            if (addMode) {
                this.rows.add(new SettingItem(7, "g_save_cell", 3004));
            } else {
                this.rows.add(new SettingItem(7, "g_delete_cell", 3004));
                this.rows.add(new SettingItem(17, "g_general_split_cell", false));
                this.rows.add(new SettingItem(7, "g_save_cell", 3004));
            }

            this.adapter.setItems(rows);
        }
    }

    @Override
    public final Object createViewHolder(int cellType, View parentView) {
        // cellType serves as an index into rows, so the adapter must pass the row position here.
        SettingItem item = (SettingItem) this.rows.get(cellType);

        if (item.type == 34) {
            // Selectable rows get a fixed height from a dimension resource and have their icon
            // hidden.
            parentView.setLayoutParams(new ViewGroup.LayoutParams(-1, m_context.getResources().getDimensionPixelSize(2131099896)));
            SelectableHolder holder = new SelectableHolder(m_context, parentView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }

        if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(parentView);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on the tag set in bindViewHolder. A button clicked before binding has
                    // a null tag, and a switch on a null String throws.
                    switch ((String) v.getTag()) {
                        case "g_save_cell": {
                            {
                                // The checks run in order (start, end, then week), and the first
                                // one that fails shows its message and stops the save.
                                if (startTime.length() == 0) {
                                    showMessage(m_context, 2131820746);
                                    return;
                                }
                            }
                            {
                                if (endTime.length() == 0) {
                                    showMessage(m_context, 2131820745);
                                    return;
                                }
                            }
                            {
                                if (supportWeek == true) {
                                    // An all-zero week is rejected only while week editing is on.
                                    if (week.equals("0000000")) {
                                        showMessage(m_context, 2131820747);
                                        return;
                                    }
                                }
                            }
                            {
                                // With no listener set, Save does nothing further; in either case
                                // this activity stays open.
                                if (saveListener != null) {
                                    if (needSave) {
                                        mDialog.showMessage(m_context, null);
                                    }
                                    saveListener.onTimerSaved(startTime, endTime, week);
                                }
                            }
                            break;
                        }
                    }
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int cellType, Object object) {
        // createViewHolder returns null for row types other than 34 and 7, so those rows are left
        // unbound.
        if (object == null) {
            return;
        }
        // cellType is again a row position; a null row is skipped the same way as a null holder.
        SettingItem item = (SettingItem) this.rows.get(cellType);
        if (item == null) {
            return;
        }
        if (item.type == 34) {
            SelectableHolder holder = (SelectableHolder) object;
            // The subtitle is cleared first so a reused holder never keeps another row's text.
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText("");
            holder.titleView.setText((String) this.titles.get(item.key));
            holder.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_start_time_cell": {
                    holder.subtitleView.setText(this.startTime);
                    break;
                }
                case "g_end_time_cell": {
                    holder.subtitleView.setText(this.endTime);
                    break;
                }
                case "g_week_cell": {
                    String text = "";
                    // A full week shows one summary string and an empty week shows nothing.
                    // Otherwise the selected day names are joined, each followed by a space;
                    // "0100100" lists the names at indexes 1 and 4.
                    if (week.equals("1111111")) {
                        text = getString(2131821283);
                    } else if (!week.equals("0000000")) {
                        List<String> daysOfWeek = Arrays.asList(getString(2131821491), getString(2131821489), getString(2131821493), getString(2131821494), getString(2131821492), getString(2131821488), getString(2131821490));

                        int unit = 7;
                        for (int i = 0; i < unit; i++) {
                            // The length check lets a mask shorter than seven characters be listed
                            // without an index error.
                            if (i < week.length()) {
                                String st_1;
                                {
                                    int start = i;
                                    int end = i + 1;
                                    st_1 = week.substring(start, end);
                                }
                                if (st_1.equals("1")) {
                                    text = text + daysOfWeek.get(i) + " ";
                                }
                            }
                        }
                    }
                    holder.subtitleView.setText(text);
                    break;
                }
            }
        } else if (item.type == 7) {
            ButtonHolder holder = (ButtonHolder) object;
            // Button text comes from titles by key, so Save and Delete rows get their own labels.
            holder.actionButton.setText((String) this.titles.get(item.key));
            // The click handler in createViewHolder reads this tag to tell save from delete.
            holder.actionButton.setTag(item.key);
        }
    }

    public final class EditTimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            {
                String action = intent.getAction();

                switch (action) {
                    case "g_didSaveDetectTimerNotification": {
                        // A broadcast without the extra counts as a failure; mDialog is dismissed
                        // before either message is shown.
                        boolean result = (boolean) intent.getBooleanExtra("result", false);
                        mDialog.dismiss();
                        if (result == true) {
                            showMessage(m_context, 2131821047);
                        } else {
                            showMessage(m_context, 2131821010);
                        }
                        break;
                    }
                    case "g_autoPopupNotification": {
                        // Closes the editor through willReturnBack, which unregisters this
                        // receiver first.
                        willReturnBack();

                        break;
                    }
                    default: {
                        intent.getAction();
                        Iterator<String> iter = intent.getExtras().keySet().iterator();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            try {
                                intent.getExtras().getString(key);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void willReturnBack() {

        // Unregistering an unregistered receiver throws, so the exception is ignored and
        // willReturnBack stays safe to call twice.
        try {
            this.m_context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }

        this.receiver = null;

        super.willReturnBack();
    }
}
