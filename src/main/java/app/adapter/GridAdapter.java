package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.config.MotionDetectConfig;
import app.config.MotionDetectConfig2;
import app.config.ScheduleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * Cells of the schedule grid (RecordPanel: 24 hour rows, column 0 the hour, columns 1-7 the days)
 * and of the motion region grid (RegionDialog: 12 rows of 16 cells over the live video, when
 * config is set). Each item is a map with "row" and "colum".
 */
public final class GridAdapter extends BaseAdapter {
    public final Context context;
    public MotionDetectConfig motionDetectConfig;
    public MotionDetectConfig2 motionDetectConfig2;
    public app.clock.ScheduleConfig scheduleConfig;
    public ScheduleConfig alarmConfigList;
    // the RecordPanel type (1, 2, 4 or 5) that picks which schedule is shown
    public int model;
    public final List<Map> items = new ArrayList<>();
    // the motion config whose regions are shown; set only for the region grid
    public MotionDetectConfig config;

    public GridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The slot value of a schedule cell: 0 is off. */
    private int slotValue(int day, int hour) {
        if (model == 1 && motionDetectConfig != null) return motionDetectConfig.getTimeBlockValue(day, hour);
        if (model == 2 && motionDetectConfig2 != null) return motionDetectConfig2.getTimeBlockDigit(day, hour);
        if (model == 4 && scheduleConfig != null && scheduleConfig.json != null) return scheduleConfig.getBlockValue(day, hour);
        if (model == 5 && alarmConfigList != null) return alarmConfigList.getTimeBlockDigit(day, hour);
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Map item = items.get(position);
        int row = (Integer) item.get("row");
        int column = (Integer) item.get("colum");
        cell.setGravity(Gravity.CENTER);
        if (config != null) {
            int height = parent.getHeight() > 0 ? parent.getHeight() / 12 : AbsListView.LayoutParams.WRAP_CONTENT;
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            cell.setText("");
            cell.setBackgroundColor(config.isRegionCellOn(row, column) ? 0x663F9FFF : Color.TRANSPARENT);
            return cell;
        }
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (24 * context.getResources().getDisplayMetrics().density)));
        if (column == 0) {
            cell.setText(String.format(Locale.ENGLISH, "%02d:00", row));
            cell.setBackgroundColor(Color.TRANSPARENT);
        } else {
            cell.setText("");
            cell.setBackgroundColor(slotValue(column - 1, row) != 0 ? 0xFF3F9FFF : 0xFFE0E0E0);
        }
        return cell;
    }
}
