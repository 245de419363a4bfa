/*
 * Full-screen pager that shows the image paths passed in the launching intent, one zoomable page
 * per path, with a toolbar that deletes, shares or saves the image on screen. onCreate binds the
 * layout, reads the extras and tints the custom action bar, then calls updateTitle and
 * setupSubviews; both read imagePaths and currentIndex, so they must run after the extras are
 * read. The pager calls onPageSelected on every page change, which keeps currentIndex on the
 * visible image so the tool actions and the "n/total" title follow the user.
 */
package com.zaltatia.ipc.Activity.Album;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.l_2;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;
import com.zaltatia.ipc.View.Gran_AlbumToolView;
import com.zaltatia.ipc.View.ZoomImageView;

import album.actions.PreviewDeleteListener;
import binding.DeleteAccountBinding;
import app.editbar.EditBarView;
import app.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class Gran_ImagePreviewActivity
        extends BaseActivity
        implements ViewPager.OnPageChangeListener,
        Gran_AlbumToolView.ToolListener {

    public DeleteAccountBinding binding;

    /**
     * Paths shown in the pager, from the "dataArray" extra; callers must supply it, because
     * updateTitle (when no title is given) and the adapter call size() on it.
     */
    public ArrayList<String> imagePaths = null;
    public ArrayList<String> fileIds = null;
    public PreviewPagerAdapter adapter = null;
    /**
     * Zero-based position of the visible page; it starts from the "index" extra and is then set
     * only by onPageSelected, and each tool action reads it.
     */
    public int currentIndex = 0;
    public int mediaType = 0;
    public String title = null;
    /**
     * When the "showTool" extra is false, setupSubviews hides the toolbar.
     */
    public boolean showTool = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bind the required child views; fail with the id of the first one missing
        View root = getLayoutInflater().inflate(2131492905, null, false);
        // missingId is set to each id before its lookup, so when a lookup yields null the
        // exception names the view that failed.
        int missingId = 2131296690;
        LinearLayout topLayout = (LinearLayout) l_2.Q(root, 2131296690);
        if (topLayout != null) {
            missingId = 2131296989;
            Gran_AlbumToolView toolView = (Gran_AlbumToolView) l_2.Q(root, 2131296989);
            if (toolView != null) {
                missingId = 2131297102;
                ViewPager viewPager = (ViewPager) l_2.Q(root, 2131297102);
                if (viewPager != null) {
                    // The binding is built only after all three views are found.
                    binding = new DeleteAccountBinding((RelativeLayout) root, topLayout, toolView, viewPager);

                    setContentView(binding.getRoot());

                    translucentStatusBar();

                    // Without extras every field keeps its default from the declarations above.
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        imagePaths    = bundle.getStringArrayList("dataArray");
                        fileIds       = bundle.getStringArrayList("fileidArray");

                        currentIndex  = bundle.getInt("index", 0);
                        mediaType     = bundle.getInt("type", 0);
                        title         = bundle.getString("title", null);
                        showTool      = bundle.getBoolean("showTool", true);
                    }

                    // The bar starts with an empty title because updateTitle sets the real one
                    // further down.
                    applayCustomActionBar("");

                    // Tint the action bar's texts and icons
                    EditBarView editBar = (EditBarView) mActionBar;
                    // The same colour is applied to all seven text and icon parts of the bar, so
                    // they match.
                    editBar.titleView.setTextColor(editBar.context.getColor(2131034248));
                    editBar.editTitleView.setTextColor(editBar.context.getColor(2131034248));
                    editBar.backButton.setColorFilter(editBar.context.getColor(2131034248));
                    editBar.rightIconButton.setColorFilter(editBar.context.getColor(2131034248));
                    editBar.cancelButton.setTextColor(editBar.context.getColor(2131034248));
                    editBar.rightTextButton.setTextColor(editBar.context.getColor(2131034248));
                    editBar.selectAllButton.setTextColor(editBar.context.getColor(2131034248));

                    updateTitle();

                    setupSubviews();
                    return;
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * A fixed title from the extras wins; otherwise the title is the one-based position, e.g.
     * currentIndex 2 with 5 paths gives "3/5", and Locale.ENGLISH keeps the digits ASCII.
     */
    public void updateTitle() {
        if (title != null) {
            ((EditBarView) mActionBar).setTitle(title);
        } else {
            ((EditBarView) mActionBar).setTitle(String.format(Locale.ENGLISH,"%d/%d", currentIndex+1, imagePaths.size()));
        }
    }

    @Override
    public void setupSubviews() {
        // The adapter holds the same list object as the activity, not a copy, and is attached
        // before setCurrentItem so that the item exists.
        adapter = new PreviewPagerAdapter(imagePaths);

        ((ViewPager) binding.viewPager).setAdapter(adapter);

        ((ViewPager) binding.viewPager).setCurrentItem(currentIndex);

        ((ViewPager) binding.viewPager).addOnPageChangeListener(this);

        ((Gran_AlbumToolView) binding.toolView).setToolViewType(4);
        ((Gran_AlbumToolView) binding.toolView).setInterface(this);
        ((Gran_AlbumToolView) binding.toolView).setEnabled(true);

        // The toolbar is set up before it is hidden, so its listener and type are in place either
        // way.
        if (!showTool) {
            ((Gran_AlbumToolView) binding.toolView).setVisibility(View.GONE);
        }
    }

    @Override
    public void onToolClick(int actionType) {
        // Codes: 1 asks for confirmation and hands the delete to PreviewDeleteListener, 2 shares,
        // 4 saves to the gallery; other codes do nothing.
        if (actionType == 1) {
            AppUtil.showDialog(m_context,
                    getString(R.string.title_dialog_answer),
                    getString(R.string.message_delete_file),
                    new PreviewDeleteListener(this));
        }
        else if (actionType == 2) {
            // The application-wide flag is raised before the share sheet opens, and onResume
            // clears it when the user returns.
            Gran_BasicApplication.getInstance().initialized = true;
            // Only the visible image is shared, wrapped in a one-element list.
            AppUtil.shareImages(m_context, new ArrayList<>(Arrays.asList(imagePaths.get(currentIndex))), getString(R.string.share_title));
        }
        else if (actionType == 4) {
            File photoFile = new File(imagePaths.get(currentIndex));
            AppUtil.saveImageToGallery(m_context, photoFile);
            showMessage(m_context, R.string.message_save_gallery);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex on the visible page so the title and tool actions use the right path.
        currentIndex = position;
        new StringBuilder("position:").append(currentIndex);

        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that the share action sets, so it stays true only while the share sheet
        // is in front.
        Gran_BasicApplication.getInstance().initialized = false;
    }

    //Preview Image Pager Adapter
    public class PreviewPagerAdapter extends PagerAdapter {
        /**
         * The adapter's own reference to the path list; getCount and instantiateItem both index
         * into it.
         */
        public ArrayList<String> imagePaths = null;
        /**
         * Pages by position while they are attached; destroyItem removes the entry.
         */
        public SparseArray<View> views = new SparseArray<>();

        public PreviewPagerAdapter(ArrayList<String> imagePaths){
            this.imagePaths = imagePaths;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is inflated against the container for layout params but not attached,
            // because addView below attaches it.
            View page  = getLayoutInflater().inflate(R.layout.layout_preview, container, false);
            ZoomImageView imageView = page.findViewById(R.id.imageView);
            Glide.with(Gran_ImagePreviewActivity.this).load(imagePaths.get(position)).into(imageView);

            container.addView(page, 0);

            views.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
            views.remove(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view==object;
        }

        @Override
        public int getCount() {
            new StringBuilder("get count = ").append(imagePaths.size());
            return imagePaths.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a path removed from
            // the list drops its page.
            return POSITION_NONE;
        }
    }
}
