/*
 * Shows a scrollable, letter-indexed list of countries and hands the tapped one back through a
 * static callback. onCreate builds areaList with the stored default region first, then the rows of
 * DeviceManager2's extraInfo whose area flag is 1 or absent, grouped under its sorted keys.
 * setupSubviews feeds that list to the index banner and to the RecyclerView adapter. A caller sets
 * areaSelectedCallback before starting the screen, and a tap passes the country's JSON to it and
 * closes the screen.
 */
package com.zaltatia.ipc.Activity.Login;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.StringComparator;
import databinding.SelectCountryBinding;
import country.CountryAdapter;
import country.CountryBean;
import app.device.DeviceManager2;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Tools.Gran_IndexBannerView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gran_SelectCountryActivity extends BaseActivity {
    /**
     * Receives the full JSON object of the chosen country.
     */
    public interface AreaSelectListener {
        void onAreaSelected(JSONObject area);
    }
    /**
     * Static, so it outlives any single screen; whoever sets it is responsible for clearing it.
     */
    public static AreaSelectListener areaSelectedCallback;


    public SelectCountryBinding binding;
    /**
     * The order here is the display order: the current region at index 0, then the extraInfo
     * groups.
     */
    public ArrayList areaList;
    public RecyclerView recyclerView;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查布局中必需的视图
        View view = getLayoutInflater().inflate(2131492926, null, false);
        // missingId is advanced before each lookup so the exception names the first missing view;
        // binding is built only when all four views are found.
        int missingId = R.id.recyclerView;
        if ((RecyclerView) l_2.Q(view, R.id.recyclerView) != null) {
            missingId = 2131296824;
            RelativeLayout container = (RelativeLayout) l_2.Q(view, 2131296824);
            if (container != null) {
                missingId = 2131297061;
                TextView titleView = (TextView) l_2.Q(view, 2131297061);
                if (titleView != null) {
                    missingId = R.id.indexableLayout;
                    Gran_IndexBannerView bannerView = (Gran_IndexBannerView) l_2.Q(view, R.id.indexableLayout);
                    if (bannerView != null) {
                        binding = new SelectCountryBinding((LinearLayout) view, container, titleView, bannerView);
                    }
                }
            }
        }
        if (binding == null) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        setContentView(view);
        applayCustomActionBar("");
        translucentStatusBar();

        areaList = new ArrayList();
        // The default region leads the list under the currentCountry group label, and a region
        // lacking countryName or areaCode is skipped. An areaCode of 44 becomes the code +44.
        JSONObject area = (JSONObject) DeviceStore.getDefaultRegion();
        CountryBean bean = new CountryBean();
        try {
            bean.name = area.getString("countryName");
            bean.group = getString(R.string.currentCountry);
            bean.code = "+" + area.getInt("areaCode");
            bean.data = area;
            areaList.add(bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 分组键排序
        ArrayList sectionKeys = new ArrayList();
        // Before the first country list arrives (and with none cached) only the default region is offered.
        Iterator keyIter = DeviceManager2.INSTANCE.extraInfo == null ? new JSONObject().keys() : DeviceManager2.INSTANCE.extraInfo.keys();
        while (keyIter.hasNext()) {
            String key = (String) keyIter.next();
            sectionKeys.add(key);
        }
        // Below API 24 the keys keep JSONObject's iteration order, because List.sort is not
        // available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sectionKeys.sort(new StringComparator());
        }
        for (Object n : sectionKeys) {
            try {
                // sectionKeys is empty whenever extraInfo is null, so this dereference only runs
                // when there is data. A malformed row abandons the rest of its group.
                JSONArray sectionRows = DeviceManager2.INSTANCE.extraInfo.getJSONArray((String) n);
                for (int i = 0; i < sectionRows.length(); i++) {
                    JSONObject obj = sectionRows.getJSONObject(i);
                    // Rows without an area field default to 1 and are included; any other value
                    // leaves the row out.
                    if (obj.optInt("area", 1) == 1)
                    {
                        bean = new CountryBean();
                        bean.name = obj.getString("countryName");
                        bean.group = (String) n;
                        bean.code = "+" + obj.getInt("areaCode");
                        bean.data = obj;
                        areaList.add(bean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setupSubviews();
    }

    @Override
    public final void setupSubviews() {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A top margin equal to StatusBarUtil's default offset keeps the container clear of the
        // translucent status bar.
        param.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        binding.container.setLayoutParams(param);

        Gran_IndexBannerView banner = findViewById(R.id.indexableLayout);
        banner.setSelectAreaBeanList(areaList);
        banner.setOnSlidedListener(new Gran_IndexBannerView.OnSlidedListener() {
            @Override
            public void onSlided(String str) {
                // Jumps to the first row whose group starts with the slid letter; the
                // current-country row can also match by its label's first character. When nothing
                // matches, the list stays where it is.
                for (int i = 0; i < areaList.size(); i++) {
                    CountryBean bean = (CountryBean) areaList.get(i);
                    String s = bean.group.charAt(0) + "";
                    if (s.equals(str)) {
                        recyclerView.scrollToPosition(i);
                        break;
                    }
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        CountryAdapter adapter = new CountryAdapter(areaList);
        adapter.itemClickListener = new CountryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes areaList directly, because the adapter was built from the same list.
                JSONObject country =(JSONObject)((CountryBean) areaList.get(pos)).data;

                // Without a callback the selection is dropped and the screen just closes.
                if (areaSelectedCallback != null) {
                    areaSelectedCallback.onAreaSelected(country);
                }
                finish();
            }
        };
        recyclerView.setAdapter(adapter);
    }
}
