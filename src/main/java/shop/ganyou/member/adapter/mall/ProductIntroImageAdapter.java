/*
 * Backs a list of goods photos: each row inflates item_product_intro_image and binds one
 * StoGoodsPhoto by passing its pic path through AppUtils.mergeImageUrl to the shared ImageLoader.
 * Rows set no click listener, so the adapter only displays images.
 */
package shop.ganyou.member.adapter.mall;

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

/**
 * Shows one image per goods photo. It loads with AppUtils.largeImageOptions, while the other adapters here
 * use AppUtils.options.
 */
public class ProductIntroImageAdapter extends BaseRecyclerAdapter<GYBean.StoGoodsPhoto, ProductIntroImageAdapter.IntroImageHolder> {

    public ProductIntroImageAdapter(Context context) {
        super(context);
    }

    @Override
    public IntroImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntroImageHolder(inflater.inflate(R.layout.item_product_intro_image, parent, false));
    }

    @Override
    public void onBindViewHolder(IntroImageHolder holder, int position) {
        GYBean.StoGoodsPhoto item = getPosition(position);
        // Because holders are recycled, each bind calls displayImage again, so the view shows this
        // position's photo rather than the one it last held.
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getPic()), holder.introPic, AppUtils.largeImageOptions);
    }

    /**
     * View holder with a single image view.
     */
    public static final class IntroImageHolder extends RecyclerView.ViewHolder {
        ImageView introPic;

        public IntroImageHolder(View itemView) {
            super(itemView);
            this.introPic = (ImageView) ViewUtils.findViewById(itemView, R.id.item_intro_pic);
        }
    }
}
