/*
 * Backs an expandable list with two fixed string arrays: GROUPS holds the questions and CHILDREN,
 * indexed the same way, holds the answer rows for each question. Group and child rows both come
 * from row(), which reuses a TextView convertView or builds one and styles it in density-scaled
 * pixels. Ids are plain positions; they stay stable because the data never changes.
 */
package shop.ganyou.member.adapter.me;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import shop.ganyou.member.R;

/**
 * 操作指南: the user guide. Each group is a question and has one answer; the texts are local and
 * the rows are plain TextViews built in code.
 */
public class MeUserHelperAdapter extends BaseExpandableListAdapter {
    static final String[] GROUPS = {"如何充值金豆？", "如何兑换银豆？", "如何提现？", "如何转赠金豆或银豆？", "如何向商家付款？"};
    /**
     * CHILDREN[i] holds the answers for GROUPS[i], so both arrays must keep the same order and
     * CHILDREN needs at least as many rows as GROUPS.
     */
    static final String[][] CHILDREN = {
            {"在首页点击“充值”，输入充值金额（单笔最少100元），选择支付宝或微信支付，支付成功后金豆即到账。"},
            {"在首页点击“兑换”，选择“兑换银豆”，输入要兑换的金豆数量，再输入6位支付密码即可。"},
            {"在首页点击“兑换”，选择“提现”，选择提现银行卡并输入金豆数额（须为100的整数倍），输入支付密码后提交申请，审核通过后到账。"},
            {"在首页点击“转赠”，输入对方ID和转赠数量，确认后输入支付密码即可完成转赠。"},
            {"在商家详情页点击“在线支付”，或在首页点击“扫一扫”扫描商家二维码，输入金额后选择支付方式并确认付款。"}};

    Context context;
    float density;

    public MeUserHelperAdapter(Context context) {
        this.context = context;
        // Screen density turns dp values into pixels in row(); at density 2.0 the 12dp padding
        // becomes 24px.
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getGroupCount() {
        return GROUPS.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return CHILDREN[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return GROUPS[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return CHILDREN[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only inside its group; the expandable list combines it with the group id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The left padding leaves room for the list's group indicator.
        return row(convertView, GROUPS[groupPosition], 16, R.color.text_dark);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, CHILDREN[groupPosition][childPosition], 14, R.color.text_gray);
    }

    TextView row(View convertView, String text, int sp, int color) {
        // Group and child rows are both TextViews and may be recycled for each other, which is why
        // padding, size, color and text are all reset on every call.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int p = (int) (12 * density);
        // 40dp on the left and 12dp elsewhere; at density 1.5 that is 60px and 18px.
        tv.setPadding((int) (40 * density), p, p, p);
        // Sizes are in sp, so they follow the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(context.getResources().getColor(color));
        tv.setText(text);
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
