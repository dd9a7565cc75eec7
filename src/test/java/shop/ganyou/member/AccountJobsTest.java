package shop.ganyou.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.ChangePwdDialog;
import shop.ganyou.member.activity.ForgetPassActivity;
import shop.ganyou.member.activity.LoginActivity;
import shop.ganyou.member.activity.MainActivity;
import shop.ganyou.member.activity.home.ChangeLoginPassActivity;
import shop.ganyou.member.activity.home.ChangeMobileActivity;
import shop.ganyou.member.activity.home.ChangePayPassActivity;
import shop.ganyou.member.activity.home.SettingActivity;
import shop.ganyou.member.push.MyPushService;
import shop.ganyou.utils.AppUtils;

/**
 * The account jobs of jobs.md section A, from the app's start against the stand-in. Registering a new
 * member (J3) is NewMemberTest.
 */
public class AccountJobsTest extends AppTestBase {
    static final String MOBILE = "13800000002", PASSWORD = "ganyou2024", PAY = "135790", ACCID = "100002";
    static final String[] FIX = {"latitude", "30.5563", "longitude", "114.3411", "province", "湖北省", "city", "武汉市",
            "district", "武昌区", "address", "湖北省武汉市武昌区楚河汉街12号", "citycode", "218"};

    @After
    public void noFix() {
        for (int i = 0; i < FIX.length; i += 2) System.clearProperty("location." + FIX[i]);
    }

    /** J1, J2: typed login saves the account and MD5 password; the next start logs in from them untyped. */
    @Test
    public void logInThenAgainAtTheNextStart() throws Exception {
        MainActivity main = logIn(MOBILE, PASSWORD);
        assertEquals(ACCID, DBUtils.getLoginedUser().getAccid());
        assertEquals(AppUtils.MD5(PASSWORD), DBUtils.getSavePass());
        waitFor("the home tab", () -> ("ID:" + ACCID).equals(text(main, R.id.main_home_user_id)));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MOBILE, text(again, R.id.user_mobile));
        assertEquals("", text(again, R.id.login_pass));
        started(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(AppUtils.MD5(PASSWORD), DBUtils.getSavePass());
    }

    /** J4: both types of ForgetPassActivity, from the login screen and from ChangePayPassActivity. */
    @Test
    public void resetForgottenLoginAndPayPasswords() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        reset(open(login, R.id.forget_pass, ForgetPassActivity.class), "Xin2024pw", "密码修改完成，请重新登录");
        assertEquals(AppUtils.MD5("Xin2024pw"), server.state().accounts.get(ACCID).getLoginpw());

        type(login, R.id.user_mobile, MOBILE);
        type(login, R.id.login_pass, "Xin2024pw");
        login.findViewById(R.id.login_submit_btn).performClick();
        MainActivity main = started(login, MainActivity.class);
        ChangePayPassActivity pay = open(settings(main), R.id.change_pay_pass_btn, ChangePayPassActivity.class);
        reset(open(pay, R.id.forget_pass, ForgetPassActivity.class), "246801", "支付密码修改完成");
        assertEquals(AppUtils.MD5("246801"), server.state().accounts.get(ACCID).getPaypw());
    }

    /** J5, J6, and the one harmless mistake: new passwords that differ. */
    @Test
    public void changeLoginAndPayPasswordsFromSettings() throws Exception {
        SettingActivity setting = settings(logIn(MOBILE, PASSWORD));
        ChangeLoginPassActivity login = open(setting, R.id.change_pass_btn, ChangeLoginPassActivity.class);
        type(login, R.id.sourse_login_pass, PASSWORD);
        type(login, R.id.new_login_pass, "Xin2024pw");
        type(login, R.id.new_login_pass_again, "Xin2024wp");
        click(login, R.id.submit);
        assertEquals("两次新密码输入不一致", latestToast());
        type(login, R.id.new_login_pass_again, "Xin2024pw");
        click(login, R.id.submit);
        awaitToast("修改密码成功，请重新登陆");
        assertTrue(login.isFinishing());
        assertEquals(AppUtils.MD5("Xin2024pw"), server.state().accounts.get(ACCID).getLoginpw());

        ChangePayPassActivity pay = open(setting, R.id.change_pay_pass_btn, ChangePayPassActivity.class);
        type(pay, R.id.sourse_pay_pass, PAY);
        type(pay, R.id.new_pay_pass, "246801");
        type(pay, R.id.new_pay_pass_again, "246801");
        click(pay, R.id.submit);
        awaitToast("修改支付密码成功");
        assertTrue(pay.isFinishing());
        assertEquals(AppUtils.MD5("246801"), server.state().accounts.get(ACCID).getPaypw());
    }

    /** J7: the seeded member with simple passwords changes the login one after login, the pay one in MainActivity. */
    @Test
    public void simplePasswordsMustBeChanged() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_mobile, "13800000001");
        type(login, R.id.login_pass, "123456");
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor("the login-password change", () -> ShadowDialog.getLatestDialog() instanceof ChangePwdDialog);
        assertEquals("您的登录密码为初始密码，请先修改登录密码", latestToast());
        Dialog loginPw = ShadowDialog.getLatestDialog();
        assertEquals("密码修改", text(loginPw, R.id.tv_dialogTitle));
        assertEquals(View.GONE, loginPw.findViewById(R.id.oldEditUserPwd).getVisibility());
        type(loginPw, R.id.editUserPwd, "Zhang2024");
        type(loginPw, R.id.editConfirmPassword, "Zhang2024");
        loginPw.findViewById(R.id.btnLogin).performClick();
        started(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(AppUtils.MD5("Zhang2024"), server.state().accounts.get("100001").getLoginpw());
        assertEquals(AppUtils.MD5("Zhang2024"), DBUtils.getSavePass());

        waitFor("the pay-password change", () -> ShadowDialog.getLatestDialog() != loginPw
                && ShadowDialog.getLatestDialog() instanceof ChangePwdDialog);
        Dialog payPw = ShadowDialog.getLatestDialog();
        assertEquals("支付密码修改", text(payPw, R.id.tv_dialogTitle));
        type(payPw, R.id.oldEditUserPwd, "123456");
        type(payPw, R.id.editUserPwd, "975312");
        type(payPw, R.id.editConfirmPassword, "975312");
        ShadowToast.reset();
        payPw.findViewById(R.id.btnLogin).performClick();
        awaitToast("密码修改成功");
        waitFor("the dialog to close", () -> !payPw.isShowing() && !loginPw.isShowing());
        assertEquals(AppUtils.MD5("975312"), server.state().accounts.get("100001").getPaypw());
    }

    /** J8: an SMS code to the old number, then one to the new number; the new number logs in. */
    @Test
    public void changeMobileInTwoSmsSteps() throws Exception {
        String newMobile = "13912340000";
        ChangeMobileActivity change = open(settings(logIn(MOBILE, PASSWORD)), R.id.change_mobile_btn, ChangeMobileActivity.class);
        assertEquals(MOBILE, text(change, R.id.sourse_mobile_no));
        click(change, R.id.get_code);
        awaitToast("验证码发送成功");
        type(change, R.id.sourse_mobile_code, server.smsCode(MOBILE));
        change.findViewById(R.id.next_step).performClick();
        waitFor("step 2", () -> change.findViewById(R.id.step_sec).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, change.findViewById(R.id.step_fst).getVisibility());

        type(change, R.id.new_mobile_no, newMobile);
        click(change, R.id.get_code_new);
        awaitToast("验证码发送成功");
        type(change, R.id.new_mobile_no_code, server.smsCode(newMobile));
        click(change, R.id.submit);
        awaitToast("更新手机号码成功");
        assertTrue(change.isFinishing());
        assertEquals(newMobile, server.account(ACCID).getMobile());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_mobile, newMobile);
        type(login, R.id.login_pass, PASSWORD);
        login.findViewById(R.id.login_submit_btn).performClick();
        started(login, MainActivity.class);
        assertEquals(newMobile, DBUtils.getLoginedUser().getMobile());
    }

    /** J9: granted permissions, a newer platform version downloads its APK; the fix is saved; push registers. */
    @Test
    public void mainActivityStartUpdatesLocatesAndRegistersPush() throws Exception {
        for (int i = 0; i < FIX.length; i += 2) System.setProperty("location." + FIX[i], FIX[i + 1]);
        server.state().plat = server.state().plat.toBuilder().setGyygandroidver("1.1").build();
        MainActivity main = logIn(MOBILE, PASSWORD);
        grant(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        grant(main, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有新的版本，是否更新？", text(update, android.R.id.message));
        update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("application/vnd.android.package-archive", viewed(main).getType());
        try (ZipFile apk = new ZipFile(new File(main.getExternalFilesDir(null), "update.apk"))) {
            assertEquals("1.1", new String(apk.getInputStream(apk.getEntry("assets/version")).readAllBytes(), StandardCharsets.UTF_8));
        }

        waitFor("the position", () -> "武汉市".equals(App.app.locationConfig.getCity()));
        assertEquals(30.5563, DBUtils.getLocationConfig().getLatitude(), 1e-9);
        assertEquals("武昌区", DBUtils.getLocationConfig().getArea());
        assertEquals("218", App.app.locationConfig.getCode());

        Application app = RuntimeEnvironment.getApplication();
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(MyPushService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(MyPushService.class, push).create().startCommand(0, 1);
        String cid = app.getSharedPreferences("getui", 0).getString("cid", null);
        waitFor("the client id upload", () -> cid != null && cid.equals(server.state().clientIds.get(ACCID)));
    }

    /** Storage, location and camera answers share one request code: a denied position keeps MainActivity open. */
    @Test
    public void deniedPositionKeepsMainActivity() throws Exception {
        MainActivity main = logIn(MOBILE, PASSWORD);
        grant(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(location, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        main.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("无法获取到定位权限，定位失败", latestToast());
        assertFalse(main.isFinishing());
    }

    /** J10: every screen closes, LoginActivity shows with the mobile, the saved password is cleared; not for another app. */
    @Test
    public void logOutFromSettings() throws Exception {
        MainActivity main = logIn(MOBILE, PASSWORD);
        SettingActivity setting = settings(main);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent("shop.ganyou.login_out.action")); // another app, without the app's permission
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(AppUtils.MD5(PASSWORD), DBUtils.getSavePass());
        setting.findViewById(R.id.login_out).performClick();
        LoginActivity login = started(setting, LoginActivity.class);
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("", DBUtils.getSavePass());
        assertEquals(MOBILE, text(login, R.id.user_mobile));
        assertFalse(login.isFinishing());
    }

    /** J11: none newer says so; a newer version code opens the dialog, whose confirm opens the store page. */
    @Test
    public void checkForUpdateFromSettings() throws Exception {
        SettingActivity setting = settings(logIn(MOBILE, PASSWORD));
        assertEquals("1.0", text(setting, R.id.v_name));
        click(setting, R.id.check_update_btn);
        awaitToast("已是最新版");

        server.state().versionCode = 2;
        setting.findViewById(R.id.check_update_btn).performClick();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有新的版本，是否更新？", text(update, android.R.id.message));
        update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("market://details?id=shop.ganyou.member", viewed(setting).getDataString());
    }

    // ---- helpers ----

    /** Opens SettingActivity from the home tab, once the tab has the account (its buttons wait for it). */
    static SettingActivity settings(MainActivity main) throws InterruptedException {
        waitFor("the home tab", () -> ("ID:" + ACCID).equals(text(main, R.id.main_home_user_id)));
        return open(main, R.id.main_home_setting, SettingActivity.class);
    }

    /** Waits until {@code from} has started a {@code type} and opens it. */
    static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName());
        });
        return next(from, type);
    }

    /** Waits for the ACTION_VIEW intent the app starts (installer, store page) and takes it. */
    static Intent viewed(android.app.Activity from) throws InterruptedException {
        waitFor("a view intent", () -> shadowOf(from).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(from).peekNextStartedActivity().getAction()));
        return shadowOf(from).getNextStartedActivity();
    }

    static void reset(ForgetPassActivity forget, String password, String done) throws InterruptedException {
        type(forget, R.id.mobile, MOBILE);
        click(forget, R.id.get_code);
        awaitToast("验证码发送成功");
        type(forget, R.id.sourse_mobile_code, server.smsCode(MOBILE));
        type(forget, R.id.login_pass, password);
        type(forget, R.id.login_pass_again, password);
        click(forget, R.id.submit);
        awaitToast(done);
    }

    /** The user grants the permissions MainActivity asked for last; the system reports it. */
    static void grant(MainActivity main, String... permissions) {
        assertArrayEquals(permissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        main.onRequestPermissionsResult(1, permissions, new int[permissions.length]);
    }

    static void click(android.app.Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    static void awaitToast(String message) throws InterruptedException {
        waitFor(message, () -> message.equals(latestToast()));
    }
}
