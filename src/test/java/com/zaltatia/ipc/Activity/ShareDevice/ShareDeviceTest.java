package com.zaltatia.ipc.Activity.ShareDevice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceInfoActivity;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.device.AccountInfo;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.device.DeviceManager2;
import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.holder.ActionHolder;
import app.holder.SelectableHolder;
import settings.SettingItem;
import settings.SettingsAdapter;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/** Sharing a device between two accounts through the stand-in cloud, driven through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {
    static final String OWNER = "owner@example.com", GUEST = "guest@example.com", PWD = "Share2Pass", DID = "CAM-100001", CAM = "SIMA-000001-ABCDE";
    CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer();
        server.start(0);
        System.setProperty("ipc.cloud.url", server.baseUrl());
        server.createAccount(OWNER, PWD);
        server.createAccount(GUEST, PWD);
        server.bindDevice(OWNER, DID, "Front door", "admin", "cam123");
    }

    @After
    public void stopServer() {
        // The stand-in camera is shared with other tests: let the app's connection attempts end, then drop them.
        await(() -> DeviceStateManager.INSTANCE.getState(CAM) != 1);
        // Out of the account's list first, so that no reconnect of the dropped camera is left to run into the next class.
        DeviceManager2.INSTANCE.cloudDevices.clear();
        DevicesManage.getInstance().disconnectDevice(CAM);
        DeviceManager.instance.logout();
        DeviceStateManager.INSTANCE.states.clear();
        server.stop();
    }

    @Test
    public void ownerSharesChosenPermissionsAndAnUnknownAccountIsRefused() {
        login(OWNER);
        ActivityController<Gran_ShareDeviceActivity> listCtrl = start(Gran_ShareDeviceActivity.class);
        Gran_ShareDeviceActivity list = listCtrl.get();
        await(() -> !list.mDialog.dialog.isShowing());
        list.findViewById(2131296423).performClick();
        Gran_AddSharedUserActivity add = next(list, Gran_AddSharedUserActivity.class);
        ((ActionHolder) row(add.adapter, add.binding.headerLayout, "g_talk_permission_cell").getTag()).moreButton.performClick();
        ((ActionHolder) row(add.adapter, add.binding.headerLayout, "g_setting_permission_cell").getTag()).moreButton.performClick();

        enterVisitor(add, "nobody@example.com");
        add.findViewById(2131296423).performClick();
        String refused = add.getString(2131821403);
        await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        enterVisitor(add, GUEST);
        add.findViewById(2131296423).performClick();
        await(() -> getLatestDialog() instanceof MessageDialog && getLatestDialog().isShowing());
        assertTrue(((MessageDialog) getLatestDialog()).messageView.getText().toString().contains(GUEST));

        listCtrl.pause().stop().restart().resume();
        await(() -> !list.mDialog.dialog.isShowing() && list.shares.size() == 1);
        assertEquals(GUEST, list.shares.get(0).getAccount());
        assertEquals(Arrays.asList("1", "2", "3", "5", "6"), list.shares.get(0).channels);
    }

    @Test
    public void guestRejectsOneInvitationAndAcceptsTheOtherWithItsPermissionsOnly() throws Exception {
        server.bindDevice(OWNER, CAM, "Garage", "admin", "Abcdefg1");
        login(OWNER);
        share(CAM, "1,6");
        share(DID, "1,2,3,4,5,6,7");
        login(GUEST);
        ActivityController<MainActivity> mainCtrl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtrl.get();
        await(() -> main.findViewById(2131296709) != null);
        assertEquals(View.VISIBLE, main.findViewById(2131296709).getVisibility());
        main.findViewById(2131296709).performClick();
        Gran_ShareEventActivity events = next(main, Gran_ShareEventActivity.class);
        await(() -> events.mCells.size() == 4 && !events.mDialog.dialog.isShowing());

        pick(events, DID);
        events.findViewById(2131296373).performClick();
        await(() -> events.devices.size() == 1 && !events.mDialog.dialog.isShowing());
        pick(events, CAM);
        events.findViewById(2131296412).performClick();
        await(events::isFinishing);

        assertEquals(1, DeviceManager.instance.getDevices().size());
        DeviceInfo device = DeviceManager.instance.findDevice(CAM);
        assertEquals(OWNER, device.host);
        assertTrue(device.isChannelAllowed(1) && device.isChannelAllowed(6) && !device.isChannelAllowed(2) && !device.isChannelAllowed(7));

        mainCtrl.pause().stop().restart().resume();
        await(() -> DeviceStateManager.INSTANCE.getState(CAM) == 3 && button(main.getWindow().getDecorView(), 2131296391, CAM) != null);
        button(main.getWindow().getDecorView(), 2131296391, CAM).performClick();
        assertEquals(main.getString(2131821378), ShadowToast.getTextOfLatestToast());
        button(main.getWindow().getDecorView(), 2131296422, CAM).performClick();
        assertEquals(Gran_DeviceInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerListsSharesChangesOneAndStopsIt() throws Exception {
        server.createAccount("aunt@example.com", PWD);
        login(OWNER);
        share(DID, "1,2");
        share(DID, "1", "aunt@example.com");
        ActivityController<Gran_ShareDeviceActivity> listCtrl = start(Gran_ShareDeviceActivity.class);
        Gran_ShareDeviceActivity list = listCtrl.get();
        await(() -> list.shares.size() == 2 && !list.mDialog.dialog.isShowing());
        int guestRow = list.items.size() - 2 + (list.shares.get(0).getAccount().equals(GUEST) ? 0 : 1);
        ListView rows = (ListView) list.binding.listView;
        rows.performItemClick(list.adapter.getView(guestRow, null, rows), guestRow, guestRow);
        Gran_SharedToDetailActivity detail = next(list, Gran_SharedToDetailActivity.class);
        ((ActionHolder) row(detail.adapter, detail.binding.listView, "g_playback_permission_cell").getTag()).moreButton.performClick();
        ((ActionHolder) row(detail.adapter, detail.binding.listView, "g_ptz_permission_cell").getTag()).moreButton.performClick();
        detail.findViewById(2131296412).performClick();
        await(() -> detail.getString(R.string.g_otp_device_success).equals(ShadowToast.getTextOfLatestToast()));

        listCtrl.pause().stop().restart().resume();
        await(() -> !list.mDialog.dialog.isShowing() && list.shares.size() == 2);
        for (AccountInfo a : list.shares) assertEquals(a.getAccount().equals(GUEST) ? "[1, 3]" : "[1]", a.channels.toString());

        detail.findViewById(2131296373).performClick();
        ((MessageDialog) getLatestDialog()).cancelButton.performClick(); // the button that reports 1: go ahead
        await(detail::isFinishing);
        listCtrl.pause().stop().restart().resume();
        await(() -> !list.mDialog.dialog.isShowing() && list.shares.size() == 1);
        assertEquals("aunt@example.com", list.shares.get(0).getAccount());
    }

    @Test
    public void guestSeesADeviceSharedWithItAndRemovesIt() throws Exception {
        login(OWNER);
        share(DID, "1,2,6");
        login(GUEST);
        JSONObject ids = new JSONObject().put("id", ((JSONObject) DeviceManager2.INSTANCE.shareEntries.get(0)).getString("id"));
        assertEquals(200, DeviceManager2.INSTANCE.sendJsonRequest("/api/mgr/lite/v1/safe/device-confire-share", true, ids).getInt("code"));
        assertEquals(200, DeviceManager2.INSTANCE.syncDeviceList());

        Gran_SharedFromDetailActivity detail = start(Gran_SharedFromDetailActivity.class).get();
        ListView rows = detail.binding.listView;
        assertEquals(OWNER, ((SelectableHolder) row(detail.adapter, rows, "g_master_cell").getTag()).subtitleView.getText().toString());
        String[] keys = {"g_preview_permission_cell", "g_playback_permission_cell", "g_ptz_permission_cell", "g_talk_permission_cell",
                "g_listen_permission_cell", "g_subscrib_permission_cell", "g_setting_permission_cell"};
        StringBuilder allowed = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (((ActionHolder) row(detail.adapter, rows, keys[i]).getTag()).moreButton.isSelected()) allowed.append(i + 1);
        }
        assertEquals("126", allowed.toString());

        detail.findViewById(2131296373).performClick();
        ((MessageDialog) getLatestDialog()).cancelButton.performClick(); // the button that reports 1: go ahead
        await(detail::isFinishing);
        assertEquals(200, DeviceManager2.INSTANCE.syncDeviceList());
        assertTrue(DeviceManager.instance.getDevices().isEmpty());
    }

    @Test
    public void ownerTransfersTheAdminRoleAndTheReceiverBecomesOwner() throws Exception {
        login(OWNER);
        Gran_ShareDeviceActivity list = start(Gran_ShareDeviceActivity.class).get();
        await(() -> !list.mDialog.dialog.isShowing());
        list.findViewById(2131296435).performClick();
        Gran_TransferAdminActivity transfer = next(list, Gran_TransferAdminActivity.class);
        ((EditText) transfer.findViewById(2131296538)).setText(GUEST);
        transfer.findViewById(2131296370).performClick();
        ((MessageDialog) getLatestDialog()).confirmButton.performClick(); // reports 0: keep the visitors
        await(() -> getLatestDialog() instanceof MessageDialog && getLatestDialog().isShowing());
        View ok = ((MessageDialog) getLatestDialog()).extraButton;
        assertTrue(ok.isShown());
        ok.performClick();
        assertTrue(transfer.isFinishing());
        assertEquals(1, shadowOf(transfer).getResultCode());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 1, null);
        assertTrue(list.isFinishing());

        login(GUEST);
        Gran_ShareEventActivity events = start(Gran_ShareEventActivity.class).get();
        await(() -> events.mCells.size() == 2 && !events.mDialog.dialog.isShowing());
        assertEquals(2, events.mMode);
        pick(events, DID);
        events.findViewById(2131296412).performClick();
        await(events::isFinishing);
        DeviceInfo device = DeviceManager.instance.findDevice(DID);
        assertTrue(device != null && !device.hasCustomHost());

        login(OWNER);
        assertTrue(DeviceManager.instance.getDevices().isEmpty());
    }

    @Test
    public void inputsTheScreensRefuseBeforeAnyCall() {
        login(OWNER);
        Gran_AddSharedUserActivity add = start(Gran_AddSharedUserActivity.class).get();
        add.findViewById(2131296423).performClick();
        assertEquals(add.getString(R.string.device_share_target_no_input), ShadowToast.getTextOfLatestToast());
        enterVisitor(add, OWNER);
        add.findViewById(2131296423).performClick();
        assertEquals(add.getString(R.string.can_not_shared_to_yourself), ShadowToast.getTextOfLatestToast());
        ((ActionHolder) row(add.adapter, add.binding.headerLayout, "g_preview_permission_cell").getTag()).moreButton.performClick();
        assertEquals(add.getString(R.string.preview_permission_not_allow_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isPermissionSelected(1));

        Gran_TransferAdminActivity transfer = start(Gran_TransferAdminActivity.class).get();
        transfer.findViewById(2131296370).performClick();
        assertEquals(transfer.getString(R.string.g_transfer_admin_cell), ShadowToast.getTextOfLatestToast());
        ((EditText) transfer.findViewById(2131296538)).setText(OWNER);
        transfer.findViewById(2131296370).performClick();
        assertEquals(transfer.getString(R.string.g_transfer_admin_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(!(getLatestDialog() instanceof MessageDialog) || !getLatestDialog().isShowing());
    }

    static void share(String did, String permissions) throws Exception {
        share(did, permissions, GUEST);
    }

    static void share(String did, String permissions, String visitor) throws Exception {
        JSONObject body = new JSONObject().put("did", did).put("visitor", visitor).put("share", permissions);
        assertEquals(200, DeviceManager2.INSTANCE.sendJsonRequest("/api/mgr/lite/v1/safe/device-share-enter", true, body).getInt("code"));
    }

    /** Selects the invitation row of a device, as a tap on it does. */
    static void pick(Gran_ShareEventActivity events, String did) throws Exception {
        for (int i = 0; i < events.mCells.size(); i++) {
            SettingItem item = (SettingItem) events.mCells.get(i);
            if (item.type == 38 && ((JSONObject) events.devices.get(Integer.parseInt(item.key))).getString("did").equals(did)) {
                events.binding.listView.performItemClick(events.adapter.getView(i, null, events.binding.listView), i, i);
                return;
            }
        }
        throw new AssertionError(did);
    }

    /** The device list's button with this id for a device. */
    static View button(View view, int id, String did) {
        if (view.getId() == id && did.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), id, did);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** As Gran_LoginActivity: the cloud login and device list, then the device manager's login. */
    static void login(String account) {
        DeviceManager2.INSTANCE.initServerUrls();
        assertEquals(200, DeviceManager2.INSTANCE.login(account, PWD));
        assertEquals(200, DeviceManager2.INSTANCE.syncDeviceList());
        DeviceManager.instance.login(account + "&&&&" + PWD);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("devid", DID)).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The row a settings list shows for a key, made by the screen's own adapter. */
    static View row(SettingsAdapter adapter, Object list, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((SettingItem) adapter.getItem(i)).key)) return adapter.getView(i, null, (ListView) list);
        }
        throw new AssertionError(key);
    }

    static void enterVisitor(Gran_AddSharedUserActivity add, String account) {
        ListView list = (ListView) add.binding.headerLayout;
        int pos = add.items.size() - 1;
        list.performItemClick(row(add.adapter, list, "g_visitor_cell"), pos, pos);
        InputDialog dialog = (InputDialog) getLatestDialog();
        dialog.inputField.setText(account);
        dialog.confirmButton.performClick();
    }

    /** Runs the main looper until the worker threads' results have come back. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
