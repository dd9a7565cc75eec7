/*
 * Lists shops with logo, short name, customer count, address and business type, a label for the
 * shop kind, and the distance from the app's current location. The customer count is coloured by
 * recording where the number starts and ends inside the built text. Each row carries the shop's
 * accid in its tag, and a click opens the shop detail screen with that id as the bundle parameter.
 */
package shop.ganyou.member.adapter.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.App;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.business.BusinessDetailActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainBusinessAdapter extends BaseRecyclerAdapter<GYBean.SysShop, MainBusinessAdapter.MainBusinessHolder> {
    /**
     * Colour applied to the customer-count digits.
     */
    private static final int COLOR = Color.parseColor("#e1060a");

    public MainBusinessAdapter(Context context) {
        super(context);
    }

    @Override
    public MainBusinessHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainBusinessHolder(inflater.inflate(R.layout.item_main_business_res, parent, false));
    }

    @Override
    public void onBindViewHolder(MainBusinessHolder holder, int position) {
        GYBean.SysShop data = getPosition(position);
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(data.getLogo()), holder.businessLogo, AppUtils.options);
        holder.businessName.setText(data.getShortname());
        // st and end mark where the number sits in the text; for example, cusnum 128 gives st 0
        // and end 3 in "128人消费过".
        int st, end;
        StringBuilder builder = new StringBuilder();
        st = builder.length();
        builder.append(data.getCusnum());
        end = builder.length();
        builder.append("人消费过");
        holder.businessConsumerCount.setText(builder.toString());
        holder.businessLocation.setText(data.getAddr() + "  " + data.getBtypename());
        // Only types "1" and "2" have a label. Any other type clears what a recycled row showed.
        if (data.getType().equals("1")) {
            holder.businessLevel.setText("银豆商家");
        } else if (data.getType().equals("2")) {
            holder.businessLevel.setText("金豆商家");
        } else {
            holder.businessLevel.setText("");
        }
        // Applied after setText with the indices computed above, so only the number takes the
        // colour.
        ViewUtils.setTextFontColor(holder.businessConsumerCount, COLOR, st, end);
        // Distance between the shop's coordinates and the location held in the app's
        // locationConfig, formatted as text by AppUtils.
        holder.businessDistance.setText(AppUtils.getDistanceStr(data.getLatitude(), data.getLongitude(),
                App.app.locationConfig.getLatitude(), App.app.locationConfig.getLongitude()));
        // The tag holds the shop id rather than the position, so the click handler needs no list
        // lookup.
        holder.itemView.setTag(data.getAccid());
        holder.itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // The switch has only a default branch, so a click on any view this adapter listens to
            // opens the detail screen.
            switch (v.getId()) {
                default:
                    Intent intent = new Intent(context, BusinessDetailActivity.class);
                    // A null tag makes toString throw; the catch below only logs it, and no screen
                    // opens.
                    intent.putExtra(IConstant.BUNDLE_PARAMS, v.getTag().toString());
                    context.startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class MainBusinessHolder extends RecyclerView.ViewHolder {
        ImageView businessLogo;
        TextView businessName;
        TextView businessConsumerCount;
        TextView businessLocation;
        TextView businessDistance;
        TextView businessLevel;

        public MainBusinessHolder(View itemView) {
            super(itemView);
            businessLogo = (ImageView) ViewUtils.findViewById(itemView, R.id.item_business_logo);
            businessName = (TextView) ViewUtils.findViewById(itemView, R.id.item_business_name);
            businessConsumerCount = (TextView) ViewUtils.findViewById(itemView, R.id.item_business_consumer_count);
            businessLocation = (TextView) ViewUtils.findViewById(itemView, R.id.item_business_location);
            businessDistance = (TextView) ViewUtils.findViewById(itemView, R.id.item_business_distance);
            businessLevel = (TextView) ViewUtils.findViewById(itemView, R.id.item_business_level);
        }
    }

}
