/*
 * Shows saved local media for one device, or for every device when the id is null, in a grid with
 * pull-up paging. onCreateView wires the grid, empty view and footer, then calls reloadFiles for
 * the first page of up to 150 rows. Each pull-up runs loadMoreFiles, which fetches rows older than
 * the last loaded item and appends them to files. Both loaders hand files to the adapter on the UI
 * thread. Taps either toggle selection in edit mode and report it to the hosting album activity,
 * or open the item in a video player or the image preview.
 */
package app.devicelist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.solver.ListLayoutBinding;
import com.zaltatia.ipc.Activity.Album.Gran_ImagePreviewActivity;
import com.zaltatia.ipc.Activity.Album.Gran_LocalAlbumActivity;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;
import com.zaltatia.ipc.View.GirdView.sghGridLib.sghGridView;
import com.zaltatia.ipc.View.Gran_AlbumToolView;
import com.zaltatia.ipc.View.Gran_EmptyView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.wimetro.ipcam.R;
import app.device.MediaItem;
import gallery.adapter.GalleryAdapter;
import app.util.AppUtil;
import app.util.LocalFileDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class LocalFileListFragment extends ChildHostFragment
{
    /**
     * Set in onCreate; both loaders post their UI updates through it, so neither may run before
     * onCreate.
     */
    public FragmentActivity activity;
    public GalleryAdapter adapter;
    public ListLayoutBinding binding;
    public String deviceId;
    /**
     * Current rows in MediaItem's natural sort order; reloadFiles replaces the list, loadMoreFiles
     * appends to it, and tap handlers index it by grid position.
     */
    public ArrayList<MediaItem> files;
    /**
     * When set it must be a Gran_LocalAlbumActivity, because the tap handler casts it to reach the
     * action bar, tool view and current album.
     */
    public EditModeListener editModeListener;

    public interface EditModeListener
    {
        void willEnterEditMode(boolean willEnter);
    }

    /**
     * A null deviceId makes both loaders drop the devid filter and list files from all devices.
     */
    public LocalFileListFragment(String deviceId)
    {
        activity = null;
        adapter = null;
        files = new ArrayList<MediaItem>();
        editModeListener = null;
        this.deviceId = deviceId;
    }

    /**
     * Counts over the adapter's items while locked on that list, so the result reflects what the
     * grid holds; needs the adapter built in onCreateView.
     */
    public final int countSelected()
    {
        int count = 0;
        GalleryAdapter adapter = this.adapter;
        synchronized (adapter.items)
        {
            for (MediaItem item : adapter.items)
            {
                if (item.isSelected)
                    ++count;
            }
            return count;
        }
    }

    /**
     * Returns a new list of the selected items in adapter order, collected under the same lock as
     * countSelected.
     */
    public final List<MediaItem> getSelectedFiles()
    {
        GalleryAdapter adapter = this.adapter;
        Objects.requireNonNull(adapter);
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        synchronized (adapter.items)
        {
            for (MediaItem item : adapter.items)
            {
                if (item.isSelected) {
                    items.add(item);
                }
            }
            return items;
        }
    }

    /**
     * Keyset paging: the last item's date is the bound, so the query returns at most 150 rows with
     * fileTime below it, newest first. files must hold at least one item, or get(size - 1) throws.
     * Example: with the last item dated T, the next page is the 150 newest rows below T.
     */
    public final int loadMoreFiles()
    {
        final MediaItem lastItem = files.get(files.size() - 1);
        LocalFileDbHelper dbHelper = LocalFileDbHelper.getInstance(context);
        String deviceId = this.deviceId;
        String date = lastItem.date;
        final int itemsPerPage = 150;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<MediaItem> loaded = new ArrayList<MediaItem>();
        Cursor cursor = null;
        if(deviceId != null) {
            cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM LocalFileModel where fileTime < ? and devid = ? ORDER BY fileTime DESC LIMIT %d", Integer.valueOf(itemsPerPage)), new String[]{String.valueOf(date), deviceId});
        }
        else {
            cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM LocalFileModel where fileTime < ? ORDER BY fileTime DESC LIMIT %d", Integer.valueOf(itemsPerPage)), new String[]{String.valueOf(date)});
        }
        // Rows whose file is gone are skipped, so the page is judged full by its rows.
        final int rows = cursor.getCount();
        while (cursor.moveToNext()) {
            MediaItem fileModel = dbHelper.readLocalFile(cursor);
            if (fileModel != null) {
                loaded.add(fileModel);
            }
        }
        cursor.close();
        Collections.sort(loaded);
        // An empty page leaves files untouched, but the UI block below still runs to stop the
        // footer animation and update paging.
        if (loaded.size() > 0) {
            files.addAll(loaded);
        }
        // finishLoadMore ends the footer animation; load more stays on only when the query filled
        // its 150-row limit, counted before unreadable rows are dropped. Example: 150 rows with 3
        // skipped still enable it, 149 rows disable it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ((SmartRefreshLayout) binding.container).finishLoadMore();
                ((SmartRefreshLayout) binding.container).setEnableLoadMore(rows >= itemsPerPage);
                adapter.setItems(files);
            }
        });
        return files.size();
    }

    /**
     * Replaces files with the newest page of up to 150 rows; returns 0 and changes nothing when
     * the fragment has no context.
     */
    public final int reloadFiles()
    {
        if (context == null) {
            return 0;
        }
        LocalFileDbHelper dbHelper = LocalFileDbHelper.getInstance(context);
        String deviceId = this.deviceId;
        final int itemsPerPage = 150;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<MediaItem> loaded = new ArrayList<MediaItem>();
        Cursor cursor = null;
        if(deviceId != null) {
            cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM LocalFileModel where devid = ? ORDER BY fileTime DESC LIMIT %d", Integer.valueOf(itemsPerPage)), new String[]{deviceId});
        }
        else {
            cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM LocalFileModel ORDER BY fileTime DESC LIMIT %d", Integer.valueOf(itemsPerPage)), null);
        }
        final int rows = cursor.getCount();
        while (cursor.moveToNext()) {
            MediaItem model = dbHelper.readLocalFile(cursor);
            if (model != null) {
                loaded.add(model);
            }
        }
        cursor.close();
        Collections.sort(loaded);
        // Assigned before the UI post because the Runnable reads the field, not the local list.
        files = loaded;
        // Unlike loadMoreFiles there is no footer to finish here; an empty table gives 0 rows and
        // turns load more off.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ((SmartRefreshLayout) binding.container).setEnableLoadMore(rows >= itemsPerPage);
                adapter.setItems(files);
            }
        });
        return files.size();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Each required child is looked up in turn while id tracks the current one, so if any is
        // absent the exception at the end names that exact view.
        int id = R.layout.list_layout;
        View view = layoutInflater.inflate(id, parent, false);
        id = R.id.list_view;
        Gran_EmptyView emptyView = (Gran_EmptyView) androidx.appcompat.widget.l_2.Q(view, id);
        if(emptyView != null) {
            id = R.id.scene_list;
            sghGridView gridView = (sghGridView) androidx.appcompat.widget.l_2.Q(view, id);
            if(gridView != null) {
                id = R.id.home_refresh_view;
                SmartRefreshLayout refreshLayout = (SmartRefreshLayout) androidx.appcompat.widget.l_2.Q(view, id);
                if(refreshLayout != null) {
                    RelativeLayout parentView = (RelativeLayout)view;
                    // In the binding, listView is the empty view, headerLayout the grid and
                    // container the refresh layout; later code casts them back to these types.
                    binding = new ListLayoutBinding(parentView, emptyView, gridView, refreshLayout, 7);
                    RelativeLayout rootLayout = binding.getRootLayout();
                    ((Gran_EmptyView)binding.listView).showMessage(R.string.text_no_content);
                    adapter = new GalleryAdapter(activity);
                    ((sghGridView)binding.headerLayout).setEmptyView(((Gran_EmptyView)binding.listView));
                    ((sghGridView)binding.headerLayout).setAdapter(adapter);
                    ((sghGridView)binding.headerLayout).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            // In edit mode a tap only flips the item's selection and recomputes
                            // all-selected and none-selected for the activity's select-all button
                            // and tool view. Example: 3 files with 2 selected leaves select-all
                            // off and the tool view enabled.
                            if (adapter.editMode) {
                                files.get(position).isSelected = !files.get(position).isSelected;
                                if (editModeListener != null) {
                                    int selectedFiles = countSelected();
                                    boolean allSelected = selectedFiles == files.size();
                                    boolean noneSelected = selectedFiles == 0;
                                    Gran_LocalAlbumActivity albumActivity = (Gran_LocalAlbumActivity) editModeListener;
                                    albumActivity.actionBar.setSelectAll(allSelected);
                                    ((Gran_AlbumToolView) albumActivity.binding.headerLayout).setEnabled(!noneSelected);
                                }
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            // Outside edit mode nothing opens unless a listener is set.
                            if (editModeListener != null) {
                                MediaItem mediaItem = files.get(position);
                                Gran_LocalAlbumActivity albumActivity = (Gran_LocalAlbumActivity) editModeListener;
                                if (mediaItem.isPinned) {
                                    // videos are handed to an external player
                                    Gran_BasicApplication.getInstance().initialized = true;
                                    String path = mediaItem.path;
                                    Context context = albumActivity.m_context;
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    new File(path);
                                    intent.setDataAndType(AppUtil.getFileUri(context, path), "video/*");
                                    context.startActivity(intent);
                                } else {
                                    // pictures open in the preview, which pages through all non-video files
                                    ArrayList<MediaItem> allFiles = albumActivity.getCurrentAlbum().files;
                                    ArrayList<String> paths = new ArrayList<>();
                                    ArrayList<String> fileIds = new ArrayList<>();
                                    // index is the tapped picture's place among pictures only,
                                    // matched by name in the album's file list, so it differs from
                                    // the grid position. Example: album [video, A, video, B],
                                    // tapping B gives paths [A, B] and index 1; no match leaves
                                    // index 0.
                                    int index = 0;
                                    for (int i = 0; i < allFiles.size(); i++) {
                                        MediaItem item = allFiles.get(i);
                                        if (!item.isPinned) {
                                            if (item.name.equals(mediaItem.name)) {
                                                index = paths.size();
                                            }
                                            paths.add(item.path);
                                            fileIds.add(item.name);
                                        }
                                    }
                                    // The preview activity is started with these three keys: start
                                    // index, file paths and file names.
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", index);
                                    bundle.putStringArrayList("dataArray", paths);
                                    bundle.putStringArrayList("fileidArray", fileIds);
                                    AppUtil.startActivity(albumActivity.m_context, Gran_ImagePreviewActivity.class, bundle);
                                }
                            }
                        }
                    });
                    ((sghGridView)binding.headerLayout).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public final boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                            // Asks the activity to enter edit mode; the handler returns false in
                            // both branches.
                            if (editModeListener != null) {
                                editModeListener.willEnterEditMode(true);
                                return false;
                            }
                            return false;
                        }
                    });
                    // These labels are static ClassicsFooter fields, so they are set before the
                    // footer below is constructed.
                    ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.refresh_pulling);
                    ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.refresh_release);
                    ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.refresh_loading);
                    ClassicsFooter footer = new ClassicsFooter(context);
                    // A zero finish duration removes the pause after a page finishes loading.
                    footer.setFinishDuration(0);
                    ((SmartRefreshLayout)binding.container).setRefreshFooter(footer);
                    ((SmartRefreshLayout)binding.container).setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public final void onLoadMore(RefreshLayout refreshLayout) {
                            loadMoreFiles();
                        }
                    });
                    // Loads the first page on the thread running onCreateView, before the view is
                    // returned.
                    reloadFiles();
                    return rootLayout;
                }
            }

        }
        // Reached only when a required view is missing; id still holds that view's resource id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        GalleryAdapter adapter = this.adapter;
        // Throws if the view was never created, since the adapter is only built in onCreateView.
        Objects.requireNonNull(adapter);
        // Unregistering a receiver that is not registered throws, so the exception is swallowed to
        // let destruction finish.
        try {
            adapter.context.unregisterReceiver(adapter.receiver);
        } catch (Exception exception) {
        }
    }
}
