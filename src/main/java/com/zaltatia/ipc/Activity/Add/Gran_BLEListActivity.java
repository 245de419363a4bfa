/*
 * Lists nearby Bluetooth LE devices whose names begin with "ZWBLE" and lets the user pick one
 * before moving on to device binding. onCreate builds the view binding, prepares the BLEManager
 * held by the shared BleConnectionManager and calls setupSubviews. onResume checks Bluetooth and
 * location permissions and whether Bluetooth is on, then calls startScan. Scan callbacks fill
 * devices and deviceMap and call refreshDeviceList, which rebuilds listItems and picks one of
 * three display states through showState. The next button stores the chosen device in the shared
 * session and AppState and launches Gran_BindingDeviceActivity with request code 1111; a positive
 * result from it finishes this screen with the same code.
 */
package com.zaltatia.ipc.Activity.Add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.velleno.blelibrary.BLEManager;

import java.util.ArrayList;
import java.util.HashMap;

import ble.BleDevice;
import state.ConnectStateCallback;
import databinding.BleListBinding;
import app.device.AppState;
import app.device.BleConnectionManager;
import app.dialog.IndexClickListener;
import app.editbar.ChoiceDialog;
import app.editbar.EditBarView;
import app.holder.IconTextHolder;
import logging.Logger;
import scan.ScanCallback;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.util.AppUtil;
import app.util.StatusBarUtil;

public class Gran_BLEListActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {

    /**
     * Set true by onSearchStarted and false by onSearchCanceled, onSearchStopped and stopScan.
     * startScan returns early while it is true, and refreshDeviceList uses it to tell "still
     * searching" apart from "search ended with nothing found".
     */
    public boolean scanning = false;

    public BleListBinding binding;

    /**
     * Keeps discovery order, and list rows index into it by position, so it must stay aligned with
     * listItems. deviceMap, keyed by MAC, stops the same device being added twice. Both are
     * cleared at the start of every scan.
     */
    public ArrayList<BleDevice> devices = new ArrayList<>();
    public HashMap deviceMap = new HashMap<>();
    public SettingsAdapter adapter;
    public ListView deviceListView;
    /**
     * Process-wide session shared with other screens; this activity sets its bleManager, config
     * and state fields.
     */
    public BleConnectionManager bleSession;

    /**
     * Holds one SettingItem per entry in devices, at the same index, so createViewHolder and
     * bindViewHolder can look up both lists by row.
     */
    public ArrayList listItems;
    //当前选中的设备
    public BleDevice selectedDevice = null;


    /**
     * Creates the shared BleConnectionManager on first use, so every later instance of this screen
     * reuses the same session object.
     */
    public Gran_BLEListActivity()
    {
        if (BleConnectionManager.instance == null) {
            BleConnectionManager.instance = new BleConnectionManager();
        }
        bleSession = BleConnectionManager.instance;
        listItems = new ArrayList();
    }

    @Override
    public Object createViewHolder(int viewType, View item)
    {
        {
            // The viewType argument is used as a row index into listItems. Only items of type 39
            // get a holder; any other type returns null, and bindViewHolder then skips that row.
            final int row = viewType;
            SettingItem settingItem = (SettingItem) this.listItems.get(row);
            if (settingItem.type == 39) {
                return new IconTextHolder(item);
            }
        }


        return null;
    }

    @Override
    public void bindViewHolder(int row, Object viewHolder) {


        if (viewHolder == null) {
            return;
        }

        SettingItem settingItem = (SettingItem) this.listItems.get(row);
        if (settingItem == null) {
            return;
        }


        // region 设置数据
        if (settingItem.type == 39) {
            IconTextHolder vh = (IconTextHolder) viewHolder;
            // The label shown is the part of the device name between the first and second
            // underscore. For example, "ZWBLE_1234_X" splits into ["ZWBLE", "1234", "X"] and shows
            // "1234". A name with no underscore is shown whole.
            BleDevice device = (BleDevice) this.devices.get(row);
            if(device.getName().contains("_")){
                vh.textView.setText(device.getName().split("_")[1]);
            }else{
                vh.textView.setText(device.getName());
            }
            boolean isSelect = false;
            // Selection is compared by object identity. This works because selectedDevice is
            // always taken from the devices list itself.
            if(this.selectedDevice != null && this.devices.get(row) == this.selectedDevice){
                isSelect = true;
            }
            vh.iconView.setImageResource(isSelect ? 2131623958 : 2131623968);
        }

        // endregion
    }

    //重新刷新列表
    public void refreshDeviceList() {
        // The adapter is emptied first, so the empty-list branches below leave no stale rows
        // behind.
        listItems.clear();
        adapter.setItems(listItems);

        // Auto-selects the first device once any appear, so the next button has a target. An
        // existing choice is kept across refreshes and is cleared only when the list becomes
        // empty.
        if(this.devices.size() > 0 && this.selectedDevice == null){
            this.selectedDevice = this.devices.get(0);
        }

        // Three outcomes: an empty list during a scan shows the searching view (state 0), an empty
        // list after the scan shows the retry dialog (state 1), and otherwise the rows are rebuilt
        // and the list is shown (state 2).
        if(scanning && this.devices.size() == 0){
            this.selectedDevice = null;
            showState(0);
        }else if(!scanning && this.devices.size() == 0){
            this.selectedDevice = null;
            showState(1);
        }else{
            for (int i = 0; i < this.devices.size(); i++){
                // The item label drops the first six characters of the name; for example,
                // "ZWBLE_1234" becomes "1234". The on-screen text is still set from the device in
                // bindViewHolder.
                listItems.add(new SettingItem(39, devices.get(i).getName().substring(6),false));
            }

            adapter.setItems(listItems);
            showState(2);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        AppState appState = AppState.instance;
        // 1111 is the request code used when starting the binding activity. Any positive result is
        // passed up to this screen's caller and the screen closes. A zero or negative result
        // leaves the list open.
        if(requestCode == 1111 && resultCode > 0){

            this.setResult(resultCode);
            finish();


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required views are looked up one at a time. missingId is updated before each lookup, so
        // the first lookup that returns null decides which resource name appears in the exception.
        View view = getLayoutInflater().inflate(2131492892, null, false);
        int missingId = 2131296385;
        Button button = (Button) l_2.Q(view, 2131296385);
        if (button != null) {
            missingId = 2131296678;
            ListView listView = (ListView) l_2.Q(view, 2131296678);
            if (listView != null) {
                missingId = 2131296690;
                LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
                if (contentLayout != null) {
                    missingId = 2131296711;
                    LinearLayout listLayout = (LinearLayout) l_2.Q(view, 2131296711);
                    if (listLayout != null) {
                        missingId = 2131296800;
                        ProgressBar progressBar = (ProgressBar) l_2.Q(view, 2131296800);
                        if (progressBar != null) {
                            missingId = 2131296836;
                            RelativeLayout scanningLayout = (RelativeLayout) l_2.Q(view, 2131296836);
                            if (scanningLayout != null) {
                                missingId = 2131297024;
                                TextView tipText = (TextView) l_2.Q(view, 2131297024);
                                if (tipText != null) {
                                    missingId = 2131297061;
                                    TextView titleText = (TextView) l_2.Q(view, 2131297061);
                                    if (titleText != null) {
                                        binding = new BleListBinding((RelativeLayout) view, button, listView,
                                                contentLayout, listLayout, progressBar, scanningLayout, tipText, titleText);
                                        setContentView(binding.getRoot());
                                        applayCustomActionBar("");
                                        ((EditBarView) mActionBar).setNormalRightBtnText(getString(2131820699));
                                        translucentStatusBar();

                                        // The manager is created from the application context and
                                        // is initialised, given its callbacks and given the
                                        // session's connectListener here. This must happen before
                                        // onResume calls isOpenBle and before any scan starts.
                                        this.bleSession.bleManager = BLEManager.getInstance(getApplicationContext());
                                        this.bleSession.bleManager.init();
                                        this.bleSession.bleManager.initCallback();
                                        this.bleSession.bleManager.setListener(this.bleSession.connectListener);

                                        setupSubviews();

                                        // Clears any device left in the session by an earlier
                                        // pass; the next button sets it again.
                                        this.bleSession.state = null;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the session's config, which is the Bluetooth-on callback saved in onResume if one
        // was created, to the manager's teardown.
        this.bleSession.bleManager.onDestroy(null, this.bleSession.config, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean bleNoPermission = AppUtil.isPermissionDenied(m_context, Manifest.permission.BLUETOOTH);
        boolean bleAdminNoPermission = AppUtil.isPermissionDenied(m_context, Manifest.permission.BLUETOOTH_ADMIN);
        boolean bleConnectNoPermission = AppUtil.isPermissionDenied(m_context, Manifest.permission.BLUETOOTH_CONNECT);
        boolean bleScanNoPermission = AppUtil.isPermissionDenied(m_context, Manifest.permission.BLUETOOTH_SCAN);

        //Android12及以上权限请求


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (AppUtil.isPermissionDenied(m_context, Manifest.permission.BLUETOOTH_CONNECT)
                        || AppUtil.isPermissionDenied(m_context, Manifest.permission.BLUETOOTH_SCAN))) {
            //没权限
            showNeedBLEPermission(new PermissionResultListener() {
                @Override
                public void onPermissionSucceed() {

                }

                @Override
                public void onPermissionReject() {

                    willReturnBack();
                }
            });
            // Returns without scanning. onPermissionSucceed does nothing, so a scan starts only
            // when onResume runs again. Rejection leaves the screen through willReturnBack.
            return;
        }

        //位置权限
        boolean locationNoPermission = AppUtil.isPermissionDenied(m_context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean locationAdmin = AppUtil.isPermissionDenied(m_context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Checked on all Android versions; a denial of either fine or coarse location triggers the
        // request.
        if (locationNoPermission || locationAdmin) {
            showNeedLocationPermission(new PermissionResultListener() {
                @Override
                public void onPermissionSucceed() {

                }

                @Override
                public void onPermissionReject() {

                    willReturnBack();
                }
            });
            return;
        }


        // If Bluetooth is off, a dialog asks the user what to do. Choice 0 closes the screen. Any
        // other choice asks the manager to turn Bluetooth on, and the scan starts only when the
        // callback reports success. The callback is stored in bleSession.config so that onDestroy
        // hands it back to the manager.
        if(!this.bleSession.bleManager.isOpenBle()){
            IndexClickListener clickListener = new IndexClickListener() {
                @Override
                public void didClickedIndex(int index) {
                    if(index == 0){
                        finish();
                    }else {
                        ConnectStateCallback callback = new ConnectStateCallback() {
                            @Override
                            public void onConnectState(boolean result) {
                                if (result) {
                                    startScan();

                                }
                            }
                        };
                        bleSession.config = callback;
                        bleSession.bleManager.openBLE(callback);
                    }
                }
            };

            // 询问是否打开蓝牙的对话框
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ChoiceDialog dialog = new ChoiceDialog(m_context);
            View dialogView = inflater.inflate(2131492965, null);
            // The same margin is applied at both the start and end of the dialog content. The
            // dialog cannot be cancelled, so the user must pick one of its choices.
            int margin = (int) m_context.getResources().getDimension(2131099865);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(margin);
            params.setMarginStart(margin);
            dialog.setContentView(dialogView, params);
            dialog.listener = clickListener;
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(attributes);
            dialog.show();
            return;
        }

        startScan();
    }


    //开始扫描
    public void startScan(){

        // Guards against starting a second search while one is running; the flag itself is set
        // only when onSearchStarted arrives.
        if(this.scanning){
            return;
        }

        Logger.log(TAG, "scanBLEDevice");

        this.bleSession.bleManager.searchBle(new ScanCallback() {
            @Override
            public void onSearchCanceled() {
                Logger.log(TAG, "onSearchCanceled");
                scanning = false;
                //刷新列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceList();
                    }
                });
            }

            @Override
            public void onDeviceFound(BleDevice device) {

                // Accepts only non-null devices with an unseen MAC and a name starting with
                // "ZWBLE". The list refresh is posted with runOnUiThread because it touches views.
                if (device != null  && !deviceMap.containsKey(device.getMac()) && device.getName() != null && device.getName().startsWith("ZWBLE")) {

                    deviceMap.put(device.getMac(), device);
                    devices.add(device);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //刷新列表
                            refreshDeviceList();
                        }
                    });

                }
            }

            @Override
            public void onSearchStopped() {
                Logger.log(TAG, "onSearchStopped");
                scanning = false;
                //刷新列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceList();
                    }
                });
            }

            @Override
            public void onSearchStarted() {
                // Resets both collections, then refreshes directly, so the searching view (state
                // 0) shows until the first device arrives.
                scanning = true;
                devices.clear();
                deviceMap.clear();
                //刷新列表
                refreshDeviceList();
            }
        });
    }

    //显示状态
    public void showState(int state){
        // State 0 shows the searching layout and hides the list. State 1 shows a two-button
        // dialog: index 0 goes back and index 1 scans again. State 2 shows the list and hides the
        // searching layout.
        if(state == 0)
        {
            ((LinearLayout) binding.listLayout).setVisibility(View.GONE);
            ((RelativeLayout) binding.scanningLayout).setVisibility(View.VISIBLE);
        }
        else if(state == 1)
        {
            AppUtil.showDialogWithButtons(m_context, getString(2131821452), getString(2131820994), getString(2131820703), getString(2131821453), new IndexClickListener() {
                @Override
                public void didClickedIndex(int i) {
                    if(i == 0){
                        willReturnBack();
                    }else if(i == 1){
                        startScan();
                    }
                }
            });
        }
        else if(state == 2)
        {
            ((LinearLayout) binding.listLayout).setVisibility(View.VISIBLE);
            ((RelativeLayout) binding.scanningLayout).setVisibility(View.GONE);
        }
    }



    //停止扫描
    public void stopScan(){
        // Acts only while scanning. The flag is cleared first, and the scan is ended through the
        // manager's onDestroy with all-null arguments.
        if(this.scanning){
            Logger.log(TAG, "stopScanBLEDevice");
            this.scanning = false;
            this.bleSession.bleManager.onDestroy(null, null, null);
        }

    }




    @Override
    public void setupSubviews() {

        // Pushes the content down by the default status-bar offset, because the status bar is made
        // translucent in onCreate.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        this.binding.contentLayout.setLayoutParams(layoutParams);

        this.adapter = new SettingsAdapter(this.m_context);


        // Makes the adapter call back into createViewHolder and bindViewHolder on this activity.
        this.adapter.listener = this;

        this.deviceListView = findViewById(R.id.rv_device_list);
        this.deviceListView.setAdapter(this.adapter);

        this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes devices directly. notifyDataSetChanged rebinds the
                // rows so the selection icons update.
                selectedDevice = devices.get(position);
                //刷新列表
                adapter.notifyDataSetChanged();
            }
        });

        ((Button) this.binding.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //保存配网状态
                bleSession.state = selectedDevice;

                if(selectedDevice.getName().contains("_")){
                    AppState.instance.deviceId = selectedDevice.getName().split("_")[1];
                }else{
                    AppState.instance.deviceId = selectedDevice.getName();
                }

                //跳转到配网
                AppState appState = AppState.instance;
                // The scan is stopped only after the binding activity is launched; its result
                // comes back through onActivityResult with code 1111.
                AppUtil.startActivityForResult(Gran_BLEListActivity.this, Gran_BindingDeviceActivity.class, null, 1111);

                //不扫描了
                stopScan();



            }
        });

        // Starts in the searching state until the first refresh.
        showState(0);
    }

    @Override
    public void willReturnBack()
    {

        // Ends any running scan before the base class handles leaving the screen.
        stopScan();

        super.willReturnBack();

    }

    @Override
    public void willEnterEditMode(boolean yesOrNo) {
        // Ignores yesOrNo and starts a new scan, unless one is already running.
        startScan();
    }



}
