/*
 * Shop category cells, each a quarter of the screen width, showing an icon and a name. Entries
 * without a bean are drawn blank and disabled. Clicking an enabled cell reads its position from
 * the tag and passes it straight to the selection listener without changing checkIdx. The first
 * item's logo is loaded as given, while later logos are first merged into full URLs.
 */
package shop.ganyou.member.adapter.business;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainBusinessTypeAdapter extends BaseRecyclerAdapter<GYBean.ShopType, MainBusinessTypeAdapter.MainBusinessTypeHolder> {

    LinearLayout.LayoutParams layoutParams;

    public MainBusinessTypeAdapter(Context context) {
        super(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // One params object, shared by every cell, sized to a quarter of the display width; for
        // example, a 1080 px wide display gives 270 px cells.
        layoutParams = new LinearLayout.LayoutParams(metrics.widthPixels / 4, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public MainBusinessTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainBusinessTypeHolder(inflater.inflate(R.layout.item_main_business_type, parent, false));
    }

    @Override
    public void onBindViewHolder(MainBusinessTypeHolder holder, int position) {
        // Reapplied on each bind, so every cell keeps the quarter width whatever the inflated
        // layout set.
        holder.businessTypeRoot.setLayoutParams(layoutParams);
        GYBean.ShopType data = getPosition(position);
        // A null entry, whether a null in the list or a position past its end, is cleared and
        // disabled instead of keeping recycled content.
        if (data == null) {
            holder.businessTypeName.setText("");
            holder.businessTypeIcon.setImageBitmap(null);
            holder.businessTypeRoot.setEnabled(false);
        } else {
            // The first entry's logo is used as a complete address; all others are relative paths
            // merged into full URLs.
            if (position == 0) {
                ImageLoader.getInstance().displayImage(data.getLogo(), holder.businessTypeIcon, AppUtils.options);
            } else {
                ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(data.getLogo()), holder.businessTypeIcon, AppUtils.options);
            }
            holder.businessTypeName.setText(data.getName());
            // Tag and listener are set only on enabled cells, and the click handler reads this
            // position back.
            holder.businessTypeRoot.setTag(position);
            holder.businessTypeRoot.setOnClickListener(this);
            holder.businessTypeRoot.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Unboxing a missing tag throws and is only logged, so the click is dropped.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.item_business_type_root:
                    // Unlike activeIndex, this leaves checkIdx and the row states unchanged.
                    if (onItemSelectedListener != null)
                        onItemSelectedListener.itemSelecter(this, position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final class MainBusinessTypeHolder extends RecyclerView.ViewHolder {
        LinearLayout businessTypeRoot;
        ImageView businessTypeIcon;
        TextView businessTypeName;

        public MainBusinessTypeHolder(View itemView) {
            super(itemView);
            businessTypeRoot = (LinearLayout) ViewUtils.findViewById(itemView, R.id.item_business_type_root);
            businessTypeIcon = (ImageView) ViewUtils.findViewById(itemView, R.id.item_business_type_icon);
            businessTypeName = (TextView) ViewUtils.findViewById(itemView, R.id.item_business_type_name);
        }
    }
}
