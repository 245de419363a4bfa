/*
 * Builds a panel with five mutually exclusive type buttons, a row of eight slot labels and a
 * 24-by-8 grid, and lets taps toggle per-day time blocks in whichever schedule config is bound.
 * bindData picks one of four config objects by an integer type, stores it both here and in the
 * GridAdapter, and rebuilds the adapter's cell list. onClick then edits that same object in place
 * through the slot labels and refreshes the grid. Grid cell taps go to a ScheduleItemClickListener
 * that receives this panel.
 */
package app.editbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;

import app.adapter.GridAdapter;
import app.config.MotionDetectConfig;
import app.config.MotionDetectConfig2;
import app.config.ScheduleConfig;

import java.util.HashMap;

//录像属性面板
public final class RecordPanel extends NamedFrameLayout implements View.OnClickListener {

    /**
     * Config edited when currentType is 1, set only by bindData with type 1; the type-2, type-5
     * and type-4 fields follow the same pattern, with dataType4 holding the app.clock variant of
     * ScheduleConfig.
     */
    public MotionDetectConfig dataType1;
    public MotionDetectConfig2 dataType2;
    public ScheduleConfig dataType5;
    public app.clock.ScheduleConfig dataType4;
    /**
     * Selects which config a slot tap edits: 1, 2, 4 and 5 each map to one dataType field, and any
     * other value (such as 0 or 3) makes slot taps change nothing but still refresh the grid. Set
     * only by bindData; the type buttons never change it.
     */
    public int currentType;
    /**
     * Holds the same config object that bindData stores here, and gets notifyDataSetChanged after
     * every slot tap.
     */
    public GridAdapter adapter;

    /**
     * Tags 0 to 4 match the value each button passes to setRecType; clicking one changes only the
     * buttons' selected state.
     */
    public Gran_LinearLayoutButton buttonType0;
    public Gran_LinearLayoutButton buttonType1, buttonType2, buttonType3, buttonType4;

    public LinearLayout overlay;
    /**
     * Slot tags run 0 to 7: tag 0 toggles all seven days at once, and tags 1 to 7 each toggle the
     * single block at index tag minus 1.
     */
    public TextView slot0, slot1, slot2, slot3, slot4, slot5, slot6, slot7;
    public GridView grid;
    public Context context;

    public RecordPanel(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this panel itself, so the findViewById calls
        // below search the newly inflated children.
        View view = inflater.inflate(R.layout.layout_record_property, this, true);
        // Setting even a null listener makes the panel clickable, so taps on its empty areas are
        // consumed here instead of reaching views behind it.
        view.setOnClickListener(null);

        overlay = view.findViewById(R.id.record_overlay);
        buttonType1 = view.findViewById(R.id.type_1);
        buttonType1.setTag(1);
        buttonType1.setOnClickListener(this);

        buttonType3 = view.findViewById(R.id.type_3);
        buttonType3.setTag(3);
        buttonType3.setOnClickListener(this);

        buttonType2 = view.findViewById(R.id.type_2);
        buttonType2.setTag(2);
        buttonType2.setOnClickListener(this);

        buttonType4 = view.findViewById(R.id.type_4);
        buttonType4.setTag(4);
        buttonType4.setOnClickListener(this);

        buttonType0 = view.findViewById(R.id.type_0);
        buttonType0.setTag(0);
        buttonType0.setOnClickListener(this);

        LinearLayout row1 = view.findViewById(R.id.row1);
        slot0 = view.findViewById(R.id.row_1_slot_1);
        slot0.setTag(0);
        slot0.setOnClickListener(this);

        slot1 = view.findViewById(R.id.row_1_slot_2);
        slot1.setTag(1);
        slot1.setOnClickListener(this);

        slot2 = view.findViewById(R.id.row_1_slot_3);
        slot2.setTag(2);
        slot2.setOnClickListener(this);

        slot3 = view.findViewById(R.id.row_1_slot_4);
        slot3.setTag(3);
        slot3.setOnClickListener(this);

        slot4 = view.findViewById(R.id.row_1_slot_5);
        slot4.setTag(4);
        slot4.setOnClickListener(this);

        slot5 = view.findViewById(R.id.row_1_slot_6);
        slot5.setTag(5);
        slot5.setOnClickListener(this);

        slot6 = view.findViewById(R.id.row_1_slot_7);
        slot6.setTag(6);
        slot6.setOnClickListener(this);

        slot7 = view.findViewById(R.id.row_1_slot_8);
        slot7.setTag(7);
        slot7.setOnClickListener(this);

        grid = view.findViewById(R.id.record_grid);
        adapter = new GridAdapter(context);
        grid.setAdapter(adapter);
        // Grid cell taps are handled outside this class by a listener that holds a reference to
        // this panel.
        grid.setOnItemClickListener(new ScheduleItemClickListener(this));

        if (dataType1 != null) {
            bindData(dataType1, currentType);
        } else if (dataType2 != null) {
            bindData(dataType2, currentType);
        } else if (dataType4 != null) {
            bindData(dataType4, currentType);
        } else if (dataType5 != null) {
            bindData(dataType5, currentType);
        }
    }

    @Override
    public void onClick(View v) {
        int i;
        // Dispatches on view id; the tags set in the constructor are read only for the slot
        // labels.
        switch (v.getId()) {
            case R.id.type_1:
                setRecType(1);
                break;
            case R.id.type_3:
                setRecType(3);
                break;
            case R.id.type_2:
                setRecType(2);
                break;
            case R.id.type_4:
                setRecType(4);
                break;
            case R.id.type_0:
                setRecType(0);
                break;
            case R.id.row_1_slot_1:
            case R.id.row_1_slot_2:
            case R.id.row_1_slot_3:
            case R.id.row_1_slot_4:
            case R.id.row_1_slot_5:
            case R.id.row_1_slot_6:
            case R.id.row_1_slot_7:
            case R.id.row_1_slot_8:
                // setTag boxed the slot index as an Integer, so this cast unboxes a value from 0
                // to 7.
                int day = (Integer) v.getTag();
                // Slot 0 is an all-days switch: if every one of the seven blocks is empty, all
                // seven are filled with 1; if any block has content, all seven are cleared to 0.
                // With only day 3 set, one tap clears it and leaves all seven empty; a second tap
                // fills all seven.
                if (day == 0) {
                    if (currentType == 1) {
                        int fill = 1; // 1设置，0清空
                        // The scan stops at the first non-empty block, since one is enough to turn
                        // the action into clearing.
                        for (i = 0; i < 7; i++) {
                            if (!dataType1.isTimeBlockEmpty(i)) {
                                fill = 0;
                                break;
                            }
                        }
                        for (i = 0; i < 7; i++) {
                            dataType1.setTimeBlock(i, fill);
                        }
                    } else if (currentType == 2) {
                        int fill = 1; // 1设置，0清空
                        for (i = 0; i < 7; i++) {
                            if (!dataType2.isTimeBlockEmpty(i)) {
                                fill = 0;
                                break;
                            }
                        }
                        for (i = 0; i < 7; i++) {
                            dataType2.setTimeBlockValue(i, fill);
                        }
                    } else if (currentType == 4) {
                        int fill = 1; // 1设置，0清空
                        for (i = 0; i < 7; i++) {
                            if (!dataType4.isBlockEmpty(i)) {
                                fill = 0;
                                break;
                            }
                        }
                        for (i = 0; i < 7; i++) {
                            dataType4.fillBlock(i, fill);
                        }
                    } else if (currentType == 5) {
                        int fill = 1; // 1设置，0清空
                        for (i = 0; i < 7; i++) {
                            if (!dataType5.isTimeBlockEmpty(i)) {
                                fill = 0;
                                break;
                            }
                        }
                        for (i = 0; i < 7; i++) {
                            dataType5.setTimeBlockValue(i, fill);
                        }
                    }

                } else {
                    // A single-day toggle: slot 3 flips block index 2, writing 1 when it is empty
                    // and 0 otherwise. The type checks run in a different order than in the slot-0
                    // branch, but each type still reaches its own config.
                    if (currentType == 1) {
                        int fill = dataType1.isTimeBlockEmpty(day - 1) ? 1 : 0;// 1设置，0清空
                        dataType1.setTimeBlock(day - 1, fill);
                    } else if (currentType == 2) {
                        int fill = dataType2.isTimeBlockEmpty(day - 1) ? 1 : 0;// 1设置，0清空
                        dataType2.setTimeBlockValue(day - 1, fill);
                    } else if (currentType == 5) {
                        int fill = dataType5.isTimeBlockEmpty(day - 1) ? 1 : 0;// 1设置，0清空
                        dataType5.setTimeBlockValue(day - 1, fill);
                    } else if (currentType == 4) {
                        int fill = dataType4.isBlockEmpty(day - 1) ? 1 : 0;// 1设置，0清空
                        dataType4.fillBlock(day - 1, fill);
                    }

                }
                // Runs on every slot tap, including when currentType matched none of the four
                // configs.
                adapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }

    /**
     * Takes the config as Object and casts it by type, so data must be a MotionDetectConfig for 1,
     * a MotionDetectConfig2 for 2, an app.clock.ScheduleConfig for 4 and an app.config
     * ScheduleConfig for 5, or a ClassCastException is thrown. Types 0 and 3 store nothing, yet
     * still set currentType and adapter.model and rebuild the cells.
     */
    public void bindData(Object data, int type) {
        this.currentType = type;
        if (type == 1) {

            this.dataType1 = (MotionDetectConfig) data;
            // The overlay is hidden for each of the four config types and left as it is for 0 and
            // 3.
            if (this.overlay != null) {
                this.overlay.setVisibility(GONE);
            }

        } else if (type == 2) {
            this.dataType2 = (MotionDetectConfig2) data;
            if (this.overlay != null) {
                this.overlay.setVisibility(GONE);
            }
        } else if (type == 4) {
            this.dataType4 = (app.clock.ScheduleConfig) data;
            if (this.overlay != null) {
                this.overlay.setVisibility(GONE);
            }
        } else if (type == 5) {
            this.dataType5 = (ScheduleConfig) data;
            if (this.overlay != null) {
                this.overlay.setVisibility(GONE);
            }
        }
        if (adapter != null) {
            if (type == 1) {
                // Only the adapter field for this type is replaced; configs set by earlier binds
                // of other types stay on the adapter.
                adapter.motionDetectConfig = (MotionDetectConfig) data;
            } else if (type == 2) {
                adapter.motionDetectConfig2 = (MotionDetectConfig2) data;
            } else if (type == 4) {
                adapter.scheduleConfig = (app.clock.ScheduleConfig) data;
            } else if (type == 0) {

            } else if (type == 5) {
                adapter.alarmConfigList = (ScheduleConfig) data;

            }

            // The raw type is passed on as model, even for 0 and 3, which bring no config.
            adapter.model = type;
            // Cleared first so repeated binds do not stack cells; the loop below adds 192 maps in
            // row-major order, so position p is row p / 8 and column p % 8 (position 10 is row 1,
            // column 2).
            adapter.items.clear();
            // one cell per row (24) and column (8)
            for (int row = 0; row < 24; row++) {
                for (int column = 0; column < 8; column++) {
                    HashMap map = new HashMap<>();
                    map.put("row", row);
                    // The key is spelled colum, and any code reading these maps must use that
                    // exact spelling.
                    map.put("colum", column);
                    adapter.items.add(map);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects exactly one of the five type buttons for a type from 0 to 4 and deselects all five
     * for any other value; neither currentType nor the bound config changes.
     */
    private void setRecType(int type) {
        buttonType1.setSelected(type == 1);
        buttonType3.setSelected(type == 3);
        buttonType2.setSelected(type == 2);
        buttonType4.setSelected(type == 4);
        buttonType0.setSelected(type == 0);
    }

}
