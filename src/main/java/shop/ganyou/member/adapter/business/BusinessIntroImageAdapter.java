/*
 * Shows a shop's photos as a list of images, each loaded from the photo path after it is merged
 * into a full URL. Rows have no click handling. The list is filled through the inherited add and
 * addAll helpers, which do not notify, so callers must refresh the adapter after changing it.
 */
package shop.ganyou.member.adapter.business;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class BusinessIntroImageAdapter extends BaseRecyclerAdapter<GYBean.SysShopPhoto, BusinessIntroImageAdapter.IntroImageHolder> {

    public BusinessIntroImageAdapter(Context context) {
        super(context);
    }

    @Override
    public IntroImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntroImageHolder(inflater.inflate(R.layout.item_business_intro_image, parent, false));
    }

    @Override
    public void onBindViewHolder(IntroImageHolder holder, int position) {
        GYBean.SysShopPhoto data = getPosition(position);
        // Each bind issues a new load into the holder's ImageView with the shared options.
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(data.getPic()), holder.introImage, AppUtils.options);
    }


    public static final class IntroImageHolder extends RecyclerView.ViewHolder {
        ImageView introImage;

        public IntroImageHolder(View itemView) {
            super(itemView);
            introImage = (ImageView) ViewUtils.findViewById(itemView, R.id.item_intro_pic);
        }
    }

}
