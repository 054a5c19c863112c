/*
 * Runs the app's main screen: a bottom tab bar built from the splash menu, a themed header, and
 * one content area in which each tab's fragment is found or created under its menu id as tag and
 * then shown while the previous one is hidden. A tab tap flows through onTabItemChanged into
 * switchMenu, which may stop for a permission request and resume through permissionCallback, and
 * then into showMenuFragment, which swaps fragments and resets the header. The shared fields
 * currentMenu, currentPosition and currentFragment decide header buttons, logo versus title, and
 * the web back/home buttons that follow a LinkFragment's WebView history. EventBus events toggle
 * an overlay layer and the header and tab bar, and the back key tries fragment history, then the
 * overlay, then web history, then a two-press exit.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.EBVoiceReadActionEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.drabetro.cloud.fragments.FindFragment;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.LocalFragment;
import com.drabetro.cloud.fragments.MyFragment;
import com.drabetro.cloud.fragments.NewsContainers;
import com.drabetro.cloud.invite.InviteManager;
import com.drabetro.cloud.views.TabItemGroup;
import com.drabetro.cloud.views.CityWeatherPopup;
import com.drabetro.listvideoplayer.VideoPlayerManager;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.ImageLoaderUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页导航栏
 */
public class HomeAppTabActivity extends BaseFragmentActivity implements LinkFragment.LinkChangeListener, TabItemGroup.OnItemChangeListener, ImageLoadingListener {

    private TextView titleView;
    private ImageView logoView;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout leftLayout;
    private TextView leftHomeButton;
    private TextView leftBackButton;
    /**
     * Fragment currently shown in hometab_content; stays null until the first showMenuFragment
     * call.
     */
    private BaseFragment currentFragment;
    private TabItemGroup tabItemGroup;
    /**
     * Menu of the selected tab, set by afterViewInit and onTabItemChanged; getCurrentLinkFragment
     * and updateBackButton read it without a null check, so they rely on one of those having run.
     */
    private MenuEntity currentMenu;
    private SplashMenuEntity splashMenu;
    private SplashStartEntity splashStart;
    private FragmentManager fragmentManager;
    /**
     * Index reported by TabItemGroup; only position 0 shows the left and right header buttons, the
     * logo and the configured nav title.
     */
    private int currentPosition;
    private CityWeatherPopup cityPopup;
    /**
     * True once the app logo is available, either from displayAppLogo's return value or from
     * onLoadingComplete.
     */
    private boolean logoLoaded;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always toasts.
     */
    private long lastBackPressTime = 0;
    private View statusBarView;
    /**
     * Mirrors the isVisible flag of the last handled EBEventOnClick; while true, the back key
     * posts a click event instead of heading toward exit.
     */
    private boolean menuVisible = false;
    private LinearLayout aboveHomeLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout homeTabLayout;
    /**
     * Message codes for handler: showMsg animates the overlay in, hideMsg removes it.
     */
    private final int showMsg = 1;
    private final int hideMsg = 2;
    private String serviceName;
    /**
     * Menu that switchMenu was last asked to show, kept so permissionCallback can show it once the
     * permission result arrives.
     */
    private MenuEntity currentEntity;


    /**
     * Created during construction, so it is bound to the main thread's looper; its messages run
     * after the current event callback returns.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case showMsg:
                    AnimationUtil.entryFromTopSpeed(HomeAppTabActivity.this, aboveHomeLayout, null);
                    break;
                case hideMsg:
                    // Hiding is immediate, with no animation, unlike showing.
                    aboveHomeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back-key branch leaves this true, so the key is always consumed; only other keys
        // reach the default handling.
        boolean state = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A fragment with its own back history gets the first chance at the key.
            if (currentFragment != null && currentFragment.isNeedBack()) {
                currentFragment.goBack();
            } else if (menuVisible) {
                // Posts the same event that a tap on the overlay posts.
                EventBus.getDefault().post(new EBEventOnClick(true));
            } else {
                // Menus with a null type never try web history here.
                if (currentMenu != null && currentFragment != null && currentMenu.getType() != null) {
                    LinkFragment fragment = getCurrentLinkFragment();
                    if (fragment != null && fragment.getWebView() != null && fragment.getWebView().canGoBack()) {
                        fragment.getWebView().goBack();
                        updateBackButton();
                        return state;
                    }
                }
                // Two presses within one second exit: a press at 5000 ms records 5000 and toasts;
                // a press at 5800 gives 800 < 1000 and finishes, while one at 6200 gives 1200,
                // toasts again and records 6200.
                if (System.currentTimeMillis() - lastBackPressTime < 1000) {
                    finish();
                } else {
                    ToastUtils.show(HomeAppTabActivity.this, getString(R.string.exit_app_press) + getString(com.zt.player.R.string.app_name));
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
        } else {
            state = super.onKeyDown(keyCode, event);
        }
        return state;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hometab_page_above_home:
                EventBus.getDefault().post(new EBEventOnClick(true));
                break;
            case R.id.header_left:
                // The left header button is only visible on the first tab, so this launch starts
                // from there.
                startActivity(new Intent(this, ImportantNewsActivity.class));
                AnimationUtil.setAcitiityAnimation(this, 1);
                break;
            case R.id.header_left_back:
                LinkFragment fragment1 = getCurrentLinkFragment();
                // Steps the WebView back one page, then refreshes the buttons so they vanish once
                // history runs out.
                if (fragment1 != null && fragment1.getWebView() != null && fragment1.getWebView().canGoBack()) {
                    fragment1.getWebView().goBack();
                    updateBackButton();
                }
                break;
            case R.id.header_left_home:
                LinkFragment fragment = getCurrentLinkFragment();
                if (fragment != null && fragment.getWebView() != null) {
                    // Pops the entire WebView history one step at a time, which returns to the
                    // first page loaded; updateBackButton then hides the back/home layout.
                    while (fragment.getWebView().canGoBack()) {
                        fragment.getWebView().goBack();
                    }
                    updateBackButton();
                }
                break;
            case R.id.header_right:
                // The popup is created lazily on the first tap and reused after that; its dismiss
                // listener shows the invite view again only when the current tab allows it.
                if (cityPopup == null) {
                    cityPopup = new CityWeatherPopup(HomeAppTabActivity.this);
                    cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (InviteManager.getInstance().isShowOnTab()) { // 显示
                                InviteManager.getInstance().show();
                            }
                        }
                    });
                }
                if (!cityPopup.isShowing()) {
                    cityPopup.show(rightButton);
                    // The invite view is hidden while the popup is open.
                    InviteManager.getInstance().hide();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_hometab;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // splashMenu and splashStart loaded here are read later by initView to build tabs and by
        // afterViewInit and showMenuFragment for the logo and title.
        ActivityUtils.initActivity(this);
        ActivityUtils.setStatusBarStyle(this, true);
        ActivityUtils.createUpdateDialog(this);
        splashMenu = AppData.getInstance().getSplashMenuEntity(this);
        splashStart = AppData.getInstance().getSplashStartEntity(HomeAppTabActivity.this);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        statusBarView = findViewById(R.id.view_status_bar);
        statusBarView.setBackgroundColor(ActivityUtils.getThemeColor(this));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The placeholder takes the system status bar's height; it is made visible only for SDK 19
        // and 20.
        linearParams.height = AppUtil.getStatusBarHeight(this);
        statusBarView.setLayoutParams(linearParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setVisibility(View.VISIBLE);
        }
        headerLayout = (RelativeLayout) findViewById(R.id.hometab_header);
        headerLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        homeTabLayout = (RelativeLayout) findView(R.id.home_tab_rl);
        homeTabLayout.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.header_title);
        logoView = (ImageView) findViewById(R.id.header_logo);
        leftButton = (TextView) findViewById(R.id.header_left);
        rightButton = (TextView) findViewById(R.id.header_right);
        // 文字背景
        BgTool.setTextBgIcon(this, leftButton, R.string.txicon_three_24);
        BgTool.setTextBgIcon(this, rightButton, R.string.txicon_three_server);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftLayout = (LinearLayout) findViewById(R.id.header_left_layout);
        leftBackButton = (TextView) findViewById(R.id.header_left_back);
        // 文字背景
        BgTool.setTextBgIcon(this, leftBackButton, R.string.txicon_top_back_48);
        leftHomeButton = (TextView) findViewById(R.id.header_left_home);
        leftBackButton.setOnClickListener(this);
        leftHomeButton.setOnClickListener(this);
        tabItemGroup = (TabItemGroup) findView(R.id.hometab_itemgroup);
        aboveHomeLayout = (LinearLayout) findView(R.id.hometab_page_above_home);
        aboveHomeLayout.setOnClickListener(this);
        tabItemGroup = (TabItemGroup) findViewById(R.id.hometab_itemgroup);
        tabItemGroup.setOnItemChangeListener(HomeAppTabActivity.this);
        if (splashMenu != null) {
            List<MenuEntity> menuList = splashMenu.getMenu();
            if (menuList != null) {
                // With six menus the group gets menus 0, 1 and 2, then the find tab (id -1), then
                // the me tab (id -2); with four menus it gets all four, then the me tab. The
                // synthetic tabs pass their ids -1 and -2 where menu tabs pass their index.
                if (menuList.size() > 4) {
                    // more than four menus: show the first three and a "find" tab
                    for (int i = 0; i < menuList.size(); i++) {
                        if (i == 3) {
                            break;
                        }
                        tabItemGroup.addItem(menuList.get(i), i);
                    }
                    tabItemGroup.addItem(new MenuEntity(-1, getString(R.string.find), ""), -1);
                } else {
                    for (int i = 0; i < menuList.size(); i++) {
                        tabItemGroup.addItem(menuList.get(i), i);
                    }
                }
            }
        }
        // The me tab is appended last in every case, so it is the only tab when splashMenu or its
        // list is null.
        tabItemGroup.addItem(new MenuEntity(-2, getString(R.string.me), ""), -2);
        tabItemGroup.selectItem(0);
        InviteManager.getInstance().init(this);
    }

    @Override
    protected void afterViewInit() {
        // serviceName must be set before the first switchMenu call, which compares menu names
        // against it.
        serviceName = getResources().getString(R.string.service);
        // Registers onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // This activity is passed as the image listener, so an asynchronous logo load later lands
        // in onLoadingComplete and sets logoLoaded there as well.
        logoLoaded = AppImageUtils.displayAppLogo(splashStart, this, logoView, titleView, this);
        if (splashMenu != null && splashMenu.getMenu() != null && !splashMenu.getMenu().isEmpty()) {
            currentMenu = splashMenu.getMenu().get(0);
            currentPosition = 0;
            switchMenu(currentMenu);
        } else {
            // Without any menus the screen falls back to id -2, so showMenuFragment creates
            // MyFragment and hides both logo and title.
            currentMenu = new MenuEntity(-2, getString(R.string.setting), "");
            currentPosition = 0;
            switchMenu(currentMenu);
        }
    }

    /**
     * Only the tab named like the service string requires location and phone-state permissions.
     * When checkPerms reports them missing, nothing is shown here; permissionCallback shows
     * currentEntity later when it receives an empty list, which is why currentEntity is stored
     * first.
     */
    private void switchMenu(MenuEntity entity) {
        currentEntity=entity;
        if (entity != null && serviceName.equals(entity.getName())) {
            setPermissionCallback(permissionCallback);
            if (!checkPerms(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE
            })) {
                return;
            }
        }
        showMenuFragment(entity);
    }

    private void showMenuFragment(MenuEntity entity) {
        // The outgoing fragment gets its tab-pause hook before the switch.
        if (currentFragment != null) {
            currentFragment.onTabPauseFragment();
        }
        int tag = entity.getMenuid();
        // On the first tab a non-empty nav title from the start config replaces the menu name;
        // every other tab shows its menu name.
        if (currentPosition == 0 && splashStart != null && splashStart.getConfig() != null && splashStart.getConfig().getGlobal() != null && splashStart.getConfig().getGlobal().getNav() != null && !StringUtils.isEmpty(splashStart.getConfig().getGlobal().getNav().getTitle())) {
            titleView.setText(splashStart.getConfig().getGlobal().getNav().getTitle());
        } else {
            titleView.setText(entity.getName());
        }
        // The me tab (id -2) shows neither logo nor title; other tabs show the logo only on the
        // first tab once it has loaded.
        if (tag == -2){
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
        else {
            if (logoLoaded && currentPosition == 0) {
                logoView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
            }
        }
        // updateBackButton may hide leftButton again right after this when web history exists.
        if (currentPosition == 0) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        // Fragments are cached under their menu id as a string, for example menuid 37 becomes tag
        // "37", so returning to a tab reuses the existing instance and its state.
        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentByTag("" + tag);
        if (baseFragment == null) {
            if (tag == -1) {
                baseFragment = new FindFragment();
            } else if (tag == -2) {
                baseFragment = new MyFragment();
            } else {
                // Link menus get a LinkFragment loading the menu's url; every other menu becomes a
                // NewsContainers bound to the entity.
                if (entity.getType() != null && entity.getType().equals("link")) {
                    baseFragment = new LinkFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", entity.getUrl());
                    baseFragment.setArguments(bundle);
                } else {
                    baseFragment = new NewsContainers();
                    baseFragment.bindData(entity);
                    // On a non-first tab with child menus the container puts its second navigation
                    // at the top and gets the header height; showMenuFragment then hides the
                    // header for it. Otherwise the height is set to -1.
                    if (currentPosition != 0 && entity.isHaschild()) {
                        ((NewsContainers) baseFragment).secondNavIsTop = true;
                        ((NewsContainers) baseFragment).topTitleHeight = headerLayout.getLayoutParams().height;
                    } else {
                        ((NewsContainers) baseFragment).secondNavIsTop = false;
                        ((NewsContainers) baseFragment).topTitleHeight = -1;
                    }
                }
                // Only link and news fragments report web changes back through onLinkViewChanged;
                // the find and me fragments do not register.
                baseFragment.setChangeViewByLink(this);
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The new fragment is added only the first time, then shown while the previous one is
        // hidden in the same transaction.
        if (!baseFragment.isAdded()) {
            fragmentTransaction.add(R.id.hometab_content, baseFragment, "" + tag);
        }
        if (currentFragment == null) {
            fragmentTransaction.show(baseFragment);
        } else {
            fragmentTransaction.hide(currentFragment).show(baseFragment);
        }
        baseFragment.onTabResumeFragment();
        // commitAllowingStateLoss avoids the exception a plain commit throws after the state has
        // been saved, at the cost that this change may be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        // currentFragment must be updated before updateBackButton, because getCurrentLinkFragment
        // reads it.
        currentFragment = baseFragment;
        currentFragment.reloadData();
        updateBackButton();
        // For a cached fragment secondNavIsTop keeps the value it got when it was created.
        if (currentFragment.secondNavIsTop) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
        // Menus with these app ids always hide the header, overriding the secondNavIsTop rule
        // above.
        if (entity.getAppid() == 10015 || entity.getAppid() == 10002 || entity.getAppid() == 10018 || entity.getAppid() == 210) {
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null menu type counts as not a link. A link menu's fragment is the LinkFragment itself;
     * any other fragment that is not a NewsContainers, such as FindFragment or MyFragment, holds
     * none.
     */
    private LinkFragment getCurrentLinkFragment() {
        LinkFragment fragment;
        // currentMenu is dereferenced without a check, so callers run only after afterViewInit or
        // onTabItemChanged has set it.
        if ("link".equals(currentMenu.getType())) {
            fragment = (LinkFragment) currentFragment;
        } else {
            fragment = currentFragment instanceof NewsContainers ? ((NewsContainers) currentFragment).getLinkFragment() : null;
        }
        return fragment;
    }

    private void updateBackButton() {
        // The find and me tabs have no web view, so the back/home layout is hidden and leftButton
        // is left as it is.
        if (currentMenu.getMenuid() == -1 || currentMenu.getMenuid() == -2) {
            leftLayout.setVisibility(View.GONE);
        } else {
            LinkFragment fragment = getCurrentLinkFragment();
            // When the page has history, the back/home layout takes the left header button's
            // place.
            if (fragment != null && fragment.getWebView() != null && fragment.getWebView().canGoBack()) {
                leftButton.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
            } else {
                // Without history leftButton returns only on the first tab, the same rule
                // showMenuFragment uses.
                leftButton.setVisibility(View.GONE);
                if (currentPosition == 0) {
                    leftButton.setVisibility(View.VISIBLE);
                }
                leftLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results count; request code 502 returns a City and 600 returns a
        // WeatherEntity plus a city name, both handed to cityPopup, which exists only after
        // header_right has been tapped.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 502:
                    CityEntity.CityGroup.City city = (CityEntity.CityGroup.City) data.getSerializableExtra("City");
                    if (city != null) {
                        cityPopup.updateCity(city);
                    }
                    break;
                case 600:
                    WeatherEntity weatherEntity = (WeatherEntity) data.getSerializableExtra("WeatherEntity");
                    String cityName = data.getStringExtra("cityName");
                    if (weatherEntity != null) {
                        cityPopup.updateWeather(weatherEntity, cityName);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current fragment's reloadWebView runs only for the fragment on screen; hidden cached
        // fragments are not touched.
        if (currentFragment != null) {
            currentFragment.reloadWebView();
        }
        EventBus.getDefault().unregister(this);
        InviteManager.getInstance().destroy();
        VideoPlayerManager.getInstance().release();
        // Last step after teardown: broadcasts a voice-read action event with code 4 to its
        // subscribers.
        EventBus.getDefault().post(new EBVoiceReadActionEntity(4));
    }

    @Override
    public void onTabItemChanged(LinearLayout layout, int position, MenuEntity entity) {
        // State is set before switchMenu because showMenuFragment reads currentPosition and
        // updateBackButton reads currentMenu.
        currentMenu = entity;
        currentPosition = position;
        // The invite view is allowed only on the first tab, and it is shown or hidden at once to
        // match.
        if (position == 0) {
            InviteManager.getInstance().setShowOnTab(true);
        } else {
            InviteManager.getInstance().setShowOnTab(false);
        }
        if (InviteManager.getInstance().isShowOnTab()) {
            InviteManager.getInstance().show();
        } else {
            InviteManager.getInstance().hide();
        }
        switchMenu(entity);
    }

    @Override
    public void onLinkViewChanged() {
        // Called by link and news fragments whenever their web content changes, so the back/home
        // buttons follow the WebView history.
        updateBackButton();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        // Applies the same logo/title rule as showMenuFragment to whichever tab is selected when
        // the logo arrives.
        logoLoaded = true;
        logoView.setImageBitmap(loadedImage);
        if (currentMenu.getMenuid() == -2) {
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            if (currentPosition == 0) {
                logoView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
            }
        }
        // The bitmap is saved as "logo" and its source URI under appicon_http_path on a background
        // thread, which keeps disk writes off the main thread; an IOException is only printed.
        new Thread() {
            public void run() {
                try {
                    ImageLoaderUtil.saveBitmapToFile(HomeAppTabActivity.this, loadedImage, "logo");
                    XmlUtils.getInstance(HomeAppTabActivity.this).saveKey("appicon_http_path", imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * EventBus delivers this on the main thread. Stream events show or hide the tab bar, and the
     * header too unless the fragment's second navigation is at the top; other events with
     * clickState unset record menuVisible and queue the overlay message, while events with
     * clickState set change nothing here.
     */
    public void onEventMainThread(EBEventOnClick event) {
        if (event.isAvStream) {
            if (event.isVisiAvStream) {
                if (!currentFragment.secondNavIsTop) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                homeTabLayout.setVisibility(View.VISIBLE);
            } else {
                if (!currentFragment.secondNavIsTop) {
                    headerLayout.setVisibility(View.GONE);
                }
                homeTabLayout.setVisibility(View.GONE);
            }
        } else {
            if (!event.clickState) {
                menuVisible = event.isVisible;
                if (event.isVisible) {   // 显示
                    handler.sendEmptyMessage(showMsg);
                } else {
                    handler.sendEmptyMessage(hideMsg);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 200 is forwarded to every LocalFragment among the current fragment's
        // children, since results for requests made through the activity arrive here.
        if (currentFragment != null && requestCode == 200) {
            List<Fragment> fragments = currentFragment.getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof LocalFragment) {
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
        }

    }

    PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void noPermission(List<String> permissions) {
            // An empty list lets the pending tab in currentEntity show. Otherwise only permissions
            // for which shouldShowRequestPermissionRationale returns false are collected; if there
            // are none, the app toasts and finishes.
            if (permissions.size() == 0) {
                showMenuFragment(currentEntity);
            } else {
                List<String> noMoreRequestPerms = new ArrayList<>();
                for (String p : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(HomeAppTabActivity.this, p)) {
                        noMoreRequestPerms.add(p);
                    }
                }
                if (noMoreRequestPerms.size() == 0) {
                    ToastUtils.show(HomeAppTabActivity.this, getString(R.string.no_permission_msg));
                    finish();
                } else {
                    int msg;
                    // One dialog per collected permission: phone state gets the device message and
                    // any other the location message, so two such permissions open two dialogs.
                    // Only the positive button acts, by toasting and finishing; the negative one
                    // does nothing.
                    for (int i = 0; i < noMoreRequestPerms.size(); i++) {
                        if (noMoreRequestPerms.get(i).equals(Manifest.permission.READ_PHONE_STATE)) {
                            msg = R.string.device_perm_dialog_msg;
                        } else {
                            msg = R.string.location_perm_dialog_msg;
                        }
                        ActivityUtils.showPermDialog(HomeAppTabActivity.this, msg,
                                new DialogUtils.OnAlertDialogListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                        ToastUtils.show(HomeAppTabActivity.this, getString(R.string.no_permission_msg));
                                        finish();
                                    }
                                    @Override
                                    public void onNegativeClick(Dialog dialog, View v) {
                                    }
                                });
                    }
                }
            }
        }
    };

    /**
     * Sets header and tab bar to the same value, without the secondNavIsTop check that
     * onEventMainThread applies.
     */
    public void setHeaderVisibility(int visibility) {
        headerLayout.setVisibility(visibility);
        homeTabLayout.setVisibility(visibility);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the visible fragment gets the resume hook; hidden cached fragments do not.
        if (currentFragment != null) {
            currentFragment.onFragmentResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the visible fragment gets the pause hook, matching onResume.
        if (currentFragment != null) {
            currentFragment.onFragmentPause();
        }
    }
}
