/*
 * Hosts two swipeable pages under a two-tab header, with the question list at index 0 and the
 * attention list at index 1, and the header highlight follows the page shown. The consultation
 * start data comes from the launching intent in initData and reaches only the question page,
 * through its argument bundle. Tab clicks and page swipes both end in showQuestionTab or
 * showAttentionTab. Those recolor the tabs, switch the underline and set the pager position, so
 * the header and the pager stay in step whichever side changes first.
 */
package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class MyConsultTwoActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Read in afterViewInit and used for the selected tab's text and both underlines; the
     * unselected tab always gets the fixed grey color.
     */
    private int themeColor;

    private TextView backButton;
    private ImageView leftIcon;
    private TextView questionTab;
    private TextView attentionTab;
    private View questionLine;
    private View attentionLine;
    private ViewPager viewPager;

    private ConsultPagerAdapter pagerAdapter;
    /**
     * A fragment's position in this list is its page index: 0 for questions and 1 for attention,
     * which the tab methods and onPageSelected assume.
     */
    private List<BaseFragment> fragments;

    private ConsultStartDataEntity startData;

    @Override
    protected int getLayoutId() {
        return R.layout.my_consult_two_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        startData = (ConsultStartDataEntity) getIntent().getSerializableExtra("startData");
    }

    @Override
    protected void initView() {
        backButton = (TextView) findView(R.id.tx_indicatorright);
        leftIcon = (ImageView) findView(R.id.iv_indicatorleft);
        questionTab = (TextView) findView(R.id.my_question_consult);
        attentionTab = (TextView) findView(R.id.my_attention_consult);
        questionLine = findView(R.id.line_bottom);
        attentionLine = findView(R.id.line_bottom_2);
        viewPager = (ViewPager) findView(R.id.my_consult_vp);

        fragments = new ArrayList<>();
        MyQuestionFragment questionFragment = new MyQuestionFragment();
        Bundle bundle = new Bundle();
        // Only the question page gets startData; the attention page is created with no arguments.
        // A missing intent extra gives null here, and it is passed on unchanged.
        bundle.putSerializable("startData",startData);
        questionFragment.setArguments(bundle);

        MyAttentionFragment attentionFragment = new MyAttentionFragment();
        fragments.add(questionFragment);
        fragments.add(attentionFragment);

        // The adapter keeps this same list instance, so the activity and the adapter share one set
        // of pages.
        pagerAdapter = new ConsultPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void afterViewInit() {
        backButton.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        questionTab.setOnClickListener(this);
        attentionTab.setOnClickListener(this);

        themeColor = ActivityUtils.getThemeColor(this);
        questionLine.setBackgroundColor(themeColor);
        attentionLine.setBackgroundColor(themeColor);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48, themeColor, true);
        // Runs after themeColor is set because showQuestionTab reads it; the question page is the
        // starting selection.
        showQuestionTab();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tx_indicatorright:
                finishActi(this,1);
                break;
            case R.id.my_question_consult:
                showQuestionTab();
                break;
            case R.id.my_attention_consult:
                showAttentionTab();
                break;
        }
    }

    private void showAttentionTab() {
        attentionTab.setTextColor(themeColor);
        questionLine.setVisibility(View.INVISIBLE);
        attentionLine.setVisibility(View.VISIBLE);
        questionTab.setTextColor(getResources().getColor(R.color.color_979797));
        // When this changes the page, onPageSelected calls back here once more; setting the page
        // already shown does not select it again, so the round trip stops there.
        viewPager.setCurrentItem(1);
    }

    private void showQuestionTab() {
        questionTab.setTextColor(themeColor);
        questionLine.setVisibility(View.VISIBLE);
        attentionLine.setVisibility(View.INVISIBLE);
        attentionTab.setTextColor(getResources().getColor(R.color.color_979797));
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as attention; with two pages that can only be 1.
        if(position == 0){
            showQuestionTab();
        }else {
            showAttentionTab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ConsultPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public ConsultPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A null list reports zero pages, so getItem is not asked for one.
            return fragments == null ? null :fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
