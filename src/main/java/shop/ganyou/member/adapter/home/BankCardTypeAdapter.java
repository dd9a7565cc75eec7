/*
 * Lists bank card types by logo and name for the user to choose one. The adapter keeps no
 * selection of its own. A tap passes its position to the base class's onItemSelectedListener, and
 * if none is set the tap only reaches super.onClick.
 */
package shop.ganyou.member.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class BankCardTypeAdapter extends BaseRecyclerAdapter<GYBean.SysBankType, BankCardTypeAdapter.BankCardTypeHolder> {

    public BankCardTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public BankCardTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankCardTypeHolder(inflater.inflate(R.layout.item_bank_card_type, parent, false));
    }

    @Override
    public void onBindViewHolder(BankCardTypeHolder holder, int position) {
        GYBean.SysBankType item = getPosition(position);
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getLogo()), holder.logo, AppUtils.options);
        // The tag carries the position that onClick passes to the listener.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.name.setText(item.getName());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // The adapter itself is passed along with the index, so one listener can tell which
            // adapter the choice came from.
            if (onItemSelectedListener != null)
                onItemSelectedListener.itemSelecter(this, (int) v.getTag());
        } catch (Exception e) {
            // A missing or non-Integer tag ends up here and is only logged.
            e.printStackTrace();
        }
    }

    public static final class BankCardTypeHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView name;

        public BankCardTypeHolder(View itemView) {
            super(itemView);
            logo = ViewUtils.findViewById(itemView, R.id.item_bank_type_logo);
            name = ViewUtils.findViewById(itemView, R.id.item_bank_type_name);
        }
    }

}
