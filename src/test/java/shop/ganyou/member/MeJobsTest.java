/*
 * Drives the member app's Me-tab screens end to end under Robolectric, checking both what each
 * screen shows and what the server recorded. Each test first fills collections in the server state
 * reached through st(), then logs in with me() and opens one screen from the Me tab. The screens
 * load when they open, so the state is seeded before opening them. The collections test adds rows
 * later and has to pause and resume its screen before the list shows them. The row, text, select,
 * dialog and confirm helpers idle the main looper before they read views, because list rows and
 * dialogs only exist after posted work has run. The final checks read the same state back to
 * confirm what each action changed.
 */
package shop.ganyou.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import shop.ganyou.bean.GYBean.*;
import shop.ganyou.member.activity.MainActivity;
import shop.ganyou.member.activity.business.BusinessDetailActivity;
import shop.ganyou.member.activity.common.TakepictureActiviy;
import shop.ganyou.member.activity.mall.MainMallProductDetailActivity;
import shop.ganyou.member.activity.me.*;
import shop.ganyou.standin.State;

/** The Me tab's jobs, from the app's start: member 100002 logs in and opens each screen from the Me tab. */
public class MeJobsTest extends AppTestBase {
    /**
     * Member id of the logged-in account; screens print it as "ID:100002", and keys in the
     * hidden-record set begin with it.
     */
    static final String ME = "100002";

    /**
     * Logs in, switches to the Me tab and waits until the tab's id line shows this member. Every
     * test starts from the returned main activity.
     */
    static MainActivity me() throws InterruptedException {
        MainActivity main = logIn("13800000002", "ganyou2024");
        main.findViewById(R.id.main_me).performClick();
        // The null check comes first because the Me tab's views may not be inflated yet right
        // after the click.
        waitFor("the Me tab", () -> main.findViewById(R.id.me_user_id) != null && ("ID:" + ME).equals(text(main, R.id.me_user_id)));
        return main;
    }

    /**
     * Called again on each use rather than cached, so every read sees the server's current state
     * object.
     */
    static State st() { return server.state(); }

    /**
     * Counts items in the screen's RecyclerView adapter, not laid-out rows, so the count includes
     * items scrolled off screen.
     */
    static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * Runs pending main-looper work first so the adapter's latest data is bound.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and the
     * itemView access would then throw.
     */
    static View row(Activity a, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The texts of these views of a screen, a dialog or a row, joined by spaces (no ids: the text view's own). */
    static String text(Object in, int... ids) {
        // With no ids the object itself must be a TextView; any other type fails the cast.
        if (ids.length == 0) return String.valueOf(((TextView) in).getText());
        // An Activity or Dialog is searched from its window's decor view and anything else is
        // taken as the root view. For example, text(row, name, count) on a row gives "name count".
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        StringBuilder out = new StringBuilder();
        // A separator is added only once the builder holds text, so there is no leading space. An
        // id missing under the root makes findViewById return null and the getText call throw.
        for (int id : ids) out.append(out.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        return out.toString();
    }

    static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    /** Picks a spinner entry once the screen has settled; the listener hears it once, from layout, as on a device. */
    static void select(Activity a, int spinner, int position) throws InterruptedException {
        // Idles the main looper every 20 ms for about half a second so pending layout passes
        // finish before the selection. Otherwise the listener's own layout-time callback could
        // arrive after, or merge with, the chosen selection.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The property is set just for this one setSelection call and cleared right after, so
        // spinners elsewhere keep Robolectric's default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Idling first lets a dialog shown through posted work appear. The result is whichever dialog
     * was shown last, not necessarily one that is still open.
     */
    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The app's confirmation dialogs put their confirm action on the neutral button. The cast
     * fails if the latest dialog is not a support AlertDialog.
     */
    static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    /** A mall order as the stand-in's busorder makes it (two teas), with its bill open for payment. */
    static void mallOrder(int id, int status) {
        // Bill numbers and dates are built from the id: id 1 gives bill number SC20240501, and the
        // day digit is id % 10. The amounts agree with the two lines: 2 × 88 cash = 176 and 2 × 10
        // silver = 20, with 176 + 20 = 196 as the total fee.
        BusBill.Builder o = BusBill.newBuilder().setId(id).setBillno("SC2024050" + id).setStatus(status).setType(0)
                .setSname("商城订单").setMaccid(ME).setRecname("李四").setRecaddr("武昌区中南路7号 甘优自提点")
                .setCreatedate("2024-05-0" + (id % 10) + " 10:00:00").setTotalfee(196).setPaycash(176).setPaysilver(20)
                .addDetails(BusBilldetail.newBuilder().setGname("恩施玉露绿茶 250g").setGlogo("goods/g1.png")
                        .setBuynu(2).setCashprice(88).setSilverprice(10));
        // The builder itself is stored, not a built message, so later changes such as a status set
        // by cancel or refund show up through st().orders.
        st().orders.add(o);
        // A payment record keyed by bill number links the bill to this order, so the pay dialog
        // can find an open bill for it.
        State.Payment p = new State.Payment();
        p.mall = o;
        st().payments.put(o.getBillno(), p);
    }

    /**
     * Returns a mutable ArrayList rather than the fixed-size Arrays.asList view, because the
     * silver ledger test appends 43 more entries to the list afterwards.
     */
    @SafeVarargs
    static <T> List<T> listOf(T... items) { return new ArrayList<>(Arrays.asList(items)); }

    /**
     * Reads one view per row for rows 0 to count-1. Each row() call idles the looper again, so the
     * rows must all fit the laid-out range.
     */
    static List<String> rowTexts(Activity a, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(a); i++) out.add(text(row(a, i), id));
        return out;
    }

    @Test
    public void orderHistoryByKindAndStatusThenHideAFinishedOrder() throws Exception {
        // Statuses 0, 4 and 1 give the three labels asserted below, in insertion order; only
        // status 4 is shown with a hide button.
        mallOrder(1, 0);
        mallOrder(2, 4);
        mallOrder(3, 1);
        // An in-store bill, kept separate from the mall orders, which appears only after the type
        // toggle is clicked.
        st().shopBills.add(BusShopbill.newBuilder().setId(4).setStatus(1).setBillno("XF20240504").setSname("江城小馆")
                .setSlogo("shop/s1.png").setCreatedate("2024-05-04 12:00:00").setPaygold(50).setMaccid(ME).setSaccid("S200001"));
        MainMeConsumerListActivity list = open(me(), R.id.main_me_consumer_list, MainMeConsumerListActivity.class);
        waitFor("the mall orders", () -> rows(list) == 3);
        assertEquals("3", text(list, R.id.consumer_count));
        // Rows keep insertion order: order 1 (status 0), order 2 (status 4), order 3 (status 1).
        assertEquals(Arrays.asList("待付款", "已成交", "待发货"), rowTexts(list, R.id.item_order_status));
        // The row price shows the paycash and paysilver set by mallOrder, 176 and 20, not the 196
        // total.
        assertEquals("￥176.0+20.0银豆", text(row(list, 0), R.id.item_price));
        // The unpaid order (row 0) has no hide button, unlike the finished order checked below.
        assertFalse(row(list, 0).findViewById(R.id.item_order_hide_btn).isShown());

        // Spinner position 1 filters to status 0, which leaves only order 1 (bill SC20240501).
        select(list, R.id.order_status, 1); // 待付款: status 0
        waitFor("the unpaid orders", () -> rows(list) == 1);
        assertEquals("SC20240501", text(row(list, 0), R.id.item_consumer_no));

        select(list, R.id.order_status, 0);
        waitFor("all mall orders", () -> rows(list) == 3);
        // Row 1 is order 2, with status 4, once the filter is back to all.
        View finished = row(list, 1).findViewById(R.id.item_order_hide_btn);
        assertTrue(finished.isShown());
        finished.performClick();
        confirm();
        waitFor("the hidden order gone", () -> rows(list) == 2);
        // A hidden order is recorded as member id, then 1, then the order id: here 100002/1/2.
        assertTrue(st().hidden.contains(ME + "/1/2"));

        // Switches the list from mall orders to in-store bills; the wait checks the merchant name
        // so it does not pass on a stale mall row.
        list.findViewById(R.id.uni_type).performClick();
        waitFor("the in-store bills", () -> rows(list) == 1 && "江城小馆".equals(text(row(list, 0), R.id.item_consumer_type)));
        // In-store bills show their gold amount, 50, with status 1 labelled as settled.
        assertEquals("50.0金豆 已结算", text(row(list, 0), R.id.item_price, R.id.item_order_status));
    }

    @Test
    public void mallOrderPagePaysCancelsOrAsksRefund() throws Exception {
        // One unpaid order (status 0) and one order with status 2. The second is the one that
        // offers a refund instead of pay and cancel.
        mallOrder(1, 0);
        mallOrder(3, 2);
        MainMeConsumerListActivity list = open(me(), R.id.main_me_consumer_list, MainMeConsumerListActivity.class);
        waitFor("the mall orders", () -> rows(list) == 2);
        // Opening the detail from a row of the list; next() yields the activity the click started.
        row(list, 0).findViewById(R.id.item_detail).performClick();
        MainMeConsumerDetailActivity unpaid = next(list, MainMeConsumerDetailActivity.class);
        waitFor("its lines", () -> rows(unpaid) == 1);
        assertEquals("恩施玉露绿茶 250g 购买数量：2", text(row(unpaid, 0), R.id.item_product_name, R.id.item_product_buy_count));
        assertEquals("共计2.0件商品 合计：￥176.0+20.0银豆 订单编号：SC20240501", text(unpaid, R.id.order_heji, R.id.order_num));
        // An unpaid order shows pay and cancel and hides refund. The shipped order below shows the
        // reverse.
        assertTrue(shown(unpaid, R.id.comfirm_pay_rt) && shown(unpaid, R.id.cancle_consumer_rt) && !shown(unpaid, R.id.apply_refund_rt));

        // The pay dialog amount is the cash part only, 176, without the 20 silver.
        unpaid.findViewById(R.id.comfirm_pay).performClick();
        Dialog pay = dialog();
        assertEquals("176.0元", text(pay, R.id.amount));
        pay.findViewById(R.id.alipay).performClick();
        pay.findViewById(R.id.submit).performClick();
        // The provider answers with a failure, so the bill is recorded with its provider but stays
        // unpaid.
        waitFor("the provider's answer", () -> "支付失败".equals(latestToast()));
        State.Payment bill = st().payments.get("SC20240501");
        assertEquals("alipay", bill.provider);
        // After the failed payment the order is still unpaid, so the cancel below acts on an open
        // order.
        assertFalse(bill.paid);
        pay.findViewById(R.id.close_btn).performClick();

        // Cancelling finishes the detail screen and moves the first order (order 1) to status 5.
        unpaid.findViewById(R.id.cancle_consumer).performClick();
        waitFor("the cancel", unpaid::isFinishing);
        assertEquals("申请已提交", latestToast());
        // orders.get(0) is order 1 because mallOrder appended it first.
        assertEquals(5, st().orders.get(0).getStatus());

        // Row 1 of the still-open list is order 3 with status 2.
        row(list, 1).findViewById(R.id.item_detail).performClick();
        MainMeConsumerDetailActivity shipped = next(list, MainMeConsumerDetailActivity.class);
        waitFor("its page", () -> rows(shipped) == 1);
        assertTrue(shown(shipped, R.id.apply_refund_rt));
        assertFalse(shown(shipped, R.id.comfirm_pay_rt) || shown(shipped, R.id.cancle_consumer_rt));
        shipped.findViewById(R.id.apply_refund).performClick();
        waitFor("the refund request", shipped::isFinishing);
        // A refund request moves order 3 to status 6 and finishes the screen.
        assertEquals(6, st().orders.get(1).getStatus());
    }

    /**
     * Builds one ledger entry. A negative num is money going out and accleft is the balance after
     * the entry.
     */
    static SysGoldbean bean(String time, String from, int type, double num, double left) {
        return SysGoldbean.newBuilder().setChgtime(time).setComefrom(from).setType(type).setNum(num).setAccleft(left).build();
    }

    @Test
    public void goldAndSilverLedgersFilteredByKind() throws Exception {
        // Gold entries: a recharge of +500 (type 6) and a transfer of -100 (type 8).
        st().goldLog.put(ME, listOf(bean("2024-05-02 10:00:00", "充值CZ1", 6, 500, 1000),
                bean("2024-05-01 10:00:00", "转赠给张三", 8, -100, 500)));
        st().silverLog.put(ME, listOf(bean("2024-05-02 11:00:00", "惠民超市", 1, -200, 200),
                bean("2024-05-01 11:00:00", "金豆兑换", 7, 400, 400)));
        // Adds 43 silver entries on top of the 2 above, for 45 in all. The screen shows 40 at
        // first, so the remaining 5 need a second page.
        for (int i = 0; i < 43; i++) st().silverLog.get(ME).add(bean("2024-04-30 11:00:00", "惠民超市", 1, -1, 600));
        MainActivity main = me();
        MainMeGlodActivity gold = open(main, R.id.main_me_glod, MainMeGlodActivity.class);
        waitFor("the gold ledger", () -> rows(gold) == 2);
        // The header shows the first entry's balance, 1000, next to 500.
        assertEquals("1000.0 500.0", text(gold, R.id.silver_leave, R.id.silver_count));
        assertEquals(Arrays.asList("充值金豆", "转赠金豆"), rowTexts(gold, R.id.item_bean_type));
        assertEquals("500.00 余额：1000.0", text(row(gold, 0), R.id.item_bean_price, R.id.item_bean_least));
        // Spinner position 8 picks the transfer kind, type 8, which leaves only the -100 entry.
        select(gold, R.id.withdraw_status, 8); // 转赠金豆
        waitFor("the donated gold", () -> rows(gold) == 1);
        assertEquals("-100.00", text(row(gold, 0), R.id.item_bean_price));

        MainMeSilverActivity silver = open(main, R.id.main_me_silver, MainMeSilverActivity.class);
        // The first page holds 40 of the 45 silver entries.
        waitFor("the silver ledger", () -> rows(silver) == 40);
        assertEquals("200.0 400.0", text(silver, R.id.silver_leave, R.id.silver_count));
        MallJobsTest.frame(); // the first layout: the spinner reports its first kind, which asks for the first page again
        awaitRequests();
        // scrolled to the end twice before the next page has come: it comes once
        RecyclerView rows = silver.findViewById(R.id.recyclerView);
        // Scrolling to the last loaded row, 39, makes the end of the list the visible edge.
        rows.scrollToPosition(39);
        MallJobsTest.frame();
        // The scroll listeners are read from RecyclerView's private field so the test can deliver
        // two idle-state callbacks directly, back to back, before the next page arrives.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        // Two end-of-scroll events in a row: the count is later checked to be exactly 45, so only
        // one page request may be added.
        for (int i = 0; i < 2; i++) {
            for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) listeners.get(rows)) {
                l.onScrollStateChanged(rows, RecyclerView.SCROLL_STATE_IDLE);
            }
        }
        // Waits for at least the second page, then lets any further request finish. A second load
        // would push the count past 45 and fail the equality check.
        waitFor("the next page", () -> rows(silver) >= 45);
        awaitRequests();
        assertEquals(45, rows(silver));
        select(silver, R.id.withdraw_status, 7); // 兑换
        waitFor("the exchanged silver", () -> rows(silver) == 1);
        // The row type and time share one text view joined by a newline. The amount shows two
        // decimals, 400.00, where the headers use one.
        assertEquals("兑换 2024-05-01 11:00:00\n金豆兑换 400.00", text(row(silver, 0), R.id.item_bean_type, R.id.item_bean_time,
                R.id.item_bean_price));
    }

    @Test
    public void myReferrals() throws Exception {
        // A second account whose member record names 100002 as its referee, so it is the only
        // referral listed.
        SysAccount.Builder a = SysAccount.newBuilder().setAccid("100003").setMobile("13900000003").setName("王五");
        a.getMemberBuilder().setAccid("100003").setName("王五").setRefereeid(ME).setCreatedate("2024-05-01 09:00:00");
        st().accounts.put("100003", a);
        MainMeRecommandListActivity list = open(me(), R.id.main_me_recommand_list, MainMeRecommandListActivity.class);
        waitFor("the referrals", () -> rows(list) == 1);
        // The header shows the count with the 人 suffix.
        assertEquals("1人", text(list, R.id.recommand_count));
        assertEquals("100003 王五 13900000003 2024-05-01 09:00:00", text(row(list, 0), R.id.item_recommand_id,
                R.id.item_recommand_name, R.id.item_recommand_mobile, R.id.item_recommand_time));
    }

    @Test
    public void rechargeWithdrawalAndExchangeHistoriesWithTheirDetails() throws Exception {
        // One recharge of 500 with no fee; the detail screen shows money, count and fee in that
        // order.
        st().recharges.put(ME, listOf(BusRec.newBuilder().setName("李四").setRecdate("2024-05-01 09:00:00")
                .setMoney(500).setNum(500).setCounterfee(0).build()));
        BusWcash.Builder w = BusWcash.newBuilder().setAccid(ME).setName("李四").setBank("工商银行").setCardno("6222020200001234567")
                .setNum(300).setCounterfee(5).setTax(0).setPaymoney(235).setApplydate("2024-05-02 09:00:00").setStatus(1);
        // w.build() takes a snapshot before the same builder is changed, so the list holds 300
        // (status 1) and then 100 (status 3, paymoney 75).
        st().withdrawals.put(ME, listOf(w.build(), w.setNum(100).setPaymoney(75).setStatus(3).build()));
        st().exchanges.put(ME, listOf(BusExchg.newBuilder().setAccid(ME).setName("李四")
                .setChgdate("2024-05-03 09:00:00").setUsegold(101).setChgsilver(400).setCounterfee(1).build()));
        MainActivity main = me();

        MainMeRechargeListActivity recharges = open(main, R.id.main_me_recharge_list, MainMeRechargeListActivity.class);
        waitFor("the recharges", () -> rows(recharges) == 1);
        assertEquals("1", text(recharges, R.id.rec_count));
        assertEquals("+500.0", text(row(recharges, 0), R.id.item_recharge_quantity));
        row(recharges, 0).performClick();
        RechargeDetailActivity rec = next(recharges, RechargeDetailActivity.class);
        assertEquals("李四 2024-05-01 09:00:00 500.0 500.0 0.0", text(rec, R.id.rec_suer_name, R.id.rec_time,
                R.id.rec_amount, R.id.rec_glod_count, R.id.rec_conver_count));

        MainMeWithdrawListActivity withdrawals = open(main, R.id.main_me_withdraw_list, MainMeWithdrawListActivity.class);
        waitFor("the withdrawals", () -> rows(withdrawals) == 2);
        // The header amount is 75.0, the status-3 withdrawal's paymoney alone and not 235 + 75.
        assertEquals("2 75.0", text(withdrawals, R.id.withdraw_count, R.id.act_amount));
        assertEquals(Arrays.asList("等待审核", "已打款"), rowTexts(withdrawals, R.id.item_withdraw_status));
        // Spinner position 3 filters to status 3, whose label is asserted on the row above.
        select(withdrawals, R.id.withdraw_status, 3); // 已打款
        waitFor("the paid withdrawal", () -> rows(withdrawals) == 1);
        assertEquals("100粒", text(row(withdrawals, 0), R.id.item_withdraw_quantity));
        row(withdrawals, 0).performClick();
        MainMeWithdrawDetailActivity wd = next(withdrawals, MainMeWithdrawDetailActivity.class);
        // The detail shows the count 100 with no decimal, the fee 5.0 and the paymoney 75.0 taken
        // from the withdrawal with status 3.
        assertEquals("工商银行 6222020200001234567 100 5.0 75.0 已打款", text(wd, R.id.apply_bank_name, R.id.apply_bank_no,
                R.id.apply_glod_count, R.id.apply_conver_count, R.id.act_amount, R.id.apply_status));

        MainMeExchangeListActivity exchanges = open(main, R.id.main_me_exchange_list, MainMeExchangeListActivity.class);
        waitFor("the exchanges", () -> rows(exchanges) == 1);
        assertEquals("1", text(exchanges, R.id.exchange_count));
        // Exchange rows show the silver received, 400, with a plus sign.
        assertEquals("+400.0粒", text(row(exchanges, 0), R.id.item_exchange_quantity));
        row(exchanges, 0).performClick();
        MainMeExchangeDetailActivity ex = next(exchanges, MainMeExchangeDetailActivity.class);
        // The detail shows gold used 101, silver received 400 and fee 1.
        assertEquals("李四 101.0 400.0 1.0", text(ex, R.id.apply_user_name, R.id.apply_glod_count,
                R.id.apply_silver_count, R.id.servont_count));
    }

    @Test
    public void donationHistoryDetailAndHide() throws Exception {
        // Record 31 is gold (type 1) given by this member; record 32 below is silver (type 2)
        // received from account 100001.
        st().donations.add(BusDonation.newBuilder().setId(31).setType(1).setNum(300).setGiveaccid(ME).setGivename("李四")
                .setRecaccid("100001").setRecname("张三").setGdate("2024-05-02 09:00:00").build());
        st().donations.add(BusDonation.newBuilder().setId(32).setType(2).setNum(20).setGiveaccid("100001").setGivename("张三")
                .setRecaccid(ME).setRecname("李四").setGdate("2024-05-01 09:00:00").build());
        MainActivity main = me();
        MainMeGiveGetListActivity list = open(main, R.id.main_me_give_get_list, MainMeGiveGetListActivity.class);
        waitFor("the donations", () -> rows(list) == 2);
        // The four totals split by direction and kind: 300 gold given, 0 silver given, 0 gold
        // received and 20 silver received.
        assertEquals("300.0 0.0 0.0 20.0", text(list, R.id.give_glod_count, R.id.give_silver_count,
                R.id.get_glod_count, R.id.get_silver_count));
        assertEquals(Arrays.asList("转赠金豆", "转赠银豆"), rowTexts(list, R.id.item_give_get_type));
        // Both quantities carry a plus sign, whichever way the transfer went.
        assertEquals(Arrays.asList("+300.0粒", "+20.0粒"), rowTexts(list, R.id.item_give_get_quantity));

        row(list, 0).performClick();
        MainMeGiveGetDetailActivity given = next(list, MainMeGiveGetDetailActivity.class);
        assertEquals("金豆 李四【100002】 张三【100001】 300.0粒", text(given, R.id.donate_type, R.id.send_id,
                R.id.get_id, R.id.send_count));
        // Hiding from the detail screen needs confirming and then finishes that screen.
        given.findViewById(R.id.give_hide_btn).performClick();
        confirm();
        waitFor("the record hidden", given::isFinishing);
        // Donation records use 3 as the middle part of the key: member id, 3, record id 31.
        assertTrue(st().hidden.contains(ME + "/3/31"));
        // A fresh list screen is opened because the original list is not checked for a reload.
        MainMeGiveGetListActivity again = open(main, R.id.main_me_give_get_list, MainMeGiveGetListActivity.class);
        waitFor("the list without it", () -> rows(again) == 1);
        assertEquals("转赠银豆", text(row(again, 0), R.id.item_give_get_type));
    }

    @Test
    public void favouritesOpenAMerchantOrAProductAndRemoveOne() throws Exception {
        // One merchant favourite (type 1) and one product favourite (type 2) with cash and silver
        // prices.
        st().collects.add(BusCollect.newBuilder().setId(41).setAccid(ME).setType(1).setObjid("S200001")
                .setName("江城小馆（楚河汉街店）").setLogo("shop/s1.png").build());
        st().collects.add(BusCollect.newBuilder().setId(42).setAccid(ME).setType(2).setObjid("G1001").setName("恩施玉露绿茶 250g")
                .setLogo("goods/g1.png").setCashprice(88).setSilverprice(10).build());
        MainActivity main = me();
        main.findViewById(R.id.main_me_collections_list).performClick();
        // The controller is kept so the test can drive the screen's pause and resume itself later.
        ActivityController<MainMeCollectionsListActivity> screen = HomeJobsTest.nextC(main, MainMeCollectionsListActivity.class);
        MainMeCollectionsListActivity list = screen.get();
        waitFor("the favourites", () -> rows(list) == 2);
        // The header counts favourites by type: one shop and one product.
        assertEquals("1 1", text(list, R.id.shop_count, R.id.product_count));
        assertEquals("江城小馆（楚河汉街店） ID:S200001", text(row(list, 0), R.id.item_business_name, R.id.item_business_id));
        assertEquals("￥88.0+10.0银豆", text(row(list, 1), R.id.item_product_price));

        row(list, 0).findViewById(R.id.item_business_root).performClick();
        BusinessDetailActivity shop = next(list, BusinessDetailActivity.class);
        waitFor("the merchant", () -> "江城小馆（楚河汉街店）".equals(text(shop, R.id.business_name)));
        assertEquals("取消收藏", text(shop, R.id.add_fav_btn));
        row(list, 1).findViewById(R.id.item_product_root).performClick();
        MainMallProductDetailActivity product = next(list, MainMallProductDetailActivity.class);
        waitFor("the product", () -> "恩施玉露绿茶 250g".equals(text(product, R.id.product_name)));

        // Removing the product drops it from the list and from the server's collection, leaving
        // the merchant S200001.
        row(list, 1).findViewById(R.id.item_product_remove).performClick();
        waitFor("the product removed", () -> rows(list) == 1);
        assertEquals(1, st().collects.size());
        assertEquals("S200001", st().collects.get(0).getObjid());

        // more than a page of them: scrolled to the second page, left and come back to, the list starts again
        for (int i = 0; i < 44; i++) {
            // Adds 44 product favourites to the 1 left, 45 in all, so a second page of 5 exists
            // beyond the first 40.
            st().collects.add(BusCollect.newBuilder().setId(100 + i).setAccid(ME).setType(2).setObjid("G1001").build());
        }
        // Pause and resume make the screen reload, so it sees the favourites added above.
        screen.pause().resume();
        waitFor("the first page", () -> rows(list) == 40);
        MallJobsTest.frame();
        ((NestedScrollView) list.findViewById(R.id.nsv)).scrollTo(0, 1 << 20);
        waitFor("the second page", () -> rows(list) == 45);
        screen.pause().resume();
        // Resuming again drops the second page and reloads only the first 40.
        waitFor("the first page again", () -> rows(list) == 40);
    }

    /**
     * The row is a clickable TextView that opens an edit dialog. The wait needs both the dialog
     * closed and the row showing the new value, so an unsaved edit does not pass.
     */
    static void edit(Activity info, int row, int field, String value) throws InterruptedException {
        info.findViewById(row).performClick();
        Dialog d = dialog();
        ((TextView) d.findViewById(field)).setText(value);
        d.findViewById(R.id.submit).performClick();
        waitFor(value + " stored", () -> !d.isShowing() && value.equals(text(info, row)));
    }

    @Test
    public void profileEditedThroughItsDialogsAndTheDefaultCardShown() throws Exception {
        // The card is stored both in the member's card list and as the default card number; the
        // profile shows it as bank (card number).
        SysBank card = SysBank.newBuilder().setAccid(ME).setName("李四").setBank("工商银行").setCardno("6222020200001234567").build();
        st().banks.put(ME, listOf(card));
        st().defaultCard.put(ME, card.getCardno());
        MainMeUserInfoActivity info = open(me(), R.id.main_me_user_info, MainMeUserInfoActivity.class);
        waitFor("the profile", () -> ("ID:" + ME).equals(text(info, R.id.user_id)));
        waitFor("the default card", () -> "工商银行（6222020200001234567）".equals(text(info, R.id.default_bank_card)));
        // These values come from the member record already held by the server for this account.
        assertEquals("李四 女 2099-12-31", text(info, R.id.user_true_name, R.id.sex, R.id.validto));

        edit(info, R.id.user_name, R.id.nick_name, "小李");
        edit(info, R.id.user_true_name, R.id.true_name, "李思思");
        edit(info, R.id.member_card_num, R.id.card_num, "42010619900101123X");
        edit(info, R.id.my_address, R.id.address, "武汉市武昌区中南路7号");
        info.findViewById(R.id.sex).performClick();
        Dialog sex = dialog();
        sex.findViewById(R.id.man).performClick();
        sex.findViewById(R.id.submit).performClick();
        waitFor("the sex stored", () -> "男".equals(text(info, R.id.sex)));

        // Reads the stored member back from the server to prove the edits were saved there and not
        // only shown on screen; choosing 男 is stored as sex 1.
        SysMember m = server.account(ME).getMember();
        assertEquals("小李 李思思 42010619900101123X 武汉市武昌区中南路7号 1",
                m.getNick() + " " + m.getName() + " " + m.getIdc() + " " + m.getAddress() + " " + m.getSex());
    }

    @Test
    public void newPhotoSavedAndUploadedAsTheMembersPhoto() throws Exception {
        MainMeUserInfoActivity info = open(me(), R.id.main_me_user_info, MainMeUserInfoActivity.class);
        waitFor("the profile", () -> ("ID:" + ME).equals(text(info, R.id.user_id)));
        info.findViewById(R.id.take_photo).performClick();
        // The intent is captured before next() so the camera result can be handed back to the
        // profile screen later.
        Intent toCamera = shadowOf(info).peekNextStartedActivityForResult().intent;
        TakepictureActiviy cam = next(info, TakepictureActiviy.class);
        SurfaceView surface = cam.findViewById(R.id.surfaceview);
        // the preview surface comes up, as the platform reports it (Robolectric does not)
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        // Clicks the shutter on each poll until the preview panel shows, since the first click may
        // come before the camera is ready.
        waitFor("the picture taken", () -> {
            cam.findViewById(R.id.take_picture).performClick();
            return shown(cam, R.id.take_pictured_panel);
        });
        // the member looks at the picture (written in the background) before using it
        File dir = new File(Environment.getExternalStorageDirectory(), "ecollibrary/image");
        // Waits until exactly one non-empty file exists and the shared executor has no running
        // tasks, so saving does not hand back a file that is still being written.
        waitFor("the picture written", () -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 0
                && ((ThreadPoolExecutor) IConstant.EXECUTOR_SERVICE).getActiveCount() == 0);
        // Saving sets the result intent, whose BUNDLE_PARAMS extra is the picture's file path.
        cam.findViewById(R.id.save_picture).performClick();
        Intent result = shadowOf(cam).getResultIntent();
        File picture = new File(result.getStringExtra("BUNDLE_PARAMS"));

        // Delivers the camera result to the profile screen by hand, as the platform would on
        // return, which starts the upload.
        shadowOf(info).receiveResult(toCamera, shadowOf(cam).getResultCode(), result);
        waitFor("the upload", () -> "上传成功".equals(latestToast()));
        String photo = server.account(ME).getMember().getPhoto();
        byte[] png = Files.readAllBytes(picture.toPath());
        // The first four bytes are the PNG signature, so the saved picture is a PNG file.
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
        // The server stores the uploaded bytes under the member's new photo key, unchanged from
        // the file.
        assertArrayEquals(png, st().photos.get(photo));
        ImageView icon = info.findViewById(R.id.user_icon);
        Bitmap taken = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Both pixel reads come from the picture itself, so the match shows the avatar now shows
        // the new picture.
        waitFor("the new avatar", () -> icon.getDrawable() instanceof BitmapDrawable // UIL fits it to the 60dp view
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(30, 30) == taken.getPixel(50, 50));

        // a picture that cannot be read is not uploaded
        shadowOf(info).receiveResult(toCamera, Activity.RESULT_OK, new Intent().putExtra("BUNDLE_PARAMS", new File(dir, "gone.png").getPath()));
        // Asserted straight after the result with no wait, so the read failure is reported while
        // the result is handled and no upload takes place.
        assertEquals("图片读取失败", latestToast());
    }

    @Test
    public void memberVerificationOpensAPayOrderThatTheProvidersLeaveUnpaid() throws Exception {
        // Status 0 with an empty valid-to date puts the member in the unverified state that shows
        // the verify entry.
        st().accounts.get(ME).getMemberBuilder().setStatus(0).setValidto("");
        MainActivity main = me();
        waitFor("the unverified state", () -> "未认证".equals(text(main, R.id.validate_status)));
        assertTrue(shown(main, R.id.validate_user_rt));
        // Choosing 50 and then 300 updates the dialog's price line each time. The last choice,
        // 300, is what both bills below carry.
        main.findViewById(R.id.validate_user).performClick();
        Dialog d = dialog();
        d.findViewById(R.id.validate_50).performClick();
        assertEquals("认证需支付：50.0元", text(d, R.id.v_text));
        d.findViewById(R.id.validate_300).performClick();
        assertEquals("认证需支付：300.0元", text(d, R.id.v_text));
        // The first provider fails, yet its bill stays on record; the dialog then submits again
        // with the second provider.
        d.findViewById(R.id.alipay).performClick();
        d.findViewById(R.id.submit).performClick();
        waitFor("Alipay's answer", () -> "支付失败".equals(latestToast()));
        d.findViewById(R.id.wechat).performClick();
        d.findViewById(R.id.submit).performClick();
        // Locks the server object while scanning payments, since the map may still be changing
        // while the second bill is added.
        waitFor("the WeChat bill", () -> {
            synchronized (server) { return st().payments.values().stream().anyMatch(p -> "wxpay".equals(p.provider)); }
        });

        List<String> bills = new ArrayList<>();
        // Each bill lists account, order type, amount, provider and paid flag. The expected list
        // relies on the map giving the first bill first.
        for (State.Payment p : st().payments.values()) bills.add(p.order.getAccid() + " " + p.order.getOrderType() + " "
                + p.order.getMoney() + " " + p.provider + " " + p.paid);
        assertEquals(Arrays.asList(ME + " 1 300.0 alipay false", ME + " 1 300.0 wxpay false"), bills);
        // Neither bill was paid, so the member stays unverified and the dialog stays open.
        assertEquals(0, server.account(ME).getMember().getStatus());
        assertTrue(d.isShowing());
    }

    @Test
    public void feedbackReachesTheStandInAndTheContactLinesShow() throws Exception {
        MainMeFeedBackActivity fb = open(me(), R.id.main_me_feed_back, MainMeFeedBackActivity.class);
        // The contact lines are filled after the screen opens, so the test waits for the first
        // one.
        waitFor("the contact lines", () -> "400-800-0000".equals(text(fb, R.id.v1)));
        assertEquals("80000000 ganyou_service", text(fb, R.id.v2, R.id.v3));
        // Submitting with empty content is refused at once with a prompt toast, and nothing is
        // sent.
        fb.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入您的意见或建议", latestToast());
        // type() fills the content field before the second submit.
        type(fb, R.id.content, "希望增加夜间模式");
        fb.findViewById(R.id.submit_btn).performClick();
        waitFor("the feedback sent", () -> "反馈成功".equals(latestToast()) && fb.isFinishing());
        // Exactly one feedback record is stored, from this member, carrying the typed text.
        assertEquals(1, st().feedback.size());
        assertEquals(ME + " 希望增加夜间模式", st().feedback.get(0).getAccid() + " " + st().feedback.get(0).getContent());
    }

    @Test
    public void userGuideShowsItsGroupsAndItems() throws Exception {
        MainMeUserHelperActivity guide = open(me(), R.id.main_me_user_helper, MainMeUserHelperActivity.class);
        ExpandableListView list = guide.findViewById(R.id.expandableListView);
        shadowOf(Looper.getMainLooper()).idle();
        // Five question groups, all collapsed at first, so child view 0 is the first group's
        // header.
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        assertEquals("如何充值金豆？", text(list.getChildAt(0)));
        // Clicking group 0 expands it, so view 1 becomes that group's answer and the second group
        // moves down to view 2.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start of the answer is checked.
        assertTrue(text(list.getChildAt(1)).startsWith("在首页点击“充值”"));
        assertEquals("如何兑换银豆？", text(list.getChildAt(2)));
    }
}
