/*
 * Shows an expandable list backed by MeUserHelperAdapter. The activity only inflates its layout
 * and attaches that adapter once in onCreate, so any content or click behaviour comes from the
 * adapter.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ExpandableListView;

import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.me.MeUserHelperAdapter;
import shop.ganyou.utils.ViewUtils;

public class MainMeUserHelperActivity extends BaseActivity {
    MeUserHelperAdapter meUserHelperAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_user_helper);
        ExpandableListView expandableListView = (ExpandableListView) ViewUtils.findViewById(this,
                R.id.expandableListView);
        meUserHelperAdapter = new MeUserHelperAdapter(context);
        // The adapter is attached once here; the activity keeps no other state or listeners.
        expandableListView.setAdapter(meUserHelperAdapter);
    }
}
