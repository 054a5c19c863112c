package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The city of a local channel: the server's cities, by letter. The choice is saved under the
 * setting "name", which the local channel reads when it shows again.
 */
public class ChangeLocalCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final List<String> cityNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OpenCmsClient request;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tx_indicatorright) {
            finishActi(this, 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_change_local_city;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backButton = (TextView) findView(R.id.tx_indicatorright);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(R.string.local_choose_city);
        ListView listView = (ListView) findView(R.id.city_listview);
        adapter = new ArrayAdapter<>(this, R.layout.adp_find_item, R.id.find_item_name, cityNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        request = CTMediaCloudRequest.getInstance().requestCityList(CityEntity.class,
                new CmsSubscriber<CityEntity>(this) {
                    @Override
                    public void onSuccess(CityEntity data) {
                        if (data != null && data.getGroups() != null) {
                            for (CityEntity.CityGroup group : data.getGroups()) {
                                for (CityEntity.CityGroup.City city : group.getCities()) {
                                    cityNames.add(city.getName());
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(R.string.network_error);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XmlUtils.getInstance(this).saveKey("name", cityNames.get(position));
        finishActi(this, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }
}
