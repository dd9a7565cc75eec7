/*
 * Adds back navigation between fragments: a tag set beforehand names the fragment to return to. A
 * tap on the view with id previous, or the back key while this fragment is showing, calls
 * toPrevious, which shows that fragment and hides this one in one transaction.
 */
package shop.ganyou.member.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import shop.ganyou.member.R;

public class BasePreviousFragment extends BaseFragment {
    String previousTag;

    public void setPrevoiusTag(@NonNull String tag) {
        previousTag = tag;
    }

    public String getPrevoiusTag() {
        return previousTag;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The previous button is optional, so layouts without it simply get no listener.
        View previous = findViewById(R.id.previous);
        if (previous != null)
            previous.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.previous:
                toPrevious();
                break;
        }
    }

    final void toPrevious() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(previousTag);
        // When no fragment is found under the tag, nothing is committed and this fragment stays
        // visible.
        if (fragment != null) {
            transaction.show(fragment);
            transaction.hide(this);
            transaction.commit();
        }
    }

    /**
     * 监听返回键
     *
     * @return 是否处理
     */
    @Override
    public boolean onKeyDownListener() {
        super.onKeyDownListener();
        // The key is consumed whenever this fragment is showing, even if toPrevious found no
        // fragment to go back to.
        if (isShow()) {
            toPrevious();
            return true;
        }
        return false;
    }
}
