/*
 * Shows a flat list of store categories as two row kinds. A category with sub-categories becomes a
 * group header with only its name and no click handling. Any other category becomes a child row
 * whose tap passes its position to the base class's onItemSelectedListener. The row kind is worked
 * out from the item each time, in both getItemViewType and onBindViewHolder.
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

public class MainMallProductTypeAdapter extends BaseRecyclerAdapter<GYBean.StoGcate, RecyclerView.ViewHolder> {

    public MainMallProductTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        GYBean.StoGcate item = getPosition(position);
        // A count of 0 or less makes a child row, so only categories with at least one
        // sub-category become headers.
        return item.getStoGcatesCount() > 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView calls this with the type from getItemViewType, so each holder kind is only
        // ever bound to the same row kind.
        return viewType == GROUP ?
                new MainMallProductTypeGroupHolder(inflater.inflate(R.layout.item_activity_main_mall_group, parent, false))
                : new MainMallProductTypeChildHolder(inflater.inflate(R.layout.item_activity_main_mall_child, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        GYBean.StoGcate item = getPosition(position);
        if (type == GROUP) {
            MainMallProductTypeGroupHolder groupHolder = (MainMallProductTypeGroupHolder) holder;
            groupHolder.groupName.setText(item.getName());

        } else {
            MainMallProductTypeChildHolder childHolder = (MainMallProductTypeChildHolder) holder;
            childHolder.childName.setText(item.getName());
            // The tag and listener sit on childRoot, not itemView, so onClick reads the tag from
            // that view.
            childHolder.childRoot.setTag(position);
            childHolder.childRoot.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            if (onItemSelectedListener != null)
                onItemSelectedListener.itemSelecter(this, (Integer) v.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class MainMallProductTypeGroupHolder extends RecyclerView.ViewHolder {
        public TextView groupName;

        public MainMallProductTypeGroupHolder(View itemView) {
            super(itemView);
            groupName = ViewUtils.findViewById(itemView, R.id.item_group_name);
        }
    }

    public static final class MainMallProductTypeChildHolder extends RecyclerView.ViewHolder {
        public TextView childName;
        public View childRoot;

        public MainMallProductTypeChildHolder(View itemView) {
            super(itemView);
            childName = ViewUtils.findViewById(itemView, R.id.item_child_name);
            childRoot = ViewUtils.findViewById(itemView, R.id.item_child_root);
        }

    }
}
