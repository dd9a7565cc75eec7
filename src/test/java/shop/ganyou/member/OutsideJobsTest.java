/*
 * Exercises two paths that enter the app from outside its own screens. The pay test opens a
 * recharge order with a protobuf request, asks for a WeChat prepay for its bill number, then
 * starts the pay entry screen as WeChat would, first with a cancel code and then with success, and
 * checks the screen stays open until the server reports the bill paid. The push test logs in, runs
 * the push service for each intent the app started it with, and checks that the client id reaches
 * the server and that only a payload with mos 1 becomes a notification. post sends raw bytes over
 * HttpURLConnection, fromWeChat builds the entry intent with the SDK's own sender, and
 * runPushService runs one recorded service start per call.
 */
package shop.ganyou.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.activity.MainActivity;
import shop.ganyou.member.push.MyPushService;
import shop.ganyou.member.wxapi.WXPayEntryActivity;

/** Jobs that start outside the app's screens: WeChat handing back a pay result, and the push service. */
public class OutsideJobsTest extends AppTestBase {

    @Test
    public void weChatPayResultShowsSuccessOnlyOncePaid() throws Exception {
        // A recharge bill opened for WeChat at the stand-in, as the recharge dialog asks for it.
        GYBean.BusPayOrder order = GYBean.BusPayOrder.parseFrom(GYBean.BaseRsp.parseFrom(post("https://api.shop.example/app/pay/payOrder",
                GYBean.BusPayOrder.newBuilder().setAccid("100002").setOrderType(2).setType(1).setMoney(100).setNum(100)
                        .setCounterfee(0.6).setPaytype(1).build().toByteArray())).getData());
        // The bill number links the prepay request, the pay result's extData and the later
        // provider notice.
        String billno = order.getBillno();
        // The JSON body is built by hand with billno placed inside quotes; the reply only has to
        // contain the text prepayid.
        assertTrue(new String(post("https://app1.shop.example/api/wxpay/wxPayForApp", ("{\"orderNo\":\"" + billno
                + "\",\"amount\":100,\"subject\":\"充值金豆\"}").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).contains("prepayid"));

        // The member cancels in WeChat: failure shown, the screen closes.
        ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(-2, billno)).setup();
        assertEquals("支付失败", latestToast());
        assertTrue(c.get().isFinishing());
        // The cancelled screen is taken through its full teardown before a second entry screen is
        // built.
        c.pause().stop().destroy();

        // WeChat reports success: the app asks the stand-in, which says unpaid until the provider's notice.
        c = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(0, billno)).setup();
        WXPayEntryActivity entry = c.get();
        // A fixed 1.5-second wait rather than a condition, because what is checked is that nothing
        // happens: by then the screen has had time for a status answer, yet it must still be open
        // and must not have shown success.
        long until = System.currentTimeMillis() + 1500;
        waitFor("a first status answer", () -> System.currentTimeMillis() > until);
        assertFalse(entry.isFinishing());
        assertNotEquals("支付成功", latestToast());
        // Only after the provider's notice does the server answer paid, so only now may the screen
        // finish.
        server.providerPaid(billno);
        waitFor("the paid status", entry::isFinishing);
        assertEquals("支付成功", latestToast());
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast the app sent must carry the pay-success action.
        assertEquals("shop.ganyou.pay_success.action", sent.get(sent.size() - 1).getAction());
        c.pause().stop().destroy();
    }

    @Test
    public void pushRegistersClientIdAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and location permissions are granted before login so the app's runtime
        // permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        logIn("13800000002", "ganyou2024");

        // A push service start must already be recorded after login; running it yields the intent
        // whose gt.clientid extra holds the client id.
        Intent clientId = runPushService(app);
        String cid = clientId.getStringExtra("gt.clientid");
        assertFalse(cid.isEmpty());
        // The client id must be stored on the server under account 100002, the account logged in
        // above.
        waitFor("the client id upload", () -> cid.equals(server.state().clientIds.get("100002")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // deliver must start the push service again, so nothing is shown until the next call runs
        // that start.
        PushManager.getInstance().deliver(app, "task1", "msg1", "{\"content\":\"订单已发货\",\"mos\":1,\"type\":\"5\"}".getBytes(StandardCharsets.UTF_8));
        runPushService(app);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // For a payload of type "5" the notification must carry this title, with the payload's
        // content as its text.
        assertEquals("订单处理类通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("订单已发货", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A payload not meant for the bar (mos other than 1) is passed over.
        PushManager.getInstance().deliver(app, "task2", "msg2", "{\"content\":\"x\",\"mos\":2,\"type\":\"2\"}".getBytes(StandardCharsets.UTF_8));
        runPushService(app);
        // Still exactly one notification: the mos 2 payload added none.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** The intent WeChat itself starts at the app's pay entry, built by the SDK's own channel class. */
    private static Intent fromWeChat(int errCode, String billno) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = billno;
        resp.prepayId = "wx" + billno;
        Bundle b = new Bundle();
        // toBundle writes the response fields, including errCode and extData, into the bundle the
        // entry screen receives.
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = b;
        // The wrapper reports WeChat's package name while every other call goes through to the
        // application.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send must succeed and start the activity through the application, where the shadow
        // records it.
        assertTrue(MMessageActV2.send(weChat, args));
        // Robolectric does not launch the recorded intent, so it is returned for buildActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Runs the push service for the intent it was last started with (Robolectric only records startService). */
    private static Intent runPushService(Application app) {
        // Takes the next recorded service start off the queue, so each start runs once; with none
        // recorded, the null intent fails the next line.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(MyPushService.class.getName(), i.getComponent().getClassName());
        // The service is created, then onStartCommand runs with no flags and start id 1.
        Robolectric.buildService(MyPushService.class, i).create().startCommand(0, 1);
        return i;
    }

    private static byte[] post(String url, byte[] body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send the body as a POST, because its method is
        // left at the default.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // A non-2xx status makes getInputStream throw, so a failed request fails the test;
        // readAllBytes returns the whole body.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
