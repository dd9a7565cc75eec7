/*
 * Lists product colours by name as a single-choice row. The row at checkIdx is shown activated,
 * and a tap hands its position to activeIndex in the base class.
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

public class ColorAdapter extends BaseRecyclerAdapter<GYBean.StoGcolor, ColorAdapter.ColorHolder> {
    public ColorAdapter(Context context) {
        super(context);
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(inflater.inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        // Activation is set on every bind, so a recycled view drops the mark it had for its
        // previous position.
        holder.itemView.setActivated(position == checkIdx);
        GYBean.StoGcolor item = getPosition(position);
        holder.colorName.setText(item.getColorname());
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // The position comes from the tag set in onBindViewHolder, and a bad tag is only
            // logged.
            activeIndex((int) v.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class ColorHolder extends RecyclerView.ViewHolder {
        TextView colorName;

        public ColorHolder(View itemView) {
            super(itemView);
            colorName = ViewUtils.findViewById(itemView, R.id.item_color_name);
        }
    }
}
