/*
 * Handles taps on a RecordPanel schedule grid. Each adapter item carries a row and a column, and a
 * tap rewrites a two-character pair in the per-day time-block strings of the configuration that
 * currentType selects (1, 2, 4 or 5). Column 0 sets that row on all seven days together, and any
 * other column flips a single day. The four types differ only in which ConfigBase they edit, the
 * key prefix, and the getter used for a single cell. After a tap the adapter is notified so the
 * grid redraws.
 */
package app.editbar;

import android.view.View;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import app.clock.ConfigBase;

import java.util.Locale;
import java.util.Map;

public final class ScheduleItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Supplies the adapter, currentType and the four dataType configurations that each tap reads.
     */
    public final RecordPanel scheduleView;

    public ScheduleItemClickListener(RecordPanel panel) {
        super();
        this.scheduleView = panel;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter item must be a Map with Integer values under "row" and "colum"; a missing
        // entry fails when it is unboxed.
        Map item = (Map) this.scheduleView.adapter.getItem(position);
        RecordPanel panel = this.scheduleView;
        int row = ((Integer) item.get("row")).intValue();
        int column = ((Integer) item.get("colum")).intValue();
        // Starts at 0 and is advanced only by the write loops; at most one of them runs per tap.
        int day = 0;

        // Column 0 toggles the row's slot on all seven days at once
        if (column == 0)
        {
            // A currentType other than 1, 2, 4 or 5 writes nothing but still reaches
            // notifyDataSetChanged.
            int type = panel.currentType;

            if (type == 1)
            {
                ConfigBase config = panel.dataType1;
                int value;

                // The labelled block lets the scan jump past value = 1. value becomes 0 as soon as
                // any day holds something other than "00" at this row, and 1 only when all seven
                // days hold "00" or json is null.
                loop1:
                {
                    if (config.json != null)
                    {
                        for (int i = 0; i < 7; ++i)
                        {
                            String dayResult = l_2.f0(config.json, "Schedule.TimeBlockList.TimeBlock_" + i);
                            // Each day's string holds two characters per row, so row 3 covers
                            // characters 6 and 7. The string must be at least row*2+2 long or
                            // substring throws.
                            int location = row * 2;
                            String checkDefault = dayResult.substring(location, location + 2);

                            if (!checkDefault.equals("00"))
                            {
                                value = 0;
                                break loop1;
                            }
                        }
                    }

                    value = 1;
                }

                config = panel.dataType1;
                if (config.json != null)
                {
                    // The pair repeats value twice. If every day was "00" at this row, all seven
                    // become "11"; if any day held, say, "11" or "01", all seven become "00".
                    final String pair = String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(value), Integer.valueOf(value));

                    for (; day < 7; ++day)
                    {
                        // The whole string from l_2.f0 is rebuilt and passed to l_2.D0 under the
                        // same key, once for each day 0 to 6.
                        String key = android.support.v4.media.a_2.d("Schedule.TimeBlockList.TimeBlock_", day);
                        String blocks = l_2.f0(config.json, key);
                        StringBuffer buffer = new StringBuffer(blocks);
                        int location = row * 2;
                        // Exactly two characters are replaced by two, so the string's length and
                        // the offsets of other rows are kept.
                        buffer.replace(location, location + 2, pair);
                        l_2.D0(config.json, key, buffer.toString());
                    }
                }
            }
            else if (type == 2)
            {
                // Same scan and write as type 1, applied to dataType2.
                ConfigBase config = panel.dataType2;
                int value;

                loop2:
                {
                    if (config.json != null)
                    {
                        for (int i = 0; i < 7; ++i)
                        {
                            String dayResult = l_2.f0(config.json, "Schedule.TimeBlockList.TimeBlock_" + i);
                            int location = row * 2;
                            String checkDefault = dayResult.substring(location, location + 2);

                            if (!checkDefault.equals("00"))
                            {
                                value = 0;
                                break loop2;
                            }
                        }
                    }

                    value = 1;
                }

                config = panel.dataType2;
                if (config.json != null)
                {
                    final String pair = String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(value), Integer.valueOf(value));

                    for (; day < 7; ++day)
                    {
                        String key = android.support.v4.media.a_2.d("Schedule.TimeBlockList.TimeBlock_", day);
                        String blocks = l_2.f0(config.json, key);
                        StringBuffer buffer = new StringBuffer(blocks);
                        int location = row * 2;
                        buffer.replace(location, location + 2, pair);
                        l_2.D0(config.json, key, buffer.toString());
                    }
                }
            }
            else if (type == 4)
            {
                ConfigBase config = panel.dataType4;
                int i = 0;
                int value;

                // Performs the same all-"00" scan as the labelled blocks: i reaching 7 means no
                // day differed, giving value 1.
                while (true)
                {
                    if (i >= 7)
                    {
                        value = 1;
                        break;
                    }
                    String block = android.support.v4.media.a_2.d("TimeBlock_", i);
                    String dayResult = l_2.f0(config.json, "Schedule.TimeBlockList." + block);
                    int location = row * 2;
                    String checkDefault = dayResult.substring(location, location + 2);

                    if (!checkDefault.equals("00"))
                    {
                        value = 0;
                        break;
                    }
                    i++;
                }

                config = panel.dataType4;
                final String pair = String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(value), Integer.valueOf(value));

                for (; day < 7; ++day)
                {
                    String block = android.support.v4.media.a_2.d("TimeBlock_", day);
                    String blocks = l_2.f0(config.json, "Schedule.TimeBlockList." + block);
                    StringBuffer buffer = new StringBuffer(blocks);
                    int location = row * 2;
                    buffer.replace(location, location + 2, pair);
                    // The write key comes from v0_2.b on the prefix and block name, while the read
                    // key joins the same two parts with +.
                    l_2.D0(config.json, v0_2.b("Schedule.TimeBlockList.", block), buffer.toString());
                }
            }
            else if (type == 5)
            {
                // Same all-days toggle as types 1 and 2, but on dataType5 with keys rooted at
                // "TimeBlockList.".
                ConfigBase config = panel.dataType5;
                int value;

                loop5:
                {
                    if (config.json != null)
                    {
                        for (int i = 0; i < 7; ++i)
                        {
                            String dayResult = l_2.f0(config.json, "TimeBlockList.TimeBlock_" + i);
                            int location = row * 2;
                            String checkDefault = dayResult.substring(location, location + 2);

                            if (!checkDefault.equals("00"))
                            {
                                value = 0;
                                break loop5;
                            }
                        }
                    }

                    value = 1;
                }

                config = panel.dataType5;
                if (config.json != null)
                {
                    final String pair = String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(value), Integer.valueOf(value));

                    for (; day < 7; ++day)
                    {
                        String key = android.support.v4.media.a_2.d("TimeBlockList.TimeBlock_", day);
                        String blocks = l_2.f0(config.json, key);
                        StringBuffer buffer = new StringBuffer(blocks);
                        int location = row * 2;
                        buffer.replace(location, location + 2, pair);
                        l_2.D0(config.json, key, buffer.toString());
                    }
                }
            }

            // Runs after every column-0 tap, even when nothing was written, so the grid redraws
            // from the current data.
            panel.adapter.notifyDataSetChanged();
        }
        else
        {
            // Other columns toggle the slot of a single day
            int dayIndex = column - 1;
            int type = panel.currentType;

            if (type == 1)
            {
                // A state of 1 writes "00", and any other state, including 0, writes "11", so
                // repeated taps alternate the cell.
                int state = panel.dataType1.getTimeBlockValue(dayIndex, row);
                ConfigBase config = panel.dataType1;
                int value;
                if (state == 1)
                {
                    value = 0;
                }
                else
                {
                    value = 1;
                }
                if (config.json != null)
                {
                    String pair = String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(value), Integer.valueOf(value));
                    String key = android.support.v4.media.a_2.d("Schedule.TimeBlockList.TimeBlock_", dayIndex);
                    String blocks = l_2.f0(config.json, key);
                    StringBuffer buffer = new StringBuffer(blocks);
                    // Same two-character offset as the column-0 path: row 5 replaces characters 10
                    // and 11 of that day's string.
                    int location = row * 2;
                    buffer.replace(location, location + 2, pair);
                    l_2.D0(config.json, key, buffer.toString());
                }
            }
            else if (type == 2)
            {
                // Same toggle as type 1, but the current state comes from getTimeBlockDigit on
                // dataType2.
                int state = panel.dataType2.getTimeBlockDigit(dayIndex, row);
                ConfigBase config = panel.dataType2;
                int value;
                if (state == 1)
                {
                    value = 0;
                }
                else
                {
                    value = 1;
                }
                if (config.json != null)
                {
                    String pair = String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(value), Integer.valueOf(value));
                    String key = android.support.v4.media.a_2.d("Schedule.TimeBlockList.TimeBlock_", dayIndex);
                    String blocks = l_2.f0(config.json, key);
                    StringBuffer buffer = new StringBuffer(blocks);
                    int location = row * 2;
                    buffer.replace(location, location + 2, pair);
                    l_2.D0(config.json, key, buffer.toString());
                }
            }
            else if (type == 4)
            {
                // Type 4 reads its state through getBlockValue.
                int state = panel.dataType4.getBlockValue(dayIndex, row);
                ConfigBase config = panel.dataType4;
                int value;
                if (state == 1)
                {
                    value = 0;
                }
                else
                {
                    value = 1;
                }
                // Writes one day only; unlike column 0, the other six days keep their pairs.
                String pair = String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(value), Integer.valueOf(value));
                String block = android.support.v4.media.a_2.d("TimeBlock_", dayIndex);
                String blocks = l_2.f0(config.json, "Schedule.TimeBlockList." + block);
                StringBuffer buffer = new StringBuffer(blocks);
                int location = row * 2;
                buffer.replace(location, location + 2, pair);
                l_2.D0(config.json, v0_2.b("Schedule.TimeBlockList.", block), buffer.toString());
            }
            else if (type == 5)
            {
                // Type 5 reads its state through getTimeBlockDigit and uses keys without the
                // "Schedule." prefix.
                int state = panel.dataType5.getTimeBlockDigit(dayIndex, row);
                ConfigBase config = panel.dataType5;
                int value;
                if (state == 1)
                {
                    value = 0;
                }
                else
                {
                    value = 1;
                }
                if (config.json != null)
                {
                    String pair = String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(value), Integer.valueOf(value));
                    String key = android.support.v4.media.a_2.d("TimeBlockList.TimeBlock_", dayIndex);
                    String blocks = l_2.f0(config.json, key);
                    StringBuffer buffer = new StringBuffer(blocks);
                    int location = row * 2;
                    buffer.replace(location, location + 2, pair);
                    l_2.D0(config.json, key, buffer.toString());
                }
            }

            // Runs after every single-day tap so the changed cell redraws.
            panel.adapter.notifyDataSetChanged();
        }
    }
}
