/*
 * Lists selectable sizes and marks one of them as current. onBindViewHolder sets each row
 * activated when its position equals checkIdx, and a tap passes the row's position to activeIndex.
 * Both checkIdx and activeIndex come from BaseRecyclerAdapter.
 */
package shop.ganyou.member.adapter.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.ViewUtils;

public class SizeAdapter extends BaseRecyclerAdapter<GYBean.StoGsize, SizeAdapter.SizeHolder> {

    public SizeAdapter(Context context) {
        super(context);
    }

    @Override
    public SizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SizeHolder(inflater.inflate(R.layout.item_size, parent, false));
    }

    @Override
    public void onBindViewHolder(SizeHolder holder, int position) {
        // Activated is set or cleared on every bind, so a recycled row never keeps the mark of
        // another position.
        holder.itemView.setActivated(position == checkIdx);
        GYBean.StoGsize item = getPosition(position);
        holder.sizeName.setText(item.getSizename());

        // The whole row is the click target, and its tag carries the position for onClick.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // A missing or non-Integer tag is caught and only printed.
            int position = (int) v.getTag();
            activeIndex(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class SizeHolder extends RecyclerView.ViewHolder {
        TextView sizeName;

        public SizeHolder(View itemView) {
            super(itemView);
            this.sizeName = (TextView) ViewUtils.findViewById(itemView, R.id.item_size_name);
        }
    }
}
