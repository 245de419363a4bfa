package com.zaltatia.ipc.Tools;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.util.ContextHolder;
import app.util.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BasicApplicationTest {

    @Test
    public void processStartSetsFoldersCrashHandlerAndDeviceManager() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(context, Gran_BasicApplication.instance);
        assertTrue(FileUtil.rootDir.endsWith("Images/"));
        assertTrue(FileUtil.tempDir.endsWith("Alarm/"));
        assertSame(ContextHolder.instance, Thread.getDefaultUncaughtExceptionHandler());
        assertSame(context, DeviceManager.instance.context);
        assertNotNull(DeviceManager2.INSTANCE.machineId);
        assertNotNull(DeviceManager2.INSTANCE.baseUrl);
    }

    @Test
    public void savedLanguageChoosesTheLocale() {
        Context context = RuntimeEnvironment.getApplication();
        String[][] cases = {{"fa", "fa_IR"}, {"zh-Hans", "zh"}, {"de", "en"}};
        for (String[] c : cases) {
            context.getSharedPreferences("APPPreference", 0).edit().putString("g_LanguageKey", c[0]).commit();
            new Gran_BasicApplication().attachBaseContext(context);
            assertEquals(c[1], Locale.getDefault().toString());
        }
    }
}
