/*
 * Shows a list of exchange records as rows of a date and a plus-signed quantity, and opens a
 * detail screen for the tapped row. onCreateViewHolder inflates a row, and the holder looks up its
 * views once. onBindViewHolder fills those views and stores the row position as the root view's
 * tag. The adapter itself is the click listener for every row, so onClick reads that tag back to
 * find the record and hands it to the detail activity serialized in an Intent.
 */
package shop.ganyou.member.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.me.MainMeExchangeDetailActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.ViewUtils;

public class MeExchangeAdapter extends BaseRecyclerAdapter<GYBean.BusExchg, MeExchangeAdapter.MeExchangeHolder> {

    public MeExchangeAdapter(Context context) {
        super(context);
    }

    @Override
    public MeExchangeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeExchangeHolder(inflater.inflate(R.layout.item_main_me_exchange, parent, false));
    }

    @Override
    public void onBindViewHolder(MeExchangeHolder holder, int position) {
        final GYBean.BusExchg busExchg = getPosition(position);
        holder.exchangeTime.setText(busExchg.getChgdate());
        holder.exchangeQuantity.setText("+" + busExchg.getChgsilver() + "粒");
        // The tag is rewritten on every bind, so a recycled row reports the position it currently
        // shows rather than the one it was first bound to.
        holder.exchangeRoot.setTag(position);
        holder.exchangeRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A missing or non-Integer tag, or a failed lookup or launch, is caught and printed, so
        // the tap is dropped instead of crashing the list.
        try {
            int position = (Integer) v.getTag();
            GYBean.BusExchg busExchg = getPosition(position);

            Intent intent = new Intent(context, MainMeExchangeDetailActivity.class);
            // The record is passed as the bytes from toByteArray under IConstant.BUNDLE_PARAMS,
            // not as an object reference.
            intent.putExtra(IConstant.BUNDLE_PARAMS, busExchg.toByteArray());
            context.startActivity(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final class MeExchangeHolder extends RecyclerView.ViewHolder {
        View exchangeRoot;
        TextView exchangeTime;
        TextView exchangeQuantity;

        public MeExchangeHolder(View view) {
            super(view);
            exchangeRoot = ViewUtils.findViewById(view, R.id.item_exchange_root);
            exchangeTime = ViewUtils.findViewById(view, R.id.item_exchange_time);
            exchangeQuantity = ViewUtils.findViewById(view, R.id.item_exchange_quantity);
        }
    }
}
