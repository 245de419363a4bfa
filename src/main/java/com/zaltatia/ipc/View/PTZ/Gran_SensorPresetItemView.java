/*
 * One preset slot whose preview is a JPEG file under FileUtil.videoDir named
 * deviceId_pageIndex_position. bind stores the channel and position and calls refresh, which
 * checks whether that file exists. It then shows either the image with its label or the add icon.
 * Add, outside edit mode, asks the listener to save and then refreshes; the preview asks it to
 * view; delete removes the file; check toggles selection. setEdit and setSelectMode adjust icon
 * visibility; setEdit builds the path from bindingInfo, so bind must run first.
 */
package com.zaltatia.ipc.View.PTZ;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatia.ipc.R;

import app.device.Chapter;
import app.editbar.NamedFrameLayout;
import app.util.FileUtil;

import java.io.File;
import java.util.Locale;

public class Gran_SensorPresetItemView extends NamedFrameLayout implements View.OnClickListener
{

    public Context context;

    /**
     * The channel whose device id and page index name the preview file; it stays null until bind
     * is called.
     */
    public Chapter bindingInfo;

    /**
     * The slot number, which also appears in the file name and the label; -1 means not bound.
     */
    public int position = -1;

    /**
     * While true, the add click is ignored.
     */
    public boolean editMode = false;

    public SensorPresetItemListener listener = null;

    public ImageView previewImage, addIcon, deleteIcon, checkIcon;

    public TextView label;

    /**
     * Each callback receives this slot's position; the preset view maps it to a device command.
     */
    public interface SensorPresetItemListener {
        void onSave(int position);
        void onView(int position);
        void onSelect(int position);
    }

    public Gran_SensorPresetItemView(Context context, AttributeSet iAttributeSet)
    {
        super(context, iAttributeSet);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.gran_ptz_item_presets_sensor, this, true);

        label = rootView.findViewById(R.id.tv_sensor_label);

        addIcon = rootView.findViewById(R.id.btn_sensor_item_add);
        addIcon.setOnClickListener(this);

        previewImage = rootView.findViewById(R.id.iv_sensor_item_preview);
        previewImage.setOnClickListener(this);

        deleteIcon = rootView.findViewById(R.id.btn_sensor_item_delete);
        deleteIcon.setOnClickListener(this);

        checkIcon = rootView.findViewById(R.id.btn_sensor_item_check);
        checkIcon.setOnClickListener(this);
        // Stays hidden until setSelectMode(true) is called.
        checkIcon.setVisibility(GONE);

        if (position != -1) {
            refresh();
        }
    }

    @Override
    public void onClick(View button)
    {
        switch (button.getId())
        {
            case R.id.btn_sensor_item_add:

                if (!editMode) {
                    if (listener != null) {
                        listener.onSave(position);
                        // Refreshes right after onSave so that the preview appears if the file has
                        // been written by then.
                        refresh();
                    }
                }
                break;

            case R.id.btn_sensor_item_delete:

                // Uses the same name format as refresh. For example, device id "D", page 0 and
                // position 3 give videoDir + "D_0_3"; the result of delete is not checked.
                String path = FileUtil.videoDir + String.format(Locale.ENGLISH,
                        "%s_%d_%d", bindingInfo.book.deviceId, bindingInfo.pageIndex, position);
                // setEdit(false) resets editMode, so the old value is saved and restored. The
                // views show the non-edit layout for the now-missing file, but add clicks stay
                // ignored until edit mode is left.
                boolean editState = editMode;
                new File(path).delete();
                refresh();
                setEdit(false);
                editMode = editState;
                break;

            case R.id.iv_sensor_item_preview:

                if (listener != null) {
                    listener.onView(position);
                }

                break;

            case R.id.btn_sensor_item_check:

                // Toggles the check icon's selected state in every mode, but reports it to the
                // listener only in select mode.
                setChecked(!checkIcon.isSelected());
                if (selectMode && listener != null) {
                    listener.onSelect(position);
                }
                break;

            default:
                break;
        }
    }

    public void setInterface(SensorPresetItemListener intf) {
        this.listener = intf;
    }

    /**
     * The position is set before refresh because refresh uses it in both the file name and the
     * label.
     */
    public final void bind(Chapter bindingInfo, int position)
    {
        this.bindingInfo = bindingInfo;
        this.position = position;
        refresh();
    }

    public final void refresh()
    {
        // Guards against being called before the constructor has found the views.
        if (previewImage == null)
        {
            return;
        }

        String path = "";

        // With no binding, the path stays empty.
        if (bindingInfo == null)
        {
            ;
        }
        else
        {
            path = FileUtil.videoDir + String.format(Locale.ENGLISH,
                    "%s_%d_%d", bindingInfo.book.deviceId, bindingInfo.pageIndex, position);
        }

        // If the file exists, it is decoded and shown with its label, and the add icon is hidden.
        // Otherwise a placeholder is set and hidden, and the add icon is shown.
        if (new File(path).exists())
        {
            previewImage.setImageBitmap(BitmapFactory.decodeFile(path));
            previewImage.setVisibility(VISIBLE);
            addIcon.setVisibility(GONE);
            label.setVisibility(VISIBLE);
        }
        else
        {
            previewImage.setImageResource(R.mipmap.null_pic);
            previewImage.setVisibility(GONE);
            addIcon.setVisibility(VISIBLE);
            label.setVisibility(GONE);
        }

		// The label is set in both branches, for example position 2 gives the preset string
		// followed by " 2".
		this.label.setText(context.getString(R.string.preset) + " " + position);
    }

    /**
     * bindingInfo is dereferenced without a check, so this needs a prior bind. With a file, delete
     * shows and the label hides only in edit mode. Without a file, add shows and both delete and
     * the label hide whatever the mode.
     */
    public void setEdit(boolean isEdit)
    {
        this.editMode = isEdit;

        String path = FileUtil.videoDir + String.format(Locale.ENGLISH,
                "%s_%d_%d", bindingInfo.book.deviceId, bindingInfo.pageIndex, position);
        if (new File(path).exists())
        {
            addIcon.setVisibility(GONE);
            deleteIcon.setVisibility(editMode ? VISIBLE : GONE);
            label.setVisibility(editMode ? GONE : VISIBLE);
        }
        else
        {
            addIcon.setVisibility(VISIBLE);
            deleteIcon.setVisibility(GONE);
            label.setVisibility(GONE);
        }

    }

    /**
     * While true, check clicks are forwarded to onSelect.
     */
    public boolean selectMode = false;

    public void setSelectMode(boolean selectMode)
    {
        this.selectMode = selectMode;
        // The add icon is hidden in select mode, and also whenever a preview is showing.
        addIcon.setVisibility(selectMode || previewImage.getVisibility() == VISIBLE ? GONE : VISIBLE);
        checkIcon.setVisibility(selectMode ? VISIBLE : GONE);
    }

    public Chapter getBindingInfo()
    {
       return bindingInfo;
    }

    public int getPosition()
    { return position;
    }

    /**
     * The selected state is what the check click toggles next time.
     */
    public void setChecked(boolean checked)
    {
        checkIcon.setSelected(checked);
    }
}
