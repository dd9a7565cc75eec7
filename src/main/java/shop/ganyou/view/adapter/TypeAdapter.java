/*
 * Adapts a mixed list of shop types and product categories into rows that share one icon-and-name
 * layout. getItemViewType picks the kind of each item by its class. getView inflates a row only
 * when no recycled view is given, caching its children in a Holder stored as the view's tag. It
 * then casts the item to match its kind and binds the logo and the name.
 */
package shop.ganyou.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.R;

import static shop.ganyou.utils.AppUtils.mergeImageUrl;
import static shop.ganyou.utils.AppUtils.options;
import static shop.ganyou.utils.ViewUtils.findViewById;

public class TypeAdapter extends ArrayAdapter<Object> {

    /**
     * View-type ids returned by getItemViewType and switched on in getView.
     */
    public final static int SHOP_TYPE = 0;
    public final static int PRODUCT_TYPE = 1;

    LayoutInflater inflater;
    Context context;


    public TypeAdapter(@NonNull Context context, @NonNull List<Object> objects) {
        // The resource id is unused because getView inflates its own layout.
        super(context, -1, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Every item that is not a ShopType counts as a product, so the list may hold only
        // ShopType and StoGcate objects; anything else fails the StoGcate cast below.
        if (item instanceof GYBean.ShopType) {
            return SHOP_TYPE;
        } else {
            return PRODUCT_TYPE;
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_business_type, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its tagged Holder, so child lookups happen once per inflated
            // view.
            holder = (Holder) convertView.getTag();
        }
        int type = getItemViewType(position);
        switch (type) {
            case SHOP_TYPE: {
                GYBean.ShopType item = (GYBean.ShopType) getItem(position);
                // Logos starting with "drawable" go to the loader as they are, while others are
                // expanded by mergeImageUrl. The logo must be non-null for startsWith.
                if (item.getLogo().startsWith("drawable"))
                    ImageLoader.getInstance().displayImage(item.getLogo(), holder.businessTypeIcon, options);
                else
                    ImageLoader.getInstance().displayImage(mergeImageUrl(item.getLogo()), holder.businessTypeIcon, options);
                holder.businessTypeName.setText(item.getName());
                break;
            }
            case PRODUCT_TYPE: {
                GYBean.StoGcate stoGcate = (GYBean.StoGcate) getItem(position);
                if (stoGcate.getLogo().startsWith("drawable"))
                    ImageLoader.getInstance().displayImage(stoGcate.getLogo(), holder.businessTypeIcon, options);
                else
                    ImageLoader.getInstance().displayImage(mergeImageUrl(stoGcate.getLogo()), holder.businessTypeIcon, options);
                holder.businessTypeName.setText(stoGcate.getName());
                break;
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so binding skips repeated lookups.
     */
    public static final class Holder {
        View itemView;
        LinearLayout businessTypeRoot;
        ImageView businessTypeIcon;
        TextView businessTypeName;

        public Holder(View itemView) {
            this.itemView = itemView;
            businessTypeRoot = findViewById(itemView, R.id.item_business_type_root);
            businessTypeIcon = findViewById(itemView, R.id.item_business_type_icon);
            businessTypeName = findViewById(itemView, R.id.item_business_type_name);
        }
    }


}
