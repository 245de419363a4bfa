/*
 * Lets the user hand a device over to another account. onCreate checks the inflated views, finds
 * the device from the "devid" intent extra and offsets the container in setupSubviews.
 * confirmBtnAction checks the entered account and asks with a two-button dialog. requestTransfer
 * then shows progress and runs TransferRequest on a new thread, which hands its result code to
 * TransferResultRunnable on the UI thread.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import app.device.DeviceInfo;
import app.device.DeviceManager;

import app.dialog.IndexClickListener;

import app.util.AppUtil;
import app.util.StatusBarUtil;

import app.solver.ListLayoutBinding;

public class Gran_TransferAdminActivity extends BaseActivity {
    public ListLayoutBinding binding;

    public DeviceInfo device = null;

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // As in the other activity, missingId tracks the view being checked so the exception names
        // the first one that is missing.
        View view = this.getLayoutInflater().inflate(2131492937, null, false);
        // every bound view must exist in the inflated layout
        int missingId = 2131296370;
        Button button = (Button) l_2.Q(view, 2131296370);
        if (button != null) {
            missingId = 2131296538;
            EditText text = (EditText) l_2.Q(view, 2131296538);
            if (text != null) {
                missingId = 2131296690;
                LinearLayout layout = (LinearLayout) l_2.Q(view, 2131296690);
                if (layout != null) {
                    this.binding = new ListLayoutBinding((RelativeLayout) view, button, text, layout, 6);
                    this.setContentView(this.binding.getRootLayout());
                    this.applayCustomActionBar(this.getString(R.string.g_transfer_admin_left));
                    this.translucentStatusBar();

                    final String devid = (String) this.getIntent().getStringExtra("devid");
                    // The device has to be found here, because TransferRequest later reads its
                    // deviceId from this field.
                    this.device = DeviceManager.instance.findDevice(devid);
                    this.setupSubviews();
                    return;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        ((LinearLayout) this.binding.container).setLayoutParams(params);

    }

    public void confirmBtnAction(View view) {
        // The entry is trimmed, so input made only of spaces counts as empty.
        String visitor = ((EditText) this.binding.headerLayout).getText().toString().trim();
        if (visitor.isEmpty()) {
            this.showMessage(m_context, R.string.g_transfer_admin_cell);
            return ;
        }
        // The account already held by the registry is rejected as a target.
        if (visitor.equals(DeviceManager.instance.registry.account)) {
            this.showMessage(m_context, R.string.g_transfer_admin_invalid);
            return ;
        }

        final String title = this.getString(R.string.g_delete_device_cell);
        String message = this.getString(R.string.g_transfer_admin_message);
        String okButton = this.getString(R.string.g_transfer_delete_device);
        String cancelButton = this.getString(R.string.g_cancel);

        AppUtil.showDialogWithButtons(m_context, title, message, okButton, cancelButton, new IndexClickListener() {
            @Override
            public void didClickedIndex(int index) {
                // Index 0 sends deleteVisitor false; any other index sends true.
                if (index == 0) {
                    Gran_TransferAdminActivity.this.requestTransfer(visitor, false);
                }
                else {
                    Gran_TransferAdminActivity.this.requestTransfer(visitor, true);
                }
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed by TransferResultRunnable once the request
     * finishes.
     */
    public final void requestTransfer(String visitor, boolean deleteVisitor) {
        this.mDialog.showMessage(m_context,null);
        new Thread(new TransferRequest(this, visitor, deleteVisitor)).start();
    }
}
