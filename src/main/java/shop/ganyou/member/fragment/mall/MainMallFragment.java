/*
 * Shows the mall: a grid of goods under a header row of categories, with pull-to-refresh, category
 * filtering, keyword search and page-by-page loading at the end of the list. The filter state
 * lives in the fields classa, key and start; each trigger (refresh, category tap, chosen type,
 * search, scroll to bottom) sets them and calls loadListData, which sends them as a Page request.
 * Two replies come back through httpSuccess and are told apart by URL: the category list rebuilds
 * stoGcates, and the goods list either replaces the adapter's contents when start is 0 or appends
 * to them. The adapter's first item is always the category list, which the layout stretches across
 * both columns.
 */
package shop.ganyou.member.fragment.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import shop.ganyou.member.fragment.BaseFragment;
import shop.ganyou.member.viewhelper.OnScrollListener;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMallFragment extends BaseFragment {
    public final static String TAG=MainMallFragment.class.getName();
    /**
     * Fixed first category entry with a drawable logo; it is added before the server's categories
     * on every category reply.
     */
    GYBean.StoGcate stoGcate=GYBean.StoGcate.newBuilder().setLogo("drawable://2130837650").setName("全部").build();
    /**
     * Page index sent with the goods request; 0 means the reply replaces the list instead of
     * appending.
     */
    int start=0;
    /**
     * Category code used as the goods filter; empty until a category is chosen.
     */
    String classa ="";
    String key;
    /**
     * Same list object the adapter holds as its first item, so clearing and refilling it changes
     * the header row in place.
     */
    List<GYBean.StoGcate> stoGcates=new ArrayList<>();
    MainMallProductAdapter mallProductAdapter;
    SwipeRefreshLayout srl;

    public static MainMallFragment newInstance() {
        Bundle args = new Bundle();
        MainMallFragment fragment = new MainMallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_mall, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.main_mall_choose_type).setOnClickListener(this);
        findViewById(R.id.main_mall_shop_cart).setOnClickListener(this);
        srl=(SwipeRefreshLayout)findViewById(R.id.srl);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads page 0 with the current category and keyword.
                start=0;
                loadListData();
            }
        });
        RecyclerView mainMallProducts=(RecyclerView)findViewById(R.id.main_mall_products);
        mallProductAdapter=new MainMallProductAdapter(context, new MainMallProductAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(GYBean.StoGcate stoGcate) {
                if(stoGcate!=null){
                    // Picking a category from the header drops any search keyword and empties the
                    // search box before reloading page 0.
                    key=null;
                    ViewUtils.setContent(MainMallFragment.this.view, R.id.main_home_search_input, "");
                    classa =stoGcate.getCode();
                    start=0;
                    loadListData();
                }
            }
        });
        mainMallProducts.setAdapter(mallProductAdapter);
        GridLayoutManager layoutManager=new GridLayoutManager(context,2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0, the category header, spans both grid columns; every product takes
                // one, giving two products per row.
                return mallProductAdapter.getItemViewType(position)==0?2:1;
            }
        });
        mainMallProducts.setLayoutManager(layoutManager);
        mainMallProducts.addItemDecoration(baseActivity.vDecoration);
        mainMallProducts.addItemDecoration(baseActivity.hDecoration);
        mainMallProducts.addOnScrollListener(new OnScrollListener() {
            @Override
            public void moveDown() {
                super.moveDown();
                // The next page index comes from AppUtils.getPage on the current item count, which
                // includes the header item.
                start= AppUtils.getPage(mallProductAdapter.getItemCount(),IConstant.PAGE_SIZE);
                loadListData();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if(!recyclerView.canScrollVertically(1)){
                            // Loads more only when the list has stopped at its bottom edge and the
                            // goods count, item count minus the header, is a whole multiple of
                            // PAGE_SIZE. With PAGE_SIZE 10, 21 items (header plus 20 goods) loads
                            // more, while 25 items means the last page was short and loading
                            // stops.
                            if((recyclerView.getAdapter().getItemCount()-1)%IConstant.PAGE_SIZE==0){
                                moveDown();
                            }
                        }
                        break;
                }
            }
        });
        EditText editText=(EditText)findViewById(R.id.main_home_search_input);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden on any editor action, but only the search action reloads;
                // returning false leaves the default handling in place.
                ViewUtils.hideKeyboard(baseActivity);
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    start=0;
                    key=ViewUtils.getContent(v);
                    loadListData();
                }
                return false;
            }
        });
        // Categories and page 0 of goods are requested together, and their replies may arrive in
        // either order.
        loadData();
        start=0;
        loadListData();
    }

    final void loadData(){
        // The category request carries no body.
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/bus/classA",null,baseHttpHandler);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.main_mall_shop_cart:
                startActivity(new Intent(context, MainMallShopCartActivity.class));
                break;
            case R.id.main_mall_choose_type:
                // Request code 1 is matched in onActivityResult to read the chosen category.
                startActivityForResult(new Intent(context, MainMallChooseTypeActivity.class),1);
                break;
        }
    }

    @Override
    public void httpErr(HttpResponseModel message) throws Exception {
        super.httpErr(message);
        // Ends the refresh spinner when a request fails, as httpSuccess does for every reply.
        srl.setRefreshing(false);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        final String url=message.getRequestUrl();
        GYBean.BaseRsp rsp=GYBean.BaseRsp.parseFrom(message.getResponse());
        srl.setRefreshing(false);
        switch (rsp.getStatus()){
            case 200:
                if(url.equals("https://app1.shop.example/app/bus/classA")){
                    GYBean.ReturnList returnList=GYBean.ReturnList.parseFrom(rsp.getData());
                    // Rebuilds the list with the fixed entry first. The adapter's first item is this
                    // same list, so products already shown stay below it.
                    stoGcates.clear();
                    stoGcates.add(stoGcate);
                    stoGcates.addAll(returnList.getStoGcatesList());
                    // Adds the header only when the adapter is empty; if goods already arrived,
                    // the header they were added with is this same list, so a notify is enough.
                    if(mallProductAdapter.getItemCount()==0){
                        mallProductAdapter.add(stoGcates)  ;
                    }
                    mallProductAdapter.notifyDataSetChanged();
                }else if(url.equals("https://app1.shop.example/app/bus/goodslist")){
                    GYBean.ReturnList returnList=GYBean.ReturnList.parseFrom(rsp.getData());
                    // An empty page only shows the notice; the branches below still run, so a
                    // page-0 reply with no goods leaves just the header.
                    if(returnList.getStoGoodsCount()<=0){
                        AppUtils.showMessage(context,"已加载全部");
                    }
                    // Page 0 rebuilds everything with a full notify, while later pages append and
                    // notify only the inserted range starting at the old count.
                    if(start==0){
                        mallProductAdapter.clear();
                        mallProductAdapter.add(stoGcates);
                        for(int i=0;i<returnList.getStoGoodsCount();i++){
                            mallProductAdapter.add(returnList.getStoGoods(i));
                        }
                        mallProductAdapter.notifyDataSetChanged();
                    }else{
                        int size=mallProductAdapter.getItemCount();
                        for(int i=0;i<returnList.getStoGoodsCount();i++){
                            mallProductAdapter.add(returnList.getStoGoods(i));
                        }
                        mallProductAdapter.notifyItemRangeInserted(size,returnList.getStoGoodsCount());
                    }

                }
                break;
            case 400:
                // Status 400 shows the server's message; other statuses change nothing.
                AppUtils.showMessage(context, rsp.getMsg());
                break;
            default:
                break;
        }
    }

    final void loadListData(){
        // The image loader's memory cache is emptied before every goods request.
        ImageLoader.getInstance().clearMemoryCache();
        //加载商品
        GYBean.Page.Builder params=GYBean.Page.newBuilder();
        params.setClassA(classa);
        params.setPage(start);
        // A missing keyword is stored and sent as an empty string, so the field is never null
        // after the first load.
        if(StringUtils.isNull(key)){
            key="";
        }
        params.setKeyWord(key);
        params.setPageSize(IConstant.PAGE_SIZE);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/bus/goodslist", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(baseActivity.RESULT_OK==resultCode){
            if(1==requestCode){
                // Takes the category code chosen on the type screen and reloads page 0; unlike a
                // header tap, the current search keyword is kept.
                classa =data.getStringExtra(IConstant.BUNDLE_PARAMS);
                Logger.log(">>>>"+ classa);
                start=0;
                loadListData();
            }
        }
    }
}
