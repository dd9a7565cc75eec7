/*
 * Base for the app's screens: onCreate caches the context, a never-null extras bundle, fragment
 * manager, screen metrics and two shared divider decorations, then adds the instance to
 * IConstant.ACTIVITY_LIST and registers a broadcast receiver, both undone in onDestroy. On a
 * logout broadcast the receiver clears the session and saved password, finishes every listed
 * activity and opens LoginActivity; on a payment-success broadcast it calls the wxPaySuccess hook.
 * Subclasses pass baseHttpHandler with their requests and override httpSuccess or httpErr. Screens
 * with isMain set get key-down listeners and a press-back-twice-to-exit rule.
 */
package shop.ganyou.member.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConstant;
import shop.ganyou.http.BaseHttpHandler;
import shop.ganyou.http.HttpHandler;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.HttpResponseMsgType;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * 所有activity共同属性方法的基类
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, HttpHandler {

    protected boolean isMain;
    protected BaseActivity baseActivity;
    protected Context context;
    protected Bundle bundle;
    protected FragmentManager fragmentManager;
    protected DisplayMetrics displayMetrics;
    /**
     * Subclasses pass it as the reply target of their requests; onDestroy drops its pending
     * success and error messages.
     */
    protected BaseHttpHandler baseHttpHandler = new BaseHttpHandler(this);
    public DividerItemDecoration vDecoration;
    public DividerItemDecoration hDecoration;
    /**
     * Starts with only the logout action; onCreate adds the payment-success action before
     * registering, so the receiver handles both.
     */
    IntentFilter filter = new IntentFilter(IConstant.LOGIN_OUT_ACTION);
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(IConstant.LOGIN_OUT_ACTION)) {
                // Every live BaseActivity has its own receiver, so only instances that are not
                // stopped act; otherwise each activity in the back stack would clear the session
                // and start its own login screen.
                if (!isStop) {
                    BaseHttpConstant.SESSION = "";
                    DBUtils.clearSavePass();
                    finishAll();
                    startActivity(new Intent(context, LoginActivity.class));
                }
            } else if (action.equals(IConstant.WX_PAY_SUCCESS_ACTION)) {
                wxPaySuccess();
            }
        }
    };
    /**
     * True from onStop until the next onResume; starts false.
     */
    boolean isStop;


    /**
     * Created lazily by attachKeyDown; null means nothing was ever attached.
     */
    List<OnKeyDownListener> onKeyDownListenerList;

    protected void wxPaySuccess() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = this;
        context = this;
        // An empty Bundle replaces missing extras so subclasses read it without null checks;
        // getInt on an absent key then yields 0.
        bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragmentManager = getSupportFragmentManager();
        displayMetrics = getResources().getDisplayMetrics();
        filter.addAction(IConstant.WX_PAY_SUCCESS_ACTION);
        // Only broadcasts from senders holding IConstant.BROADCAST_PERMISSION are delivered.
        registerReceiver(broadcastReceiver, filter, IConstant.BROADCAST_PERMISSION, null);
        Drawable divider = getResources().getDrawable(R.drawable.main_list_divider);
        vDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        vDecoration.setDrawable(divider);
        hDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        hDecoration.setDrawable(divider);
        IConstant.ACTIVITY_LIST.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any layout with a view whose id is previous gets a back button, handled in onClick.
        View previous = findViewById(R.id.previous);
        if (previous != null) {
            previous.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        IConstant.ACTIVITY_LIST.remove(this);
        baseHttpHandler.removeMessages(HttpResponseMsgType.RESPONSE_SUCCESS);
        baseHttpHandler.removeMessages(HttpResponseMsgType.RESPONSE_ERR);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, so subclasses that call super.onClick first always hide the
        // keyboard.
        ViewUtils.hideKeyboard(this);
        if (v.getId() == R.id.previous) {
            finish();
        }
    }

    /**
     * 完全退出app
     */
    public void finishAll() {
        // Walks from the last index down so removing the entry at i never shifts entries still to
        // visit; an exception from one activity is logged and the loop goes on.
        for (int i = IConstant.ACTIVITY_LIST.size() - 1; i >= 0; i--) {
            try {
                IConstant.ACTIVITY_LIST.remove(i).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty defaults; subclasses override these to handle replies.
     */
    @Override
    public void httpErr(HttpResponseModel message) throws Exception {

    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {

    }

    public void attachKeyDown(OnKeyDownListener onKeyDownListener) {
        if (onKeyDownListenerList == null) {
            onKeyDownListenerList = new ArrayList<>();
        }
        // A listener already attached is not added again, so it is asked at most once per key
        // event.
        if (!onKeyDownListenerList.contains(onKeyDownListener)) {
            onKeyDownListenerList.add(onKeyDownListener);
        }
    }

    public void unAttachKeyDown(OnKeyDownListener onKeyDownListener) {
        if (onKeyDownListenerList != null && onKeyDownListener != null) {
            onKeyDownListenerList.remove(onKeyDownListener);
        }
    }

    public interface OnKeyDownListener {
        boolean onKeyDownListener();
    }

    long lastClickTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Listeners are asked in attach order for every key, not only back; the first that returns
        // true consumes the event.
        if (isMain) {
            boolean handled;
            if (onKeyDownListenerList != null) {
                for (OnKeyDownListener listener : onKeyDownListenerList) {
                    handled = listener.onKeyDownListener();
                    if (handled) {
                        return handled;
                    }
                }
            }
            // A repeat count of 0 ignores auto-repeats from a held key. Example: a press at 10000
            // ms stores the time and shows the hint; one at 11000 ms is 1000 ms later, under 1500,
            // so onBackPressed runs; one at 12000 ms would restart the window. lastClickTime
            // starts at 0, so the first press always shows the hint.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    onBackPressed();
                } else {
                    lastClickTime = System.currentTimeMillis();
                    AppUtils.showMessage(context, "再按一次退出");
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean checkPermission(String... permission) {
        // Returns true when nothing is asked for, below Android 6.0, or when all are granted;
        // otherwise it requests only the missing permissions with request code 1 and returns
        // false, so the caller must wait for the permission result.
        if (permission == null || permission.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//为null或者小于6.0
            return true;
        } else {
            List<String> permissions = new ArrayList<>();
            for (int i = 0; i < permission.length; i++) {
                if (checkSelfPermission(permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission[i]);//查出没有允许的权限
                }
            }
            if (!permissions.isEmpty()) {
                String[] p = new String[permissions.size()];
                permissions.toArray(p);
                requestPermissions(p, 1);
                return false;
            } else {
                return true;
            }
        }
    }
}
