/*
 * Shows a Weibo list and a WeChat list side by side as two child fragments, choosing which to show
 * from a server config fetched when the view is built. initView starts loadConfig, and both the
 * success and the failure callback end in setupByConfig. That method branches on hideNav. With
 * hideNav set, both children sit in one container and a toggle button shows one and hides the
 * other. Without it, a title bar with two tabs drives a ViewPager. Both paths read and write
 * currentTab, which is also sent as the "type" extra when WeiBoNameActivity is opened.
 */
package com.drabetro.cloud.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.activities.WeiBoNameActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.TwoWeiConfigEntity;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;

public class TwoWeiFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener {

    private TextView titleLeft;
    private TextView titleRight;
    private ViewPager viewPager;
    private WeiboFragment WeiboFragment;
    private WeChatFragment WeChatFragment;
    private TextView weiboTitle;
    private TextView weixinTitle;
    private FragmentTabAdapter pagerAdapter;
    private ArrayList<BaseFragment> fragments;
    private RelativeLayout titleLayout;
    private LoadingView loadingView;
    private OpenCmsClient apiClient;
    /**
     * Null until a request succeeds and still null after a failure; with a null config both setup
     * methods fall into their final branch and offer both tabs.
     */
    private TwoWeiConfigEntity config;
    /**
     * Chooses both the layout in getLayoutId and the branch in setupByConfig, so it must hold the
     * argument value before onCreateView inflates the view, or the branch will look up views the
     * inflated layout lacks.
     */
    private boolean hideNav = false;
    private ImageView switchButton;//切换
    private LinearLayout titleBackground;
    private TextView closeText;
    private ImageView concernButton;//关注按钮
    /**
     * Written by onClick, handleSwitchClick, onPageSelected and both setup methods, so the "type"
     * extra always reflects the last tab the user or the config picked.
     */
    private int currentTab = 0;//0微博,1微信

    /**
     * Handles the title-bar ids; any other id, such as the concern and toggle buttons of the
     * hideNav layout, falls through to handleSwitchClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_text:
                currentActivity.finish();
                break;
            case R.id.twowei_title_left:// 返回
                currentActivity.finish();
                break;
            case R.id.twowei_title_right:
                Intent intent = new Intent();
                intent.setClass(currentActivity, WeiBoNameActivity.class);
                intent.putExtra("type", currentTab);
                startActivity(intent);
                break;
            // Restyles both labels directly, then moves the pager; when the page actually changes,
            // onPageSelected applies the same styling again and sets currentTab once more.
            case R.id.weibo_title_tv:// 微博
                weixinTitle.setBackgroundColor(Color.TRANSPARENT);
                weixinTitle.setTextColor(getResources().getColor(
                        R.color.color_ffffff));
                weiboTitle.setBackgroundResource(R.drawable.white);
                weiboTitle.setTextColor(ActivityUtils
                        .getThemeColor(currentActivity));
                currentTab = 0;
                viewPager.setCurrentItem(0);
                break;
            case R.id.weixin_title_tv:
                weiboTitle.setBackgroundColor(Color.TRANSPARENT);
                weiboTitle.setTextColor(getResources().getColor(
                        R.color.color_ffffff));
                weixinTitle.setBackgroundResource(R.drawable.white);
                weixinTitle.setTextColor(ActivityUtils
                        .getThemeColor(currentActivity));
                currentTab = 1;
                viewPager.setCurrentItem(1);
                break;

            default:
                handleSwitchClick(view);
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        // Two layouts with different view sets; the hideNav one has the concern and toggle
        // buttons, the other the title bar and ViewPager.
        return hideNav ? R.layout.twowei_new_layout : R.layout.aty_twowei_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing argument or missing key both leave hideNav false, giving the full title bar.
        if (getArguments() != null) {
            hideNav = getArguments().getBoolean("hideNav", false);
        }
    }

    @Override
    protected void initView(View view) {
        // Only the loading view is wired here because loadConfig checks and shows it; every other
        // view is looked up later, once the config reply arrives.
        loadingView = (LoadingView) findView(R.id.loading_view);
        loadConfig();
    }

    /**
     * Config-driven setup for the hideNav layout. With showwb 1 and showwx 0 the sum is 1, so the
     * toggle is hidden and Weibo (tab 0) is shown. With both 0 the concern and toggle buttons are
     * hidden and the method returns before any child is added, leaving the content area empty.
     * Otherwise, including a null config, the toggle stays visible and its icon names the other
     * tab: on tab 0 it shows the weixin image.
     */
    private void initConcernView() {
        concernButton = (ImageView) findView(R.id.twowei_concern);
        concernButton.setOnClickListener(this);
        switchButton = (ImageView) findView(R.id.twowei_weibo_weixin);
        //服务器
        if (config != null && config.getShowwb() + config.getShowwx() == 1) {
            switchButton.setVisibility(View.GONE);
            if(config.getShowwb()==1){
                currentTab = 0;
            }else{
                currentTab = 1;
            }

        } else if (config != null && (config.getShowwb() == 0 && config.getShowwx()==0)){
            concernButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
            return;
        } else {
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setImageResource(currentTab==0?R.drawable.twowei_weixin:R.drawable.twowei_weibo);
            switchButton.setOnClickListener(this);
        }
        showCurrentFragment();
    }

    /**
     * Looks each child up by tag in the child manager before creating a new one, so fragments
     * restored after recreation are reused instead of duplicated. Both children are added to the
     * same container once; afterwards only hide and show change, keeping each list's loaded data.
     * commitAllowingStateLoss lets the commit go through even when it runs after state has been
     * saved, which can happen because this is reached from a network callback.
     */
    private void showCurrentFragment() {
        if (WeiboFragment == null) {
            WeiboFragment = (WeiboFragment) getChildFragmentManager().findFragmentByTag("twowei_weibo");
        }
        if (WeiboFragment == null) {
            WeiboFragment = new WeiboFragment();
        }
        if (WeChatFragment == null) {
            WeChatFragment = (WeChatFragment) getChildFragmentManager().findFragmentByTag("twowei_wechat");
        }
        if (WeChatFragment == null) {
            WeChatFragment = new WeChatFragment();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!WeiboFragment.isAdded()) {
            transaction.add(R.id.twowei_content, WeiboFragment, "twowei_weibo");
        }
        if (!WeChatFragment.isAdded()) {
            transaction.add(R.id.twowei_content, WeChatFragment, "twowei_wechat");
        }
        if (currentTab == 0) {
            transaction.hide(WeChatFragment).show(WeiboFragment).commitAllowingStateLoss();
        } else {
            transaction.hide(WeiboFragment).show(WeChatFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Handles the hideNav layout's buttons. The toggle flips currentTab and sets the icon to the
     * opposite tab before showCurrentFragment hides one child and shows the other; tapping from
     * tab 0 gives tab 1 with the weibo icon.
     */
    private void handleSwitchClick(View view) {
        switch (view.getId()) {
            case R.id.twowei_concern://关注
                Intent intent = new Intent();
                intent.setClass(currentActivity, WeiBoNameActivity.class);
                intent.putExtra("type", currentTab);
                startActivity(intent);
                break;
            case R.id.twowei_weibo_weixin:
                if (currentTab == 0) {
                    currentTab = 1;
                    switchButton.setImageResource(R.drawable.twowei_weibo);
                    showCurrentFragment();
                } else {
                    currentTab = 0;
                    switchButton.setImageResource(R.drawable.twowei_weixin);
                    showCurrentFragment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The isLoading check drops a second call while a request is pending. Success and failure both
     * end in setupByConfig; failure leaves config unchanged. apiClient is kept so onDestroy can
     * hand it to cancelApiRequest.
     */
    private void loadConfig() {
        if (loadingView.isLoading())
            return;
        loadingView.showLoading();

        apiClient = CTMediaCloudRequest.getInstance().requestTwoWeiConfig(TwoWeiConfigEntity.class, new CmsSubscriber<TwoWeiConfigEntity>(currentActivity) {
            @Override
            public void onSuccess(TwoWeiConfigEntity result) {
                handleConfig(result);
            }

            @Override
            public void onFailure(String errorSr) {
                loadingView.hideLoading();
                setupByConfig();
            }

            // config is assigned before setupByConfig because both setup methods branch on it.
            public void handleConfig(TwoWeiConfigEntity data) {
                config = data;
                loadingView.hideLoading();
                setupByConfig();
            }

        });
    }

    private void setupByConfig() {
        if (hideNav) {
            initConcernView();
        } else {
            initTitleBar();
        }
    }

    /**
     * Setup for the title-bar layout. The close text starts hidden and is shown at the end only
     * when the host is not the home activity. An offscreen limit of 2 keeps both pages alive, so
     * switching tabs does not rebuild either list. A "hideBack" argument hides the back button.
     */
    private void initTitleBar() {
        closeText = (TextView) findView(R.id.close_text);
        closeText.setVisibility(View.GONE);
        closeText.setOnClickListener(this);
        titleBackground = (LinearLayout) findView(R.id.twowei_title_bg);
        weiboTitle = (TextView) findView(R.id.weibo_title_tv);
        weixinTitle = (TextView) findView(R.id.weixin_title_tv);
        viewPager = (ViewPager) findView(R.id.twowei_vp);
        titleLeft = (TextView) findView(R.id.twowei_title_left);
        BgTool.setTextBgIcon(currentActivity, titleLeft,
                R.string.txicon_top_back_44, R.color.color_ffffff);
        titleRight = (TextView) findView(R.id.twowei_title_right);
        BgTool.setTextBgIcon(currentActivity, titleRight,
                R.string.txicon_open_right, R.color.color_ffffff);
        titleLayout = (RelativeLayout) findView(R.id.twowei_title_layout);
        titleLayout
                .setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);

        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.getBoolean("hideBack", false)) {
                titleLeft.setVisibility(View.GONE);
            }
        }

        fragments = new ArrayList<BaseFragment>();

        // 服务器
        if (WeiboFragment == null && WeChatFragment == null) {
            WeiboFragment = new WeiboFragment();
            WeChatFragment = new WeChatFragment();
        }
        // A sum of exactly 1 means one list is enabled; only that label is shown and only its
        // fragment is added, so the pager has a single page.
        if (null != config
                && config.getShowwb() + config.getShowwx() == 1) {
            if(config.getShowwb()==1){
                weiboTitle.setVisibility(View.VISIBLE);
                weixinTitle.setVisibility(View.GONE);
                currentTab = 0;
                fragments.add(WeiboFragment);
            }else{
                weiboTitle.setVisibility(View.GONE);
                weixinTitle.setVisibility(View.VISIBLE);
                currentTab = 1;
                fragments.add(WeChatFragment);
            }

        } else if (null != config
                && (config.getShowwb() == 0 && config.getShowwx()==0)) {
            titleLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            return;
        } else {
            titleBackground.setBackgroundResource(R.drawable.shape_rectangle_bg_twowei);
            GradientDrawable myShape = (GradientDrawable) titleBackground.getBackground();
            myShape.setColor(ActivityUtils.getThemeColor(currentActivity));
            weiboTitle.setBackgroundResource(R.drawable.bg_white_title);
            weiboTitle.setTextColor(ActivityUtils.getThemeColor(currentActivity));
            weiboTitle.setOnClickListener(this);
            weixinTitle.setOnClickListener(this);
            fragments.add(WeiboFragment);
            fragments.add(WeChatFragment);
        }

        // The adapter reads fragments, so the list must be complete before this line. With only
        // WeChat enabled, currentTab is 1 but there is one page; ViewPager clamps an index past
        // the last page, so page 0, the WeChat list, is shown.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);

        // The header card is adjusted only inside HomeAppCardActivity when the template value is
        // 4.
        if(currentActivity instanceof HomeAppCardActivity && TemplateManager.getTemplates(currentActivity) == 4){
            adjustHeaderCard();
        }

        if (!ActivityUtils.isHomeActivity(currentActivity)) {
            closeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 调整顶部卡片的样式，包括margin、背景
     */
    private void adjustHeaderCard(){
        // A top margin equal to the status bar height places the card just below the status bar.
        RelativeLayout rl_header_card = (RelativeLayout) findView(R.id.rl_header_card);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rl_header_card.getLayoutParams();
        layoutParams.setMargins(0, AppUtil.getStatusBarHeight(currentActivity),0,0);
        rl_header_card.setLayoutParams(layoutParams);

        RelativeLayout rl_header_card_common = (RelativeLayout) findView(R.id.rl_header_card_common);
        rl_header_card_common.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout_* attributes are not resolved against
        // the container; initView then starts the config request.
        currentView = inflater.inflate(getLayoutId(), null);
        initView(currentView);
        return currentView;
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentTab in step with swipes, so the title-right button sends the "type" of the
        // visible page.
        currentTab = position;
        if (position == 0) {
            weixinTitle.setBackgroundColor(Color.TRANSPARENT);
            weixinTitle.setTextColor(getResources().getColor(
                    R.color.color_ffffff));
            weiboTitle.setBackgroundResource(R.drawable.white);
            weiboTitle.setTextColor(ActivityUtils
                    .getThemeColor(currentActivity));
            titleRight.setVisibility(View.VISIBLE);
        } else {
            weiboTitle.setBackgroundColor(Color.TRANSPARENT);
            weiboTitle.setTextColor(getResources().getColor(
                    R.color.color_ffffff));
            weixinTitle.setBackgroundResource(R.drawable.white);
            weixinTitle.setTextColor(ActivityUtils
                    .getThemeColor(currentActivity));
            titleRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves the outer fragments list, which holds one or two children depending on the config;
     * getItem returns those instances instead of creating new ones.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the config request handle to cancelApiRequest after the base teardown.
        cancelApiRequest(apiClient);
    }

}
