package com.zaltatia.ipc.Activity.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.Activity.More.Gran_AboutActivity;
import com.zaltatia.ipc.Activity.More.Gran_NVRTempPasswordActivity;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;
import com.zxing.activity.Gran_QRCodeScanActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.dialog.CaptchaDialog;
import app.util.DeviceStore;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs run through the real screens against the stand-in cloud server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudServer();
        server.start(0);
        System.setProperty("ipc.cloud.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("ipc.cloud.url");
    }

    static volatile Throwable crash;

    @Before
    public void loggedOut() {
        // A worker thread's exception fails the test instead of ending the process (the app's handler exits).
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        DeviceManager.instance.logout();
        DeviceManager2.INSTANCE.localDevices.clear();
        DeviceStore.setBoolean(RuntimeEnvironment.getApplication(), "g_agreedPrivacyKey", true);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (crash != null) throw new AssertionError("a worker thread failed", crash);
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    static void type(Activity a, int id, String text) {
        ((Gran_CustomEditTextView) a.findViewById(id)).setText(text);
    }

    static void tapDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Gran_LoginActivity loginScreen(String account, String pwd) {
        Gran_LoginActivity login = start(Gran_LoginActivity.class, new Intent());
        type(login, 2131296538, account);
        type(login, 2131296549, pwd);
        return login;
    }

    /** Logs in through the login screen and waits for the main screen to be asked for. */
    static void logIn(String account, String pwd) throws Exception {
        Gran_LoginActivity login = loginScreen(account, pwd);
        login.findViewById(2131296380).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** From the login screen's register or forgot link to the code-and-password form. */
    static Gran_RegistAccountActivity accountForm(Activity[] chain, int link, String account) {
        chain[0] = start(Gran_LoginActivity.class, new Intent());
        chain[0].findViewById(link).performClick();
        chain[1] = next(chain[0], Gran_SelectServerActivity.class);
        chain[1].findViewById(2131296370).performClick();
        chain[2] = next(chain[1], Gran_InputAccountActivity.class);
        type(chain[2], 2131296538, account);
        chain[2].findViewById(2131296370).performClick();
        return next(chain[2], Gran_RegistAccountActivity.class);
    }

    /** Hands each screen's result back to the one below it, as Android does when they finish. */
    static void returnResults(Activity[] chain, Activity top) {
        Activity from = top;
        for (int i = chain.length - 1; i >= 0; i--) {
            assertTrue(from.isFinishing());
            shadowOf(chain[i]).receiveResult(shadowOf(chain[i]).peekNextStartedActivityForResult().intent,
                    shadowOf(from).getResultCode(), null);
            from = chain[i];
        }
    }

    @Test
    public void registerByEmailRefusesAWeakPasswordThenEnrollsAndLogsIn() throws Exception {
        Activity[] chain = new Activity[3];
        Gran_RegistAccountActivity form = accountForm(chain, 2131297048, "ann@mail.test");
        form.binding.secondEditText.codeView.performClick();
        waitFor(() -> server.lastCode("ann@mail.test") != null);
        waitFor(() -> "180 s".equals(form.binding.secondEditText.codeView.getText().toString()) || form.elapsedSeconds > 0);
        type(form, 2131296545, server.lastCode("ann@mail.test"));
        type(form, 2131296549, "weakpass1");
        form.findViewById(2131296370).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(form, 2131296549, "Strong123");
        form.findViewById(2131296370).performClick();
        waitFor(form::isFinishing);
        assertEquals(1002, shadowOf(form).getResultCode());
        returnResults(chain, form);
        assertEquals(MainActivity.class.getName(), shadowOf(chain[0]).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@mail.test", DeviceManager2.INSTANCE.account);
        assertTrue(DeviceManager2.INSTANCE.remoteMode);
        assertEquals("ann@mail.test", DeviceStore.getAccountInfo(form).get("account"));
    }

    @Test
    public void registerByPhoneWithTheCaptchaAndTheTextedCode() throws Exception {
        Activity[] chain = new Activity[3];
        Gran_RegistAccountActivity form = accountForm(chain, 2131297048, "9123456789");
        waitFor(() -> Gran_RegistAccountActivity.captchaImage != null
                && server.lastCaptcha(DeviceManager2.INSTANCE.machineId) != null);
        form.binding.secondEditText.codeView.performClick();
        CaptchaDialog captcha = form.captchaDialog;
        captcha.codeView.editText.setText(server.lastCaptcha(DeviceManager2.INSTANCE.machineId));
        captcha.confirmButton.performClick();
        waitFor(() -> server.lastCode("9123456789") != null && !captcha.isShowing());
        // No code typed: the form refuses before calling the server.
        type(form, 2131296549, "Strong123");
        form.findViewById(2131296370).performClick();
        assertEquals(form.getString(com.zaltatia.ipc.R.string.Captcha_Length_Message), toast());
        type(form, 2131296545, server.lastCode("9123456789"));
        form.findViewById(2131296370).performClick();
        waitFor(form::isFinishing);
        assertEquals(1002, shadowOf(form).getResultCode());
        assertEquals("9123456789", DeviceManager2.INSTANCE.account);
    }

    @Test
    public void loginShowsTheServersErrorThenLogsInAndALaterLaunchLogsInByItself() throws Exception {
        server.createAccount("bob@mail.test", "Bobpass12");
        server.bindDevice("bob@mail.test", "BOBCAM-000001-ABCDE", "Hall", "admin", "admin1");
        Gran_LoginActivity login = loginScreen("bob@mail.test", "Wrongpass1");
        login.findViewById(2131296380).performClick();
        waitFor(() -> toast() != null);
        assertEquals(DeviceManager2.INSTANCE.errorMessage(2104, false), toast());
        assertFalse(login.isFinishing());

        logIn("bob@mail.test", "Bobpass12");
        assertEquals(1, DeviceManager.instance.getDeviceList().size());
        assertEquals("Hall", DeviceManager.instance.findDevice("BOBCAM-000001-ABCDE").alias);

        // The next launch: the saved state 1 logs in again without a tap.
        DeviceManager.instance.registry.remoteMode = false;
        DeviceManager2.INSTANCE.token = null;
        Gran_LoginActivity again = start(Gran_LoginActivity.class, new Intent());
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DeviceManager2.INSTANCE.remoteMode);
        assertNotNull(DeviceManager2.INSTANCE.token);
    }

    @Test
    public void localLoginShowsTheLocallySavedDevices() {
        DeviceInfo device = new DeviceInfo(RuntimeEnvironment.getApplication());
        device.deviceId = "LOCCAM-000002-ABCDE";
        device.alias = "Garage";
        DeviceStore.saveUserDevices(RuntimeEnvironment.getApplication(), false, java.util.Collections.singletonList(device));
        Gran_LoginActivity login = start(Gran_LoginActivity.class, new Intent());
        login.findViewById(2131296379).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DeviceManager2.INSTANCE.remoteMode);
        assertEquals("Garage", DeviceManager.instance.getDeviceList().get(0).alias);
        assertEquals(2, login.getSharedPreferences("APPPreference", 0).getInt("g_loginStateKey", 0));
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatLogsIn() throws Exception {
        server.createAccount("cat@mail.test", "Catpass12");
        Activity[] chain = new Activity[3];
        Gran_RegistAccountActivity form = accountForm(chain, 2131297047, "cat@mail.test");
        assertEquals(2, Gran_RegistAccountActivity.registerMode);
        form.binding.secondEditText.codeView.performClick();
        waitFor(() -> server.lastCode("cat@mail.test") != null);
        type(form, 2131296545, server.lastCode("cat@mail.test"));
        type(form, 2131296549, "Newpass34");
        form.findViewById(2131296370).performClick();
        waitFor(form::isFinishing);
        assertEquals(1001, shadowOf(form).getResultCode());
        logIn("cat@mail.test", "Newpass34");
    }

    @Test
    public void choosingACountryChangesTheServerModeAndTheAreaCode() throws Exception {
        waitFor(() -> DeviceManager2.INSTANCE.extraInfo != null);
        assertTrue(DeviceManager2.INSTANCE.newApiMode);
        Gran_LoginActivity login = start(Gran_LoginActivity.class, new Intent());
        assertEquals("+98", ((TextView) login.findViewById(2131297017)).getText().toString());
        login.findViewById(2131296825).performClick();
        Gran_SelectCountryActivity countries = next(login, Gran_SelectCountryActivity.class);
        RecyclerView list = countries.recyclerView;
        int china = -1;
        for (int i = 0; i < countries.areaList.size(); i++) {
            if (((country.CountryBean) countries.areaList.get(i)).code.equals("+86")) china = i;
        }
        list.findViewHolderForAdapterPosition(china).itemView.performClick();
        assertTrue(countries.isFinishing());
        assertEquals("+86", ((TextView) login.findViewById(2131297017)).getText().toString());
        assertFalse(DeviceManager2.INSTANCE.newApiMode);
        server.createAccount("86555", "Dragon123");
        logIn("86555", "Dragon123");
    }

    @Test
    public void accountInfoAndPasswordChangeLogOutToTheLoginScreen() throws Exception {
        server.createAccount("dan@mail.test", "Danpass12");
        logIn("dan@mail.test", "Danpass12");
        Gran_UserInfoActivity info = start(Gran_UserInfoActivity.class, new Intent());
        ListView list = (ListView) info.binding.listView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(texts(list).contains("dan@mail.test"));
        assertTrue(texts(list).contains("(+98)"));
        list.performItemClick(null, 2, 2);
        Gran_ModifyUserPwdActivity change = next(info, Gran_ModifyUserPwdActivity.class);
        // Typed as a user does, from the top: old, new, confirmation.
        List<Gran_CustomEditTextView> fields = fieldsTopDown(change.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("Wrongold1");
        fields.get(1).setText("Danpass34");
        fields.get(2).setText("Danpass34");
        change.findViewById(2131296370).performClick();
        assertEquals(change.getString(com.zaltatia.ipc.R.string.Account_Password_Not_Equal), toast());
        fields.get(0).setText("Danpass12");
        change.findViewById(2131296370).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog);
        tapDialogButton(2131296369);
        assertTrue(change.isFinishing());
        assertFalse(DeviceManager2.INSTANCE.remoteMode);
        shadowOf(info).receiveResult(shadowOf(info).peekNextStartedActivityForResult().intent, shadowOf(change).getResultCode(), null);
        assertEquals(Gran_LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        logIn("dan@mail.test", "Danpass34");
    }

    /** The input fields shown on a laid-out screen, from the top down. */
    static List<Gran_CustomEditTextView> fieldsTopDown(View view, List<Gran_CustomEditTextView> found) {
        if (view instanceof Gran_CustomEditTextView && view.isShown()) found.add((Gran_CustomEditTextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fieldsTopDown(((ViewGroup) view).getChildAt(i), found);
        }
        found.sort(Comparator.comparingInt(field -> {
            int[] at = new int[2];
            field.getLocationInWindow(at);
            return at[1];
        }));
        return found;
    }

    static ListView rows(Gran_UserInfoActivity info) {
        ListView list = (ListView) info.binding.listView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void deleteAccountWithTheMailedCodeAndTheAccountNoLongerLogsIn() throws Exception {
        server.createAccount("gus@mail.test", "Guspass12");
        logIn("gus@mail.test", "Guspass12");
        Gran_UserInfoActivity info = start(Gran_UserInfoActivity.class, new Intent());
        rows(info).performItemClick(null, 5, 5);
        Gran_DeleteAccountActivity delete = next(info, Gran_DeleteAccountActivity.class);
        delete.findViewById(2131296370).performClick();
        Gran_RegistAccountActivity form = next(delete, Gran_RegistAccountActivity.class);
        assertEquals(View.VISIBLE, form.binding.secondEditText.getVisibility());
        assertTrue(form.binding.secondEditText.isShown());
        form.binding.secondEditText.codeView.performClick();
        waitFor(() -> server.lastCode("gus@mail.test") != null);
        type(form, 2131296545, server.lastCode("gus@mail.test"));
        form.findViewById(2131296370).performClick();
        tapDialogButton(2131296370);
        waitFor(form::isFinishing);
        assertEquals(1003, shadowOf(form).getResultCode());
        assertFalse(DeviceManager2.INSTANCE.remoteMode);
        shadowOf(delete).receiveResult(shadowOf(delete).peekNextStartedActivityForResult().intent, 1003, null);
        assertTrue(delete.isFinishing());
        shadowOf(info).receiveResult(shadowOf(info).peekNextStartedActivityForResult().intent, 1003, null);
        Gran_LoginActivity login = next(info, Gran_LoginActivity.class);
        type(login, 2131296538, "gus@mail.test");
        type(login, 2131296549, "Guspass12");
        login.findViewById(2131296380).performClick();
        waitFor(() -> DeviceManager2.INSTANCE.errorMessage(2102, false).equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        server.createAccount("hal@mail.test", "Halpass12");
        logIn("hal@mail.test", "Halpass12");
        Gran_UserInfoActivity info = start(Gran_UserInfoActivity.class, new Intent());
        rows(info).performItemClick(null, 6, 6);
        tapDialogButton(2131296370);
        waitFor(info::isFinishing);
        next(info, Gran_LoginActivity.class);
        assertFalse(DeviceManager2.INSTANCE.remoteMode);
        assertNull(DeviceManager2.INSTANCE.token);
        assertEquals(0, info.getSharedPreferences("APPPreference", 0).getInt("g_loginStateKey", -1));
    }

    @Test
    public void unbindADeviceHeldByAnotherAccountWithTheOwnersCode() throws Exception {
        server.createAccount("ivy@mail.test", "Ivypass12");
        server.bindDevice("ivy@mail.test", "IVYCAM-000003-ABCDE", "Porch", "admin", "admin1");
        server.createAccount("jon@mail.test", "Jonpass12");
        logIn("jon@mail.test", "Jonpass12");
        Gran_UnbindDeviceActivity unbind = start(Gran_UnbindDeviceActivity.class, new Intent());
        // The code button shows before the device is looked up; tapping it then sends nothing.
        ((Gran_CustomEditTextView) unbind.binding.codeEdit).codeView.performClick();
        type(unbind, 2131296538, "IVYCAM-000003-ABCDE");
        unbind.findViewById(2131296370).performClick();
        waitFor(() -> unbind.account != null);
        assertEquals("ivy@mail.test", unbind.account);
        assertEquals(View.VISIBLE, ((View) unbind.binding.codeRow).getVisibility());
        ((Gran_CustomEditTextView) unbind.binding.codeEdit).codeView.performClick();
        waitFor(() -> server.lastCode("ivy@mail.test") != null);
        type(unbind, 2131296545, server.lastCode("ivy@mail.test"));
        unbind.findViewById(2131296370).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        tapDialogButton(2131296370);
        assertTrue(unbind.isFinishing());
        int[] status = new int[1];
        DeviceManager2.INSTANCE.queryHostStatus("IVYCAM-000003-ABCDE", (code, s) -> status[0] = (Integer) s);
        assertEquals(3, status[0]);
    }

    @Test
    public void nvrTemporaryPasswordFromTheScannedSecret() throws Exception {
        Intent scan = new Intent().putExtra("scanType", 1);
        Gran_QRCodeScanActivity scanner = Robolectric.buildActivity(Gran_QRCodeScanActivity.class, scan).create().get();
        assertTrue(scanner.useCode("{\"secret\":\"NVR+secret/42\"}"));
        Gran_NVRTempPasswordActivity nvr = next(scanner, Gran_NVRTempPasswordActivity.class);
        TextView password = (TextView) nvr.binding.textView;
        waitFor(() -> password.getText().length() > 0);
        assertTrue(password.getText().toString().matches("[0-9]{8}"));
        nvr.findViewById(2131296719).performClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) nvr.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(password.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void checkForAnUpdateShowsTheNewVersionAndAskingAgainTodayShowsNothing() throws Exception {
        server.publishVersion("notrika_pro", "9.9.9", "Faster live view");
        Gran_AboutActivity about = start(Gran_AboutActivity.class, new Intent());
        ListView list = (ListView) about.findViewById(2131296678);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(null, 3, 3);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.UpgradeDialog);
        app.dialog.UpgradeDialog dialog = (app.dialog.UpgradeDialog) ShadowDialog.getLatestDialog();
        assertEquals("V9.9.9", dialog.versionText.getText().toString());
        assertEquals("Faster live view", dialog.descText.getText().toString());
        dialog.findViewById(com.zaltatia.ipc.R.id.updateButton).performClick();
        assertFalse(dialog.isShowing());
        Thread check = new Thread(() -> about.checkAPPVersion(false));
        check.start();
        check.join();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void theNewApisTokenIsRenewedFromAReplyHeaderAndTheLegacyTokenByRefresh() throws Exception {
        DeviceManager2 cloud = DeviceManager2.INSTANCE;
        server.createAccount("kim@mail.test", "Kimpass12");
        logIn("kim@mail.test", "Kimpass12");
        assertTrue(cloud.newApiMode);
        String first = cloud.token;
        server.advanceClock(13 * 3600_000L);
        assertEquals(200, cloud.syncDeviceList());
        assertFalse(first.equals(cloud.token));
        server.advanceClock(13 * 3600_000L);
        assertEquals(200, cloud.syncDeviceList());

        // Legacy hosts (China): the app refreshes its plain token once its 55 minutes are up.
        DeviceManager.instance.logout();
        DeviceStore.setServerRegion(RuntimeEnvironment.getApplication(), new org.json.JSONObject()
                .put("area", 1).put("areaCode", 86).put("countryCode", "CN").put("countryName", "China").put("sms", true));
        cloud.initServerUrls();
        logIn("kim@mail.test", "Kimpass12");
        assertFalse(cloud.newApiMode);
        String legacy = cloud.token;
        server.advanceClock(2 * 3600_000L);
        cloud.tokenExpiresAt = System.currentTimeMillis() - 1;
        assertEquals(200, cloud.syncDeviceList());
        assertFalse(legacy.equals(cloud.token));
    }

    @Test
    public void theAccountScreenTakesAPhoneNumberOnlyWhereTheRegionTextsCodes() throws Exception {
        Gran_RegistAccountActivity.registerMode = 1;
        Gran_RegistAccountActivity.defaultAccount = null;
        String[][] cases = {{"true", "ab12", null}, {"true", "9123456789", "ok"}, {"true", "a@b.test", "ok"},
                {"false", "9123456789", null}, {"false", "a@b.test", "ok"}};
        for (String[] c : cases) {
            DeviceStore.setServerRegion(RuntimeEnvironment.getApplication(), new org.json.JSONObject().put("area", 1)
                    .put("areaCode", 65).put("countryCode", "SG").put("countryName", "Singapore").put("sms", Boolean.parseBoolean(c[0])));
            Gran_SelectServerActivity region = start(Gran_SelectServerActivity.class, new Intent());
            region.findViewById(2131296370).performClick();
            Gran_InputAccountActivity screen = next(region, Gran_InputAccountActivity.class);
            type(screen, 2131296538, c[1]);
            screen.findViewById(2131296370).performClick();
            assertEquals(c[0] + " " + c[1], c[2] != null, shadowOf(screen).getNextStartedActivity() != null);
        }
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
