/*
 * Turns the days ticked in a multi-select dialog into a seven-character mask of "1" and "0" for
 * WeekDayMask, in the same order as weekDays.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.dialog.MultiSelectDialog;
import util.StringBuilders;
import com.zaltatia.ipc.Activity.Setting.Gran_SystemSettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class WeekDayMaskListener implements MultiSelectDialog.SelectionListener {
    public final Gran_SystemSettingActivity activity;
    public final List weekDays;

    public WeekDayMaskListener(Gran_SystemSettingActivity activity, List weekDays) {
        this.activity = activity;
        this.weekDays = weekDays;
    }

    @Override
    public void onConfirm(List<String> list) {
        ArrayList selections = new ArrayList();
        // Each entry in weekDays is marked by whether the returned list contains it, compared with
        // equals.
        for (int i = 0; i < this.weekDays.size(); i++) {
            selections.add(Boolean.valueOf(list.contains(this.weekDays.get(i))));
        }
        ConfigBase settings = this.activity.settings;
        Objects.requireNonNull(settings);
        String mask = "";
        // Exactly seven flags are read, so weekDays needs at least seven entries or get throws.
        // Ticking the first and third days gives "1010000".
        for (int i = 0; i < 7; i++) {
            mask = StringBuilders.newBuilder(mask).append(((Boolean) selections.get(i)).booleanValue() ? "1" : "0").toString();
        }
        androidx.appcompat.widget.l_2.D0(settings.json, "WeekDayMask", mask);
        this.activity.adapter.notifyDataSetChanged();
    }
}
