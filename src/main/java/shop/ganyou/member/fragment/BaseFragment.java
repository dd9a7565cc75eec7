/*
 * Base for fragments hosted by a BaseActivity. It registers for the activity's key-down callback
 * on attach and removes itself on detach, keeps the root view from onViewCreated for id lookups,
 * and on destroy drops HTTP result messages still queued on its handler. Subclasses override
 * onClick, onKeyDownListener, httpSuccess and httpErr; the default error handling shows the error
 * text as a toast.
 */
package shop.ganyou.member.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import shop.ganyou.http.BaseHttpHandler;
import shop.ganyou.http.HttpHandler;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.HttpResponseMsgType;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.AppUtils;

/**
 * Base of the tab fragments. It registers itself for the host activity's key-down hook while
 * attached, and keeps the created view so subclasses can look up ids in it.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, HttpHandler,
        BaseActivity.OnKeyDownListener {

    protected View view;
    protected Context context;
    protected BaseActivity baseActivity;
    /**
     * Built with this fragment as its HttpHandler, so pool results for requests sent with it reach
     * this fragment's httpSuccess and httpErr.
     */
    protected BaseHttpHandler baseHttpHandler = new BaseHttpHandler(this);
    protected FragmentManager mFragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mFragmentManager = getFragmentManager();
        // Hosts that are not a BaseActivity leave baseActivity null and get no key-down callbacks;
        // onDetach checks for that.
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.attachKeyDown(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (baseActivity != null) baseActivity.unAttachKeyDown(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only messages already in the queue are removed; both result kinds must be cleared.
        baseHttpHandler.removeMessages(HttpResponseMsgType.RESPONSE_SUCCESS);
        baseHttpHandler.removeMessages(HttpResponseMsgType.RESPONSE_ERR);
    }

    public View findViewById(int id) {
        // Returns null before onViewCreated has stored the root view.
        return view == null ? null : view.findViewById(id);
    }

    public boolean isShow() {
        // Reflects only the hidden flag, not whether the fragment is added or resumed.
        return !isHidden();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * @return true if the key was handled here
     */
    @Override
    public boolean onKeyDownListener() {
        return false;
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
    }

    @Override
    public void httpErr(HttpResponseModel message) throws Exception {
        byte[] msg = message.getResponse();
        // The context check covers results arriving while the fragment is not attached.
        if (msg != null && context != null) AppUtils.showMessage(context, new String(msg));
    }
}
