/*
 * Shows a three-column grid of provinces and their cities read from the bundled region.json asset,
 * and returns the tapped city's name to the calling activity. onCreate builds the adapter and a
 * grid whose span lookup gives province headers a full row. onResume reloads the asset each time
 * the screen returns, flattening each province followed by its cities into the adapter's single
 * list. A click goes from CityAdapter's click handler to the listener set here, which puts that
 * item's getN() under IConstant.BUNDLE_PARAMS, sets RESULT_OK and finishes.
 */
package shop.ganyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.model.City;
import shop.ganyou.model.Province;
import shop.ganyou.utils.ViewUtils;

public class ChooseCityActivity extends BaseActivity {
    CityAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        RecyclerView recyclerView = ViewUtils.findViewById(this, R.id.recyclerView);
        adapter = new CityAdapter(context);
        adapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener() {
            @Override
            public void itemSelecter(RecyclerView.Adapter<?> madapter, int position) {
                Intent intent = new Intent();
                // The position is the tag CityAdapter stored on the clicked row, so getPosition
                // returns the Area item shown in that row.
                intent.putExtra(IConstant.BUNDLE_PARAMS, adapter.getPosition(position).getN());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // Province headers span the full row, cities take one column each
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 is any non-Province item; every other type takes all 3 spans. For
                // example, [Province A, c1, c2, c3, c4, Province B] lays out as A alone, then c1
                // c2 c3, then c4, then B alone.
                return adapter.getItemViewType(position) != 1 ? 3
                    : 1;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            InputStream inputStream = getResources().getAssets().open("region.json");
            // The whole asset is read into one string before parsing.
            String str=IOUtils.toString(inputStream);
            inputStream.close();

            // A null result leaves the adapter empty after the clear below.
            List<Province> provinceList = JSON.parseArray(str , Province.class);
            // Clearing first keeps repeated onResume calls from appending the same provinces
            // again.
            adapter.clear();
            if (provinceList != null) {
                for (Province province : provinceList) {
                    adapter.add(province);
                    List<City> cityList = province.getC();
                    for (City city : cityList) {
                        adapter.add(city);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
