/*
 * Shows a live video stream of one device channel under a cover view where a crossing line is
 * drawn, with a list of rows for direction, detect target, two frame switches, clear and save.
 * onCreate builds the binding, reads the device id and channel from the intent, then calls
 * setupSubviews, which loads the line and options from the static lineConfig and opens the stream;
 * willReturnBack closes the stream. The frame switches edit lineConfig.json in place and go out
 * only with the next save. Save scales the drawn points to 0..10000, writes them into lineConfig
 * and sends its XML, either as a transfer request for recorders or through cmd902. onEvent closes
 * the progress dialog when a ResponseStatus for /CrossBorderDetectUIDesignInfo arrives.
 */
package com.zaltatia.ipc.Activity.Setting.DetectArea;

import settings.SettingItem;
import settings.SettingsAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.l_2;

import callback.DetectTargetSelectCallback;
import callback.OrientationSelectCallback;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.View.DetectArea.Gran_CrossBorderCoverView;

import databinding.CrossBorderAreaBinding;

import detection.config.CrossBorderDetectCfg;

import app.device.DeviceManager;

import app.dialog.ListDialog;

import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.callbacks.DeviceSettingsBaseActivity;

import app.util.StatusBarUtil;

public class Gran_CrossBorderDetectAreaActivity extends DeviceSettingsBaseActivity
        implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener
{
    /**
     * Holds the cover view, list, content layout and monitor that onCreate found. Every later
     * method reaches the views through it.
     */
    public CrossBorderAreaBinding binding;
    /**
     * Shared by the list callbacks and the save button. It is dereferenced in setupSubviews with
     * no null check, so it must be assigned before this activity is created.
     */
    public static CrossBorderDetectCfg lineConfig;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and is not attached, so its root can be cast and
        // handed to setContentView below.
        View view = this.getLayoutInflater().inflate(2131492899, null, false);
        // id of the first required child view that is missing
        int missingId = 2131296470;
        // Each lookup sets missingId to its own id first, so that if this or a later lookup
        // returns null, the exception at the end names that view.
        Gran_CrossBorderCoverView coverView = (Gran_CrossBorderCoverView) l_2.Q(view, 2131296470);
        if (coverView != null) {
            missingId = 2131296678;
            ListView listView = (ListView) l_2.Q(view, 2131296678);
            if (listView != null) {
                missingId = 2131296690;
                LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
                if (contentLayout != null) {
                    missingId = 2131296728;
                    Monitor monitor = (Monitor) l_2.Q(view, 2131296728);
                    if (monitor != null) {
                        // The root is passed twice because the binding takes the root layout both
                        // as its root and as one of its own views.
                        RelativeLayout rootLayout = (RelativeLayout) view;
                        this.binding = new CrossBorderAreaBinding(rootLayout, coverView, listView, contentLayout, monitor, rootLayout);
                        this.setContentView(this.binding.getRoot());
                        this.applayCustomActionBar(this.getString(2131821304));
                        this.translucentStatusBar();
                        Intent intent = this.getIntent();
                        String deviceId = intent.getStringExtra("devid");
                        // Channels here count from 1, and 1 is used when the extra is absent.
                        // Stream calls below use channelId - 1.
                        this.channelId = intent.getIntExtra("channel", 0x1);
                        this.deviceInfo = DeviceManager.instance.findDevice(deviceId);
                        // setupSubviews uses deviceInfo, so the device must be looked up before it
                        // runs.
                        this.setupSubviews();
                        this.refreshItems();
                        return;
                    }
                }
            }
        }
        // This is reached only when one of the four lookups returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The screen stays awake only while the activity is started, matching the call in onStop.
        this.setKeepScreenOn(true);
        // DeviceManager keeps a single listener, so this activity takes over event delivery for
        // the save responses that onEvent handles. willReturnBack clears it.
        DeviceManager.instance.listener = this;
    }

    @Override
    public final void onStop() {
        this.setKeepScreenOn(false);
        super.onStop();
    }

    @Override
    public final void setupSubviews() {
        // -1 is MATCH_PARENT in both dimensions. The top margin pushes the content below the
        // translucent status bar set in onCreate.
        ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(-0x1, -0x1);
        layoutParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(this.m_context), 0, 0);
        this.binding.contentLayout.setLayoutParams(layoutParams);

        // The adapter is kept in the inherited field so refreshItems can hand it new rows. The
        // activity registers as its listener to supply the row holders.
        SettingsAdapter settingsAdapter = new SettingsAdapter(this.m_context);
        this.adapter = settingsAdapter;
        settingsAdapter.listener = this;
        ((ListView) this.binding.listView).setAdapter(settingsAdapter);
        ((ListView) this.binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Gran_CrossBorderDetectAreaActivity activity = Gran_CrossBorderDetectAreaActivity.this;
                // position indexes the list built by refreshItems. Splitter rows also land here
                // but match neither key.
                SettingItem item = (SettingItem) activity.items.get(position);
                if(item != null) {
                    if ("g_orientation_cell".equals(item.key)) {
                        CrossBorderDetectCfg config = Gran_CrossBorderDetectAreaActivity.lineConfig;
                        List<String> names = config.directionOptions;
                        // The dialog preselects the name at the current orientation index, so
                        // getOrientation must stay within directionOptions.
                        new ListDialog(activity.m_context, names, names.get(config.getOrientation()), new OrientationSelectCallback(activity));
                    }
                    else if ("g_detect_target_cell".equals(item.key)) {
                        CrossBorderDetectCfg config = Gran_CrossBorderDetectAreaActivity.lineConfig;
                        List<String> names = config.sensitivityOptions;
                        // The preselected option is index 0 when the DetectTarget lookup gives
                        // "car" and index 1 for any other value. For example, "human" selects
                        // index 1. bindViewHolder uses the same rule.
                        new ListDialog(activity.m_context, names,
                                names.get(!l_2.g0(config.json, "DetectTarget", "human").equals("car") ? 1 : 0),
                                new DetectTargetSelectCallback(activity));
                    }
                }
            }
        });

        // Titles are keyed by row key and read back in bindViewHolder through
        // params.get(item.key), so these keys must match those in refreshItems.
        this.params.put("g_orientation_cell", this.getString(2131821308));
        this.params.put("g_detect_target_cell", this.getString(2131821305));
        this.params.put("g_warning_frame_cell", this.getString(2131821311));
        this.params.put("g_target_frame_cell", this.getString(2131821309));
        this.params.put("g_clear_cell", this.getString(2131821119));
        this.params.put("g_save_cell", this.getString(2131821045));

        // Rows are built only after the titles exist, so the first bind finds them.
        this.refreshItems();
        ((Monitor) this.binding.monitorView).setDID(this.deviceInfo.deviceId);
        ((Gran_CrossBorderCoverView)this.binding.coverView).setOrientation(lineConfig.getOrientation());
        // The stored line's begin and end X/Y values become a two-point list for the cover view.
        JSONObject beginObject = l_2.a0(lineConfig.json, "CrossBorderLine.BeginPoint");
        Point beginPoint = new Point();
        beginPoint.x = l_2.Z(beginObject, "X", 0);
        beginPoint.y = l_2.Z(beginObject, "Y", 0);
        JSONObject endObject = l_2.a0(lineConfig.json, "CrossBorderLine.EndPoint");
        Point endPoint = new Point();
        endPoint.x = l_2.Z(endObject, "X", 0);
        endPoint.y = l_2.Z(endObject, "Y", 0);
        ((Gran_CrossBorderCoverView)this.binding.coverView).setPolygonPoints(Arrays.asList(beginPoint, endPoint));

        ((Monitor) this.binding.monitorView).setMchannel(channelId - 1);
        DevicesManage.getInstance().regAVListener(this.deviceInfo.deviceId, channelId - 1, (Monitor)this.binding.monitorView);
        DevicesManage.getInstance().openVideoStream(this.deviceInfo.deviceId, Integer.toString(channelId - 1), "1", null);
    }

    @Override
    public final void willReturnBack() {
        // This undoes onStart and setupSubviews with the same device id and zero-based channel, so
        // the matching listener is removed and the stream is closed.
        DeviceManager.instance.listener = null;
        DevicesManage.getInstance().unregAVListener(this.deviceInfo.deviceId, channelId - 1, (Monitor)this.binding.monitorView);
        DevicesManage.getInstance().closeVideoStream(this.deviceInfo.deviceId, Integer.toString(channelId - 1));
        super.willReturnBack();
    }

    @Override
    public final Object createViewHolder(int position, View view) {
        Object holder = null;
        SettingItem item = (SettingItem) this.items.get(position);
        int type = item.type;
        if(type == 34) {
            // Selectable rows get a fixed height from a dimension resource. Their icon is hidden,
            // since 8 is View.GONE.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, this.m_context.getResources().getDimensionPixelSize(2131099896)));
            holder = new SelectableHolder(this.m_context, view, item.style);
            ((SelectableHolder)holder).iconView.setVisibility(8);
        }
        else if(type == 1) {
            holder = new ActionHolder(this.m_context, view, type);
            ((ActionHolder)holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the row key, set in bindViewHolder, so one listener serves both
                    // switch rows.
                    String tag = (String)v.getTag();
                    if("g_target_frame_cell".equals(tag)) {
                        // The TargetFrame flag is flipped and passed back as the text "true" or
                        // "false". It changes only the local config until the next save.
                        boolean enabled = !l_2.n0(lineConfig.json, "TargetFrame", false);
                        l_2.D0(lineConfig.json, "TargetFrame", enabled ? "true" : "false");
                    }
                    else if("g_warning_frame_cell".equals(tag)) {
                        boolean enabled = !l_2.n0(lineConfig.json, "WarningFrame", false);
                        l_2.D0(lineConfig.json, "WarningFrame", enabled ? "true" : "false");
                    }
                    // Rebuilding the rows re-binds each switch so its selected state shows the new
                    // flag.
                    Gran_CrossBorderDetectAreaActivity.this.refreshItems();
                }
            });
        }
        else if(type == 7) {
            holder = new ButtonHolder(view);
            ((ButtonHolder)holder).actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String)v.getTag();
                    // Buttons whose tag is neither save nor clear do nothing.
                    if(!tag.equals("g_save_cell")) {
                        if(tag.equals("g_clear_cell")) {
                            Gran_CrossBorderCoverView coverView = (Gran_CrossBorderCoverView)Gran_CrossBorderDetectAreaActivity.this.binding.coverView;
                            // Clearing empties the drawn points and their handles only in the
                            // view. lineConfig keeps the old line until save is pressed.
                            coverView.points.clear();
                            coverView.handleRects.clear();
                            // Each handle rectangle is handleWidth by handleHeight, centred on its
                            // point. For example, width 40 at x 100 gives left 80 and right 120.
                            for (int index = 0; index < coverView.points.size(); index++) {
                                PointF point = (PointF) coverView.points.get(index);
                                float halfWidth = coverView.handleWidth / 2.0F;
                                float halfHeight = coverView.handleHeight / 2.0F;
                                coverView.handleRects.add(new RectF(point.x - halfWidth, point.y - halfHeight,
                                        halfWidth + point.x, halfHeight + point.y));
                            }
                            // The path is recomputed from the points and the view is redrawn.
                            coverView.updatePath();
                            coverView.invalidate();
                        }
                    }
                    else {
                        Gran_CrossBorderDetectAreaActivity activity = Gran_CrossBorderDetectAreaActivity.this;
                        Gran_CrossBorderCoverView coverView = (Gran_CrossBorderCoverView)activity.binding.coverView;
                        List<Point> linePoints = null;
                        // A partly drawn line, with some points but fewer than pointCount,
                        // only shows a toast and sends nothing. An empty point list is accepted
                        // and saved as a cleared line.
                        if(coverView.points.size() > 0 && coverView.points.size() < coverView.pointCount) {
                            Context context = coverView.context;
                            // The message is formatted with pointCount. The 0 passed here is
                            // Toast.LENGTH_SHORT.
                            Toast.makeText(context, context.getString(2131821014, Integer.valueOf(coverView.pointCount)), 0).show();
                        }
                        else {
                            // The view's own polygonPoints list is cleared and refilled, so
                            // linePoints below refers to that same list.
                            coverView.polygonPoints.clear();
                            for (int index = 0; index < coverView.points.size(); index++) {
                                PointF point = (PointF) coverView.points.get(index);
                                // coordinates are sent on a 0..10000 scale of the view size
                                Point scaled = new Point();
                                // The int cast truncates. For example, x 270 in a 540-pixel-wide
                                // view gives 5000, and x 271 gives 5018.
                                scaled.x = (int) (point.x * 10000.0F / coverView.viewWidth);
                                scaled.y = (int) (point.y * 10000.0F / coverView.viewHeight);
                                coverView.polygonPoints.add(scaled);
                            }
                            linePoints = coverView.polygonPoints;
                        }
                        // linePoints stays null only in the toast branch, so nothing is sent in
                        // that case.
                        if(linePoints != null) {
                            if(linePoints.size() > 0) {
                                // The first point becomes the begin point and the second becomes
                                // the end point.
                                Gran_CrossBorderDetectAreaActivity.lineConfig.setBeginPoint(linePoints.get(0));
                                Gran_CrossBorderDetectAreaActivity.lineConfig.setEndPoint(linePoints.get(1));
                            }
                            else {
                                // With no points drawn, both ends are written as (0, 0).
                                Gran_CrossBorderDetectAreaActivity.lineConfig.setBeginPoint(new Point(0, 0));
                                Gran_CrossBorderDetectAreaActivity.lineConfig.setEndPoint(new Point(0, 0));
                            }
                            // The progress dialog stays up until onEvent sees the matching
                            // response.
                            activity.mDialog.showMessage(activity.m_context, null);
                            // Recorders get a transfer request with the zero-based channel in its
                            // JSON parameters. For example, channel 2 gives {"channelID": 1}.
                            if(activity.deviceInfo.isRecorder()) {
                                DeviceManager.instance.sendTransferRequest("/System/CrossBorderDetectUIDesignInfo", "PUT",
                                        activity.channelId - 1, Gran_CrossBorderDetectAreaActivity.lineConfig.toXml(),
                                        "{\"channelID\": " + (activity.channelId - 1) + "}" ,
                                        activity.deviceInfo.deviceId);
                            }
                            else {
                                // Other devices get one text with the method and path, a blank
                                // line, then the XML body.
                                String request = "PUT /System/CrossBorderDetectUIDesignInfo" + "\r\n\r\n" + Gran_CrossBorderDetectAreaActivity.lineConfig.toXml();
                                DevicesManage.getInstance().cmd902(activity.deviceInfo.deviceId, request, "");
                            }
                        }
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public final void bindViewHolder(int position, Object viewHolder) {
        if(viewHolder == null) {
            return;
        }

        SettingItem item = (SettingItem) this.items.get(position);
        if(item == null) {
            return;
        }

        int type = item.type;
        if(type == 34) {
            ((SelectableHolder)viewHolder).subtitleView.setVisibility(View.VISIBLE);
            ((SelectableHolder)viewHolder).subtitleView.setText("");
            ((SelectableHolder)viewHolder).titleView.setText((CharSequence) this.params.get(item.key));
            ((SelectableHolder)viewHolder).applyTheme(this.m_context, item.style);
            if("g_orientation_cell".equals(item.key)) {
                ((SelectableHolder)viewHolder).subtitleView.setText(lineConfig.directionOptions.get(lineConfig.getOrientation()));
            }
            else if("g_detect_target_cell".equals(item.key)) {
                boolean isCar = l_2.g0(lineConfig.json, "DetectTarget", "human").equals("car");
                ((SelectableHolder)viewHolder).subtitleView.setText(lineConfig.sensitivityOptions.get(!isCar ? 1 : 0));
            }
        }
        else if(type == 1) {
            ((ActionHolder)viewHolder).titleView.setText((CharSequence) this.params.get(item.key));
            ((ActionHolder)viewHolder).moreButton.setTag(item.key);
            ((ActionHolder)viewHolder).applyTheme(this.m_context, item.style);
            if("g_warning_frame_cell".equals(item.key)) {
                // The switch shows as selected when the WarningFrame flag is on.
                boolean warningFrameOn = l_2.n0(lineConfig.json, "WarningFrame", false);
                ((ActionHolder)viewHolder).moreButton.setSelected(warningFrameOn);
            }
            else if("g_target_frame_cell".equals(item.key)) {
                boolean targetFrameOn = l_2.n0(lineConfig.json, "TargetFrame", false);
                ((ActionHolder)viewHolder).moreButton.setSelected(targetFrameOn);
            }
        }
        else if(type == 7) {
            ((ButtonHolder)viewHolder).actionButton.setText((CharSequence) this.params.get(item.key));
            ((ButtonHolder)viewHolder).actionButton.setTag(item.key);
        }
    }

    @Override
    public final void onEvent(String eventName, String did, JSONObject eventData) {
        if(!did.equals(this.deviceInfo.deviceId)) {
            return;
        }

        if(eventName.equals("ResponseStatus")) {
            try {
                JSONObject capacity = eventData.getJSONObject("capacity");
                String requestUrl = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                if(requestUrl.endsWith("/CrossBorderDetectUIDesignInfo")) {
                     this.mDialog.dismiss();
                     if(statusCode.equals("0")) {
                        this.showMessage(this.m_context, 2131821047);
                     }
                     else {
                         this.showMessage(this.m_context, 2131821046);
                     }
                }
            }
            catch(JSONException e) {
                // If capacity, requestURL or statusCode is missing, the dialog stays open.
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole row list is rebuilt under the items lock, always in the same order.
     * createViewHolder, bindViewHolder and onItemClick all index rows by position in this list.
     */
    public final void refreshItems() {
        synchronized(this.items) {
            this.items.clear();
            this.items.add(new SettingItem(17, "g_general_split_cell", false));
            this.items.add(new SettingItem(34, "g_orientation_cell", 3002));
            this.items.add(new SettingItem(34, "g_detect_target_cell", 3001));
            this.items.add(new SettingItem(1, "g_warning_frame_cell", 3001));
            this.items.add(new SettingItem(1, "g_target_frame_cell", 3003));
            this.items.add(new SettingItem(17, "g_general_split_cell", false));
            this.items.add(new SettingItem(7, "g_clear_cell", 3004));
            this.items.add(new SettingItem(7, "g_save_cell", 3004));

            this.adapter.setItems(this.items);
        }
    }

}
