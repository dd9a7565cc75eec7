package shop.ganyou.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.activity.MainActivity;
import shop.ganyou.member.activity.MsgActivity;
import shop.ganyou.member.activity.business.BusinessDetailOnlinePayActivity;
import shop.ganyou.member.activity.home.*;
import shop.ganyou.member.activity.me.MainMeUserInfoActivity;
import shop.ganyou.standin.State;

/** The home tab's (wallet) jobs, from the app's start: logged in as 13800000002 (accid 100002, 1000 gold, 200 silver). */
public class HomeJobsTest extends AppTestBase {
    /**
     * The member's account id, login mobile, and the six-digit pay password that payPassword
     * presses on every pay-password dialog.
     */
    static final String ME = "100002", MOBILE = "13800000002", PAY = "135790";

    /** The app's database outlives a test (App keeps its DbHelper in a static): no saved login may start another test's LoginActivity. */
    static MainActivity home() throws InterruptedException {
        MainActivity main = logIn(MOBILE, "ganyou2024");
        // Waits until the user-id label reads "ID:" plus the account id, which shows the account
        // request has returned and been bound; tests read balances only after this.
        waitFor("the home tab", () -> ("ID:" + ME).equals(text(main, R.id.main_home_user_id)));
        return main;
    }

    static GYBean.SysAccount account(String accid) {
        return server.account(accid);
    }

    /** Presses the keys of a calculator, one per character. */
    static void keys(Activity a, String s) {
        // Finds the calculator by its id and hands it to the base class's keys(View, String),
        // which presses one key per character.
        keys(a.findViewById(R.id.calculatorView), s);
    }

    /** The dialog shown last, once its show has been handled. */
    static Dialog dialog() {
        // Dialog.show posts work to the main looper; idling it first lets getLatestDialog return
        // the dialog the last click created, and the assertion fails at once if it is not showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Types the pay password on the shown PayGlodInputPassDialog. */
    static Dialog payPassword(String title) {
        Dialog d = dialog();
        // Checks the title so the digits go to the dialog of the expected job; no caller clicks a
        // button afterwards, so entering the last PAY digit is what submits.
        assertEquals(title, String.valueOf(((TextView) d.findViewById(R.id.title)).getText()));
        keys(d.findViewById(R.id.calculatorView), PAY);
        return d;
    }

    /**
     * Takes the next activity started from `from`, checks its class and builds it through setup.
     * It returns the controller rather than the activity so a test can drive its lifecycle later,
     * as the bank-card test does with pause and resume.
     */
    static <T extends Activity> ActivityController<T> nextC(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Hands what {@code called} finished with back to the activity that started it for a result. */
    static void result(Activity caller, Activity called) {
        assertTrue(called.isFinishing());
        // Delivers the finished screen's result code and intent to the caller, keyed by the intent
        // the caller started, as onActivityResult would receive them.
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /** Row i of a list, once it holds n rows. */
    static View row(Activity a, int n, int i) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The adapter fills in after a server reply, so the count is polled before any row is
        // read.
        waitFor(n + " rows", () -> list.getAdapter().getItemCount() == n);
        // Measures at an exact 1080-pixel width and an unspecified height, then lays out; without
        // this pass findViewHolderForAdapterPosition returns null even when the adapter holds the
        // row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String qr(int w, int h, int[] argb) throws Exception {
        // Turns the ARGB pixels into luminance, binarises them and decodes a QR code; ZXing throws
        // when it finds none, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, argb)))).getText();
    }

    static String qr(ImageView v) throws Exception {
        // The cast requires a BitmapDrawable; getPixels then copies row by row with a stride equal
        // to the width, giving the row-major layout RGBLuminanceSource reads.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return qr(b.getWidth(), b.getHeight(), px);
    }

    static String qr(File png) throws Exception {
        BufferedImage img = ImageIO.read(png);
        int w = img.getWidth(), h = img.getHeight();
        // getRGB with offset 0 and scan size w yields the same row-major ARGB array as the bitmap
        // path, so a saved PNG decodes the same way as a shown image.
        return qr(w, h, img.getRGB(0, 0, w, h, null, 0, w));
    }

    @Test
    public void dashboardAndMessages() throws Exception {
        // Sets today's gold and silver on the seeded member before login, so the dashboard shows
        // 12.5 and 3.0 beside the totals of 1000.0 and 200.0.
        server.state().accounts.get(ME).getMemberBuilder().setDaygold(12.5).setDaysilver(3);
        MainActivity main = home();
        assertEquals("李四", text(main, R.id.main_home_user_name));
        assertEquals("1000.0", text(main, R.id.main_home_motivation_glod));
        assertEquals("200.0", text(main, R.id.main_home_motivation_silver));
        assertEquals("12.5", text(main, R.id.main_home_today_motivation_glod));
        assertEquals("3.0", text(main, R.id.main_home_today_motivation_silver));
        open(main, R.id.main_home_message, MsgActivity.class);
    }

    @Test
    public void paymentQrCode() throws Exception {
        MainHomePayActivity pay = open(home(), R.id.main_home_pay, MainHomePayActivity.class);
        assertEquals(ME, text(pay, R.id.user_id));
        ImageView code = pay.findViewById(R.id.qr_code);
        waitFor("the QR code", () -> code.getDrawable() != null);
        String first = qr(code);
        // The payment code must begin with "GYPAY:", the account id and a colon; the rest is only
        // required to change on refresh.
        assertTrue(first, first.startsWith("GYPAY:" + ME + ":"));
        Drawable shown = code.getDrawable();
        // Lets a few milliseconds pass before the refresh; the final assertion requires the second
        // code's text to differ from the first.
        Thread.sleep(5);
        pay.findViewById(R.id.action_bar_refresh).performClick();
        // Compares drawables by identity, so the wait ends as soon as the view holds a different
        // drawable object.
        waitFor("a new QR code", () -> code.getDrawable() != shown);
        String again = qr(code);
        assertTrue(again, again.startsWith("GYPAY:" + ME + ":") && !again.equals(first));
    }

    @Test
    public void scanMerchantQrCode() throws Exception {
        File picture = File.createTempFile("merchant", ".png");
        BitMatrix m = new QRCodeWriter().encode("GYSHOP:S200001", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Paints each module of the 300 by 300 matrix black (0) or white (0xffffff) into an RGB
        // image.
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        ImageIO.write(img, "png", picture);
        // Puts the picture's path in the camera.picture system property; the finally block clears
        // it so later tests start without it.
        System.setProperty("camera.picture", picture.getPath());
        try {
            MainActivity main = home();
            main.findViewById(R.id.main_home_scan).performClick();
            // The scan tile first asks for the camera permission, and no scan screen may start
            // before the answer.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
            assertNull("the scan screen waits for the member's answer", shadowOf(main).peekNextStartedActivity());
            AccountJobsTest.grant(main, Manifest.permission.CAMERA);
            MainHomeScanActivity scan = next(main, MainHomeScanActivity.class);
            // The scan screen decodes asynchronously, so the test polls until it has started
            // something.
            waitFor("the merchant's pay screen", () -> shadowOf(scan).peekNextStartedActivity() != null);
            BusinessDetailOnlinePayActivity pay = next(scan, BusinessDetailOnlinePayActivity.class);
            assertEquals("【ID:S200001】 江城小馆", text(pay, R.id.shop_name));
            // After handing over to the merchant's pay screen, the scan screen finishes itself.
            assertTrue(scan.isFinishing());
        } finally {
            System.clearProperty("camera.picture");
        }
    }

    @Test
    public void rechargeGold() throws Exception {
        // WeChat is installed on the device: the open SDK finds its package signed with WeChat's key.
        Application app = RuntimeEnvironment.getApplication();
        // Reads the signature the WeChat open SDK compares against; the fake package below is
        // signed with it and names the pay entry class in its metadata, so the SDK sends pay
        // requests to that class.
        java.lang.reflect.Field key = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        key.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) key.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(wx);

        MainHomeRechargeActivity recharge = open(home(), R.id.main_home_recharge, MainHomeRechargeActivity.class);
        // Keys append to the amount: "50" is under the minimum and only brings a toast, then "0"
        // makes it 500, shown as 500.0 and as 500.00 in the pay dialog.
        keys(recharge, "50");
        recharge.findViewById(R.id.submit_btn).performClick();
        assertEquals("单笔充值最少100", latestToast());
        keys(recharge, "0");
        assertEquals("500.0粒", text(recharge, R.id.recharge_count));
        recharge.findViewById(R.id.submit_btn).performClick();
        Dialog choose = dialog();
        assertEquals("500.00元", String.valueOf(((TextView) choose.findViewById(R.id.value_a)).getText()));

        choose.findViewById(R.id.alipay).performClick();
        choose.findViewById(R.id.submit).performClick();
        waitFor("Alipay's answer", () -> "支付失败".equals(latestToast()));
        // The failed Alipay attempt must leave exactly one unpaid order of 500, order type 2 and
        // provider "alipay", with the gold balance still 1000.
        List<State.Payment> orders = new ArrayList<>(server.state().payments.values());
        assertEquals(1, orders.size());
        assertEquals(500, orders.get(0).order.getMoney(), 0);
        assertEquals(2, orders.get(0).order.getOrderType());
        assertEquals("alipay", orders.get(0).provider);
        assertFalse(orders.get(0).paid);
        assertEquals(1000, account(ME).getGoldleft(), 0);

        // The same dialog stays open, so WeChat is chosen and submitted a second time.
        choose.findViewById(R.id.wechat).performClick();
        choose.findViewById(R.id.submit).performClick();
        Intent[] toWeChat = new Intent[1];
        waitFor("the pay request to WeChat", () -> {
            // Drains every activity the application has started, keeping the one aimed at the
            // WeChat package, since other intents may come first.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) toWeChat[0] = i;
            }
            return toWeChat[0] != null;
        });
        // Takes the second bill key as the WeChat bill; the intent must carry "wx" plus that
        // number as prepay id and the number itself as extra data.
        String billno = new ArrayList<>(server.state().payments.keySet()).get(1);
        assertEquals("wxpay", server.state().payments.get(billno).provider);
        assertEquals("com.tencent.mm.plugin.base.stub.WXPayEntryActivity", toWeChat[0].getComponent().getClassName());
        assertEquals("wx" + billno, toWeChat[0].getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals(billno, toWeChat[0].getStringExtra("_wxapi_payreq_extdata"));
    }

    @Test
    public void exchangeGoldForSilver() throws Exception {
        MainHomeExchangeActivity exchange = open(home(), R.id.main_home_exchange, MainHomeExchangeActivity.class);
        ExchangeSilverActivity silver = open(exchange, R.id.exchange_silver_btn, ExchangeSilverActivity.class);
        assertEquals("1000.0粒", text(silver, R.id.glod_count));
        keys(silver, "101");
        // With 101 gold keyed the screen must offer 400.0 silver; after paying, gold is 1000 − 101
        // = 899, silver 200 + 400 = 600, and the exchange record holds 101 and 400.
        assertEquals("400.0粒", text(silver, R.id.exchange_silver_count));
        silver.findViewById(R.id.submit_btn).performClick();
        payPassword("金豆兑换银豆");
        waitFor("the exchange", () -> "兑换申请成功".equals(latestToast()));
        assertTrue(silver.isFinishing());
        GYBean.SysAccount me = account(ME);
        assertEquals(899, me.getGoldleft(), 0);
        assertEquals(600, me.getSilverleft(), 0);
        GYBean.BusExchg record = server.state().exchanges.get(ME).get(0);
        assertEquals(101, record.getUsegold(), 0);
        assertEquals(400, record.getChgsilver(), 0);
    }

    @Test
    public void withdrawGoldToBankCard() throws Exception {
        // Seeds one card for the member before login, so the card picker lists exactly one row.
        server.state().banks.computeIfAbsent(ME, k -> new ArrayList<>()).add(GYBean.SysBank.newBuilder().setAccid(ME)
                .setName("李四").setBank("工商银行").setCardno("6222020200001234567").build());
        MainHomeExchangeActivity exchange = open(home(), R.id.main_home_exchange, MainHomeExchangeActivity.class);
        ExchangeGlodActivity withdraw = open(exchange, R.id.withdraw_btn, ExchangeGlodActivity.class);
        ChooseBankCardActivity choose = open(withdraw, R.id.choose_bank_card, ChooseBankCardActivity.class);
        row(choose, 1, 0).performClick();
        choose.findViewById(R.id.submit).performClick();
        // Selecting the only row and submitting finishes the picker; its result carries the bank
        // name and card number back to the withdraw screen.
        result(withdraw, choose);
        assertEquals("工商银行", text(withdraw, R.id.bank_name));
        assertEquals("6222020200001234567", text(withdraw, R.id.bank_id));

        withdraw.findViewById(R.id.exchange_quantity).performClick();
        keys(withdraw, "200");
        // For 200 gold the screen shows 160.0 to receive, while the server's record is expected to
        // hold 155 as pay money and gold drops to 1000 − 200 = 800.
        assertEquals("160.0元", text(withdraw, R.id.get_amount));
        withdraw.findViewById(R.id.exchange_code_btn).performClick();
        waitFor("the SMS code", () -> "验证码发送成功".equals(latestToast()));
        type(withdraw, R.id.exchange_code, server.smsCode(MOBILE));
        withdraw.findViewById(R.id.submit_btn).performClick();
        payPassword("提现金豆");
        waitFor("the withdrawal", () -> "提现申请成功".equals(latestToast()));
        assertTrue(withdraw.isFinishing());
        assertEquals(800, account(ME).getGoldleft(), 0);
        GYBean.BusWcash record = server.state().withdrawals.get(ME).get(0);
        assertEquals(200, record.getNum(), 0);
        assertEquals("6222020200001234567", record.getCardno());
        assertEquals(155, record.getPaymoney(), 0);
    }

    @Test
    public void bankCardsAddDeleteSetDefault() throws Exception {
        server.state().banks.computeIfAbsent(ME, k -> new ArrayList<>()).add(GYBean.SysBank.newBuilder().setAccid(ME)
                .setName("李四").setBank("工商银行").setCardno("6222020200001234567").build());
        SettingActivity setting = open(home(), R.id.main_home_setting, SettingActivity.class);
        MainMeUserInfoActivity info = open(setting, R.id.user_info_btn, MainMeUserInfoActivity.class);
        waitFor("the account", () -> text(info, R.id.user_id).contains(ME));
        // clickOn returns the info screen, so the click and nextC fit in one expression; the
        // controller is kept for the pause and resume below.
        ActivityController<SetDefaultBankCardActivity> cards = nextC(clickOn(info, R.id.default_bank_card), SetDefaultBankCardActivity.class);
        SetDefaultBankCardActivity list = cards.get();
        row(list, 1, 0);

        AddNewBankActivity add = open(list, R.id.add_new_bank, AddNewBankActivity.class);
        ChooseBankCardTypeActivity types = open(add, R.id.bank_type, ChooseBankCardTypeActivity.class);
        // Row 1 of the three bank types is picked; its name is checked first so the right type
        // goes back to the add screen.
        View ccb = row(types, 3, 1);
        assertEquals("建设银行", String.valueOf(((TextView) ccb.findViewById(R.id.item_bank_type_name)).getText()));
        ccb.performClick();
        result(add, types);
        assertEquals("卡类型：建设银行", text(add, R.id.bank_type));
        type(add, R.id.bank_num_input, "6217000010001234");
        add.findViewById(R.id.submit).performClick();
        waitFor("the new card", () -> "添加银行卡成功".equals(latestToast()));
        assertTrue(add.isFinishing());

        // Pausing and resuming the card list makes it show the newly added card; the next call
        // waits for two rows.
        cards.pause().resume();
        // Row 0 is the seeded card: after it is deleted, only the added card remains, on screen
        // and on the server.
        row(list, 2, 0).performLongClick();
        Dialog delete = dialog();
        delete.findViewById(R.id.submit).performClick();
        waitFor("the deletion", () -> "删除成功".equals(latestToast()));
        View left = row(list, 1, 0);
        assertEquals("6217000010001234", String.valueOf(((TextView) left.findViewById(R.id.item_bank_no)).getText()));
        List<GYBean.SysBank> mine = server.state().banks.get(ME);
        assertEquals(1, mine.size());
        assertEquals("建设银行", mine.get(0).getBank());

        // Tapping the remaining row selects it, and submitting stores its number as the member's
        // default card on the server.
        left.performClick();
        list.findViewById(R.id.submit).performClick();
        waitFor("the default card", () -> "设置成功".equals(latestToast()));
        assertEquals("6217000010001234", server.state().defaultCard.get(ME));
    }

    /**
     * Clicks the view and returns the same activity, so a caller can chain it into nextC.
     */
    static Activity clickOn(Activity a, int id) {
        a.findViewById(id).performClick();
        return a;
    }

    @Test
    public void donateSilver() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_home_donate).performClick();
        Intent toDonate = shadowOf(main).getNextStartedActivity();
        // Builds the donate screen through create and start only, so its balance has not arrived
        // when submit is first pressed.
        ActivityController<MainHomeDonateActivity> screen = Robolectric.buildActivity(MainHomeDonateActivity.class, toDonate).create().start();
        MainHomeDonateActivity donate = screen.get();
        type(donate, R.id.donate_id, "100001");
        type(donate, R.id.donate_quantity, "50");
        type(donate, R.id.donate_code, "0");
        donate.findViewById(R.id.submit_btn).performClick(); // before my balance has come: nothing yet
        // Resuming and showing the screen lets the balance load, which is 1000.0 while the gold
        // type is selected.
        screen.resume().visible();
        waitFor("my balance", () -> "1000.0粒".equals(text(donate, R.id.leave_glod_count)));
        // A quantity of only "." counts as no quantity and brings the prompt toast instead of a
        // request.
        type(donate, R.id.donate_quantity, ".");
        donate.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入转赠数量", latestToast());
        ((Spinner) donate.findViewById(R.id.donate_type)).setSelection(1);
        // Idling lets the spinner's selection listener run; selection 1 switches the shown balance
        // to the silver 200.0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("200.0粒", text(donate, R.id.leave_glod_count));
        type(donate, R.id.donate_quantity, "50");
        donate.findViewById(R.id.donate_code_btn).performClick();
        waitFor("the SMS code", () -> "验证码发送成功".equals(latestToast()));
        type(donate, R.id.donate_code, server.smsCode(MOBILE));
        donate.findViewById(R.id.submit_btn).performClick();
        // The confirmation dialog shows only after the recipient is looked up on the server, and
        // its title names that recipient.
        waitFor("the recipient", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        payPassword("转赠银豆给张三【ID:100001】");
        waitFor("the donation", () -> "转赠成功".equals(latestToast()));
        assertTrue(donate.isFinishing());
        // Silver drops 200 − 50 = 150, the recipient holds 50 and gold stays 1000; the record's
        // type 2 goes with the spinner's second entry.
        assertEquals(150, account(ME).getSilverleft(), 0);
        assertEquals(50, account("100001").getSilverleft(), 0);
        assertEquals(1000, account(ME).getGoldleft(), 0);
        GYBean.BusDonation record = server.state().donations.get(0);
        assertEquals(2, record.getType());
        assertEquals(ME, record.getGiveaccid());
        assertEquals("100001", record.getRecaccid());
        assertEquals(50, record.getNum(), 0);
    }

    @Test
    public void referralQrCode() throws Exception {
        MainHomeRecommandActivity recommend = open(home(), R.id.main_home_recommend, MainHomeRecommandActivity.class);
        ImageView code = recommend.findViewById(R.id.qr_code);
        // Waits for a drawable 400 pixels wide, not just any drawable, before decoding the
        // referral link.
        waitFor("the referral QR code", () -> code.getDrawable() != null && code.getDrawable().getIntrinsicWidth() == 400);
        String link = qr(code);
        assertTrue(link, link.endsWith("refereeid=" + ME));

        // Long-pressing the code shares it to the WeChat timeline screen as a multi-item send,
        // with the saved image as the first stream.
        code.performLongClick();
        Intent share = shadowOf(recommend).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("com.tencent.mm/.ui.tools.ShareToTimeLineUI", share.getComponent().flattenToShortString());
        Uri saved = (Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The saved file must decode to the same link as the shown code.
        assertEquals(link, qr(new File(saved.getPath())));
    }
}
