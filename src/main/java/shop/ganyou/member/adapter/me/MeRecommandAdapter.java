/*
 * Lists the accounts held in the adapter as rows with a photo, account id, name, mobile number and
 * creation time. onCreateViewHolder inflates a row, and its holder looks up the six views once.
 * onBindViewHolder reads most fields from the account's nested member and loads the photo
 * asynchronously through the shared Universal Image Loader instance. Taps reach the inherited
 * onClick, because this class does not override it.
 */
package shop.ganyou.member.adapter.me;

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

public class MeRecommandAdapter extends BaseRecyclerAdapter<GYBean.SysAccount, MeRecommandAdapter.MeRecommandHolder> {

    public MeRecommandAdapter(Context context) {
        super(context);
    }

    @Override
    public MeRecommandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeRecommandHolder(inflater.inflate(R.layout.item_main_me_recommand, parent, false));
    }

    @Override
    public void onBindViewHolder(MeRecommandHolder holder, int position) {
        GYBean.SysAccount sysAccount = getPosition(position);

        // The stored photo value is turned into a full URL by AppUtils.mergeImageUrl before
        // loading. The shared AppUtils.options controls how the image is displayed.
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(sysAccount.getMember().getPhoto()), holder.recommandLogo, AppUtils.options);
        // Each text field shows the raw value from the account or its member, with no formatting
        // applied.
        holder.recommandId.setText(sysAccount.getAccid());
        holder.recommandName.setText(sysAccount.getMember().getName());
        holder.recommandMobile.setText(sysAccount.getMobile());
        holder.recommandTime.setText(sysAccount.getMember().getCreatedate());
        // No position tag is set on the row root here, so the inherited onClick gets only the view
        // and cannot tell which account was tapped from this class.
        holder.recommandRoot.setOnClickListener(this);
    }

    /**
     * Caches the row's views so that binding a recycled row does no view searches.
     */
    public static final class MeRecommandHolder extends RecyclerView.ViewHolder {
        View recommandRoot;
        ImageView recommandLogo;
        TextView recommandId;
        TextView recommandName;
        TextView recommandMobile;
        TextView recommandTime;

        public MeRecommandHolder(View itemView) {
            super(itemView);
            recommandRoot = ViewUtils.findViewById(itemView, R.id.item_recommand_root);
            recommandLogo = ViewUtils.findViewById(itemView, R.id.item_recommand_logo);
            recommandId = ViewUtils.findViewById(itemView, R.id.item_recommand_id);
            recommandName = ViewUtils.findViewById(itemView, R.id.item_recommand_name);
            recommandMobile = ViewUtils.findViewById(itemView, R.id.item_recommand_mobile);
            recommandTime = ViewUtils.findViewById(itemView, R.id.item_recommand_time);
        }
    }
}
