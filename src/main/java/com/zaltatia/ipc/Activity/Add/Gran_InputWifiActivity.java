/*
 * Collects the Wi-Fi name and password that later screens send to the camera, and fills them in
 * from the phone's current network when it can. onStart asks for location permission when it is
 * missing, then loadCurrentWifi reads the current SSID and any password DeviceStore holds for it.
 * The confirm button runs a chain of checks, some of which wait on a dialog, before saveWifiConfig
 * stores the pair. saveWifiConfig writes to AppState.instance, which Gran_ConfigByQRCodeActivity
 * reads to build its QR code, and then opens Gran_SelectConfigTypeActivity. Positive results from
 * that screen are passed back to this screen's caller before it closes.
 */
package com.zaltatia.ipc.Activity.Add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;

import databinding.InputWifiBinding;

import app.device.AppState;

import app.dialog.IndexClickListener;

import logging.Logger;

import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

public class Gran_InputWifiActivity extends BaseActivity {
    public static final int INITIAL_VALUE = 0;

    public InputWifiBinding binding;

    /**
     * Opens the system Wi-Fi settings; on return, onStart runs loadCurrentWifi again, so the
     * fields pick up the network the user joined.
     */
    public void changeSSIDAction(View sender) {
        m_context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void confirmBtnAction(View sender) {
        // Both values are trimmed, so leading or trailing spaces are never saved or sent as part
        // of the password.
        final String ssid = binding.ssidEdit.getText().toString().trim();
        final String password = binding.passwordEdit.getText().toString().trim();
        if (ssid.isEmpty()) {
            showMessage(m_context, getString(2131820650));
            return;
        }
        // SSIDs ending in "_5G" need the user's confirmation first; only dialog index 1 continues,
        // and any other index leaves the screen as it was.
        if (ssid.endsWith("_5G")) {
            AppUtil.showDialogWithButtons(m_context,
                    getString(2131821452),
                    getString(2131820624),
                    getString(2131820703),
                    getString(2131820727),
                    new IndexClickListener() {
                        @Override
                        public void didClickedIndex(int index) {
                            if (index == 1) {
                                checkPasswordAndSave(ssid, password);
                            }
                        }
                    });
        } else {
            checkPasswordAndSave(ssid, password);
        }
    }

    /**
     * An empty password needs the user's confirmation before saving; a password of 1 to 7
     * characters is refused; 8 or more is saved at once. For example, "abc123" (6) is refused and
     * "abcd1234" (8) is saved.
     */
    public final void checkPasswordAndSave(final String ssid, final String password) {
        if (password.isEmpty()) {
            AppUtil.showDialogWithButtons(m_context,
                    getString(2131821452),
                    getString(2131820669),
                    getString(2131820703),
                    getString(2131820727),
                    new IndexClickListener() {
                        @Override
                        public void didClickedIndex(int index) {
                            if (index == 1) {
                                saveWifiConfig(ssid, password);
                            }
                        }
                    });
        } else if (password.length() >= 1 && password.length() < 8) {
            // Nothing is saved and the screen stays open for the user to correct the password.
            showMessage(m_context, 2131820670);
        } else {
            saveWifiConfig(ssid, password);
        }
    }

    public final void saveWifiConfig(String ssid, String password) {
        // An empty password is not written to DeviceStore, so an open network leaves the store
        // untouched.
        if (!password.isEmpty()) {
            DeviceStore.saveWifiPassword(m_context, ssid, password);
        }
        // Gran_ConfigByQRCodeActivity reads these fields when it builds its QR text.
        AppState.instance.ssid = ssid;
        AppState.instance.password = password;
        AppUtil.startActivityForResult(
                this,
                Gran_SelectConfigTypeActivity.class,
                null,
                1111);
    }

    /**
     * Passing true masks the password and clears the toggle's selected state; passing false shows
     * it as plain text and selects the toggle. The selected state therefore means "password
     * shown", and the click listener passes it back in to flip the view.
     */
    public final void togglePasswordVisible(boolean toVisible) {
        if (!toVisible) {
            binding.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            binding.passwordToggleButton.setSelected(true);
        } else {
            binding.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            binding.passwordToggleButton.setSelected(false);
        }
        Editable etext = binding.passwordEdit.getText();
        // Moves the cursor back to the end of the text after the transformation changes.
        if (etext instanceof Spannable) {
            Selection.setSelection(etext, etext.length());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(2131492907, null, false);
        // id of the first required view that could not be found
        int missingId = 2131296424;
        ImageButton toggleButton = (ImageButton) l_2.Q(view, 2131296424);
        if (toggleButton != null) {
            missingId = 2131296462;
            // This button and the three text views below are checked to exist but are not kept in
            // the binding.
            if ((Button) l_2.Q(view, 2131296462) != null) {
                missingId = 2131296549;
                EditText passwordEdit = (EditText) l_2.Q(view, 2131296549);
                if (passwordEdit != null) {
                    missingId = 2131296550;
                    EditText ssidEdit = (EditText) l_2.Q(view, 2131296550);
                    if (ssidEdit != null) {
                        missingId = 2131296690;
                        LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
                        if (contentLayout != null) {
                            missingId = 2131297024;
                            if ((TextView) l_2.Q(view, 2131297024) != null) {
                                missingId = 2131297060;
                                if ((TextView) l_2.Q(view, 2131297060) != null) {
                                    missingId = 2131297061;
                                    if ((TextView) l_2.Q(view, 2131297061) != null) {
                                        RelativeLayout root = (RelativeLayout) view;
                                        binding = new InputWifiBinding(root, toggleButton, passwordEdit, ssidEdit,
                                                contentLayout);
                                        setContentView(root);

                                        // custom my title area
                                        applayCustomActionBar("");

                                        // translucent status bar
                                        translucentStatusBar();

                                        setupSubviews();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(s);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Either missing location permission triggers the request. SSID reading is gated on
        // location access, and this check runs on every onStart, including the return from the
        // settings screens.
        if (AppUtil.isPermissionDenied(m_context, Manifest.permission.ACCESS_FINE_LOCATION)
                || AppUtil.isPermissionDenied(m_context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showNeedLocationPermission(new PermissionResultListener() {
                @Override
                public void onPermissionSucceed() {
                    loadCurrentWifi(); // load current wifi
                }

                @Override
                public void onPermissionReject() {
                    // Refusing the permission leaves the screen, since the Wi-Fi name cannot be
                    // read without it.
                    willReturnBack();
                }
            });
        } else {
            loadCurrentWifi(); // load current wifi
        }
    }

    public final void loadCurrentWifi() {
        // get gps provider and network provider
        LocationManager locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The dialog does not block: the SSID read below still runs, and with both providers off
        // it may return null and leave the fields unchanged.
        if (!gps && !network) {
            AppUtil.showDialog(m_context, getString(2131821452), getString(2131820987),
                    new IndexClickListener() {
                        @Override
                        public void didClickedIndex(int index) {
                            if (index == 1) { // open the location settings
                                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(locationIntent);
                            } else if (index == 0) {
                                // location service declined, go back
                                Gran_InputWifiActivity.this.willReturnBack();
                            }
                        }
                    });
        }

        String currentWifiName = AppUtil.getWifiSsid(m_context);
        // A null SSID leaves both fields as they were; otherwise the saved password for that SSID
        // is filled in, which overwrites what the user typed.
        if (currentWifiName != null) {
            binding.ssidEdit.setText(currentWifiName);
            String wifiPass = DeviceStore.getWifiPassword(m_context, currentWifiName);
            binding.passwordEdit.setText(wifiPass);
        }
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams rlp;
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int topOffset1 = StatusBarUtil.getDefaultTopOffset(m_context);
        rlp.setMargins(0, topOffset1, 0, 0);
        binding.contentLayout.setLayoutParams(rlp);

        // Starts masked with the toggle unselected.
        this.togglePasswordVisible(true);
        binding.passwordToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisible(binding.passwordToggleButton.isSelected());
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so only positive custom codes from
        // the next screen are passed back to this screen's caller before it closes.
        if (resultCode > 0) {
            if (requestCode == 1111) {
                setResult(resultCode);
                finish();
            }
        }
    }
}
