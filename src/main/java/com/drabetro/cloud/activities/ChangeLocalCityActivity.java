/*
 * Lets the user pick a city for a local channel. afterViewInit asks the server for the channel's
 * cities near the given position, and showCities fills the located area and the shared cities
 * list. The cities are sorted by first letter and then by name, handed to the adapter, and one
 * letter cell is built for each run of equal letters. A tap on a row or on the located-area text
 * goes through choose, which saves the name and closes the screen. onDestroy cancels the request
 * if it is still running.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.listview.IndexedItem;
import com.drabetro.cloud.activities.listview.IndexedListAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.CityName;
import com.drabetro.cloud.entities.CityNameList;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The city of a local channel: the city located at the position the channel hands on (extras
 * "longitue", "latitude"), then the channel's cities ("strCatID") by letter, with a bar of the
 * letters. The choice is saved under the setting "name", which the local channel reads when it
 * shows again.
 */
public class ChangeLocalCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Read from the extra key "longitue", spelled as the sending screen writes it.
     */
    private String longitude;
    private String latitude;
    private String catId;
    /**
     * Null until a response arrives; choose is passed whatever value was last received.
     */
    private String nowArea;
    /**
     * The same list instance backs the adapter and is cleared and refilled in place on every
     * response.
     */
    private final List<IndexedItem> cities = new ArrayList<>();
    private IndexedListAdapter adapter;
    private ListView listView;
    private TextView nowAreaText;
    private LinearLayout letterBar;
    /**
     * Kept so onDestroy can cancel the request.
     */
    private RequestHandle request;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tx_indicatorright) {
            finishActi(this, 1);
        } else if (v.getId() == R.id.city_now_area) {
            choose(nowArea);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_change_local_city;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        longitude = getIntent().getStringExtra("longitue");
        latitude = getIntent().getStringExtra("latitude");
        catId = getIntent().getStringExtra("strCatID");
    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backButton = (TextView) findView(R.id.tx_indicatorright);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(R.string.local_choose_city);
        nowAreaText = (TextView) findView(R.id.city_now_area);
        nowAreaText.setOnClickListener(this);
        letterBar = (LinearLayout) findView(R.id.city_letters);
        listView = (ListView) findView(R.id.city_listview);
        adapter = new IndexedListAdapter(this, cities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        request = ConsultDataManager.getInstance().requestCityNameList(this, catId, longitude, latitude,
                new ApiCallbacks.CityNameCallback() {
                    @Override
                    public void onSuccess(CityNameList data) {
                        showCities(data);
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast(R.string.network_error);
                    }
                });
    }

    private void showCities(CityNameList data) {
        // A null response leaves the list and the located area as they were.
        if (data == null) {
            return;
        }
        nowArea = data.getNowarea();
        // The located area is shown only when it is non-empty; otherwise the text keeps the
        // visibility the layout gives it.
        if (!StringUtils.isEmpty(nowArea)) {
            nowAreaText.setText(getString(R.string.local_now_area, nowArea));
            nowAreaText.setVisibility(View.VISIBLE);
        }
        // Clearing first keeps a repeated response from adding duplicate rows.
        cities.clear();
        if (data.getCitylist() != null) {
            for (CityName city : data.getCitylist()) {
                // When a city has no letter, its name stands in, and the first character is
                // upper-cased, so "b…" files under "B". The sort and the letter bar use only this
                // one-character key.
                String letter = StringUtils.isEmpty(city.getLetter()) ? city.getName() : city.getLetter();
                cities.add(new IndexedItem(city.getName(), letter.substring(0, 1).toUpperCase()));
            }
        }
        // Sorting keeps each letter's cities together, in name order, and showLetters depends on
        // that, because it only compares each letter with the one before.
        Collections.sort(cities, (a, b) -> {
            int byLetter = a.getSortLetters().compareTo(b.getSortLetters());
            return byLetter != 0 ? byLetter : a.getName().compareTo(b.getName());
        });
        adapter.setItems(cities);
        showLetters();
    }

    /** One cell a letter of the list; a tap scrolls to that letter's first city. */
    private void showLetters() {
        letterBar.removeAllViews();
        String last = null;
        for (IndexedItem city : cities) {
            final String letter = city.getSortLetters();
            // Because the list is sorted, skipping a letter equal to the last one gives one cell
            // per letter: the letters B, B, C make the cells B and C.
            if (letter.equals(last)) {
                continue;
            }
            last = letter;
            TextView cell = new TextView(this);
            cell.setText(letter);
            cell.setGravity(Gravity.CENTER);
            // setPadding takes pixels, so the cells are 8 px taller at the top and at the bottom
            // on every screen density.
            cell.setPadding(0, 8, 0, 8);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means the adapter found no section for the letter, and
                    // the list is then left where it is.
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    if (position >= 0) {
                        listView.setSelection(position);
                    }
                }
            });
            letterBar.addView(cell);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        choose(((IndexedItem) adapter.getItem(position)).getName());
    }

    private void choose(String city) {
        // Saved under "name", the key the local channel reads when it shows again.
        XmlUtils.getInstance(this).saveKey("name", city);
        finishActi(this, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is cancelled after super.onDestroy, so a late response is dropped once the
        // screen is destroyed.
        cancleApiRequest(this, request);
    }
}
