/*
 * Shows the consult screen: a themed header with two title tabs above a child area that holds
 * either a ConsultContainers list or a LinkFragment for the column URL. afterViewInit applies
 * cached start data at once if there is any, then always requests fresh start data; each time it
 * arrives, updateConsultTabStyle runs updateTabs, which either loads the department menu
 * (requestMenuList → buildMenuList → showContainerFragment) or switches the child through
 * switchTab. startData decides the tab order through isConsultFirst, whether the second tab exists
 * and whether departments are listed, so it must be set before the tab methods run. EventBus
 * registration and the first_consult receiver are set up in initData and released in onDestroy.
 * The menu request is cancelled on every pause.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.api.ApiCallbacks.ConsultStartCallback;
import com.drabetro.cloud.api.ApiCallbacks.MenuChildListCallback;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.helper.ConsultCache;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.LoadingView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConsultTwoTabFragment extends BaseFragment {

    private TextView consultTitle;
    private TextView departmentTitle;
    private LinearLayout centerTitleLayout;
    private TextView closeText;
    /**
     * The child shown in brokentab_content. showContainerFragment and switchTab both hide it in
     * their transaction, show the new child and then store that child here, so only one child is
     * visible at a time.
     */
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;

    /**
     * 部门列表请求
     */
    private RequestHandle menuRequest;

    /**
     * 初始化数据
     **/
    private RequestHandle startDataRequest;
    private LoadingView loadingView;

    /**
     * Built by buildMenuList. Later rebuilds clear and refill this same list object instead of
     * creating a new one. It is handed to ConsultContainers only when that fragment is first
     * created.
     */
    private List<MenuChildEntity> menuList;

    private String title;

    private RelativeLayout governmentTitleBg;
    private TextView myConsultButton, consultNotesButton;
    /**
     * Starts empty and receives the department list only after a non-empty menu response that
     * arrives while startData is set; the consult-notes button passes it to SearchConsultActivity.
     */
    private MenuChildEntityListData menuListData;
    private ConsultStartDataEntity startData;
    private View firstView;
    /**
     * Makes firstView visible on a first_consult broadcast. It is registered on the host activity
     * in initData and unregistered in onDestroy, and tapping firstView hides it again.
     */
    private BroadcastReceiver firstConsultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("first_consult")) {
                firstView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Non-zero only between onEventMainThread setting it to -1 and the next showContainerFragment,
     * which forwards it to the container instead of running a transaction and then resets it to 0.
     */
    private int pendingTabIndex = 0;

    @Override
    public void onClick(View v) {
        // Each title tab maps to a child position through isConsultFirst. When consult comes
        // first, the consult title opens position 0 and the department title opens position 1;
        // otherwise the two are swapped. The style method runs first because it relabels the tabs
        // and, through updateTabs, loads or switches content.
        switch (v.getId()) {
            case R.id.consult_tv_title:
                updateConsultTabStyle();
                switchTab(isConsultFirst() ? 0 : 1, 0);
                break;
            case R.id.department_tv_title:
                updateDepartmentTabStyle();
                switchTab(isConsultFirst() ? 1 : 0, 0);
                break;
            case R.id.government_my_consult://我的咨询
                // Opens the user's consult list only when a member is logged in. Otherwise
                // checkLoginForMyConsult shows a login prompt, and afterLogin opens the same
                // screen once a MYCONSULT login succeeds.
                if (checkLoginForMyConsult()) {
                    Intent intent = new Intent(currentActivity, MyConsultTwoActivity.class);
                    intent.putExtra("startData", startData);
                    startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                }
                break;
            case R.id.government_consult_notes://咨询须知
                Intent intent = new Intent(currentActivity, SearchConsultActivity.class);
                intent.putExtra("MenuChildEntityListData", menuListData);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 1);
                break;
            case R.id.close_text:
                currentActivity.finish();
                break;
            case R.id.first_view:
                firstView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consult2_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        title = getString(R.string.consult);
        // The title falls back to the consult string when there are no arguments or the "title"
        // argument is empty.
        if (getArguments() != null)
            title = StringUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.consult) : getArguments().getString("title");

        EventBus.getDefault().register(this);
        // The plain register call delivers String events to onEventMainThread. This second call
        // sends LoginAccountEntity events to the method named afterLogin.
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);

        menuListData = new MenuChildEntityListData();
        // Uses the child manager so the tab fragments are nested in this fragment and placed in
        // brokentab_content.
        fragmentManager = getChildFragmentManager();
        registerFirstConsultReceiver();
    }

    @Override
    protected void initView(View view) {
        centerTitleLayout = (LinearLayout) findView(R.id.center_title_ll);

        // The header's background must be a GradientDrawable for this cast; it is tinted with the
        // theme colour so it matches the title bar.
        GradientDrawable myShape = (GradientDrawable) centerTitleLayout.getBackground();
        myShape.setColor(ActivityUtils.getThemeColor(currentActivity));

        governmentTitleBg = (RelativeLayout) findView(R.id.rl_government_title_bg);
        governmentTitleBg.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));

        consultTitle = (TextView) findView(R.id.consult_tv_title);
        departmentTitle = (TextView) findView(R.id.department_tv_title);
        myConsultButton = (TextView) findView(R.id.government_my_consult);
        consultNotesButton = (TextView) findView(R.id.government_consult_notes);

        consultTitle.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        consultTitle.setOnClickListener(this);
        departmentTitle.setOnClickListener(this);
        myConsultButton.setOnClickListener(this);
        consultNotesButton.setOnClickListener(this);
        firstView = findView(R.id.first_view);
        firstView.setOnClickListener(this);
        loadingView = (LoadingView) findView(R.id.loading_view);
        // A tap on the failed view reruns afterViewInit, which restarts from the cache read and
        // the start-data request.
        loadingView.setFailedClickListener(new LoadingView.FailedClickListener() {
            @Override
            public void onFailedClick() {
                afterViewInit();
            }
        });
        closeText = (TextView) findView(R.id.close_text);
        closeText.setOnClickListener(this);
        if (ActivityUtils.isHomeActivity(currentActivity)) {
            closeText.setVisibility(View.GONE);
        }
        // Only a HomeAppCardActivity using template 4 gets the status-bar offset and the themed
        // card header.
        if (currentActivity instanceof HomeAppCardActivity && TemplateManager.getTemplates(currentActivity) == 4) {
            adjustHeaderForStatusBar();
        }
    }

    private void adjustHeaderForStatusBar() {
        RelativeLayout rl_header_card = (RelativeLayout) findView(R.id.rl_header_card);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header_card.getLayoutParams();
        layoutParams.setMargins(0, AppUtil.getStatusBarHeight(currentActivity), 0, 0);
        rl_header_card.setLayoutParams(layoutParams);

        RelativeLayout rl_header_card_common = (RelativeLayout) findView(R.id.rl_header_card_common);
        rl_header_card_common.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
    }

    @Override
    protected void afterViewInit() {
        // The isLoading guard stops a second tap or call from starting parallel cache and
        // start-data loads while one is still running.
        if (!loadingView.isLoading()) {
            loadingView.showLoading();
            governmentTitleBg.setVisibility(View.VISIBLE);
            //加载启动数据
            ConsultCache.loadConsultStartData(currentActivity, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1024) {
                        startData = (ConsultStartDataEntity) msg.obj;
                        if (startData != null) {
                            updateConsultTabStyle();
                            centerTitleLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    requestStartData();
                }
            });
        }
    }

    /**
     * 请求启动数据
     */
    private void requestStartData() {
        // On success with an entity, it replaces startData, hides the loading view, caches the
        // entity and restyles the tabs, which triggers the menu load or tab switch. A null entity
        // shows the empty view; a failure shows the failed view, whose tap restarts afterViewInit.
        startDataRequest = ConsultDataManager.getInstance().getStartData(currentActivity, new ConsultStartCallback() {
            @Override
            public void onFailure(String errorSr) {
                loadingView.showLoadFailed();
            }

            @Override
            public void onSuccess(ConsultStartDataEntity entity) {
                if (entity != null) {
                    startData = entity;
                    loadingView.hideLoading();
                    ConsultCache.saveConsultStartData(currentActivity, entity);
                    centerTitleLayout.setVisibility(View.VISIBLE);
                    updateConsultTabStyle();
                } else {
                    loadingView.showEmpty();
                }
            }
        });
    }

    /**
     * 请求部门列表
     */
    private void requestMenuList() {
        // Any earlier menu request is cancelled first, so only the latest response rebuilds the
        // menu.
        cancleApiRequest(currentActivity, menuRequest);
        menuRequest = ConsultDataManager.getInstance().getMenuList(currentActivity, new MenuChildListCallback() {
            @Override
            public void onFailure(String errorSr) {
                loadingView.hideLoading();
                buildMenuList(null);
                showContainerFragment();
            }

            @Override
            public void onSuccess(List<MenuChildEntity> entity) {
                loadingView.hideLoading();
                // Department entries are added only when startData is present, the response is
                // non-empty and the style is non-zero; style 0 keeps the fixed entries alone even
                // though menuListData still stores the list.
                if (startData != null && entity != null && entity.size() > 0) {
                    menuListData.setList(entity);
                    buildMenuList(startData.getStyle() == 0 ? null : entity);
                } else {
                    buildMenuList(null);
                }
                showContainerFragment();
            }
        });
    }

    /**
     * Puts the fixed entries first, then any departments. With is_force true, newest (list_type 1)
     * sits at index 0, forced (type 2) at 1, rank (type 3) at 2, and departments from 3; with
     * is_force false, rank moves to index 1 and departments start at 2. startData must be non-null
     * because is_force is read from it.
     */
    private void buildMenuList(List<MenuChildEntity> entity) {
        if (menuList == null) {
            menuList = new ArrayList<>();
        }
        menuList.clear();
        MenuChildEntity menuFirst = new MenuChildEntity();
        menuFirst.setName(currentActivity.getString(R.string.newest));
        menuFirst.setSiteid(Integer.parseInt("10033"));
        menuFirst.setList_type(1);
        menuList.add(0, menuFirst);
        if (startData.isIs_force()) {
            MenuChildEntity menuSecond = new MenuChildEntity();
            menuSecond.setName(currentActivity.getString(R.string.isforced));
            menuSecond.setSiteid(Integer.parseInt("10033"));
            menuSecond.setList_type(2);
            menuList.add(1, menuSecond);
        }
        MenuChildEntity menuThird = new MenuChildEntity();
        menuThird.setName(currentActivity.getString(R.string.rank));
        menuThird.setSiteid(Integer.parseInt("10033"));
        menuThird.setList_type(3);
        menuList.add(startData.isIs_force() ? 2 : 1, menuThird);
        if (entity != null)
            menuList.addAll(entity);
    }

    private void showContainerFragment() {
        // The container is looked up by its class-name tag and reused. Menu data is set only when
        // a new instance is made, so later rebuilds reach it only through the shared menuList
        // object.
        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentByTag(ConsultContainers.class.getName());
        if (baseFragment == null) {
            baseFragment = new ConsultContainers();
            ((ConsultContainers) baseFragment).setMenuData(menuList, startData);
        }
        // When a tab is pending, the container gets the tab and is resumed without any
        // transaction. The field is then cleared so the next call takes the normal show path.
        if (pendingTabIndex != 0) {
            ((ConsultContainers) baseFragment).setPendingTab(pendingTabIndex);
            baseFragment.onTabResumeFragment();
            pendingTabIndex = 0;
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!baseFragment.isAdded()) {
                fragmentTransaction.add(R.id.brokentab_content, baseFragment, ConsultContainers.class.getName());
            }
            if (currentFragment == null) {
                fragmentTransaction.show(baseFragment);
            } else {
                fragmentTransaction.hide(currentFragment).show(baseFragment);
            }
            // commitAllowingStateLoss lets the commit go through even after the host has saved its
            // state, where a plain commit would throw. A change made then may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = baseFragment;
            currentFragment.onTabResumeFragment();
        }
    }

    /**
     * 未登录时，去登录
     */
    private boolean checkLoginForMyConsult() {
        AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
        // Counts the user as logged out when there is no account or its member id is empty. The
        // positive button starts login with MYCONSULT, and that result comes back through
        // afterLogin.
        if (accountEntity == null || StringUtils.isEmpty(accountEntity.getMemberid())) { //未登录
            DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString(R.string.please_login), getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
                @Override
                public void onPositiveClick(Dialog dialog, View v) {
                    dialog.dismiss();
                    ActivityUtils.startLoginActivity(currentActivity, LoginType.MYCONSULT);
                }

                @Override
                public void onNegativeClick(Dialog dialog, View v) {
                    dialog.dismiss();
                }
            }).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reacts only to successful logins. MYCONSULT opens the user's consult list with startData, as
     * the button does; ADDCONSULT opens the edit screen for a result with request code 520.
     */
    public void afterLogin(LoginAccountEntity entity) {
        if (entity.isSuccess) {
            if (entity.loginType == LoginType.MYCONSULT) {
                Intent intent = new Intent(currentActivity, MyConsultTwoActivity.class);
                intent.putExtra("startData", startData);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            } else if (entity.loginType == LoginType.ADDCONSULT) {
                startActivityForResult(new Intent(currentActivity, ConsultEditActivityTwo.class), 520);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            }
        }
    }


    private void registerFirstConsultReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("first_consult");
        currentActivity.registerReceiver(firstConsultReceiver, myIntentFilter);
    }

    /**
     * @param position 0:最新 1：部门
     */
    private void switchTab(int position, int result) {
        // Uses tags "0" and "1", which differ from the class-name tag in showContainerFragment, so
        // a ConsultContainers made here is a separate instance from that one. Position 0 gets a
        // container with the "result" argument; any other position gets a LinkFragment whose url
        // is the column URL, or "" without startData. Arguments are set only when the child is
        // created.
        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentByTag("" + position);
        if (baseFragment == null) {
            if (position == 0) {
                baseFragment = new ConsultContainers();
                Bundle bundle = new Bundle();
                bundle.putInt("result", result);
                baseFragment.setArguments(bundle);
            } else {
                baseFragment = new LinkFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", startData != null ? startData.getColumn_url() : "");
                baseFragment.setArguments(bundle);
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (!baseFragment.isAdded()) {
            fragmentTransaction.add(R.id.brokentab_content, baseFragment, position + "");
        }
        if (currentFragment == null) {
            fragmentTransaction.show(baseFragment);
        } else {
            fragmentTransaction.hide(currentFragment)
                    .show(baseFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = baseFragment;
        // Every switch calls reloadData on the newly shown child, including one that already
        // existed.
        currentFragment.reloadData();
    }

    private void updateConsultTabStyle() {
        departmentTitle.setBackgroundDrawable(null);
        departmentTitle.setTextColor(currentActivity.getResources().getColor(R.color.color_ffffff));
        consultTitle.setBackgroundResource(R.drawable.white_consult_header);
        consultTitle.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        // The labels follow the tab order. When consult comes first, the left title shows the
        // title and the right shows the department string; otherwise the two are swapped.
        consultTitle.setText(isConsultFirst() ? title : currentActivity.getString(R.string.department));
        departmentTitle.setText(isConsultFirst() ? currentActivity.getString(R.string.department) : title);
        // Both buttons are hidden here; updateTabs shows them again only when the selected tab is
        // the consult tab.
        myConsultButton.setVisibility(View.INVISIBLE);
        consultNotesButton.setVisibility(View.INVISIBLE);
        updateTabs(true);
    }

    private void updateDepartmentTabStyle() {
        consultTitle.setBackgroundDrawable(null);
        consultTitle.setTextColor(currentActivity.getResources().getColor(R.color.color_ffffff));
        departmentTitle.setBackgroundResource(R.drawable.white_consult_header);
        departmentTitle.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        myConsultButton.setVisibility(View.INVISIBLE);
        consultNotesButton.setVisibility(View.INVISIBLE);
        updateTabs(false);
    }

    /**
     * @param isFirstFragment //第一个Fragment:true 第二个Fragment:false
     */
    private void updateTabs(boolean isFirstFragment) {
        updateTitleBarStyle();
        // True when the selected tab holds the consult list: the first tab with consult first, or
        // the second tab otherwise. That case shows loading and the buttons and loads the menu.
        // Any other case cancels the menu request, hides the loading view and shows a child
        // through switchTab.
        if ((isConsultFirst() && isFirstFragment) || !isConsultFirst() && !isFirstFragment) {
            if (!loadingView.isLoading()) {
                loadingView.showLoading();
            }
            loadingView.setVisibility(View.VISIBLE);
            myConsultButton.setVisibility(View.VISIBLE);
            consultNotesButton.setVisibility(View.VISIBLE);
            requestMenuList();
        } else {
            cancleApiRequest(currentActivity, menuRequest);
            loadingView.setVisibility(View.GONE);
            governmentTitleBg.setVisibility(View.VISIBLE);
            switchTab(isConsultFirst() ? 0 : 1, 0);
        }
    }

    /**
     * 设置标题切换栏样式
     */
    private void updateTitleBarStyle() {
        // Single-tab mode applies when there is no start data, is_column is 0 or the column URL is
        // empty. The department title is hidden and the consult title uses colour -1, which is
        // opaque white (0xFFFFFFFF) as an ARGB int.
        if (startData == null || startData.getIs_column() == 0 || StringUtils.isEmpty(startData.getColumn_url())) {
            centerTitleLayout.setBackgroundDrawable(null);
            departmentTitle.setVisibility(View.GONE);
            consultTitle.setTextColor(-1);
            consultTitle.setBackgroundDrawable(null);
        } else {
            centerTitleLayout.setBackgroundResource(R.drawable.shape_rectangle_bg_consult);
            departmentTitle.setVisibility(View.VISIBLE);
            consultTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any String posted on EventBus lands here on the main thread. Setting the pending index to -1
     * makes showContainerFragment hand it to the container instead of committing a transaction.
     */
    public void onEventMainThread(String event) {
        pendingTabIndex = -1;
        showContainerFragment();
    }

    @Override
    public void onDestroy() {
        // Releases everything initData and the requests acquired: the EventBus subscriptions, the
        // activity receiver, and both in-flight requests.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        currentActivity.unregisterReceiver(firstConsultReceiver);
        cancleApiRequest(currentActivity, menuRequest);
        cancleApiRequest(currentActivity, startDataRequest);
    }

    /**
     * 判断第一个页签展示的是否为咨询
     *
     * @return true 表示第一个页签展示咨询
     */
    private boolean isConsultFirst() {
        // Consult comes first unless startData has both is_column and column_first equal to 1. For
        // example, is_column 1 with column_first 0 gives true, both 1 gives false, and null
        // startData gives true.
        return startData == null || !(startData.getIs_column() == 1 && startData.getColumn_first() == 1);
    }


    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // Only the menu request is cancelled on pause; a start-data request still in flight is
        // left running.
        cancleApiRequest(currentActivity, menuRequest);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        cancleApiRequest(currentActivity, menuRequest);
    }
}
