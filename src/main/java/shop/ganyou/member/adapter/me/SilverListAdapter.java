/*
 * Lists silver bean movements as rows of time, type, amount and remaining balance, with no click
 * handling. onCreateViewHolder inflates a row, and the holder caches its views. onBindViewHolder
 * formats each record's fields into those views.
 */
package shop.ganyou.member.adapter.me;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class SilverListAdapter extends BaseRecyclerAdapter<GYBean.SysSilverbean, SilverListAdapter.MainMeBeanHolder> {

    public SilverListAdapter(Context context) {
        super(context);
    }

    @Override
    public MainMeBeanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainMeBeanHolder(inflater.inflate(R.layout.item_main_me_bean, parent, false));
    }

    @Override
    public void onBindViewHolder(MainMeBeanHolder holder, int position) {
        GYBean.SysSilverbean sysSliver = getPosition(position);

        // The origin text goes on a second line only when StringUtils.isNotNull accepts it. A time
        // T with origin S shows as "T\nS", and without an origin it shows just T.
        holder.beanTime.setText(sysSliver.getChgtime() + (StringUtils.isNotNull(sysSliver.getComefrom()) ? "\n" + sysSliver.getComefrom() : ""));
        // The type is used as a zero-based index, and the modulo wraps it. With a four-entry
        // array, type 5 gives 5 % 4 = 1, the second label.
        holder.beanType.setText(IConstant.CONSUMER_SILVER_TYPES[sysSliver.getType() % IConstant.CONSUMER_SILVER_TYPES.length]);
        // The amount is passed through AppUtils.formatDouble, while the balance below is shown
        // unformatted after its label.
        holder.beanPrice.setText(AppUtils.formatDouble(sysSliver.getNum()));
        holder.beanLeast.setText("余额：" + sysSliver.getAccleft());
    }

    public static final class MainMeBeanHolder extends RecyclerView.ViewHolder {
        TextView beanTime;
        TextView beanType;
        TextView beanSourse;
        TextView beanPrice;
        TextView beanLeast;

        /**
         * Each view is looked up once per inflated row, so rebinding a recycled row only sets
         * text.
         */
        public MainMeBeanHolder(View itemView) {
            super(itemView);
            beanTime = ViewUtils.findViewById(itemView, R.id.item_bean_time);
            beanType = ViewUtils.findViewById(itemView, R.id.item_bean_type);
            beanSourse = ViewUtils.findViewById(itemView, R.id.item_bean_sourse);
            beanPrice = ViewUtils.findViewById(itemView, R.id.item_bean_price);
            beanLeast = ViewUtils.findViewById(itemView, R.id.item_bean_least);
        }
    }
}
