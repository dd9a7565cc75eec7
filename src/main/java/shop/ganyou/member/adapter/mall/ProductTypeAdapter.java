/*
 * Shows goods categories as equal cells, each sized to a quarter of the screen width, and reports
 * taps to onItemSelectedListener. onBindViewHolder stores the position as the cell's tag, and
 * onClick forwards that position to itemSelecter together with this adapter. A null entry in the
 * list is drawn as an empty, disabled cell.
 */
package shop.ganyou.member.adapter.mall;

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

public class ProductTypeAdapter extends BaseRecyclerAdapter<GYBean.StoGcate, ProductTypeAdapter.MainBusinessTypeHolder> {
    /**
     * One LayoutParams instance, built once in the constructor and shared by every cell.
     */
    LinearLayout.LayoutParams layoutParams;

    public ProductTypeAdapter(Context context) {
        super(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The width is a quarter of the screen width in pixels, so four cells span it: on a
        // 1080-pixel-wide screen each cell is 270 pixels wide, and the height matches the parent.
        layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels/4, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public MainBusinessTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainBusinessTypeHolder(inflater.inflate(R.layout.item_main_business_type, parent, false));
    }

    @Override
    public void onBindViewHolder(MainBusinessTypeHolder holder, int position) {
        // Applied on every bind, replacing whatever params the inflated layout carried.
        holder.businessTypeRoot.setLayoutParams(layoutParams);
        GYBean.StoGcate item = getPosition(position);
        // A null entry gets empty text, no image and a disabled root, which keeps the cell's space
        // while a disabled view delivers no click.
        if (item == null) {
            holder.businessTypeName.setText("");
            holder.businessTypeIcon.setImageBitmap(null);
            holder.businessTypeRoot.setEnabled(false);
        } else {
            // Position 0 loads its logo string as given, and every other position goes through
            // AppUtils.mergeImageUrl first.
            if (position == 0) {
                ImageLoader.getInstance().displayImage(item.getLogo(), holder.businessTypeIcon, AppUtils.options);
            } else {
                ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getLogo()), holder.businessTypeIcon, AppUtils.options);
            }
            holder.businessTypeName.setText(item.getName());
            holder.businessTypeRoot.setTag(position);
            holder.businessTypeRoot.setOnClickListener(this);
            // Re-enables the root, since a recycled holder may have been disabled for a null
            // entry.
            holder.businessTypeRoot.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // The tag is the bound position; a failed cast is caught and printed.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.item_business_type_root:
                    // Without a listener the tap is ignored.
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.itemSelecter(this, position);
                    }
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
            this.businessTypeRoot = (LinearLayout) ViewUtils.findViewById(itemView, R.id.item_business_type_root);
            this.businessTypeIcon = (ImageView) ViewUtils.findViewById(itemView, R.id.item_business_type_icon);
            this.businessTypeName = (TextView) ViewUtils.findViewById(itemView, R.id.item_business_type_name);
        }
    }
}
