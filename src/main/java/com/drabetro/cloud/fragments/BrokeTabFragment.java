/*
 * Runs the tip column screen. Once the view is built it requests the settings, then requests the
 * menu whatever the settings result was, adds a latest item at the front and shows a
 * BrokeContainers child built from both. The title bar offers back, the user's own tips and
 * publishing. The last two need a logged-in member; without one, a dialog starts login and the
 * afterLogin EventBus callback resumes the chosen action. A ContentEditEnum.BROKE_ADD event
 * reloads the shown container, and currentTab, kept in step by the container's page listener,
 * tells openMine and openEdit which menu item is current.
 */
package com.drabetro.cloud.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.activities.broken.BrokeEditActivity;
import com.drabetro.cloud.activities.broken.BrokeMineActivity;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 看点栏目
 */

public class BrokeTabFragment extends BaseFragment {

    private TextView backButton, titleText, rightButton;
    private RelativeLayout loadingLayout;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private RelativeLayout titleLayout;
    private FragmentManager childFragmentManager;
    private BaseFragment currentFragment;
    private ImageView publishButton;
    private int currentTab;

    private BrokeMenuEntity brokeMenu;
    private NewsBrokeSettingItem settingsEntity;
    private MenuChildEntity menuChild;
    private MenuEntity menuEntity;
    /**
     * Stops loadMenu from sending a second request, and stops the retry image from starting one
     * while a menu load is out.
     */
    private boolean isLoadingMenu = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorleft:
                // The shown page's adapter is refreshed first; then the activity handles a
                // synthetic back key press.
                refreshContainer();
                currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new
                        KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case R.id.iv_indicatorright:
                refreshContainer();
                // false marks the "mine" action, so a login started from here resumes with
                // openMine.
                if (checkLogin(false))
                    openMine();
                break;
            case R.id.broke_publish_btn:
                refreshContainer();
                if (checkLogin(true))
                    openEdit();
                break;

            case R.id.add_load_image:
                // A retry starts again at the settings request, which then leads to loadMenu just
                // as on the first load.
                if (!isLoadingMenu) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    loadSettings();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_broketab_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        childFragmentManager = getChildFragmentManager();
        // 注册登录回调
        EventBus.getDefault().register(this, "afterLogin",
                LoginAccountEntity.class);
        // ContentEditEnum events reach onEventMainThread, which EventBus calls on the main thread.
        EventBus.getDefault().register(this, ContentEditEnum.class);
        if (getArguments() != null) {
            menuChild = (MenuChildEntity) getArguments().getSerializable("entity");
            menuEntity = (MenuEntity) getArguments().getSerializable("menuEntity");
        }
    }

    /**
     * 登录回调，打开个人中心或发表
     */
    public void afterLogin(LoginAccountEntity event) {
        // Failed logins do nothing. The login type set in checkLogin tells which action was
        // waiting.
        if (event.isSuccess) {
            if (event.loginType == LoginType.ADDNEWSBROKE) {
                openEdit();
            } else if (event.loginType == LoginType.MYNEWSBROKE)
                openMine();
        }
    }

    /**
     * 发表回调，刷新列表
     */
    public void onEventMainThread(ContentEditEnum event) {
        // Calls BrokeContainers.reloadData, which reloads the first page of the shown tab.
        if (event == ContentEditEnum.BROKE_ADD && currentFragment != null) {
            currentFragment.reloadData();
        }
    }

    //打开我的
    private void openMine() {
        Intent intent = new Intent(currentActivity, BrokeMineActivity.class);
        // currentTab indexes the menu list including the "latest" item added at index 0, matching
        // the pager positions. Before the menu has loaded there is none, and all of one's tips show.
        intent.putExtra("menuItem", brokeMenu == null ? null : (Serializable) brokeMenu.getList().get(currentTab));
        intent.putExtra("settingsEntity", settingsEntity);
        currentActivity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 5);
    }

    //打开编辑
    private void openEdit() {
        Intent intent = new Intent(currentActivity, BrokeEditActivity.class);
        Bundle bundle = new Bundle();
        // brokeMenu is null until the menu has loaded. pos is the pager index, where 0 is the
        // latest item.
        bundle.putSerializable("menuEntity", brokeMenu);
        bundle.putInt("pos", currentTab);
        intent.putExtras(bundle);
        currentActivity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 5);
    }

    @Override
    protected void initView(View view) {
        loadingLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = (TextView) findView(R.id.add_load_text);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadingLayout.setVisibility(View.GONE);
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        backButton = (TextView) findView(R.id.tx_indicatorleft);
        BgTool.setTextBgIcon(currentActivity, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);
        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        // When both are present, the menuEntity name set next wins.
        if (menuChild != null) {
            titleText.setText(menuChild.getName());
        }
        if (menuEntity != null) {
            titleText.setText(menuEntity.getName());
        }
        rightButton = (TextView) findView(R.id.iv_indicatorright);
        rightButton.setBackgroundResource(R.drawable.broke_mine);
        rightButton.setOnClickListener(this);
        publishButton = (ImageView) findView(R.id.broke_publish_btn);
        // The layout's publish image must be an AnimationDrawable. It is tinted with the theme
        // color and then started.
        AnimationDrawable animationDrawable = (AnimationDrawable) publishButton.getDrawable();
        animationDrawable.setColorFilter(ActivityUtils.getThemeColor(currentActivity), PorterDuff.Mode.SRC_ATOP);
        animationDrawable.start();
        publishButton.setOnClickListener(this);

        // Only inside HomeAppCardActivity with template 4 is the card header moved below the
        // status bar.
        if (currentActivity instanceof HomeAppCardActivity && TemplateManager.getTemplates(currentActivity) ==
                4) {
            applyHomeCardStyle();
        }
    }

    private void applyHomeCardStyle() {
        RelativeLayout rl_header_card = (RelativeLayout) findView(R.id.rl_header_card);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header_card.getLayoutParams();
        // The top margin equals the status bar height, so the header is not drawn under the status
        // bar.
        layoutParams.setMargins(0, AppUtil.getStatusBarHeight(currentActivity), 0, 0);
        rl_header_card.setLayoutParams(layoutParams);
        RelativeLayout rl_header_card_common = (RelativeLayout) findView(R.id.rl_header_card_common);
        rl_header_card_common.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
    }

    //显示加载后的状态。包括：加载中，加载完毕，加载失败等等。
    private void showLoadState(int resId, int stringId) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadText.setText(stringId);
        if (resId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(resId);
        }
    }

    @Override
    protected void afterViewInit() {
        // The loading state and the settings request start here, using the views set in initView.
        showLoadState(R.drawable.loading, R.string.loading);
        loadSettings();
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        // The menu loads on both outcomes. A failure or a null result leaves settingsEntity as it
        // was, which may still be null.
        ConsultDataManager.getInstance().requestSettings
                (currentActivity, 2, new ApiCallbacks.NewsBrokeSettingCallback() {
                    @Override
                    public void onFailure(String errorSr) {
                        loadMenu();
                    }

                    @Override
                    public void onSuccess(NewsBrokeSettingItem entity) {
                        if (entity != null) {
                            settingsEntity = entity;
                        }
                        loadMenu();
                    }
                });
    }

    /**
     * 检查是否登录
     *
     * @param isFromAdd 是否点被添加按钮调用
     */
    private boolean checkLogin(final boolean isFromAdd) {
        AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
        // An account with an empty member id counts as logged out.
        if (accountEntity == null || StringUtils.isEmpty(accountEntity.getMemberid())) {
            //弹出登录界面
            DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString
                    (R.string.please_login), getString(R.string.login), null, new DialogUtils
                    .OnAlertDialogListener() {
                @Override
                public void onPositiveClick(Dialog dialog, View v) {
                    dialog.dismiss();
                    // The login type records which button asked, so that afterLogin can resume
                    // openEdit or openMine.
                    ActivityUtils.startLoginActivity(currentActivity,
                            isFromAdd ? LoginType.ADDNEWSBROKE : LoginType.MYNEWSBROKE);
                }

                @Override
                public void onNegativeClick(Dialog dialog, View v) {
                    dialog.dismiss();
                }
            }).show();
            // Returns at once. The action runs later only through afterLogin, after a successful
            // login.
            return false;
        } else {
            return true;
        }
    }


    /**
     * 显示容器
     */
    private void showContainer() {
        // Looks up by class name, so a container the child fragment manager already holds under
        // that tag is reused. setData runs only for a newly made one.
        BaseFragment container = (BaseFragment) childFragmentManager.findFragmentByTag
                (BrokeContainers.class.getName());
        if (container == null) {
            container = new BrokeContainers();
            ((BrokeContainers) container).setData(brokeMenu, settingsEntity);
        }
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (!container.isAdded()) {
            transaction.add(R.id.brokentab_content, container, BrokeContainers.class
                    .getName());
        }

        if (currentFragment == null) {
            transaction.show(container);
        } else {
            transaction.hide(currentFragment).show(container);
        }
        // commit is asynchronous, so a new container has not run initView yet. Its reloadData
        // below then returns at the adapter null check, and its pages load when their own views
        // are first built.
        transaction.commit();
        currentFragment = container;
        currentFragment.reloadData();
    }

    /**
     * 设置当前页
     */
    protected void setCurrentTab(int tab) {
        // Called from the page listener in BrokeContainers with the pager index.
        currentTab = tab;
    }

    /**
     * 加载菜单
     */
    private void loadMenu() {
        if (isLoadingMenu)
            return;
        isLoadingMenu = true;

        ConsultDataManager.getInstance().requestMenu(currentActivity, new ApiCallbacks.BrokeMenuCallback() {
            @Override
            public void onFailure(String errorSr) {
                isLoadingMenu = false;
                ToastUtils.show(currentActivity, errorSr);
                // The failure image is the retry button handled in onClick.
                showLoadState(R.drawable.loading_cup, R.string.load_fail);
            }

            @Override
            public void onSuccess(BrokeMenuEntity entity) {
                isLoadingMenu = false;
                // The flag is cleared first so a later attempt is not blocked. A reply that
                // arrives after the fragment is detached is then dropped, since the views and
                // getString below need it attached.
                if (!isAdded())
                    return;
                loadingLayout.setVisibility(View.GONE);
                brokeMenu = entity;
                // Must run before showContainer, so the container is built with the latest item at
                // index 0.
                addLatestMenuItem();
                showContainer();
            }
        });
    }

    /**
     * 添加最新的菜单项
     */
    private void addLatestMenuItem() {
        if (brokeMenu == null)
            brokeMenu = new BrokeMenuEntity();
        // BrokeMenuItem is an inner class, so it is created through the menu instance.
        BrokeMenuEntity.BrokeMenuItem menuItem = brokeMenu.new BrokeMenuItem();
        menuItem.setId("-1");
        menuItem.setName(getString(R.string.broke_latest));
        if (brokeMenu.getList() == null)
            brokeMenu.setList(new ArrayList());
        // Inserted at index 0 with id "-1", so pager page 0 is the latest list and the loaded
        // items each move up by one.
        brokeMenu.getList().add(0, menuItem);
    }

    /**
     * 刷新容器
     */
    public void refreshContainer() {
        // Only a BrokeContainers child is refreshed. Before the menu loads, currentFragment is
        // null and nothing happens.
        if (currentFragment != null && currentFragment instanceof BrokeContainers) {
            ((BrokeContainers) currentFragment).refreshCurrentPage();
        }
    }

    @Override
    public void onStop() {
        // The current page's adapter is refreshed whenever this fragment stops or its tab is
        // paused.
        refreshContainer();
        super.onStop();
    }

    @Override
    public void onTabPauseFragment() {
        refreshContainer();
        super.onTabPauseFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with both EventBus registrations made in initData.
        EventBus.getDefault().unregister(this);
    }
}
