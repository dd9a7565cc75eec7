/*
 * Shows the mall's products under a paged grid of categories, with a keyword search box and a
 * two-column list that loads further pages when scrolled down. A category tap in the grid or the
 * adapter, the search action and a type picked in a separate activity each reset the page to zero
 * and call loadListData with the current category code and keyword. Both requests answer through
 * the shared baseHttpHandler into httpSuccess, which tells them apart by request URL. The category
 * reply rebuilds the grid, and the goods reply either replaces the list on page zero or appends to
 * it.
 */
package shop.ganyou.member.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.mall.MainMallChooseTypeActivity;
import shop.ganyou.member.activity.mall.MainMallShopCartActivity;
import shop.ganyou.member.adapter.mall.MainMallProductAdapter;
import shop.ganyou.member.viewhelper.OnScrollListener;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.GridViewPager;

public class ProductNewFragment extends BaseFragment {
    public static final String TAG = ProductNewFragment.class.getName();

    public static ProductNewFragment newInstance() {
        Bundle args = new Bundle();
        ProductNewFragment fragment = new ProductNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_new, container, false);
    }

    GridViewPager gvp;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gvp = (GridViewPager) findViewById(R.id.gvp);
        gvp.setOnitemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int page = gvp.getPage();
                // Maps the tapped cell to the flat category list at eight cells per page, e.g.
                // page 2, position 3 gives index 19.
                GYBean.StoGcate stoGcate = (GYBean.StoGcate) gvp.getPosition(page * 8 + position);
                // A category choice drops the keyword and empties the search box, so the list is
                // filtered by category alone.
                key = null;
                ViewUtils.setContent(getView(), R.id.main_home_search_input, "");
                classa = stoGcate.getCode();
                start = 0;
                loadListData();
            }
        });
        findViewById(R.id.main_mall_choose_type).setOnClickListener(this);
        findViewById(R.id.main_mall_shop_cart).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mallProductAdapter = new MainMallProductAdapter(context, new MainMallProductAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(GYBean.StoGcate stoGcate) {
                if (stoGcate != null) {
                    key = null;
                    ViewUtils.setContent(getView(), R.id.main_home_search_input, "");
                    classa = stoGcate.getCode();
                    start = 0;
                    loadListData();
                }
            }
        });
        recyclerView.setAdapter(mallProductAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = mallProductAdapter.getItemViewType(position);
                // view type 0 spans the full row
                return viewType == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(baseActivity.vDecoration);
        recyclerView.addItemDecoration(baseActivity.hDecoration);
        recyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void moveDown() {
                super.moveDown();
                // Asks for the page that follows the items already loaded, derived from the
                // adapter's item count and the page size.
                start = AppUtils.getPage(mallProductAdapter.getItemCount(), IConstant.PAGE_SIZE);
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
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        // Categories and the first product page are requested one after the other, and httpSuccess
        // handles each reply on its own by URL.
        loadData();
        start = 0;
        loadListData();
    }

    final void loadData() {
        BaseHttpConnectPool.getInstance().addRequest("https://api.mall.example/app/bus/classA", null, baseHttpHandler);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.main_mall_shop_cart:
                startActivity(
                        new Intent(context, MainMallShopCartActivity.class));
                break;
            case R.id.main_mall_choose_type:
                startActivityForResult(new Intent(context,
                        MainMallChooseTypeActivity.class), 1);
                break;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            // Only status 200 and 400 are acted on; any other status is ignored.
            case 200:
                if (url.equals("https://api.mall.example/app/bus/classA")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    // The list is rebuilt with the built-in all entry first, so the grid's first
                    // cell is that entry and the server's categories follow it.
                    stoGcates.clear();
                    stoGcates.add(stoGcate);
                    stoGcates.addAll(returnList.getStoGcatesList());
                    gvp.clear();
                    if (stoGcates != null) {
                        int count = stoGcates.size();
                        for (int i = 0; i < count; i++) {
                            gvp.add(stoGcates.get(i));
                        }
                    }
                    gvp.notifyDataSetChanged();
                } else if (url.equals("https://api.mall.example/app/bus/goodslist")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    // An empty page shows the all-loaded message, also on page zero, where the
                    // list below is still cleared.
                    if (returnList.getStoGoodsCount() <= 0)
                        AppUtils.showMessage(context, "已加载全部");
                    if (start == 0) {
                        mallProductAdapter.clear();
                        for (int i = 0; i < returnList.getStoGoodsCount(); i++) {
                            mallProductAdapter.add(returnList.getStoGoods(i));
                        }
                        mallProductAdapter.notifyDataSetChanged();
                    } else {
                        // Appending notifies only the new range, e.g. 20 existing items plus 10
                        // new ones notify positions 20 to 29.
                        int size = mallProductAdapter.getItemCount();
                        for (int i = 0; i < returnList.getStoGoodsCount(); i++) {
                            mallProductAdapter.add(returnList.getStoGoods(i));
                        }
                        mallProductAdapter.notifyItemRangeInserted(size, returnList.getStoGoodsCount());
                    }
                }
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }

    RecyclerView recyclerView;
    MainMallProductAdapter mallProductAdapter;
    /**
     * This synthetic all category is placed first in the grid; its code is never set, so selecting
     * it sends the code field's default.
     */
    GYBean.StoGcate stoGcate = GYBean.StoGcate.newBuilder().setLogo("drawable://2130837650").setName("全部").build();
    /**
     * Page index sent with the goods request; 0 means the list is replaced rather than appended.
     */
    int start = 0;
    /**
     * Starts empty, so the first list request sends an empty category code.
     */
    String classa = "";
    String key;
    List<GYBean.StoGcate> stoGcates = new ArrayList<>();

    final void loadListData() {
        ImageLoader.getInstance().clearMemoryCache();
        GYBean.Page.Builder params = GYBean.Page.newBuilder();
        params.setClassA(classa);
        params.setPage(start);
        // A null keyword is stored back as an empty string, so the request carries a keyword every
        // time.
        if (StringUtils.isNull(key)) {
            key = "";
        }
        params.setKeyWord(key);
        params.setPageSize(IConstant.PAGE_SIZE);
        BaseHttpConnectPool.getInstance().addRequest("https://api.mall.example/app/bus/goodslist", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the one used when opening the type chooser in onClick; the
                // chosen code replaces the category while the current keyword is kept.
                case 1:
                    classa = data.getStringExtra(IConstant.BUNDLE_PARAMS);
                    Logger.log(">>>>" + classa);
                    start = 0;
                    loadListData();
                    break;
            }
        }
    }
}
