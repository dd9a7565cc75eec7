package shop.ganyou.member.adapter.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class PictureAdapter extends BaseRecyclerAdapter<String, PictureAdapter.Holder> {

    /**
     * Returns the same list the adapter adds to and removes from, so a caller sees later taps and
     * any change it makes shows on the next bind.
     */
    public List<String> getSelected() {
        return selected;
    }

    /**
     * Paths are matched by equals, so two rows with the same path string share one selected state.
     */
    List<String> selected = new ArrayList<>();

    public PictureAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String item = getPosition(position);
        ImageLoader.getInstance().displayImage("file://" + item, holder.itemImage, AppUtils.options);
        if (selected.contains(item)) {
            holder.itemCheckStatus.setVisibility(View.VISIBLE);
        } else {
            holder.itemCheckStatus.setVisibility(View.GONE);
        }
        // The position in the tag is how onClick finds which item was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // A tag that is missing or not an Integer throws here; the catch below only logs it
            // and leaves the selection unchanged.
            int position = (int) v.getTag();
            String item = getPosition(position);
            if (selected.contains(item)) {
                selected.remove(item);
            } else {
                selected.add(item);
            }
            // Only this row is rebound, which is enough because toggling one path changes no other
            // row.
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        View itemCheckStatus;

        public Holder(View itemView) {
            super(itemView);
            itemImage = ViewUtils.findViewById(itemView, R.id.item_image);
            itemCheckStatus = ViewUtils.findViewById(itemView, R.id.item_check_status);
        }
    }
}
