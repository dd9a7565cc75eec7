/*
 * Lists withdrawal applications as rows with an application date, an amount and a status label,
 * and opens a detail screen for the tapped row. The holder caches the views of each inflated row.
 * onBindViewHolder fills them and tags the row root with its position. The adapter is the one
 * listener for every row, so onClick looks up the record by that tag and passes it serialized to
 * the detail activity.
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
import shop.ganyou.member.activity.me.MainMeWithdrawDetailActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.ViewUtils;

public class MeWithdrawAdapter extends BaseRecyclerAdapter<GYBean.BusWcash, MeWithdrawAdapter.MeWithdrawHolder> {

    public MeWithdrawAdapter(Context context) {
        super(context);
    }

    @Override
    public MeWithdrawHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeWithdrawHolder(inflater.inflate(R.layout.item_main_me_withdraw, parent, false));
    }

    @Override
    public void onBindViewHolder(MeWithdrawHolder holder, int position) {
        GYBean.BusWcash busWcash = getPosition(position);

        holder.withdrawTime.setText(busWcash.getApplydate());
        // The amount has no plus sign, unlike the recharge and exchange lists.
        holder.withdrawQuantity.setText(busWcash.getNum() + "粒");
        // Status values are used directly as zero-based indexes, and the modulo wraps them. With a
        // three-entry array, status 0 shows the first label and status 3 wraps back to the first.
        holder.status.setText(IConstant.WITHDRAW_STATUS[busWcash.getStatus() % IConstant.WITHDRAW_STATUS.length]);
        // The tag is rewritten on each bind, so recycled rows point at the record they currently
        // display.
        holder.withdrawRoot.setTag(position);
        holder.withdrawRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A bad tag, a failed lookup or a failed launch is printed and swallowed, so the tap is
        // simply ignored.
        try {
            int position = (Integer) v.getTag();

            GYBean.BusWcash withdraw = getPosition(position);
            Intent intent = new Intent(context, MainMeWithdrawDetailActivity.class);
            // The detail screen receives the record as toByteArray bytes under
            // IConstant.BUNDLE_PARAMS.
            intent.putExtra(IConstant.BUNDLE_PARAMS, withdraw.toByteArray());
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static final class MeWithdrawHolder extends RecyclerView.ViewHolder {
        View withdrawRoot;
        TextView withdrawTime;
        TextView withdrawQuantity;
        TextView status;

        public MeWithdrawHolder(View itemView) {
            super(itemView);
            withdrawRoot = ViewUtils.findViewById(itemView, R.id.item_withdraw_root);
            withdrawTime = ViewUtils.findViewById(itemView, R.id.item_withdraw_time);
            withdrawQuantity = ViewUtils.findViewById(itemView, R.id.item_withdraw_quantity);
            status = ViewUtils.findViewById(itemView, R.id.item_withdraw_status);
        }
    }
}
