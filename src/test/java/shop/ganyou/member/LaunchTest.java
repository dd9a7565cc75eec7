/*
 * Starts the app the way a launcher would: it asks the package manager for the launch intent,
 * checks that it names LoginActivity and brings that activity through setup. It then checks that
 * App.app is the very application Robolectric created, that the login fields are EditTexts and the
 * buttons are clickable. Last, it prints the window's visible text views to standard output.
 */
package shop.ganyou.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shop.ganyou.member.activity.LoginActivity;

/** Starts the app as its launcher would, with the stand-in backend up: App, then the manifest's MAIN/LAUNCHER activity; prints the first screen. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("shop.ganyou.member");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, type);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Compares by identity: App.app must be the application Robolectric created, not merely an
        // equal one.
        assertTrue(App.app == RuntimeEnvironment.getApplication());
        assertTrue(activity.findViewById(R.id.user_mobile) instanceof EditText);
        assertTrue(activity.findViewById(R.id.login_pass) instanceof EditText);
        assertTrue(activity.findViewById(R.id.login_submit_btn).isClickable());
        assertTrue(activity.findViewById(R.id.register_btn).isClickable());
        assertTrue(activity.findViewById(R.id.forget_pass).isClickable());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Walks the view tree depth first, skipping any view that is not VISIBLE together with all its
     * children, and prints each TextView with its text and any hint, indented two spaces per
     * level.
     */
    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditTexts and Buttons are TextViews too, so fields and buttons print along with plain
        // labels.
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + t.getText() + "\""
                    + (t.getHint() != null ? " hint \"" + t.getHint() + "\"" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
