package shop.ganyou.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import shop.ganyou.db.DbHelper;
import shop.ganyou.http.BaseHttpConnectPool;

import shop.ganyou.member.activity.LoginActivity;
import shop.ganyou.member.activity.MainActivity;
import shop.ganyou.standin.Backend;

/** Runs the app against the stand-in of its backend server: started once per JVM, reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend server;

    @Before
    public void resetServer() throws Exception {
        server = Backend.start();
        server.reset();
    }

    /**
     * Each test is a new start of the app: App keeps its database helper in a static, which would otherwise carry
     * one test's saved login and position into the next.
     */
    @After
    public void dropDatabaseHelper() throws Exception {
        Field helper = App.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) ((DbHelper) helper.get(null)).close();
        helper.set(null, null);
    }

    /** Idles the main looper until the condition holds (the app's HTTP answers arrive from background threads); fails after ~10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Waits until the app's request pool has sent every request, then handles their answers. */
    protected static void awaitRequests() throws Exception {
        Field executor = BaseHttpConnectPool.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(BaseHttpConnectPool.getInstance());
        waitFor("the requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a button and opens the activity it starts. */
    protected static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return next(from, type);
    }

    /** Opens the activity that {@code from} started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    protected static void type(Dialog d, int id, String s) {
        ((TextView) d.findViewById(id)).setText(s);
    }

    protected static String text(Dialog d, int id) {
        return String.valueOf(((TextView) d.findViewById(id)).getText());
    }

    /** Presses the keys of an on-screen CalculatorView, one key a character. */
    protected static void keys(View calculator, String s) {
        for (char c : s.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            calculator.findViewsWithText(found, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) if (((TextView) v).getText().toString().equals(String.valueOf(c))) v.performClick();
        }
    }

    /** Logs in through LoginActivity, as a member types it, and opens MainActivity. */
    protected static MainActivity logIn(String mobile, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_mobile, mobile);
        type(login, R.id.login_pass, password);
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }
}
