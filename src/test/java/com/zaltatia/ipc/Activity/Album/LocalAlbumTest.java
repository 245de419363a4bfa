package com.zaltatia.ipc.Activity.Album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.R;

import app.device.DeviceInfo;
import app.device.DeviceManager2;
import app.device.MediaItem;
import app.devicelist.SettingsFragment;
import app.util.FileUtil;
import app.util.LocalFileDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local album with pictures and videos registered the way snapshots and recordings do it
 * (MediaItem + LocalFileDbHelper.insertLocalFile), opened and used through the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    Context context;
    String photo1, video1, photo2;

    @Before
    public void fillAlbum() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LocalFileDbHelper.instance = null;
        DeviceInfo device = new DeviceInfo(context);
        device.configure(context, "CAM1", "Door", "admin", "", 0);
        DeviceManager2.INSTANCE.saveDevice(device);
        photo1 = register("CAM1", FileUtil.joinPath(FileUtil.rootDir, "CAM1*MOV_a.jpg"), 0, "2026-12-15 10:00:00");
        video1 = register("CAM1", FileUtil.joinPath(FileUtil.cacheDir, "CAM1*MOV_b.mp4"), 1, "2026-12-16 09:00:00");
        photo2 = register("CAM2", FileUtil.joinPath(FileUtil.rootDir, "CAM2*MOV_c.jpg"), 0, "2026-12-16 12:00:00");
    }

    String register(String devId, String path, int type, String time) throws Exception {
        new File(path).getParentFile().mkdirs();
        if (type == 0) {
            FileUtil.saveJpeg(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888), path);
        } else {
            try (FileOutputStream out = new FileOutputStream(path)) { out.write(new byte[2048]); }
        }
        new File(path).setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time).getTime());
        LocalFileDbHelper.getInstance(context).insertLocalFile(new MediaItem(path, devId, type, null));
        return path;
    }

    @Test
    public void opensFromMineTabAndDeviceMenuAsGridByDate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tab(main, R.id.navigation_mine);
        idle();
        SettingsFragment mine = main.mineFragment;
        int row = 0;
        while (!mine.items.get(row).key.equals("g_album_cell")) row++;
        shadowOf(mine.binding.listView).performItemClick(row);
        Gran_LocalAlbumActivity album = open(shadowOf(main).getNextStartedActivity());
        assertEquals(null, album.deviceId);
        assertEquals(List.of("2026-12-16", "12:00:00", "09:00:00", "2026-12-15", "10:00:00"), texts(album.getCurrentAlbum().getView()));

        tab(main, R.id.navigation_home);
        idle();
        layout(main.getWindow().getDecorView());
        View menu = find(main.getWindow().getDecorView(), R.id.btn_device_share, "CAM1");
        menu.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView options = (ListView) find(sheet.getWindow().getDecorView(), -1, null);
        int option = texts(options).indexOf(main.getString(R.string.device_menu_album));
        shadowOf(options).performItemClick(option);
        album = open(shadowOf(main).getNextStartedActivity());
        assertEquals("CAM1", album.deviceId);
        assertEquals(List.of("2026-12-16", "09:00:00", "2026-12-15", "10:00:00"), texts(album.getCurrentAlbum().getView()));
    }

    /** Taps a bottom tab. */
    static void tab(MainActivity main, int id) {
        ((BottomNavigationView) main.binding.container).setSelectedItemId(id);
        idle();
    }

    static Gran_LocalAlbumActivity open(Intent intent) {
        assertNotNull(intent);
        Gran_LocalAlbumActivity album = Robolectric.buildActivity(Gran_LocalAlbumActivity.class, intent).setup().get();
        idle();
        layout(album.getWindow().getDecorView());
        return album;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The visible texts under a view, in drawing order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The first view with this id and tag, or the first ListView when id is -1. */
    static View find(View view, int id, Object tag) {
        if (id == -1 ? view instanceof ListView : view.getId() == id && tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, tag);
                if (found != null) return found;
            }
        }
        return null;
    }
}
