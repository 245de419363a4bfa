package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.devicelist.LocalFileListFragment;

/**
 * The local album's pager: a single page showing the album fragment the screen provides.
 */
public final class AlbumPagerAdapter extends FragmentPagerAdapter {

    /** Implemented by the album screen, which owns the album fragment. */
    public interface AlbumPagerListener {
        LocalFileListFragment getCurrentAlbum();
    }

    public AlbumPagerListener albumPagerListener;

    public AlbumPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return albumPagerListener.getCurrentAlbum();
    }

    @Override
    public int getCount() {
        return albumPagerListener == null ? 0 : 1;
    }
}
