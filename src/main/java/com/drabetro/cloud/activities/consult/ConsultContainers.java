/*
 * Hosts the consultation screens in a swipeable pager and offers one of two ways to pick a page,
 * chosen by the start data's style. Style 1 inflates a header whose tab indicator is bound to the
 * pager. Any other style shows a top bar of two or three text tabs, kept in sync with the pager
 * through onPageSelected. setMenuData must run before initView, which reads both the menu list and
 * the start data. A floating add button is shown on the first page and can fade in or out on
 * vertical swipes; it opens the editor only after the login and mobile-binding checks pass.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.RippleLayout;
import com.drabetro.cloud.views.SlideViewPager;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.viewpagerindicator.TabPageIndicator;
import com.wondertek.cj_yun.R;

import java.util.List;

public class ConsultContainers extends BaseFragment implements ViewPager.OnPageChangeListener {
    private SlideViewPager viewPager;
    private View headerView;
    private ViewStub headerStub;
    private RippleLayout rippleLayout;
    private RelativeLayout addButton;
    private RelativeLayout topTabLayout;
    /**
     * Y position recorded on ACTION_DOWN and compared with the ACTION_UP position to tell an
     * upward swipe from a downward one.
     */
    private int touchStartY;
    /**
     * Set by checkLogin and then read by onClick and showBindMobileDialog, so those reads rely on
     * checkLogin having run first.
     */
    private AccountEntity accountEntity;
    private ConsultPageAdapter pageAdapter;
    private List<MenuChildEntity> menuList;
    private ConsultStartDataEntity startData;
    private TextView leftTab;
    private TextView centerTab;
    private TextView rightTab;
    /**
     * A value of -1 makes onTabResumeFragment move the pager to its last page.
     */
    private int pendingTab = 0;

    /**
     * Must be called before initView: the adapter, the tab labels and the style choice all read
     * these two values, and startData is dereferenced there without a null check.
     */
    public void setMenuData(List<MenuChildEntity> menuEntity, ConsultStartDataEntity startDataEntity) {
        menuList = menuEntity;
        startData = startDataEntity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                addButton.setVisibility(View.VISIBLE);
                leftTab.setTextColor(ActivityUtils.getThemeColor(currentActivity));
                centerTab.setTextColor(Color.BLACK);
                rightTab.setTextColor(Color.BLACK);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_center:
                addButton.setVisibility(View.GONE);
                centerTab.setTextColor(ActivityUtils.getThemeColor(currentActivity));
                leftTab.setTextColor(Color.BLACK);
                rightTab.setTextColor(Color.BLACK);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_right:
                addButton.setVisibility(View.GONE);
                rightTab.setTextColor(ActivityUtils.getThemeColor(currentActivity));
                centerTab.setTextColor(Color.BLACK);
                leftTab.setTextColor(Color.BLACK);
                // When is_force is set the pager has a middle page, so the right tab maps to index
                // 2; otherwise it maps to 1 and the center tab is hidden.
                viewPager.setCurrentItem(startData.isIs_force() ? 2 : 1);
                break;
            case R.id.tab_icselect:
                // checkLogin shows a login prompt and returns false when no member is signed in;
                // it also refreshes accountEntity, which the mobile check on the next line needs.
                if (checkLogin()) {
                    if (StringUtils.isEmpty(accountEntity.getMobile())) {
                        showBindMobileDialog();
                    } else {
                        // Request code 520 identifies this editor launch if a result comes back to
                        // this fragment.
                        startActivityForResult(new Intent(currentActivity, ConsultEditActivityTwo.class), 520);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consult_container;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        rippleLayout = (RippleLayout) findView(R.id.ripple_layout);
        addButton = (RelativeLayout) findView(R.id.tab_icselect);
        addButton.setOnClickListener(this);
        viewPager = (SlideViewPager) findView(R.id.broke_containerpager);
        headerStub = (ViewStub) findView(R.id.broke_container_header);

        topTabLayout = (RelativeLayout) findView(R.id.top_tap);

        // The adapter gets startData in its constructor and the menu list right after, so both
        // values from setMenuData must already be set here.
        pageAdapter = new ConsultPageAdapter(getChildFragmentManager(), startData);
        viewPager.setAdapter(pageAdapter);
        pageAdapter.setMenuEntities(menuList);
        // With a null or empty menu list, neither the header nor the top tabs are set up, and
        // leftTab, centerTab and rightTab stay null.
        if (menuList != null && menuList.size() > 0) {
            if (startData.getStyle() == 1) {
                topTabLayout.setVisibility(View.GONE);
                headerView = headerStub.inflate();
                setupHeaderIndicator(headerView);
            } else {
                headerStub.setVisibility(View.GONE);
                topTabLayout.setVisibility(View.VISIBLE);
                // The page-change listener is registered only in this branch, so onPageSelected,
                // which recolours the text tabs, runs only in the top-tab style.
                viewPager.addOnPageChangeListener(this);
                setupTabTexts(topTabLayout, menuList);
            }
        }
    }


    @Override
    protected void afterViewInit() {
        // The pager opens on page 0, the page where the add button is shown, so the button starts
        // visible.
        addButton.setVisibility(View.VISIBLE);
        rippleLayout.startRippleAnimation();
    }

    @Override
    public void onTabResumeFragment() {
        // Only -1 is acted on, and pendingTab is not cleared here, so every resume while it stays
        // -1 repeats the jump.
        if (pendingTab == -1) {
            // Jumps to the last page: index 2 when the middle page exists, otherwise index 1.
            viewPager.setCurrentItem(startData.isIs_force() ? 2 : 1);
        }
    }

    private void setupHeaderIndicator(View view) {
        TabPageIndicator tab_indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        // The header is resized only when the navigation sits on top and topTitleHeight is not -1;
        // the width of -1 is MATCH_PARENT.
        if (secondNavIsTop && topTitleHeight != -1) {
            headerView.setLayoutParams(new LinearLayout.LayoutParams(-1, topTitleHeight));
        }
        tab_indicator.setTop(secondNavIsTop);
        tab_indicator.setViewPager(viewPager);
    }

    private void setupTabTexts(View view, List<MenuChildEntity> menuEntity) {
        leftTab = (TextView) view.findViewById(R.id.tv_left);
        rightTab = (TextView) view.findViewById(R.id.tv_right);
        // Labels come from menu positions 0 and then 2 or 1. The list therefore needs at least
        // three entries when is_force is set and two otherwise, or get throws
        // IndexOutOfBoundsException.
        leftTab.setText(menuEntity.get(0).getName());
        rightTab.setText(menuEntity.get(startData.isIs_force() ? 2 : 1).getName());
        // The left tab starts highlighted to match the pager's initial page 0.
        leftTab.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);

        centerTab = (TextView) view.findViewById(R.id.tv_center);
        if (startData.isIs_force()) {
            centerTab.setVisibility(View.VISIBLE);
            centerTab.setText(menuEntity.get(1).getName());
            centerTab.setOnClickListener(this);
        } else {
            centerTab.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Swipe-to-hide works only when getFloat1 is non-zero. Returning false in every case
        // leaves the event for other handlers.
        if (startData.getFloat1() != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //去除动画
                    addButton.clearAnimation();
                    //获取滑动前起始坐标的Y点位置
                    touchStartY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    //获取结束时的坐标
                    int endY = (int) event.getY();
                    // An upward swipe (end above start) fades a visible button out over 2 seconds.
                    // For example, a press at y=500 released at y=300 hides it. Equal start and
                    // end positions change nothing.
                    if (endY < touchStartY && addButton.getVisibility() == View.VISIBLE) {
                        //动画消失
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(2000);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Visibility changes only when the fade ends, so the button still
                                // counts as VISIBLE during the 2-second fade.
                                addButton.setVisibility(View.GONE);
                            }
                        });
                        addButton.startAnimation(alphaAnimation);
                    } else if (endY > touchStartY && addButton.getVisibility() == View.GONE) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(2000);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Once the button is fully shown again, the ripple animation is
                                // restarted, as afterViewInit does on first display.
                                addButton.setVisibility(View.VISIBLE);
                                rippleLayout.startRippleAnimation();
                            }
                        });
                        addButton.startAnimation(alphaAnimation);
                    }
                    break;
            }
        }

        return false;
    }

    private boolean checkLogin() {
        // Re-read on every call so a login completed elsewhere is picked up; the result stays in
        // accountEntity for the caller.
        accountEntity = AccountUtils.getAccountEntity(currentActivity);
        if (accountEntity == null || StringUtils.isEmpty(accountEntity.getMemberid())) {
            DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString(R.string.please_login), getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
                @Override
                public void onPositiveClick(Dialog dialog, View v) {
                    dialog.dismiss();
                    ActivityUtils.startLoginActivity(currentActivity, LoginType.ADDCONSULT);
                }

                @Override
                public void onNegativeClick(Dialog dialog, View v) {
                    dialog.dismiss();
                }
            }).show();
            return false;
        }

        return true;
    }

    private void showBindMobileDialog() {
        DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString(R.string.please_bound_mobile), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                Intent intent = new Intent(currentActivity, BoundMobileActivity.class);
                // Passes the account cached by the last checkLogin call, together with a flag
                // marking the request as coming from consultation.
                intent.putExtra("accountEntity", accountEntity);
                intent.putExtra("isFromConsult", true);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 always shows the add button and highlights the left tab, whatever the style.
        if (position == 0) {
            addButton.setVisibility(View.VISIBLE);
            leftTab.setTextColor(ActivityUtils.getThemeColor(currentActivity));
            centerTab.setTextColor(Color.BLACK);
            rightTab.setTextColor(Color.BLACK);
        } else {
            // Other pages hide the button and recolour tabs only in style 0; any other style value
            // leaves the colours and the button as they were.
            if (startData.getStyle() == 0) {
                if (startData.isIs_force()) {
                    // With is_force, page 1 is the center tab and page 2 the right tab; without
                    // it, page 1 is the right tab.
                    if (position == 1) {
                        addButton.setVisibility(View.GONE);
                        centerTab.setTextColor(ActivityUtils.getThemeColor(currentActivity));
                        leftTab.setTextColor(Color.BLACK);
                        rightTab.setTextColor(Color.BLACK);
                    } else if (position == 2) {
                        addButton.setVisibility(View.GONE);
                        rightTab.setTextColor(ActivityUtils.getThemeColor(currentActivity));
                        centerTab.setTextColor(Color.BLACK);
                        leftTab.setTextColor(Color.BLACK);
                    }
                } else {
                    if (position == 1) {
                        addButton.setVisibility(View.GONE);
                        rightTab.setTextColor(ActivityUtils.getThemeColor(currentActivity));
                        leftTab.setTextColor(Color.BLACK);
                    }
                }
            }
        }
    }

    public void setPendingTab(int tab) {
        pendingTab = tab;
    }
}
