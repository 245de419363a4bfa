package com.zaltatia.ipc.Activity.Album;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.GirdView.sghGridLib.sghGridView;
import com.zaltatia.ipc.View.Gran_AlbumToolView;

import app.device.DeviceInfo;
import app.device.DeviceManager2;
import app.device.MediaItem;
import app.devicelist.SettingsFragment;
import app.editbar.EditBarView;
import app.util.AppUtil;
import app.util.FileUtil;
import app.util.LocalFileDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local album with pictures and videos registered the way snapshots and recordings do it
 * (MediaItem + LocalFileDbHelper.insertLocalFile), opened and used through the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    Context context;
    String photo1, video1, photo2;
    List<ByteArrayOutputStream> gallery = new ArrayList<>();

    @Before
    public void fillAlbum() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test has its own folders; the helper and FileProvider keep those of the first.
        LocalFileDbHelper.instance = null;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DeviceInfo device = new DeviceInfo(context);
        device.configure(context, "CAM1", "Door", "admin", "", 0);
        DeviceManager2.INSTANCE.saveDevice(device);
        // The gallery's picture store: what the app writes for the first inserts.
        shadowOf(context.getContentResolver()).setNextDatabaseIdForInserts(1);
        for (int id = 1; id <= 3; id++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gallery.add(out);
            shadowOf(context.getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), out);
        }
        photo1 = register("CAM1", FileUtil.joinPath(FileUtil.rootDir, "CAM1*MOV_a.jpg"), 0, "2026-12-15 10:00:00");
        video1 = register("CAM1", FileUtil.joinPath(FileUtil.cacheDir, "CAM1*MOV_b.mp4"), 1, "2026-12-16 09:00:00");
        photo2 = register("CAM2", FileUtil.joinPath(FileUtil.rootDir, "CAM2*MOV_c.jpg"), 0, "2026-12-16 12:00:00");
    }

    String register(String devId, String path, int type, String time) throws Exception {
        new File(path).getParentFile().mkdirs();
        if (type == 0) {
            FileUtil.saveJpeg(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888), path);
        } else {
            try (FileOutputStream out = new FileOutputStream(path)) { out.write(new byte[3 << 20]); }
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
        assertEquals(List.of("2026-12-16", "12:00:00", "09:00:00", "3.0 MB", "2026-12-15", "10:00:00"), texts(grid(album)));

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
        assertEquals(List.of("2026-12-16", "09:00:00", "3.0 MB", "2026-12-15", "10:00:00"), texts(grid(album)));
    }

    @Test
    public void previewPagesSharesSavesDeletesAndVideoOpensInPlayer() {
        Gran_LocalAlbumActivity album = open(new Intent(context, Gran_LocalAlbumActivity.class));
        tap(album, video1);
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals(AppUtil.getFileUri(context, video1), player.getData());

        tap(album, photo1);
        Intent intent = shadowOf(album).getNextStartedActivity();
        Gran_ImagePreviewActivity preview = Robolectric.buildActivity(Gran_ImagePreviewActivity.class, intent).setup().get();
        idle();
        EditBarView bar = (EditBarView) preview.mActionBar;
        assertEquals("2/2", bar.titleView.getText().toString());
        ((ViewPager) preview.binding.viewPager).setCurrentItem(0);
        assertEquals("1/2", bar.titleView.getText().toString());
        assertNotNull(((ViewPager) preview.binding.viewPager).findViewById(R.id.imageView));

        Gran_AlbumToolView tools = (Gran_AlbumToolView) preview.binding.toolView;
        tools.thirdButton.performClick();
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AppUtil.getFileUri(context, photo2), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tools.fourthButton.performClick();
        assertEquals(List.of(nameAndSize(photo2)), galleryFiles());

        tools.mainButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(new File(photo2).exists());
        assertEquals(List.of(photo1), preview.imagePaths);
        assertEquals("1/1", bar.titleView.getText().toString());
        tools.mainButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(preview.isFinishing());
        album = open(new Intent(context, Gran_LocalAlbumActivity.class));
        assertEquals(List.of("2026-12-16", "09:00:00", "3.0 MB"), texts(grid(album)));
    }

    @Test
    public void editModeSelectsSharesSavesAndDeletes() throws Exception {
        Gran_LocalAlbumActivity album = open(new Intent(context, Gran_LocalAlbumActivity.class));
        Gran_AlbumToolView tools = (Gran_AlbumToolView) album.binding.headerLayout;
        album.actionBar.rightIconButton.performClick();
        idle();
        assertEquals(View.VISIBLE, tools.getVisibility());
        tap(album, photo2);
        tap(album, photo1);
        assertTrue(tools.thirdButton.isEnabled());
        tools.thirdButton.performClick();
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(List.of(AppUtil.getFileUri(context, photo2), AppUtil.getFileUri(context, photo1)),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        tools.fourthButton.performClick();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) { Thread.sleep(100); idle(); }
        assertEquals(album.getString(R.string.save_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(nameAndSize(photo2), nameAndSize(photo1)), galleryFiles());

        album.actionBar.selectAllButton.performClick();
        idle();
        tools.mainButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(new File(photo1).exists() || new File(photo2).exists() || new File(video1).exists());
        assertEquals(0, LocalFileDbHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM LocalFileModel", null).getCount());
        assertFalse(album.actionBar.editMode);
        assertEquals(List.of(), texts(grid(album)));
    }

    @Test
    public void albumPagesBy150AndSkipsFilesGoneFromDisk() throws Exception {
        for (int i = 0; i < 150; i++) {
            register("CAM1", FileUtil.joinPath(FileUtil.rootDir, "CAM1*MOV_p" + i + ".jpg"), 0,
                    String.format(Locale.ENGLISH, "2026-12-14 %02d:%02d:00", i / 60, i % 60));
        }
        new File(photo2).delete();
        Gran_LocalAlbumActivity album = open(new Intent(context, Gran_LocalAlbumActivity.class));
        List<MediaItem> shown = album.getCurrentAlbum().adapter.items;
        assertEquals(149, shown.size());
        assertEquals(video1, shown.get(0).path);
        // The first 150 rows, newest first, less the picture whose file is gone.
        assertEquals("2026-12-14 00:03:00", shown.get(148).date);

        SmartRefreshLayout refresh = album.getCurrentAlbum().getView().findViewById(R.id.home_refresh_view);
        assertTrue(refresh.autoLoadMore());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(152, shown.size());
        assertEquals("2026-12-14 00:00:00", shown.get(151).date);
        assertFalse(refresh.autoLoadMore());
    }

    /** Name and size of each file saved to the gallery, in order. */
    List<String> galleryFiles() {
        List<String> names = new ArrayList<>();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(context.getContentResolver()).getInsertStatements();
        for (int i = 0; i < inserts.size(); i++) {
            names.add(inserts.get(i).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + " " + gallery.get(i).size());
        }
        return names;
    }

    static String nameAndSize(String path) {
        return new File(path).getName() + " " + new File(path).length();
    }

    static sghGridView grid(Gran_LocalAlbumActivity album) {
        return album.getCurrentAlbum().getView().findViewById(R.id.scene_list);
    }

    /** Taps the grid cell of a file. */
    static void tap(Gran_LocalAlbumActivity album, String path) {
        sghGridView grid = grid(album);
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof MediaItem && ((MediaItem) item).path.equals(path)) {
                shadowOf(grid).performItemClick(i);
                idle();
                layout(album.getWindow().getDecorView());
                return;
            }
        }
        throw new AssertionError("no cell for " + path);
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
