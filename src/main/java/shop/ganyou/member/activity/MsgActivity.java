/*
 * Shows the message screen layout; all other behaviour comes from BaseActivity.
 */
package shop.ganyou.member.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import shop.ganyou.member.R;

public class MsgActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
    }
}
