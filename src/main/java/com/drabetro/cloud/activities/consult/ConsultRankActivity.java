/*
 * Hosts a ConsultRankFragment in the fl_rank container and forwards to it the start data, area,
 * level and category values from its launching intent. The activity itself only draws the themed
 * title bar and closes on the back icon.
 */
package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

public class ConsultRankActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;
    private ConsultStartDataEntity startData;
    /**
     * These defaults are overwritten in initData by the intent values, which fall back to the same
     * defaults when an extra is absent.
     */
    private int category = 1;
    private int mainCategory = 0;
    private int localCategory = 0;
    private int startDataLevel = 0;
    private int level;
    private int areaId;

    @Override
    protected int getLayoutId() {
        return R.layout.rank_consult_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // startData is null if the extra is missing, and it is passed to the fragment unchanged.
        startData = (ConsultStartDataEntity) getIntent().getSerializableExtra("startData");
        level = getIntent().getIntExtra("level", 0);
        areaId = getIntent().getIntExtra("areaid", 0);
        category = getIntent().getIntExtra("category", 1);
        mainCategory = getIntent().getIntExtra("main_category", 0);
        localCategory = getIntent().getIntExtra("local_category", 0);
        startDataLevel = getIntent().getIntExtra("startDataLevel",0);
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        // INVISIBLE, unlike GONE, keeps the hidden indicator's space in the title bar.
        findView(R.id.tv_indicatorleft).setVisibility(View.INVISIBLE);
        backButton = (TextView) findView(R.id.tx_indicatorright);
        backButton.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        titleText.setText(R.string.consult);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(ConsultRankActivity.this, 1);
                break;
        }
    }

    @Override
    protected void afterViewInit() {
        // The argument keys match the intent extra keys read in initData, so the fragment receives
        // the same values; replace swaps out any fragment already in fl_rank.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager
                .beginTransaction();
        ConsultRankFragment consultRankFragment = new ConsultRankFragment();
        Bundle args = new Bundle();
        args.putSerializable("startData", startData);
        args.putInt("areaid", areaId);
        args.putInt("level", level);
        args.putInt("category", category);
        args.putInt("main_category", mainCategory);
        args.putInt("local_category", localCategory);
        args.putInt("startDataLevel", startDataLevel);
        consultRankFragment.setArguments(args);
        beginTransaction.replace(R.id.fl_rank, consultRankFragment);
        // commit only schedules the transaction, so the fragment is attached after this method
        // returns rather than during it.
        beginTransaction.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
                            long arg3) {

    }
}
