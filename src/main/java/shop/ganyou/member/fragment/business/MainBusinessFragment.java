/*
 * Lists shops under a paged grid of shop types, with a keyword search box and a vertical list that
 * loads further pages when scrolled down. The city, latitude and longitude come from the stored
 * location config at view creation, or the city comes from ChooseCityActivity. They are sent with
 * every list request alongside the selected type code and keyword. Type and shop-list replies both
 * arrive through baseHttpHandler in httpSuccess, which routes them by request URL; page zero
 * replaces the shop list and later pages append to it.
 */
package shop.ganyou.member.fragment.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import shop.ganyou.activity.ChooseCityActivity;
import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.business.MainBusinessAdapter;
import shop.ganyou.member.fragment.BaseFragment;
import shop.ganyou.member.viewhelper.OnScrollListener;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.GridViewPager;

/**
 * 商家
 */

public class MainBusinessFragment extends BaseFragment {
    public static final String TAG = MainBusinessFragment.class.getName();

    public static MainBusinessFragment newInstance() {
        Bundle args = new Bundle();
        MainBusinessFragment fragment = new MainBusinessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_business, container, false);
    }

    GridViewPager gridViewPager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridViewPager = (GridViewPager) findViewById(R.id.gvp);
        gridViewPager.setOnitemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int page = gridViewPager.getPage();
                // Converts page and cell into an index in the flat type list at eight cells per
                // page, e.g. page 1, position 5 gives 13; a null result leaves the list unchanged.
                GYBean.ShopType shopType = (GYBean.ShopType) gridViewPager.getPosition(page * 8 + position);
                if (shopType != null) {
                    // Picking a type discards the keyword and clears the search box, so only the
                    // type filters the list.
                    key = null;
                    ViewUtils.setContent(MainBusinessFragment.this.view, R.id.main_home_search_input, "");
                    cls = shopType.getCode();
                    start = 0;
                    loadListData();
                }
            }
        });
        RecyclerView mainBusinessItems = (RecyclerView) findViewById(R.id.main_business_items);
        businessAdapter = new MainBusinessAdapter(context);
        mainBusinessItems.setAdapter(businessAdapter);
        mainBusinessItems.setLayoutManager(new LinearLayoutManager(context));
        mainBusinessItems.addItemDecoration(baseActivity.vDecoration);
        mainBusinessItems.addOnScrollListener(new OnScrollListener() {
            @Override
            public void moveDown() {
                super.moveDown();
                // The next page number is derived from how many shops are loaded and the page
                // size.
                start = AppUtils.getPage(businessAdapter.getItemCount(), IConstant.PAGE_SIZE);
                loadListData();
            }
        });
        EditText editText = (EditText) findViewById(R.id.main_home_search_input);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ViewUtils.hideKeyboard(baseActivity);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    start = 0;
                    key = ViewUtils.getContent(v);
                    loadListData();
                }
                return false;
            }
        });
        findViewById(R.id.b_location).setOnClickListener(this);
        GYBean.LocationConfig config = DBUtils.getLocationConfig();
        // Without a stored config the label shows a locating placeholder, and city, latitude and
        // longitude keep their defaults of empty and 0.
        if (config != null) {
            ViewUtils.setContent(view, R.id.b_location, config.getCity());
            city = config.getCity();
            latitude = config.getLatitude();
            longitude = config.getLongitude();
        } else {
            ViewUtils.setContent(view, R.id.b_location, "定位中");
        }
        // The type grid and the first shop page are requested one after the other, and each reply
        // is handled on its own by URL.
        loadData();
        start = 0;
        loadListData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any exception while starting the city chooser is printed and swallowed, so the click
        // does nothing further.
        try {
            switch (v.getId()) {
                case R.id.b_location:
                    startActivityForResult(new Intent(context, ChooseCityActivity.class), 1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 读取分类
     */
    private final void loadData() {
        BaseHttpConnectPool.getInstance().addRequest("https://api.mall.example/app/shop/classa", null, baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://api.mall.example/app/shop/classa")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    // The built-in all type is re-added first on each reply, ahead of the server's
                    // types.
                    gridViewPager.clear();
                    gridViewPager.add(shopType);
                    for (int i = 0; i < returnList.getShopTypesCount(); i++) {
                        gridViewPager.add(returnList.getShopTypes(i));
                    }
                    gridViewPager.notifyDataSetChanged();
                } else if (url.equals("https://api.mall.example/app/shop/shoplist")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    if (returnList.getSysShopsCount() <= 0)
                        AppUtils.showMessage(context, "已加载全部");
                    // A start of 0 marks a fresh query and the list is replaced; otherwise the new
                    // shops are appended and only their range is notified, e.g. 15 loaded plus 15
                    // new notifies positions 15 to 29.
                    if (start == 0) {
                        businessAdapter.clear();
                        businessAdapter.addAll(returnList.getSysShopsList());
                        businessAdapter.notifyDataSetChanged();
                    } else {
                        int size = businessAdapter.getItemCount();
                        businessAdapter.addAll(returnList.getSysShopsList());
                        businessAdapter.notifyItemRangeInserted(size, returnList.getSysShopsCount());
                    }
                }
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }

    MainBusinessAdapter businessAdapter;
    /**
     * This synthetic all type is shown first in the grid; its code is never set, so choosing it
     * sends the code field's default.
     */
    GYBean.ShopType shopType = GYBean.ShopType.newBuilder().setLogo("drawable://2130837650").setName("全部").build();
    int start = 0;
    String cls = "";
    String key;
    /**
     * Location defaults kept when no stored config exists.
     */
    String city = "";
    double latitude = 0;
    double longitude = 0;

    final void loadListData() {
        GYBean.Page.Builder params = GYBean.Page.newBuilder();
        params.setClassA(cls);
        params.setPage(start);
        // The keyword is normalised before the location is appended, e.g. an empty key with
        // latitude 0 and longitude 0 gives ______0.0|0.0.
        if (StringUtils.isNull(key)) {
            key = "";
        }
        // City is set only when non-empty, so an unset city leaves the request's city field at its
        // default.
        if (StringUtils.isNotNull(city))
            params.setCity(city);
        // the keyword carries the location as a suffix
        params.setKeyWord(key + "______" + latitude + "|" + longitude);
        params.setPageSize(IConstant.PAGE_SIZE);
        BaseHttpConnectPool.getInstance().addRequest("https://api.mall.example/app/shop/shoplist", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result is treated as a city choice, since the city chooser is the only activity
        // this class starts for a result. Keyword, type and coordinates keep their earlier values,
        // and only the list reloads from page zero.
        if (resultCode == Activity.RESULT_OK) {
            city = data.getStringExtra(IConstant.BUNDLE_PARAMS);
            ViewUtils.setContent(view, R.id.b_location, city);
            start = 0;
            loadListData();
        }
    }
}
