package shop.ganyou.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shop.ganyou.activity.ChooseCityActivity;
import shop.ganyou.activity.CityAdapter;
import shop.ganyou.activity.ShowLocationActivity;
import shop.ganyou.bean.GYBean;
import shop.ganyou.dialog.ChoosePayTypeDialog;
import shop.ganyou.member.activity.MainActivity;
import shop.ganyou.member.activity.business.BusinessDetailActivity;
import shop.ganyou.member.activity.business.BusinessDetailOnlinePayActivity;
import shop.ganyou.member.activity.home.PaySuccessActivity;
import shop.ganyou.member.activity.mall.ChooseBusinessListActivity;
import shop.ganyou.member.activity.mall.ComfirmOrderActivity;
import shop.ganyou.member.activity.mall.MainMallChooseTypeActivity;
import shop.ganyou.member.activity.mall.MainMallProductDetailActivity;
import shop.ganyou.member.activity.mall.MainMallShopCartActivity;
import shop.ganyou.member.fragment.ProductNewFragment;
import shop.ganyou.member.fragment.business.MainBusinessFragment;
import shop.ganyou.model.City;
import shop.ganyou.standin.State;

/** Business and mall tabs from the app's start: merchants, paying one, products, the cart and a mall order. */
public class MallJobsTest extends AppTestBase {
    /** The device's position, as the location stand-in hands it to MainActivity. */
    static final String[] FIX = {"latitude", "30.5480", "longitude", "114.3350", "province", "湖北省", "city", "武汉市",
            "district", "武昌区", "address", "湖北省武汉市武昌区中北路1号", "citycode", "218"};

    /**
     * Set by tab; pickCity, merchant, cart and the tests read the activities it started, so tab
     * must run before any of them.
     */
    MainActivity main;

    @Before
    public void device() {
        // FIX alternates keys and values, so stepping by two pairs them: "location.latitude" gets
        // "30.5480", "location.city" the city name, and so on.
        for (int i = 0; i < FIX.length; i += 2) System.setProperty("location." + FIX[i], FIX[i + 1]);
        // Granting these up front keeps permission requests from interrupting MainActivity or the
        // tabs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void noFix() {
        for (int i = 0; i < FIX.length; i += 2) System.clearProperty("location." + FIX[i]);
    }

    /** Logs in as the verified member, lets MainActivity save the device's position, and opens a tab. */
    View tab(int button, String tag) throws Exception {
        main = logIn("13800000002", "ganyou2024");
        // The tab is opened only once the saved city appears in App.app's location config.
        waitFor("the saved position", () -> "武汉市".equals(App.app.locationConfig.getCity()));
        main.findViewById(button).performClick();
        // One frame lets the fragment transaction commit; before it, findFragmentByTag can return
        // null and getView would throw.
        frame();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f.getView();
    }

    /** Runs the main looper a little ahead, so that layout passes happen. */
    static void frame() {
        // Moving the looper clock 100 ms on runs posted layout and scroll callbacks that plain
        // idling would not reach yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of a list's rows, each scrolled into view. */
    static List<String> rows(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Reads each position through row, so rows off screen are scrolled in and bound before
        // their text is read.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(row(rv, i), id));
        return out;
    }

    static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    static View row(RecyclerView rv, int pos) {
        // A frame before scrolling gives the list its size; a frame after lays out the row, so the
        // view holder exists.
        frame();
        rv.scrollToPosition(pos);
        frame();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Scrolls a list to its end, as a finger does, so that its scroll listener sees it stop at the bottom. */
    static void scrollToEnd(RecyclerView rv) {
        frame();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        frame();
        // After jumping to the last row, a smooth scroll far past the end and two seconds of
        // looper time let the scroll finish, so the scroll listener sees it stop at the bottom; in
        // these tests that loads the next page.
        rv.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps a cell of a category pager's first page. */
    static void category(View tab, int cell) {
        // The pager's first child is its first page's GridView; performItemClick passes the cell
        // as both position and id.
        GridView grid = (GridView) ((ViewGroup) tab.findViewById(R.id.viewPager)).getChildAt(0);
        grid.performItemClick(null, cell, cell);
    }

    static void search(View tab, String word) {
        EditText e = tab.findViewById(R.id.main_home_search_input);
        e.setText(word);
        // Sends the search action as the keyboard would, which runs the tab's search on the typed
        // word.
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps the tab's city label, picks the city of that name in ChooseCityActivity and hands it back to the tab. */
    void pickCity(View tab, String name) {
        tab.findViewById(R.id.b_location).performClick();
        // Peeks the intent started for a result before next takes the started activity, because
        // receiveResult must be given that same intent.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        ChooseCityActivity cities = next(main, ChooseCityActivity.class);
        RecyclerView cityList = cities.findViewById(R.id.recyclerView);
        CityAdapter areas = (CityAdapter) cityList.getAdapter();
        // Scans the adapter positions for the first entry that is a City with the given name;
        // entries of other types are skipped.
        int i = 0;
        while (!(areas.getPosition(i) instanceof City && name.equals(areas.getPosition(i).getN()))) i++;
        row(cityList, i).performClick();
        assertTrue(cities.isFinishing());
        // Hands the picker's result back to MainActivity, which passes it on to the tab; the tab's
        // city label must then show the picked name.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals(name, text(tab, R.id.b_location));
    }

    /** Opens a merchant from the business tab and waits for its page. */
    BusinessDetailActivity merchant(int row, String name) throws Exception {
        RecyclerView list = tab(R.id.main_business, MainBusinessFragment.TAG).findViewById(R.id.main_business_items);
        // The fixed position sees three seeded shops, and the row is read only after all three
        // have arrived.
        waitFor("the shops", () -> list.getAdapter().getItemCount() == 3);
        row(list, row).performClick();
        BusinessDetailActivity shop = next(main, BusinessDetailActivity.class);
        waitFor("the shop's page", () -> name.equals(text(shop, R.id.business_name)));
        return shop;
    }

    /** A line of the member's cart at the stand-in, as adding the product puts it there. */
    static void inCart(int id, String code, int n, String color, String size) {
        // Finds the seeded product by code; Optional.get throws when no product has that code.
        GYBean.StoGoods g = server.state().goods.stream().filter(x -> x.getCode().equals(code)).findFirst().get();
        // Copies the product's name, logo and prices into the line, with its id, the member
        // 100002, the count and the colour and size codes.
        server.state().cart.add(GYBean.BusShopCar.newBuilder().setId(id).setAccid("100002").setGcode(code)
                .setGname(g.getFullname()).setGlogo(g.getGlogo()).setCashprice(g.getCashprice())
                .setSilverprice(g.getSilverprice()).setCostprice(g.getCostprice()).setBuynum(n)
                .setColorcode(color).setSizecode(size));
    }

    /** Opens the cart from the mall tab. */
    MainMallShopCartActivity cart(String amount) throws Exception {
        tab(R.id.main_mall, ProductNewFragment.TAG).findViewById(R.id.main_mall_shop_cart).performClick();
        MainMallShopCartActivity cart = next(main, MainMallShopCartActivity.class);
        // The cart's total text doubles as the sign that its lines have loaded, so each caller
        // passes the total it expects.
        waitFor("the cart", () -> amount.equals(text(cart, R.id.amount)));
        return cart;
    }

    /** The one bill opened for a provider in the test. */
    static State.Payment payment() {
        // Takes the first bill in the payments map; the tests that call this expect the map to
        // hold one bill.
        return server.state().payments.values().iterator().next();
    }

    @Test
    public void browseMerchants() throws Exception {
        View tab = tab(R.id.main_business, MainBusinessFragment.TAG);
        RecyclerView list = tab.findViewById(R.id.main_business_items);
        // The tab's city label comes from the saved position before any city is picked.
        assertEquals("武汉市", text(tab, R.id.b_location));
        waitFor("the shops near by", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("江城小馆", "悦颜美容", "惠民超市"), rows(list, R.id.item_business_name));
        // Distances are measured from the fixed position in FIX.
        assertEquals(List.of("1.1km", "7.0km", "7.3km"), rows(list, R.id.item_business_distance));
        assertEquals("金豆商家", rows(list, R.id.item_business_level).get(0));

        search(tab, "美容");
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("悦颜美容"), rows(list, R.id.item_business_name));
        // Cell 2 is the third cell of the category grid's first page.
        category(tab, 2); // 全部, 美食, 超市, 丽人
        waitFor("the markets", () -> rows(list, R.id.item_business_name).equals(List.of("惠民超市")));
        category(tab, 0);
        waitFor("all shops", () -> list.getAdapter().getItemCount() == 3);

        // 45 shops in another city: two pages of it
        for (int i = 0; i < 45; i++) {
            // Seeds 45 shops with coordinates near the second city, enough for two pages.
            server.state().shops.add(GYBean.SysShop.newBuilder().setAccid("S9" + i).setShortname("穗店" + i)
                    .setFullname("穗店" + i).setType("1").setBtypename("美食").setAddr("广东省广州市天河路" + i + "号")
                    .setLatitude(23.13).setLongitude(113.32).build());
        }
        pickCity(tab, "广州市");
        // Pages hold 40 rows: the first shows 40, and scrolling to the end loads the other 5 for
        // 45.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 40);
        assertEquals("穗店0", rows(list, R.id.item_business_name).get(0));
        scrollToEnd(list);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 45);
        assertEquals("穗店44", text(row(list, 44), R.id.item_business_name));
        // back to the member's own city from the second page: its shops alone
        pickCity(tab, "武汉市");
        waitFor("武汉's shops", () -> rows(list, R.id.item_business_name).equals(List.of("江城小馆", "悦颜美容", "惠民超市")));
    }

    @Test
    public void merchantPage() throws Exception {
        // Row 0 is the first shop; the name on its page is longer than the list's short name.
        BusinessDetailActivity shop = merchant(0, "江城小馆（楚河汉街店）");
        assertEquals("湖北省武汉市武昌区楚河汉街12号", text(shop, R.id.business_location));
        assertEquals("联系电话 027-88880001", text(shop, R.id.business_connect_type));
        assertEquals("营业时间 10:00-22:00", text(shop, R.id.business_consumer_time));
        assertEquals("本地家常菜 美食", text(shop, R.id.intro) + " " + text(shop, R.id.business_type));
        assertEquals(1, ((RecyclerView) shop.findViewById(R.id.imageList)).getAdapter().getItemCount());

        shop.findViewById(R.id.add_fav_btn).performClick();
        waitFor("the favourite", () -> "取消收藏".equals(text(shop, R.id.add_fav_btn)));
        // Adding a favourite stores a collect record of type 1 for the shop's account; tapping
        // again removes it, leaving the list empty.
        GYBean.BusCollect fav = server.state().collects.get(0);
        assertEquals("100002 1 S200001", fav.getAccid() + " " + fav.getType() + " " + fav.getObjid());
        shop.findViewById(R.id.add_fav_btn).performClick();
        waitFor("no favourite", () -> "+收藏".equals(text(shop, R.id.add_fav_btn)));
        assertTrue(server.state().collects.isEmpty());

        ShowLocationActivity place = open(shop, R.id.to_nav_btn, ShowLocationActivity.class);
        assertEquals("江城小馆（楚河汉街店）", text(place, R.id.location_shop_name));
        assertEquals("地址：湖北省武汉市武昌区楚河汉街12号", text(place, R.id.location_shop_addr));
        shop.findViewById(R.id.call_phone_btn).performClick();
        Intent call = shadowOf(shop).getNextStartedActivity();
        // The call button starts a dial intent with a tel: URI of the shop's phone number.
        assertEquals(Intent.ACTION_DIAL + " tel:027-88880001", call.getAction() + " " + call.getData());

        // the merchant leaves the stand-in: its page stays empty, and leaving the page is no fault
        server.state().shops.clear();
        // Rebuilds the shop page from the same intent after the shops are cleared, and waits for
        // its requests so the empty reply has been handled.
        ActivityController<BusinessDetailActivity> gone = Robolectric.buildActivity(BusinessDetailActivity.class, shop.getIntent()).setup();
        awaitRequests();
        frame();
        assertEquals("", text(gone.get(), R.id.business_name));
        gone.get().findViewById(R.id.previous).performClick();
        assertTrue(gone.get().isFinishing());
        gone.destroy();
    }

    @Test
    public void payMerchant() throws Exception {
        BusinessDetailActivity shop = merchant(0, "江城小馆（楚河汉街店）");
        BusinessDetailOnlinePayActivity pay = open(shop, R.id.online_pay_btn, BusinessDetailOnlinePayActivity.class);
        assertEquals("【ID:S200001】 江城小馆", text(pay, R.id.shop_name));
        pay.findViewById(R.id.submit_btn).performClick();
        // Submitting with no amount only brings the prompt toast.
        assertEquals("请输入支付金额", latestToast());
        pay.findViewById(R.id.pay_amount).performClick();
        keys(pay.findViewById(R.id.calculatorView), "25");
        // Keys "25" make the submit button read the amount to pay.
        assertEquals("确认付款￥25", text(pay, R.id.submit_btn));
        pay.findViewById(R.id.submit_btn).performClick();
        Dialog ways = ShadowDialog.getLatestDialog();
        // The ways dialog shows the 25.0 to pay and the member's 1000.0 gold.
        assertEquals("25.0元 1000.0粒", text(ways, R.id.amount) + " " + text(ways, R.id.glod_leave));
        ways.findViewById(R.id.submit).performClick(); // A: gold beans, the way chosen first
        // Typing the pay password on the dialog that follows completes the gold payment.
        keys(ShadowDialog.getLatestDialog().findViewById(R.id.calculatorView), "135790");
        waitFor("the gold payment", () -> "支付完成".equals(latestToast()));
        PaySuccessActivity done = next(pay, PaySuccessActivity.class);
        assertEquals("江城小馆 25.0 支付方式：A.金豆支付", text(done, R.id.paysuccess_store_name) + " "
                + text(done, R.id.paysuccess_store_price) + " " + text(done, R.id.paysuccess_store_result));
        // Gold drops 1000 − 25 = 975, and the shop's bill is saved with status 1 and 25.0 paid in
        // gold.
        assertEquals(975, server.account("100002").getGoldleft(), 0.001);
        GYBean.BusShopbill.Builder bill = server.state().shopBills.get(0);
        assertEquals("S200001 1 25.0", bill.getSaccid() + " " + bill.getStatus() + " " + bill.getPaygold());

        // B: cash, paid through Alipay, which answers unpaid
        BusinessDetailOnlinePayActivity cash = open(shop, R.id.online_pay_btn, BusinessDetailOnlinePayActivity.class);
        cash.findViewById(R.id.pay_amount).performClick();
        keys(cash.findViewById(R.id.calculatorView), "100");
        cash.findViewById(R.id.submit_btn).performClick();
        Dialog ways2 = ShadowDialog.getLatestDialog();
        ways2.findViewById(R.id.cash_silver).performClick(); // C first, then B after all
        ways2.findViewById(R.id.cash).performClick();
        ways2.findViewById(R.id.submit).performClick();
        // Choosing cash and submitting reveals the Alipay choice instead of paying at once; a
        // second submit then opens the Alipay bill.
        assertEquals(View.VISIBLE, ways2.findViewById(R.id.alipay_frame).getVisibility());
        ways2.findViewById(R.id.alipay).performClick();
        ways2.findViewById(R.id.submit).performClick();
        waitFor("Alipay's answer", () -> "支付失败".equals(latestToast()));
        State.Payment p = payment();
        // The bill is unpaid, for 100.0, of type 2, for the same shop, and gold stays 975.
        assertEquals("alipay false 100.0 2 S200001", p.provider + " " + p.paid + " " + p.order.getMoney() + " "
                + p.order.getType() + " " + p.order.getSaccid());
        assertEquals(0, server.state().shopBills.get(0).getStatus());
        assertEquals(975, server.account("100002").getGoldleft(), 0.001);

        // D at a silver-bean merchant: cash with gold beans given asks for their count first
        BusinessDetailOnlinePayActivity give = open(merchant(1, "悦颜美容会所"), R.id.online_pay_btn, BusinessDetailOnlinePayActivity.class);
        give.findViewById(R.id.pay_amount).performClick();
        keys(give.findViewById(R.id.calculatorView), "100");
        give.findViewById(R.id.submit_btn).performClick();
        // The first submit takes the dialog's default way; the second submits with no count typed
        // and only brings the prompt toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick(); // no count typed
        assertEquals("请输入数量", latestToast());
    }

    @Test
    public void browseProducts() throws Exception {
        View tab = tab(R.id.main_mall, ProductNewFragment.TAG);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitFor("the products", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("恩施玉露", "鸭脖", "纯棉T恤"), rows(list, R.id.item_main_mall_product_name));
        // Row 2 shows the cash price plus the silver price.
        assertEquals("￥59.0+20.0银豆", text(row(list, 2), R.id.item_main_mall_product_price1));
        search(tab, "鸭");
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("鸭脖"), rows(list, R.id.item_main_mall_product_name));

        // 45 more shirts: two pages of them
        for (int i = 0; i < 45; i++) {
            // Each shirt is put in category 2001 through goodsCate, so the clothes category finds
            // them.
            server.state().goods.add(GYBean.StoGoods.newBuilder().setCode("G3" + i).setId(100 + i).setSubname("衬衫" + i)
                    .setFullname("衬衫" + i).setCashprice(99).setSilverprice(10).build());
            server.state().goodsCate.put("G3" + i, "2001");
        }
        category(tab, 2); // 全部, 食品, 服饰
        waitFor("the first page of clothes", () -> list.getAdapter().getItemCount() == 40);
        assertEquals("纯棉T恤", text(row(list, 0), R.id.item_main_mall_product_name));
        scrollToEnd(list);
        // 46 rows: the seeded T-shirt plus the 45 shirts, 40 on the first page and 6 after
        // scrolling to the end.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 46);
        assertEquals("衬衫44", text(row(list, 45), R.id.item_main_mall_product_name));

        tab.findViewById(R.id.main_mall_choose_type).performClick();
        // Peeked before next takes the activity, since receiveResult needs that intent.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        MainMallChooseTypeActivity types = next(main, MainMallChooseTypeActivity.class);
        RecyclerView typeList = types.findViewById(R.id.recyclerView);
        waitFor("the categories", () -> typeList.getAdapter().getItemCount() == 5); // 食品, 茶叶, 零食, 服饰, T恤
        assertEquals("茶叶", text(row(typeList, 1), R.id.item_child_name));
        row(typeList, 1).performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        // Picking the second category narrows the list to one product.
        waitFor("the teas", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("恩施玉露"), rows(list, R.id.item_main_mall_product_name));
    }

    @Test
    public void productPage() throws Exception {
        RecyclerView list = tab(R.id.main_mall, ProductNewFragment.TAG).findViewById(R.id.recyclerView);
        waitFor("the products", () -> list.getAdapter().getItemCount() == 3);
        row(list, 2).performClick(); // product 3
        MainMallProductDetailActivity item = next(main, MainMallProductDetailActivity.class);
        waitFor("the product's page", () -> !text(item, R.id.product_name).isEmpty());
        assertEquals("纯棉圆领T恤 ￥59.0+20.0银豆", text(item, R.id.product_name) + " " + text(item, R.id.product_price1));
        RecyclerView colors = item.findViewById(R.id.colors), sizes = item.findViewById(R.id.sizes);
        assertEquals(List.of("白色", "黑色"), rows(colors, R.id.item_color_name));
        assertEquals(List.of("M", "L"), rows(sizes, R.id.item_size_name));
        row(colors, 1).performClick();
        row(sizes, 1).performClick();
        item.findViewById(R.id.item_add).performClick();
        item.findViewById(R.id.item_add).performClick();
        item.findViewById(R.id.item_remove).performClick();
        // Two adds and one remove leave 2, so the quantity starts at 1.
        assertEquals("2", text(item, R.id.item_quantity));
        item.findViewById(R.id.add_to_shop_cart).performClick();
        waitFor("the cart", () -> "添加成功".equals(latestToast()));
        // The cart line records the product code, colour C02, size L and the count of 2.
        GYBean.BusShopCar.Builder line = server.state().cart.get(0);
        assertEquals("100002 G2001 C02 L 2", line.getAccid() + " " + line.getGcode() + " " + line.getColorcode() + " "
                + line.getSizecode() + " " + line.getBuynum());

        item.findViewById(R.id.add_fav_btn).performClick();
        waitFor("the favourite", () -> "取消收藏".equals(text(item, R.id.add_fav_btn)));
        // Type 2 marks a product favourite, where shops use type 1.
        assertEquals("2 G2001", server.state().collects.get(0).getType() + " " + server.state().collects.get(0).getObjid());

        item.findViewById(R.id.immediately_buy).performClick();
        // Buying now adds the chosen 2 again and opens the order screen; the line that already
        // held 2 then holds 4.
        waitFor("buying now", item::isFinishing);
        next(item, ComfirmOrderActivity.class);
        assertEquals(4, server.state().cart.get(0).getBuynum());
    }

    @Test
    public void shopCart() throws Exception {
        inCart(901, "G1001", 1, "", "");
        inCart(902, "G1002", 2, "", "");
        // The seeded prices give 167.80 cash and 20 silver: tea 88.00 + 10 silver, duck 39.90 + 5
        // silver each, so 88.00 + 2 × 39.90 = 167.80 and 10 + 2 × 5 = 20.
        MainMallShopCartActivity cart = cart("167.80￥+20.00银豆");
        RecyclerView lines = cart.findViewById(R.id.recyclerView);
        assertEquals(List.of("恩施玉露绿茶 250g", "周黑鸭鸭脖 400g"), rows(lines, R.id.item_name));
        row(lines, 0).findViewById(R.id.item_add).performClick();
        // One more tea adds 88.00 and 10 silver: 255.80 and 30.00.
        waitFor("one more tea", () -> "255.80￥+30.00银豆".equals(text(cart, R.id.amount)));
        assertEquals("2", text(row(lines, 0), R.id.item_quantity));
        row(lines, 1).findViewById(R.id.item_remove).performClick();
        // One duck fewer takes off 39.90 and 5: 215.90 and 25.00; the server's line count drops to
        // 1.
        waitFor("one duck neck less", () -> "215.90￥+25.00银豆".equals(text(cart, R.id.amount)));
        assertEquals("1", text(row(lines, 1), R.id.item_quantity));
        assertEquals(1, server.state().cart.get(1).getBuynum());
        row(lines, 0).findViewById(R.id.item_remove_to_shop_cart).performClick();
        // Removing the tea line leaves one duck: 39.90 and 5.00, with one line left on the server.
        waitFor("the tea removed", () -> "39.90￥+5.00银豆".equals(text(cart, R.id.amount)));
        assertEquals(List.of("周黑鸭鸭脖 400g"), rows(lines, R.id.item_name));
        assertEquals(1, server.state().cart.size());
        ComfirmOrderActivity order = open(cart, R.id.shop_cart_clearling_btn, ComfirmOrderActivity.class);
        // Going to the order closes the cart, and the order shows 39.9 to pay.
        assertTrue(cart.isFinishing());
        waitFor("the order's total", () -> "实付金额：￥39.9".equals(text(order, R.id.amount)));
    }

    @Test
    public void confirmOrder() throws Exception {
        inCart(901, "G1001", 1, "", "");
        inCart(902, "G2001", 1, "C01", "M");
        // Tea 88.00 + 10 silver plus one shirt at 59.0 + 20 silver give 147.00 and 30.00.
        ComfirmOrderActivity order = open(cart("147.00￥+30.00银豆"), R.id.shop_cart_clearling_btn, ComfirmOrderActivity.class);
        waitFor("the totals", () -> "实付金额：￥147.0".equals(text(order, R.id.amount)));
        // The member's 200 silver covers the order's 30.
        assertEquals("200.00粒 30.0粒", text(order, R.id.leave_silver_count) + " " + text(order, R.id.pay_silver_count));

        order.findViewById(R.id.choose_address).performClick();
        // Peeked before next, because the pickup picker's result must go back against the intent
        // the order started.
        Intent pick = shadowOf(order).peekNextStartedActivityForResult().intent;
        ChooseBusinessListActivity points = next(order, ChooseBusinessListActivity.class);
        RecyclerView pl = points.findViewById(R.id.recyclerView);
        waitFor("the pickup points", () -> pl.getAdapter().getItemCount() == 2);
        assertEquals(List.of("武昌区中南路7号 甘优自提点", "江汉区新华路218号 甘优自提点"), rows(pl, R.id.item_address));
        // Selection is made through the row's item_root view, and submit closes the picker with
        // the second point.
        row(pl, 1).findViewById(R.id.item_root).performClick();
        points.findViewById(R.id.submit).performClick();
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(points).getResultIntent());
        assertEquals("江汉区新华路218号 甘优自提点", text(order, R.id.consumer_address));

        order.findViewById(R.id.shop_cart_clearling_btn).performClick();
        waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() instanceof ChoosePayTypeDialog);
        // Placing the order saves one bill with the chosen address, two detail lines, 147.0 cash,
        // 30.0 silver and status 0, and empties the cart.
        GYBean.BusBill.Builder bill = server.state().orders.get(0);
        assertEquals("江汉区新华路218号 甘优自提点 2 147.0 30.0 0", bill.getRecaddr() + " " + bill.getDetailsCount() + " "
                + bill.getPaycash() + " " + bill.getPaysilver() + " " + bill.getStatus());
        assertTrue(server.state().cart.isEmpty());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("147.0元", text(pay, R.id.amount));
        pay.findViewById(R.id.submit).performClick(); // WeChat, the way chosen first
        // Submitting first with WeChat must open a bill with provider "wxpay".
        waitFor("WeChat's order", () -> "wxpay".equals(payment().provider));
        pay.findViewById(R.id.alipay).performClick();
        pay.findViewById(R.id.submit).performClick();
        waitFor("Alipay's answer", () -> "支付失败".equals(latestToast()));
        // After Alipay answers failure, the bill is still unpaid, the order keeps status 0 and
        // silver stays at 200.
        assertEquals("alipay false 0", payment().provider + " " + payment().paid + " " + bill.getStatus());
        assertEquals(200, server.account("100002").getSilverleft(), 0.001);
    }
}
