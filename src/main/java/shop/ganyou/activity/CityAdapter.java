/*
 * Adapter over one flat list of Area items, where Province entries render as group headers and
 * every other Area as a clickable child row, reusing MainMallProductTypeAdapter's holders and
 * layouts. getItemViewType picks the type from the item's runtime class. onCreateViewHolder and
 * onBindViewHolder branch on that same 0/1 value, and ChooseCityActivity's span lookup relies on 1
 * meaning a one-column cell. Child rows carry their adapter position as a view tag, so onClick can
 * report it to the listener.
 */
package shop.ganyou.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.member.adapter.mall.MainMallProductTypeAdapter;
import shop.ganyou.model.Area;
import shop.ganyou.model.Province;

public class CityAdapter extends BaseRecyclerAdapter<Area, RecyclerView.ViewHolder> {
    public CityAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        Area area = getPosition(position);
        // Type 0 marks a province header and type 1 anything else, a city in this list.
        return area instanceof Province ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? new MainMallProductTypeAdapter.MainMallProductTypeGroupHolder(inflater.inflate(R.layout.item_activity_main_mall_group, parent , false))
            : new MainMallProductTypeAdapter.MainMallProductTypeChildHolder(inflater.inflate(R.layout.item_activity_main_mall_child, parent , false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        Area area = getPosition(position);
        if (type == 0) {
            MainMallProductTypeAdapter.MainMallProductTypeGroupHolder mHolder = (MainMallProductTypeAdapter.MainMallProductTypeGroupHolder) holder;
            // Headers get no tag or click listener, so tapping a province reports nothing.
            mHolder.groupName.setText(area.getN());
        } else {
            MainMallProductTypeAdapter.MainMallProductTypeChildHolder mHolder = (MainMallProductTypeAdapter.MainMallProductTypeChildHolder) holder;
            mHolder.childName.setText(area.getN());
            // The tag holds the position at bind time; onClick reads it back as an Integer.
            mHolder.childRoot.setTag(position);
            // The adapter itself serves as the click listener for every child row.
            mHolder.childRoot.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            if (onItemSelectedListener != null) {
                // Casting the tag to Integer throws on a view without one, and the catch below
                // prints that instead of crashing.
                onItemSelectedListener.itemSelecter(this , (Integer) v.getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
