/*
 * Binds each gold-bean ledger entry to a row, reusing the silver list's holder type and row layout
 * so both lists look alike; this adapter sets no click listeners and sends no requests.
 */
package shop.ganyou.member.adapter.me;

import android.content.Context;
import android.view.ViewGroup;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;

/**
 * 余额明细
 *
 */

public class GlodListAdapter extends BaseRecyclerAdapter<GYBean.SysGoldbean,
        SilverListAdapter.MainMeBeanHolder> {

    public GlodListAdapter(Context context) {
        super(context);
    }

    @Override
    public SilverListAdapter.MainMeBeanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SilverListAdapter.MainMeBeanHolder(inflater.inflate(R.layout.item_main_me_bean, parent, false));
    }

    @Override
    public void onBindViewHolder(SilverListAdapter.MainMeBeanHolder holder, int position) {
        GYBean.SysGoldbean item = getPosition(position);
        Logger.log(item);
        // The source text goes on a second line only when StringUtils.isNotNull accepts it;
        // otherwise the time is shown alone.
        holder.beanTime.setText(item.getChgtime() +
                (StringUtils.isNotNull(item.getComefrom()) ? "\n" + item.getComefrom() : ""));
        // The type is reduced modulo the label count so it always lands in the array; with four
        // labels, type 5 shows label 1.
        holder.beanType.setText(IConstant.CONSUMER_GLOD_TYPES[item.getType() % IConstant.CONSUMER_GLOD_TYPES.length]);
        holder.beanPrice.setText(AppUtils.formatDouble(item.getNum()));
        holder.beanLeast.setText("余额：" + item.getAccleft());
    }

}
