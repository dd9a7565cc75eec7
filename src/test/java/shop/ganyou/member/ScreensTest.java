/*
 * Smoke-tests every activity in the manifest and the stored-login round trip in DBUtils. The
 * activity test saves a logged-in account first, then builds each activity with a byte-array
 * BUNDLE_PARAMS extra and, if that throws, with a string one, collecting what still fails. The
 * round-trip test saves an account twice and reads the account and password back.
 */
package shop.ganyou.member;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;

public class ScreensTest extends AppTestBase {

    /** Each activity of the manifest opens with its layout (no missing resource, no wrong view type). */
    @Test
    public void everyActivityOpens() throws Exception {
        // Screens that read the logged-in user find one; the password "x" is not checked here.
        DBUtils.saveLoginedUser(GYBean.SysAccount.newBuilder().setAccid("100001").setMobile("13800000001").build().toByteArray(), "x");
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("shop.ganyou.member", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // This sits outside the try, so a manifest entry that is not an Activity fails the
            // test at once.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            try {
                // A screen is handed either an empty message's bytes or a code, as its caller does.
                Robolectric.buildActivity(type, new Intent().putExtra("BUNDLE_PARAMS", new byte[0])).setup();
            } catch (Throwable e) {
                // Only a screen that throws with both kinds of extra is counted as failing.
                try {
                    Robolectric.buildActivity(type, new Intent().putExtra("BUNDLE_PARAMS", "1")).setup();
                } catch (Throwable again) {
                    failed.add(info.name + ": " + again);
                    again.printStackTrace();
                }
            }
        }
        // Comparing with "" puts every failure, one per line, in the assertion message instead of
        // stopping at the first.
        assertEquals("", String.join("\n", failed));
    }

    /** The logged-in account saved by DBUtils comes back whole, with its password. */
    @Test
    public void loginedUserRoundTrip() {
        GYBean.SysAccount account = GYBean.SysAccount.newBuilder().setAccid("100001").setMobile("13800000001")
                .setMember(GYBean.SysMember.newBuilder().setName("张三").setSex(1)).build();
        DBUtils.saveLoginedUser(account.toByteArray(), "e10adc3949ba59abbe56e057f20f883e");
        // The one-argument save comes after the one with a password, and the stored password must
        // survive it.
        DBUtils.saveLoginedUser(account.toByteArray());
        assertEquals(account, DBUtils.getLoginedUser());
        assertEquals("e10adc3949ba59abbe56e057f20f883e", DBUtils.getSavePass());
    }
}
