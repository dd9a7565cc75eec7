/*
 * Single-choice list of pickup addresses. Each bound row stores its position in the root view's
 * tag. A click reads that position back and passes it to activeIndex, which moves the checked
 * index, refreshes the rows and tells the selection listener. The check marker is shown through
 * the activated state of the row whose position equals checkIdx.
 */
package shop.ganyou.member.adapter.business;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.ViewUtils;

public class BusinessAddressAdapter extends BaseRecyclerAdapter<GYBean.BusPickuparea, BusinessAddressAdapter.AddressHolder> {

    public BusinessAddressAdapter(Context context) {
        super(context);

    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressHolder(inflater.inflate(R.layout.item_business_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {

        GYBean.BusPickuparea data = getPosition(position);
        // Activation is set on every bind, so recycled rows lose a stale mark. Because checkIdx
        // starts at 0, the first address is selected at first.
        holder.checkStatus.setActivated(position == checkIdx);
        holder.address.setText(data.getAddr());
        holder.root.setTag(position);
        holder.root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // A missing or non-integer tag throws and is only logged, leaving the selection as it
            // was.
            activeIndex((Integer) v.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final class AddressHolder extends RecyclerView.ViewHolder {
        View root;
        View checkStatus;
        TextView address;

        public AddressHolder(View itemView) {
            super(itemView);
            root = ViewUtils.findViewById(itemView, R.id.item_root);
            checkStatus = ViewUtils.findViewById(itemView, R.id.item_check_status);
            address = (TextView) ViewUtils.findViewById(itemView, R.id.item_address);
        }
    }


}
