/*
 * Lists donation records as rows showing the date, a type label and a signed amount, and opens a
 * detail screen for the tapped record. Rows are inflated in onCreateViewHolder, and the holder
 * caches their views. onBindViewHolder fills the views and tags the row root with its position.
 * onClick is shared by all rows because the adapter registers itself as the listener. It turns the
 * tag back into a record and launches the detail activity with that record serialized into the
 * Intent.
 */
package shop.ganyou.member.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.me.MainMeGiveGetDetailActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.ViewUtils;

public class MeGiveGetAdapter extends BaseRecyclerAdapter<GYBean.BusDonation, MeGiveGetAdapter.MeGiveGetHolder> {

    public MeGiveGetAdapter(Context context) {
        super(context);
    }

    @Override
    public MeGiveGetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeGiveGetHolder(inflater.inflate(R.layout.item_main_me_give_get, parent, false));
    }

    @Override
    public void onBindViewHolder(MeGiveGetHolder holder, int position) {
        GYBean.BusDonation busDonation = getPosition(position);
        holder.giveGetTime.setText(busDonation.getGdate());
        // Types count from 1, so 1 picks the first label, and the modulo wraps larger values. With
        // a three-entry array, type 5 gives (5 - 1) % 3 = 1, the second label.
        holder.giveGetType.setText(IConstant.DONATION_TYPES[(busDonation.getType() - 1) % IConstant.DONATION_TYPES.length]);
        // A positive amount gets a leading plus, so 5 shows as "+5.0粒".
        holder.giveGetQuantity.setText(((busDonation.getNum() > 0) ? "+" : "") + busDonation.getNum() + "粒");
        // The position tag is refreshed on each bind, so recycled rows resolve to the record they
        // currently display.
        holder.giveGetRoot.setTag(position);
        holder.giveGetRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any exception from the cast, lookup or activity start is printed and swallowed, so the
        // tap does nothing.
        try {
            int position = (Integer) v.getTag();
            GYBean.BusDonation busDonation = getPosition(position);

            Intent intent = new Intent(context, MainMeGiveGetDetailActivity.class);
            // The detail screen receives the record as toByteArray bytes under
            // IConstant.BUNDLE_PARAMS.
            intent.putExtra(IConstant.BUNDLE_PARAMS, busDonation.toByteArray());
            context.startActivity(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final class MeGiveGetHolder extends RecyclerView.ViewHolder {
        View giveGetRoot;
        TextView giveGetTime;
        TextView giveGetType;
        TextView giveGetQuantity;

        public MeGiveGetHolder(View view) {
            super(view);
            giveGetRoot = ViewUtils.findViewById(view, R.id.item_give_get_root);
            giveGetTime = ViewUtils.findViewById(view, R.id.item_give_get_time);
            giveGetType = ViewUtils.findViewById(view, R.id.item_give_get_type);
            giveGetQuantity = ViewUtils.findViewById(view, R.id.item_give_get_quantity);
        }
    }
}
