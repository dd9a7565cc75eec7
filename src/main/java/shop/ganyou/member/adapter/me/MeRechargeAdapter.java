/*
 * Lists recharge records as rows of date and amount, and opens a detail screen for whichever row
 * is tapped. The holder finds the row's views once when onCreateViewHolder inflates it.
 * onBindViewHolder writes the values and stores the position in the root view's tag. The adapter
 * is the single click listener for all rows, so onClick uses that tag to fetch the record and
 * starts the detail activity with its serialized bytes.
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
import shop.ganyou.member.activity.me.RechargeDetailActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.ViewUtils;

public class MeRechargeAdapter extends BaseRecyclerAdapter<GYBean.BusRec, MeRechargeAdapter.MeRechargeHolder> {

    public MeRechargeAdapter(Context context) {
        super(context);
    }

    @Override
    public MeRechargeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeRechargeHolder(inflater.inflate(R.layout.item_main_me_recharge, parent, false));
    }

    @Override
    public void onBindViewHolder(MeRechargeHolder holder, int position) {
        GYBean.BusRec busRec = getPosition(position);
        holder.rechargeTime.setText(busRec.getRecdate());
        // The amount always gets a leading plus and, unlike the other lists, no unit suffix.
        holder.rechargeQuantity.setText("+" + busRec.getNum());
        // The tag is reset on each bind, so a reused row maps to its current position.
        holder.rechargeRoot.setTag(position);
        holder.rechargeRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Failures from a bad tag, the lookup or the launch are printed and ignored, so the tap
        // just has no effect.
        try {
            int position = (Integer) v.getTag();
            GYBean.BusRec busRec = getPosition(position);
            Intent intent = new Intent(context, RechargeDetailActivity.class);
            // The record crosses to the detail screen as toByteArray bytes under
            // IConstant.BUNDLE_PARAMS.
            intent.putExtra(IConstant.BUNDLE_PARAMS, busRec.toByteArray());
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final class MeRechargeHolder extends RecyclerView.ViewHolder {
        View rechargeRoot;
        TextView rechargeTime;
        TextView rechargeQuantity;

        public MeRechargeHolder(View itemView) {
            super(itemView);
            rechargeRoot = ViewUtils.findViewById(itemView, R.id.item_recharge_root);
            rechargeTime = ViewUtils.findViewById(itemView, R.id.item_recharge_time);
            rechargeQuantity = ViewUtils.findViewById(itemView, R.id.item_recharge_quantity);
        }
    }
}
