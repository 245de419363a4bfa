/*
 * Local photo album screen that hosts LocalFileListFragment pages in a swipeable pager, with an
 * edit mode where a toolbar acts on the selected files. onCreate binds the layout, reads the
 * "devid" extra and then calls setupSubviews, which builds one fragment for that device and
 * installs an AlbumPagerAdapter. Entering edit mode and select-all are sent out as broadcasts to
 * any registered receiver, while the activity itself switches the action bar, pager swiping and
 * toolbar. onStart reloads the current page's files and onStop leaves edit mode. getCurrentAlbum
 * maps the pager position straight into albumPages, so the pager position must stay within that
 * list.
 */
package com.zaltatia.ipc.Activity.Album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;
import com.zaltatia.ipc.View.Gran_AlbumToolView;
import com.zaltatia.ipc.ViewPager.Gran_ViewPager;

import logging.Logger;

import album.actions.DeleteFilesTask;
import album.actions.LocalAlbumSelectListener;
import app.editbar.EditBarView;
import app.devicelist.LocalFileListFragment;
import app.device.MediaItem;
import pager.AlbumPagerAdapter;
import app.util.AppUtil;
import app.util.StatusBarUtil;
import app.solver.ListLayoutBinding;

import java.util.ArrayList;
import java.util.List;

public class Gran_LocalAlbumActivity
        extends BaseActivity
        implements Gran_AlbumToolView.ToolListener,
            LocalFileListFragment.EditModeListener,
            AlbumPagerAdapter.AlbumPagerListener,
            ViewPager.OnPageChangeListener {

    /**
     * Page selected when the pager is first set up.
     */
    public static final int INITIAL_PAGE = 0;

    public ListLayoutBinding   binding;
    public EditBarView         actionBar;

    /**
     * Fragments in pager order; getCurrentAlbum indexes this list with the pager's current item.
     */
    public ArrayList<LocalFileListFragment> albumPages = new ArrayList<>();

    /**
     * Device id from the "devid" extra, passed to the fragment so it lists that device's files.
     */
    public String deviceId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bind the required child views; fail with the id of the first one missing
        View root = getLayoutInflater().inflate(2131492910, null, false);
        // missingId is set before each lookup so that a null result reports the view that failed.
        int missingId = 2131296690;
        LinearLayout listView = (LinearLayout) l_2.Q(root, 2131296690);
        if (listView != null) {
            missingId = 2131296989;
            Gran_AlbumToolView toolView = (Gran_AlbumToolView) l_2.Q(root, 2131296989);
            if (toolView != null) {
                missingId = 2131297102;
                Gran_ViewPager container = (Gran_ViewPager) l_2.Q(root, 2131297102);
                if (container != null) {
                    binding = new ListLayoutBinding((RelativeLayout) root, listView, toolView, container, 4);

                    setContentView(binding.getRootLayout());

                    applayCustomActionBar(getString(R.string.title_photo));

                    actionBar = ((EditBarView)mActionBar);
                    // Swaps the icon of the bar's right button in normal (non-edit) mode.
                    actionBar.setNormalRightBtnSrc(2131624096);

                    deviceId = getIntent().getStringExtra("devid");

                    translucentStatusBar();

                    // setupSubviews runs last because the fragment it creates needs deviceId.
                    setupSubviews();
                    return;
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart");
        // Refreshes the visible page every time the screen comes back into view.
        getCurrentAlbum().reloadFiles();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen always ends edit mode; willEnterEditMode returns at once if it is
        // already off.
        willEnterEditMode(false);
    }

    /**
     * Relies on albumPages having an entry at the pager's current position; with one fragment
     * added, that is position 0.
     */
    public LocalFileListFragment getCurrentAlbum() {
        int index = ((Gran_ViewPager) binding.container).getCurrentItem();
        return albumPages.get(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "is destroyed...");
    }

    @Override
    public void setupSubviews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The list sits below the status bar by the offset StatusBarUtil reports, because the
        // status bar is translucent.
        params.setMargins(0, StatusBarUtil.getTopOffset(m_context, -1), 0, 0);
        ((LinearLayout) binding.listView).setLayoutParams(params);

        ((Gran_AlbumToolView) binding.headerLayout).setVisibility(View.GONE);
        ((Gran_AlbumToolView) binding.headerLayout).setToolViewType(4);
        ((Gran_AlbumToolView) binding.headerLayout).setInterface(this);

        // The activity registers as edit-mode listener so the fragment can call willEnterEditMode
        // and willSelectAll.
        LocalFileListFragment albumFragment = new LocalFileListFragment(deviceId);
        albumFragment.editModeListener = this;
        albumPages.add(albumFragment);

        FragmentManager manager = getSupportFragmentManager();
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(manager);
        // The activity receives pager callbacks through AlbumPagerListener.
        adapter.albumPagerListener = this;

        ((Gran_ViewPager) binding.container).setAdapter(adapter);
        ((Gran_ViewPager) binding.container).setCurrentItem(INITIAL_PAGE);
        ((Gran_ViewPager) binding.container).addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void willEnterEditMode(boolean enable) {
        // Returns early when the bar is already in the requested mode, so repeated calls send no
        // repeat broadcast.
        if (enable==actionBar.editMode)
            return;
        Intent intent = new Intent();
        intent.setAction("g_albumEnterEditIntent");
        intent.putExtra("value", enable);
        // The "value" extra carries the new edit state to any receiver of
        // "g_albumEnterEditIntent".
        m_context.sendBroadcast(intent);

        // Swiping is turned off while editing, and the toolbar is shown only in edit mode and
        // starts disabled until something is selected.
        actionBar.setEdit(enable);
        ((Gran_ViewPager) binding.container).setScroll(!enable);

        ((Gran_AlbumToolView) binding.headerLayout).setVisibility(enable ? View.VISIBLE : View.GONE);
        ((Gran_AlbumToolView) binding.headerLayout).setEnabled(false);
    }

    @Override
    public void willSelectAll(boolean select) {
        // Select-all is broadcast the same way, then mirrored in the bar and in the toolbar's
        // enabled state.
        Intent intent = new Intent();
        intent.setAction("g_albumSelectAllIntent");
        intent.putExtra("value", select);
        m_context.sendBroadcast(intent);

        actionBar.setSelectAll(select);
        ((Gran_AlbumToolView) binding.headerLayout).setEnabled(select);
    }

    @Override
    public void onToolClick(int actionType) {
        // Code 1 asks for confirmation and hands over to LocalAlbumSelectListener, code 2 shares
        // and code 4 starts DeleteFilesTask; each does nothing when no file is selected.
        if (actionType == 1) {
            LocalFileListFragment currentAlbum = getCurrentAlbum();
            int count = currentAlbum.countSelected();
            if (count != 0) {
                AppUtil.showDialog(m_context,
                        getString(R.string.title_dialog_answer),
                        getString(R.string.message_delete_file_detail),
                        new LocalAlbumSelectListener(this));
            }
        }
        else if (actionType == 2) {
            LocalFileListFragment currentAlbum = getCurrentAlbum();
            int count = currentAlbum.countSelected();
            if (count == 0)
                return;

            List<MediaItem> selected = currentAlbum.getSelectedFiles();
            ArrayList<String> paths = new ArrayList<>();
            for (int i=0;i<selected.size();i++)
                paths.add(selected.get(i).path);

            // Raised before any share sheet opens, as in the preview screen.
            Gran_BasicApplication.getInstance().initialized = true;
            // Page 0 shares the paths as images; any other page turns them into content URIs and
            // shares them as video.
            if (((Gran_ViewPager) binding.container).getCurrentItem() == 0) {
                AppUtil.shareImages(m_context, paths, getString(R.string.share_title));
            }
            else {
                // Other pages are shared as videos through content URIs
                Context context = m_context;
                String chooserTitle = getString(R.string.share_title);
                ArrayList uris = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++)
                    uris.add(AppUtil.getFileUri(context, paths.get(i)));

                // One item uses ACTION_SEND with a single EXTRA_STREAM, e.g. 3 URIs use
                // SEND_MULTIPLE with an ArrayList extra.
                boolean multiple = uris.size() > 1;
                Intent intent = new Intent(multiple ? "android.intent.action.SEND_MULTIPLE"
                        : "android.intent.action.SEND");
                if (multiple) {
                    intent.setType("video/*");
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                }
                else {
                    intent.setType("video/*");
                    intent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
                }
                // Wrapping the intent in a chooser shows the share-target picker with the shared
                // title.
                context.startActivity(Intent.createChooser(intent, chooserTitle));
            }

        }
        else if (actionType == 4) {
            LocalFileListFragment currentAlbum = getCurrentAlbum();
            int count = currentAlbum.countSelected();
            if (count == 0)
                return;

            // A message dialog with no text is shown while the background task runs.
            mDialog.showMessage(m_context, null);

            // DeleteFilesTask gets the activity and the current fragment and runs on a new thread,
            // off the UI thread.
            Thread thread = new Thread(new DeleteFilesTask(this, currentAlbum));
            thread.start();
        }
    }
}
