/*
 * Lists devices found on the local network during a search and returns the one the user picks to
 * the calling screen. startSearch configures the ShakeManager singleton with this screen's
 * handler, a search time and a new Wi-Fi multicast lock, then starts it. onStart calls
 * startSearch, and stopSearch runs on onStop, on back press, on item selection and when the
 * timeout dialog closes the screen. handleMessage with what 18 parses a JSON string with "ip" and
 * "DID", drops repeats and devices DeviceManager already knows, and appends the rest to
 * foundDevices. updateDeviceList rebuilds devices from foundDevices, and the adapter, click
 * handler and bindViewHolder all index into devices by position.
 */
package com.zaltatia.ipc.Activity.Add;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.zaltatia.ipc.Activity.BaseActivity;

import databinding.SearchLanDeviceBinding;
import app.device.DeviceManager;
import app.dialog.IndexClickListener;
import app.holder.TwoLineHolder;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_SearchLanDeiviceActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {

    public SearchLanDeviceBinding binding;
    public SettingsAdapter adapter = null;

    /**
     * Holds one SettingItem per entry of foundDevices, in the same order, so list positions map
     * straight to entries here.
     */
    public ArrayList devices = new ArrayList();
    /**
     * Replaced with a new lock on every startSearch call, including restarts from the timeout
     * dialog.
     */
    public WifiManager.MulticastLock multicastLock = null;

    public static final int INDEX_DEVID = 0x00;
    /**
     * Raw JSON objects of accepted broadcasts, at most one per DID; it is never cleared, so
     * results survive a restart of the search.
     */
    public ArrayList foundDevices = new ArrayList();

    @Override
    public final void onStop() {
        super.onStop();

        // onStart starts a new search, so leaving and returning to the screen searches again while
        // keeping devices already listed.
        stopSearch();
    }

    @Override
    public final void onBackPressed() {
        // The search is stopped before the default handling finishes the screen.
        stopSearch();
        super.onBackPressed();
    }

    public final void startSearch() {
        ShakeManager.getInstance().setHandler(mUIHandler);
        // The value passed is 15 * 1000 = 15000.
        ShakeManager.getInstance().setSearchTime(15 * 1000);

        // The WifiManager comes from the application context rather than the activity.
        WifiManager manager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = manager.createMulticastLock("myWifi");
        ShakeManager.getInstance().setLock(multicastLock);

        ShakeManager.getInstance().shaking();
    }

    public final void stopSearch() {
        ShakeManager.getInstance().stopShaking();
    }

    @Override
    public final void onStart() {
        super.onStart();

        startSearch();
    }

    @Override
    public final void handleMessage(Message msg) {

        // Messages that arrive while the screen is finishing are dropped, so no dialog or list
        // update touches a closing activity.
        if (isFinishing())
            return;

        switch (msg.what) {
            case 18:// 接到设备广播
            {
                // msg.obj must be non-null here, because toString is called before the try block.
                String jsonStr = msg.obj.toString();
                if (TextUtils.isEmpty(jsonStr))
                    break;

                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // getString throws JSONException when a key is absent; the catch below logs it
                    // and the broadcast is dropped.
                    String ip = json.getString("ip");
                    String did = json.getString("DID");

                    if (TextUtils.isEmpty(did) || TextUtils.isEmpty(ip)) {
                        break;
                    }

                    // A DID is accepted only with exactly three dash-separated parts, e.g.
                    // "AB-123-CD" splits into 3 and passes, while "AB123" gives 1 and is dropped.
                    String[] strings = did.split("-");
                    if (strings.length != 3)
                        break;

                    boolean finded = false;
                    // Exact, case-sensitive comparison against every device already accepted in
                    // this session.
                    for (JSONObject obj : (ArrayList<JSONObject>) foundDevices) {
                        String foundDid = obj.getString("DID");
                        if (did.equals(foundDid)) {
                            finded = true;
                            break;
                        }
                    }

                    // Devices already registered in DeviceManager are skipped as well, so only new
                    // ones are offered.
                    if (!finded && DeviceManager.instance.findDevice(did) != null)
                        finded = true;

                    if (finded)
                        break;

                    foundDevices.add(json);
                    // The list refresh is posted to the UI thread because it changes view
                    // visibility and adapter contents.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDeviceList();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case 17:// 广播搜索超时
            {
                // The dialog appears only when nothing was found; with results, the list stays and
                // no new search starts. Index 0 stops and closes the screen; any other index calls
                // startSearch again.
                if (foundDevices.isEmpty()) {
                    AppUtil.showDialogWithButtons(m_context, null, getString(2131820663), getString(2131820703), getString(2131821453), new IndexClickListener() {
                        @Override
                        public void didClickedIndex(int index) {
                            if (index == 0) {
                                stopSearch();
                                Gran_SearchLanDeiviceActivity.this.finish();
                            } else {
                                startSearch();
                            }
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each view is checked in turn; missingId always holds the ID being checked, so the
        // exception below names the first lookup that returned null.
        View view = getLayoutInflater().inflate(2131492908, null, false);
        // id of the view being looked up, reported if it is missing
        int missingId = 2131296678;
        ListView listView = (ListView) l_2.Q(view, 2131296678);
        if (listView != null) {
            missingId = 2131296690;
            LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
            if (contentLayout != null) {
                missingId = 2131296800;
                ProgressBar progressBar = (ProgressBar) l_2.Q(view, 2131296800);
                if (progressBar != null) {
                    missingId = 2131296836;
                    RelativeLayout noDataLayout = (RelativeLayout) l_2.Q(view, 2131296836);
                    if (noDataLayout != null) {
                        missingId = 2131297024;
                        TextView titleText = (TextView) l_2.Q(view, 2131297024);
                        if (titleText != null) {
                            missingId = 2131297061;
                            TextView hintText = (TextView) l_2.Q(view, 2131297061);
                            if (hintText != null) {
                                binding = new SearchLanDeviceBinding((RelativeLayout) view, listView, contentLayout, progressBar,
                                        noDataLayout, titleText, hintText);
                                setContentView(binding.getRoot());

                                applayCustomActionBar("");

                                translucentStatusBar();

                                setupSubviews();
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void setupSubviews() {
        // The content fills the parent but starts below the status bar offset, since the status
        // bar is made translucent in onCreate.
        RelativeLayout.LayoutParams noDataParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        noDataParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        ((LinearLayout) binding.contentLayout).setLayoutParams(noDataParams);

        adapter = new SettingsAdapter(m_context);
        // As SettingsAdapterListener, this activity supplies the row holders and binds each row's
        // data.
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                stopSearch();

                // The position indexes devices, the same list handed to the adapter, so the row
                // clicked is the item read.
                SettingItem item = (SettingItem) devices.get(position);
                Intent data = new Intent();
                data.putExtra("devid", item.key);
                // Returns result code 1 with the chosen DID, stored as item.key, under the "devid"
                // extra.
                setResult(1, data);
                finish();
            }
        });

        // On first creation foundDevices is empty, so this shows the no-data layout and hides the
        // list.
        updateDeviceList();
    }

    public final void updateDeviceList() {
        // Locks on devices while it is cleared and refilled, so the rebuild and the hand-off to
        // the adapter happen as one step.
        synchronized (devices) {

            ((RelativeLayout) binding.noDataLayout).setVisibility(foundDevices.isEmpty() ? View.VISIBLE : View.GONE);
            ((ListView) binding.listView).setVisibility(foundDevices.isEmpty() ? View.GONE : View.VISIBLE);

            // Rebuilt from scratch each time; an entry missing "DID" or "ip" is logged and
            // skipped.
            devices.clear();
            for (JSONObject obj : (ArrayList<JSONObject>) foundDevices) {
                try {
                    String did = obj.getString("DID");
                    String ip = obj.getString("ip");

                    // did设备ID， ip设备ip
                    SettingItem item = new SettingItem(36, did, true);
                    // The IP is kept in tag and shown as the subtitle in bindViewHolder.
                    item.tag = ip;
                    devices.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The adapter gets the same list instance that bindViewHolder and the click handler
            // read.
            adapter.setItems(devices);
        }
    }

    @Override
    public final Object createViewHolder(int viewType, View itemV) {
        return new TwoLineHolder(itemV);
    }

    @Override
    public final void bindViewHolder(int position, Object viewHolder) {
        // Nothing is bound when the holder or the item at that position is null.
        if (viewHolder == null)
            return;
        SettingItem item = (SettingItem) devices.get(position);
        if (item == null)
            return;
        TwoLineHolder holderSetting = (TwoLineHolder) viewHolder;
        holderSetting.titleView.setText(item.key);
        holderSetting.subtitleView.setText((String) item.tag);
    }
}
