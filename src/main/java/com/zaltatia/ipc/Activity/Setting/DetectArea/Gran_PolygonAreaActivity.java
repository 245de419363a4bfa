/*
 * Shows the live video of one device channel under a polygon cover view, with switches for overlay
 * frames and clear and save buttons. onCreate takes the device and channel from the intent and
 * uses the device's timerSettings as areaSettings. setupSubviews then loads the polygon's Point
 * array and the PolygonLineNum value into the cover view and opens the stream. The switches edit
 * the static overlayConfig, and their rows appear only when overlayConfig.loaded is set. Save
 * writes the points into areaSettings.json and sends the overlay and PolygonConfig XML through
 * cmd902. onEvent closes the dialog on the PolygonConfig reply.
 */
package com.zaltatia.ipc.Activity.Setting.DetectArea;

import settings.SettingItem;
import settings.SettingsAdapter;

import app.config.MaintenanceConfig;
import app.config.TriggerConfig;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.View.DetectArea.Gran_PolygonAreaCoverView;

import databinding.DetectAreaBinding;

import app.device.DeviceManager;

import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.callbacks.DeviceSettingsBaseActivity;

import app.util.StatusBarUtil;

public class Gran_PolygonAreaActivity extends DeviceSettingsBaseActivity
        implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener
{
    /**
     * Holds the monitor, polygon cover view, list and content layout that the other methods use.
     */
    public DetectAreaBinding binding;
    /**
     * This is the device's own polygon config (timerSettings), so editing its json changes the
     * config held by the device entry.
     */
    public TriggerConfig areaSettings;
    /**
     * Read in refreshItems, bindViewHolder and the switch listeners with no null check, so it must
     * be assigned before this activity is created.
     */
    public static MaintenanceConfig overlayConfig;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DetectAreaBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        this.applayCustomActionBar(this.getString(2131821065));
        this.translucentStatusBar();
        Intent intent = this.getIntent();
        String deviceId = intent.getStringExtra("devid");
        // Channels count from 1, and 1 is used when the extra is absent.
        this.channelId = intent.getIntExtra("channel", 0x1);
        this.deviceInfo = DeviceManager.instance.findDevice(deviceId);
        // setupSubviews reads this, so it must be set before that call.
        this.areaSettings = this.deviceInfo.timerSettings;
        this.setupSubviews();
        this.refreshItems();
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.setKeepScreenOn(true);
        // DeviceManager keeps a single listener, so this activity takes over delivery of the
        // PolygonConfig response until willReturnBack clears it.
        DeviceManager.instance.listener = this;
    }

    @Override
    public final void onStop() {
        this.setKeepScreenOn(false);
        super.onStop();
    }

    @Override
    public final void setupSubviews() {
        // MATCH_PARENT on both axes, with a top margin that keeps the content below the
        // translucent status bar.
        ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(-0x1, -0x1);
        layoutParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(this.m_context), 0, 0);
        this.binding.contentLayout.setLayoutParams(layoutParams);

        SettingsAdapter settingsAdapter = new SettingsAdapter(this.m_context);
        this.adapter = settingsAdapter;
        settingsAdapter.listener = this;
        ((ListView) this.binding.listView).setAdapter(settingsAdapter);
        ((ListView) this.binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                SettingItem item = (SettingItem) Gran_PolygonAreaActivity.this.items.get(position);
            }
        });

        // The keys must match those used in refreshItems, since bindViewHolder looks titles up by
        // row key.
        this.params.put("g_warning_frame_cell", this.getString(2131821311));
        this.params.put("g_target_frame_cell", this.getString(2131821309));
        this.params.put("g_clear_cell", this.getString(2131821119));
        this.params.put("g_save_cell", this.getString(2131821045));

        this.refreshItems();
        ((Monitor) this.binding.monitor).setDID(this.deviceInfo.deviceId);
        ((Gran_PolygonAreaCoverView)this.binding.polygonView).maxPoints = l_2.Z(this.areaSettings.json, "PolygonLineNum", 4);
        Gran_PolygonAreaCoverView coverView = (Gran_PolygonAreaCoverView)this.binding.polygonView;
        coverView.minPoints = 4;
        ArrayList<Point> points = new ArrayList<>();
        JSONObject settingsJson = this.areaSettings.json;
        // With no settings JSON, the cover view receives an empty point list.
        if (settingsJson != null) {
            JSONArray pointArray = l_2.U(settingsJson, "Point");
            // Each array element gives one point from its PosX and PosY. Save writes points back
            // under the same names.
            for (int index = 0; index < pointArray.length(); index++) {
                JSONObject pointObject = pointArray.optJSONObject(index);
                Point point = new Point();
                point.x = l_2.Z(pointObject, "PosX", 0);
                point.y = l_2.Z(pointObject, "PosY", 0);
                points.add(point);
            }
        }
        coverView.setPolygonPoints(points);

        ((Monitor) this.binding.monitor).setMchannel(channelId - 1);
        DevicesManage.getInstance().regAVListener(this.deviceInfo.deviceId, channelId - 1, (Monitor)this.binding.monitor);
        DevicesManage.getInstance().openVideoStream(this.deviceInfo.deviceId, Integer.toString(channelId - 1), "1", null);
    }

    @Override
    public final void willReturnBack() {
        // This releases what setupSubviews opened, using the same device id and zero-based
        // channel.
        DeviceManager.instance.listener = null;
        DevicesManage.getInstance().unregAVListener(this.deviceInfo.deviceId, channelId - 1, (Monitor)this.binding.monitor);
        DevicesManage.getInstance().closeVideoStream(this.deviceInfo.deviceId, Integer.toString(channelId - 1));
        super.willReturnBack();
    }

    @Override
    public final Object createViewHolder(int position, View view) {
        Object holder = null;
        SettingItem item = (SettingItem) this.items.get(position);
        int type = item.type;
        if(type == 34) {
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, this.m_context.getResources().getDimensionPixelSize(2131099896)));
            holder = new SelectableHolder(this.m_context, view, item.style);
            ((SelectableHolder)holder).iconView.setVisibility(8);
        }
        else if(type == 1) {
            holder = new ActionHolder(this.m_context, view, type);
            ((ActionHolder)holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String)v.getTag();
                    if("g_target_frame_cell".equals(tag)){
                        // The people overlay is flipped through its setter. bindViewHolder reads
                        // it back through isPeopleOverlayOn.
                        overlayConfig.setPeopleOverlay(!overlayConfig.isPeopleOverlayOn());
                    }
                    else if("g_warning_frame_cell".equals(tag)){
                        // The opposite of the current area overlay state is written to all four
                        // overlay keys, main and sub stream alike, so they stay in step.
                        boolean enabled = !overlayConfig.isAreaOverlayOn();
                        MaintenanceConfig config = overlayConfig;
                        l_2.D0(config.json, "MainStreamAreaOverlay", enabled);
                        l_2.D0(config.json, "SubStreamAreaOverlay", enabled);
                        l_2.D0(config.json, "MainStreamOverlay", enabled);
                        l_2.D0(config.json, "SubStreamOverlay", enabled);
                    }
                    // Rebuilding the rows re-binds the switches so they show the new state.
                    Gran_PolygonAreaActivity.this.refreshItems();
                }
            });
        }
        else if(type == 7) {
            holder = new ButtonHolder(view);
            ((ButtonHolder)holder).actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String)v.getTag();
                    // Clear only resets the cover view's polygon. Nothing is stored or sent. Any
                    // other non-save tag also just returns.
                    if(!tag.equals("g_save_cell")) {
                        if(tag.equals("g_clear_cell")) {
                            ((Gran_PolygonAreaCoverView)Gran_PolygonAreaActivity.this.binding.polygonView).setDefaultPolygon(0);
                        }

                        return;
                    }

                    Gran_PolygonAreaActivity activity = Gran_PolygonAreaActivity.this;
                    List<Point> polygonPoints = ((Gran_PolygonAreaCoverView)activity.binding.polygonView).getPolygonPoints();

                    // If the cover view returns null, nothing is stored, no dialog appears and no
                    // request goes out.
                    if(polygonPoints != null) {
                        TriggerConfig settings = activity.areaSettings;
                        JSONArray pointArray = new JSONArray();
                        for (Point point : polygonPoints) {
                            JSONObject pointObject = new JSONObject();
                            // If a put throws, the pointArray.put that follows is skipped, so that
                            // point is left out of the saved array.
                            try {
                                pointObject.put("PosX", point.x);
                                pointObject.put("PosY", point.y);
                                pointArray.put(pointObject);
                            }
                            catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The new Point array is stored in areaSettings.json before any request
                        // goes out.
                        l_2.D0(settings.json, "Point", pointArray);

                        activity.mDialog.showMessage(activity.m_context, null);

                        // The overlay request goes out first and only when the device's overlay
                        // settings were loaded. onEvent does not match its response, so the dialog
                        // closes on the PolygonConfig reply.
                        if(Gran_PolygonAreaActivity.overlayConfig.loaded) {
                            // The request is a request line, a blank line, then the overlay XML
                            // body.
                            String overlayRequest = "PUT /Alarm/OverlayInfo" + " HTTP/1.1" + "\r\n\r\n" + Gran_PolygonAreaActivity.overlayConfig.toXml();
                            DevicesManage.getInstance().cmd902(activity.deviceInfo.deviceId, overlayRequest, "");
                        }

                        // The path uses channelId as is, so channel 1 gives
                        // /Alarm/1/PolygonConfig, unlike the zero-based stream index.
                        String polygonRequest = "PUT " + String.format(Locale.ENGLISH, "/Alarm/%d/PolygonConfig", activity.channelId) + " HTTP/1.1" + "\r\n\r\n" + activity.areaSettings.getXml();
                        DevicesManage.getInstance().cmd902(activity.deviceInfo.deviceId, polygonRequest, "");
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
        }
        else if(type == 1) {
            ((ActionHolder)viewHolder).titleView.setText((CharSequence) this.params.get(item.key));
            ((ActionHolder)viewHolder).moreButton.setTag(item.key);
            ((ActionHolder)viewHolder).applyTheme(this.m_context, item.style);

            if("g_warning_frame_cell".equals(item.key)) {
                // The warning switch reflects isAreaOverlayOn, which the listener flips across
                // four keys.
                boolean areaOverlayOn = overlayConfig.isAreaOverlayOn();
                ((ActionHolder)viewHolder).moreButton.setSelected(areaOverlayOn);
            }
            else if("g_target_frame_cell".equals(item.key)) {
                // The target switch reflects isPeopleOverlayOn.
                boolean peopleOverlayOn = overlayConfig.isPeopleOverlayOn();
                ((ActionHolder)viewHolder).moreButton.setSelected(peopleOverlayOn);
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
                if(requestUrl.endsWith("/PolygonConfig")) {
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
     * The list is rebuilt under the items lock after creation and after each switch toggle. The
     * row count is six when overlayConfig is loaded and three otherwise.
     */
    public final void refreshItems() {
        synchronized(this.items) {
            this.items.clear();
            this.items.add(new SettingItem(17, "g_general_split_cell", false));
            // The overlay switches and their splitter appear only once the device's overlay
            // settings are loaded. Otherwise the rows are splitter, clear, save.
            if(overlayConfig.loaded) {
                this.items.add(new SettingItem(1, "g_warning_frame_cell", 3002));
                this.items.add(new SettingItem(1, "g_target_frame_cell", 3003));
                this.items.add(new SettingItem(17, "g_general_split_cell", false));
            }
            this.items.add(new SettingItem(7, "g_clear_cell", 3004));
            this.items.add(new SettingItem(7, "g_save_cell", 3004));

            this.adapter.setItems(this.items);
        }
    }
}
