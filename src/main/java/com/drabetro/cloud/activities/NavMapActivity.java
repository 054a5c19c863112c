/*
 * Shows a place handed over as extras and passes it on to a map app. initData reads the
 * coordinates and the address; initView shows the address, or a stock text when it is empty, and
 * the two numbers. The go button builds a geo URI from the same fields and opens it.
 */
package com.drabetro.cloud.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

import java.util.Locale;

/**
 * A place that a page points to (JsBridge locationMap): its address ("address") and coordinates
 * ("latitude", "longitude"). Navigate hands the place to the device's map app as a geo address.
 */
public class NavMapActivity extends BaseActivity {

    private double latitude;
    private double longitude;
    private String address;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_nav_map;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing coordinate reads as 0, so a place given without extras points at 0,0.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        address = getIntent().getStringExtra("address");
    }

    @Override
    protected void initView() {
        findView(R.id.nav_map_title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        findView(R.id.nav_map_back).setOnClickListener(this);
        findView(R.id.nav_map_go).setOnClickListener(this);
        TextView addressView = findView(R.id.nav_map_address);
        addressView.setText(StringUtils.isEmpty(address) ? getString(R.string.nav_map_no_address) : address);
        TextView coordinatesView = findView(R.id.nav_map_coordinates);
        coordinatesView.setText(getString(R.string.nav_map_coordinates, latitude, longitude));
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_map_back:
                finishActi(this, 1);
                break;
            case R.id.nav_map_go:
                openMapApp();
                break;
        }
    }

    /** geo:lat,lng?q=lat,lng(address), which map apps show and navigate to. */
    private void openMapApp() {
        // Locale.US keeps the decimal point a dot whatever the device's language, as the URI
        // needs. %f gives six decimals, e.g. 30.5 and 114.3 give "30.500000,114.300000".
        String point = String.format(Locale.US, "%f,%f", latitude, longitude);
        // The address is encoded for the URI and put in parentheses as the label; an empty or
        // missing address adds no label.
        String label = StringUtils.isEmpty(address) ? "" : "(" + Uri.encode(address) + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + label));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.nav_map_no_app);
        }
    }
}
