/*
 * Hosts an answered tab and an unanswered tab as fragments in one container and switches between
 * them on tab clicks. showFragment finds each fragment by its string tag ("100" or "101") or
 * creates it, adds it only once, hides the one showing and shows the requested one.
 * currentFragment remembers the visible fragment between calls. The answered tab is shown after
 * the views are set up, and updateTabStyle recolours the two tabs to mark the active one.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.fragments.PlatformNoAnswerFragment;
import com.drabetro.cloud.fragments.PlatformQaAnswerFragment;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

public class PlatformMyQaActivity extends BaseFragmentActivity {

    private RelativeLayout titleLayout;
    private TextView backIndicator;
    private TextView centerIndicator;
    private RelativeLayout topBarLayout;
    private FragmentManager fragmentManager;
    private TextView hasAnswerTab;
    private TextView noAnswerTab;
    /**
     * Fragment shown by the last showFragment call. It is null until the first call, which
     * showFragment handles as a separate case.
     */
    private BaseFragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_platform_my_qa;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        backIndicator = (TextView) findView(R.id.tx_indicatorright);
        centerIndicator = (TextView) findView(R.id.tx_indicatorcentra);
        topBarLayout = (RelativeLayout) findView(R.id.my_qa_topbar);
        centerIndicator.setText(getString(R.string.platfom_my_qa));
        BgTool.setTextBgIcon(this, backIndicator, R.string.txicon_top_back_48);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        topBarLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backIndicator.setOnClickListener(this);
        hasAnswerTab = (TextView) findView(R.id.tv_has_answer);
        // The answered tab starts in the theme colour to match the tab that afterViewInit shows
        // first.
        hasAnswerTab.setTextColor(ActivityUtils.getThemeColor(this));
        noAnswerTab = (TextView) findView(R.id.tv_no_answer);
        hasAnswerTab.setOnClickListener(this);
        noAnswerTab.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Shows the answered tab without calling updateTabStyle; the text colour set in initView
        // marks it as active.
        showFragment(100);
    }

    /**
     * Each tab click both swaps the fragment and restyles the tabs, while the back button closes
     * the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(this, 1);
                break;
            case R.id.tv_has_answer:
                showFragment(100);
                updateTabStyle(0);
                break;
            case R.id.tv_no_answer:
                showFragment(101);
                updateTabStyle(1);
                break;
        }
    }

    // Tag 100 shows the answered questions, any other tag the unanswered ones
    private void showFragment(int tag) {
        // Tags are stored as strings, so 100 becomes "100". Reusing a tagged fragment keeps a
        // second copy from being added to the container.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag("" + tag);
        if (fragment == null) {
            if (tag == 100) {
                fragment = new PlatformQaAnswerFragment();
            } else {
                fragment = new PlatformNoAnswerFragment();
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.platform_my_qa_content, fragment, "" + tag);
        }
        // After recreation, currentFragment is null while an earlier tab may still be attached and
        // visible. That other tab is hidden and the requested one is shown.
        if (currentFragment == null) {
            Fragment other = fragmentManager.findFragmentByTag(tag == 100 ? "101" : "100");
            if (other != null) {
                fragmentTransaction.hide(other);
            }
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.hide(currentFragment).show(fragment);
        }
        // The fragment is told it is being resumed on every switch, including when the current tab
        // is tapped again.
        fragment.onTabResumeFragment();
        fragmentTransaction.commit();
        currentFragment = fragment;
    }

    /**
     * Any value other than 0 marks the unanswered tab as active. The active tab gets
     * theme-coloured text and its _white background, and the other tab gets white text and its
     * _hyaline background.
     */
    private void updateTabStyle(int menuid) {
        if (menuid == 0) {
            hasAnswerTab.setTextColor(ActivityUtils.getThemeColor(this));
            noAnswerTab.setTextColor(ContextCompat.getColor(this,R.color.color_ffffff));
            hasAnswerTab.setBackgroundResource(R.drawable.platform_left_bg_white);
            noAnswerTab.setBackgroundResource(R.drawable.platform_right_bg_hyaline);
        } else {
            hasAnswerTab.setTextColor(ContextCompat.getColor(this,R.color.color_ffffff));
            noAnswerTab.setTextColor(ActivityUtils.getThemeColor(this));
            hasAnswerTab.setBackgroundResource(R.drawable.platform_left_bg_hyaline);
            noAnswerTab.setBackgroundResource(R.drawable.platform_right_bg_white);
        }
    }

}
