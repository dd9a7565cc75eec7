/*
 * Drives a new member's whole sign-up through the real screens under Robolectric and checks both
 * the app and the server it talks to. The test fills the register screen, moves to the finishing
 * screen, fetches the SMS code the server recorded for the mobile number, submits, and then
 * confirms the stored account. Robolectric records started activities without running them, so
 * each next screen is built from the intent the previous one started. The same constants tie the
 * typed values to the server lookups and to what the home tab must finally show.
 */
package shop.ganyou.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.activity.LoginActivity;
import shop.ganyou.member.activity.MainActivity;
import shop.ganyou.member.activity.RegisterActivity;
import shop.ganyou.member.activity.RegisterFinishActivity;

/** A new user registers from the login screen, logs in, and sees the account on the home tab. */
public class NewMemberTest extends AppTestBase {
    /**
     * MOBILE is also the key for the server's smsCode and account lookups, so typing and checking
     * must use the same number; REFEREE must come back as the stored referee id.
     */
    static final String MOBILE = "13912345678", PASSWORD = "Xin2024pw", PAY = "860412", REFEREE = "100002";

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button must lead straight to RegisterActivity; open hands back that screen
        // so its fields can be typed into.
        RegisterActivity register = open(login, R.id.register_btn, RegisterActivity.class);
        type(register, R.id.user_mobile, MOBILE);
        type(register, R.id.recommand_id, REFEREE);
        type(register, R.id.login_pass, PASSWORD);
        type(register, R.id.login_pass_again, PASSWORD);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        // The next step is pressed only after every field is typed and the agreement box is
        // ticked.
        RegisterFinishActivity finish = open(register, R.id.next_step, RegisterFinishActivity.class);
        // The finishing screen must show the number typed on the first screen, so the number is
        // carried between the two.
        assertEquals(MOBILE, text(finish, R.id.user_mobile));

        finish.findViewById(R.id.get_code).performClick();
        // Both conditions are needed: the server has recorded a code for this number and the app
        // has shown its success toast.
        waitFor("the SMS code", () -> server.smsCode(MOBILE) != null && "验证码发送成功".equals(latestToast()));
        type(finish, R.id.user_name, "赵新");
        ((RadioButton) finish.findViewById(R.id.man)).setChecked(true);
        type(finish, R.id.pay_pass, PAY);
        type(finish, R.id.pay_pass_again, PAY);
        // The code typed is the one the server recorded for MOBILE, not one read from a message.
        type(finish, R.id.validate_code, server.smsCode(MOBILE));
        finish.findViewById(R.id.submit_btn).performClick();
        waitFor("registration", () -> "注册成功".equals(latestToast()));
        GYBean.SysAccount member = server.account(MOBILE);
        assertNotNull(member);
        assertEquals(REFEREE, member.getMember().getRefereeid());
        // Sex 1 is what the server must store once the man button has been chosen.
        assertEquals(1, member.getSex());

        // getNextStartedActivity takes the intent off Robolectric's queue; after submitting, the
        // finishing screen must have started the login screen.
        Intent back = shadowOf(finish).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        type(login, R.id.user_mobile, MOBILE);
        type(login, R.id.login_pass, "not-my-password");
        login.findViewById(R.id.login_submit_btn).performClick();
        // The wrong password must be refused with its toast before the right one is tried.
        waitFor("the wrong-password answer", () -> "手机号或密码错误".equals(latestToast()));

        type(login, R.id.login_pass, PASSWORD);
        login.findViewById(R.id.login_submit_btn).performClick();
        // login was reassigned above, so it is not effectively final and cannot be used inside a
        // lambda; this copy can.
        LoginActivity l = login;
        // peek leaves the intent queued, so the next line can still take it.
        waitFor("MainActivity", () -> shadowOf(l).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The id text is "ID:" followed by the stored account id; it is awaited because it need
        // not be filled when setup returns.
        waitFor("the home tab", () -> ("ID:" + member.getAccid()).equals(text(main, R.id.main_home_user_id)));
        assertEquals(String.valueOf(member.getGoldleft()), text(main, R.id.main_home_motivation_glod));
        assertEquals(String.valueOf(member.getSilverleft()), text(main, R.id.main_home_motivation_silver));
        assertEquals("赵新", text(main, R.id.main_home_user_name));
    }
}
