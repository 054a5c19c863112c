/*
 * Runs the home screen, which has a header bar, a bottom tab bar and one content fragment per tab.
 * initData loads the splash menu and start configuration and then grabs the fragment manager.
 * initView builds the tabs, and afterViewInit shows the first menu. Every tab switch goes through
 * onTabItemChanged, then checkMenuAndShow (which can hold back a menu until permissions are
 * granted), then showMenu. showMenu reuses fragments cached in the FragmentManager under the menu
 * id and restyles the header. The back key, header buttons and LinkFragment callbacks share the
 * web-view history of the current link page. EventBus events and the uiHandler toggle the header,
 * the tab bar and the overlay above home.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.WindowManager;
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
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.EBVoiceReadActionEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.drabetro.cloud.fragments.CardNewsContainers;
import com.drabetro.cloud.fragments.FindFragment;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.LocalFragment;
import com.drabetro.cloud.fragments.MyFragment;
import com.drabetro.cloud.invite.InviteManager;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.utils.ImageLoadUtils;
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
 * Implements three listeners. LinkFragment reports web history changes so the back and home
 * buttons refresh. The tab group reports selection changes. The image loader reports when the
 * header logo has finished loading.
 */
public class HomeAppCardActivity extends BaseFragmentActivity implements
        LinkFragment.LinkChangeListener, TabItemGroup.OnItemChangeListener, ImageLoadingListener {


    /**
     * Localized name of the service menu, set in afterViewInit. checkMenuAndShow compares menu
     * names against it, so it must be set before the first checkMenuAndShow call or that call
     * fails on null.
     */
    private String serviceMenuName;
    private TextView headerLeftView;
    private LinearLayout headerLeftLayout;
    private TextView headerRightView;
    private ImageView headerLogoView, headerBgView;
    private TextView headerTitleView;
    private TextView headerBackView;
    private TextView headerHomeView;
    /**
     * Menu configuration read in initData. The tabs come from its menu list, and when the list is
     * null or empty only the "me" tab is built.
     */
    private SplashMenuEntity splashMenuEntity;
    private FragmentManager fragmentManager;
    /**
     * Menu of the selected tab. getLinkFragment and updateBackButtons dereference it without a
     * null check, so it must be set before either runs.
     */
    private MenuEntity currentMenuEntity;
    /**
     * Fragment now shown in hometab_content. It stays null until the first showMenu and is
     * replaced on every tab switch.
     */
    private BaseFragment currentFragment;
    private TabItemGroup tabItemGroup;
    /**
     * Index of the selected tab. Position 0 decides whether the logo, the configured nav title and
     * the left header button are shown.
     */
    private int menuPosition;
    private RelativeLayout tabRootLayout;
    private LinearLayout aboveHomeLayout;
    private RelativeLayout cardHeaderLayout;

    private SplashStartEntity splashStartEntity;
    private CityWeatherPopup cityWeatherPopup;

    /**
     * Time of the last back press that only showed the exit toast. A second press less than 1000
     * ms later finishes the activity.
     */
    private long lastBackPressTime = 0;
    /**
     * Mirrors the overlay state last reported by an EBEventOnClick event. While it is true the
     * back key posts a click event instead of counting toward exit.
     */
    private boolean aboveHomeVisible = false;

    /**
     * Message codes handled by uiHandler, one to show the overlay and one to hide it.
     */
    private final int showMsg = 1;
    private final int hideMsg = 2;
    /**
     * Menu waiting for a permission check. permissionCallback shows it once no permissions are
     * reported missing.
     */
    private MenuEntity permissionMenuEntity;
    /**
     * logo是否已经显示出来
     */
    private boolean logoDisplayed;
    /**
     * Template value from TemplateManager. Only the value 4 sets up the translucent status bar and
     * the header background image, and only then is headerBgView assigned.
     */
    private int templateType;

    /**
     * Created with no looper argument while the activity is built, so messages are handled on the
     * main thread. The show message animates the overlay in from the top, and the hide message
     * sets it GONE with no animation.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case showMsg:
                    AnimationUtil.entryFromTopSpeed(HomeAppCardActivity.this, aboveHomeLayout, null);
                    break;
                case hideMsg:
                    aboveHomeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is handled in a fixed order of priority. First the fragment's own back navigation,
        // then the overlay, then the web-view history of the link page, and last the double-press
        // exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null && currentFragment.isNeedBack()) {
                currentFragment.goBack();
            } else if (aboveHomeVisible) {
                EventBus.getDefault().post(new EBEventOnClick(true));
            } else {
                // Only goes into web history when a menu and fragment exist and the menu has a
                // type, because getLinkFragment reads currentMenuEntity.getType().
                if (currentMenuEntity != null && currentFragment != null && currentMenuEntity.getType() != null) {
                    LinkFragment linkFragment = getLinkFragment();
                    if (linkFragment != null && linkFragment.getWebView() != null && linkFragment.getWebView().canGoBack()) {
                        linkFragment.getWebView().goBack();
                        updateBackButtons();
                        return true;
                    }
                }
                // Example: a press at time 5000 shows the toast and stores 5000. A press at 5600
                // finishes the activity, while one at 6200 shows the toast again and stores 6200.
                if (System.currentTimeMillis() - lastBackPressTime < 1000) {
                    finish();
                } else {
                    // The exit prompt is joined to the app name string taken from the player
                    // module's resources.
                    ToastUtils.show(this,
                            getString(R.string.exit_app_press)
                                    + getString(com.zt.player.R.string.app_name));
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
            ret = true;
        } else {
            // Keys other than back go to the default handling, and its return value is passed
            // through.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the overlay posts the same click event that the back key posts while the
            // overlay is visible.
            case R.id.hometab_page_above_home:
                EventBus.getDefault().post(new EBEventOnClick(true));
                break;
            // The left header button, visible mainly on the first tab, opens
            // CardImportantNewsActivity with transition animation mode 1.
            case R.id.header_left:
                Intent intent = new Intent(this, CardImportantNewsActivity.class);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(this, 1);
                break;
            // Steps back one page in the web history and then refreshes the header buttons so they
            // match the new history state.
            case R.id.header_left_back:
                LinkFragment linkFragment = getLinkFragment();
                if (linkFragment != null && linkFragment.getWebView() != null && linkFragment.getWebView().canGoBack()) {
                    linkFragment.getWebView().goBack();
                    updateBackButtons();
                }
                break;
            // Pops the whole web history one entry at a time until the first page is reached, then
            // refreshes the buttons once.
            case R.id.header_left_home:
                linkFragment = getLinkFragment();
                if (linkFragment != null && linkFragment.getWebView() != null) {
                    while (linkFragment.getWebView().canGoBack()) {
                        linkFragment.getWebView().goBack();
                    }
                    updateBackButtons();
                }
                break;
            case R.id.header_right:
                // showMenu tags this button with the LinkFragment class name only for link menus.
                // In that case the button shares the page, and any other tag opens the city
                // weather popup.
                if (LinkFragment.class.getName().equals(v.getTag())) {
                    LinkFragment linkFragment1 = (LinkFragment) currentFragment;
                    linkFragment1.share();
                } else {
                    // The popup is created once and then reused. When it is dismissed, the invite
                    // view comes back only if the first tab still wants it.
                    if (cityWeatherPopup == null) {
                        cityWeatherPopup = new CityWeatherPopup(this);
                        cityWeatherPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                if (InviteManager.getInstance().isShowOnTab()) {
                                    InviteManager.getInstance().show();
                                }
                            }
                        });
                    }
                    // Showing the popup hides the invite view so the two do not overlap.
                    if (!cityWeatherPopup.isShowing()) {
                        cityWeatherPopup.show(headerRightView);
                        InviteManager.getInstance().hide();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_homecard;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 初始化
        ActivityUtils.initActivity(this);
        // 创建更新下载的dialog
        ActivityUtils.createUpdateDialog(this);

        splashMenuEntity = AppData.getInstance().getSplashMenuEntity(this);

        splashStartEntity = AppData.getInstance().getSplashStartEntity(this);

        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        // Runs first so cardHeaderLayout exists before showMenu reads its height and visibility.
        setupHeaderTemplate();
        tabRootLayout = (RelativeLayout) findView(R.id.home_tab_rl);
        tabRootLayout.setVisibility(View.VISIBLE);
        headerTitleView = (TextView) findViewById(R.id.header_title);
        headerLogoView = (ImageView) findViewById(R.id.header_logo);
        headerLeftView = (TextView) findViewById(R.id.header_left);
        headerRightView = (TextView) findViewById(R.id.header_right);
        BgTool.setTextBgIcon(this, headerLeftView, R.string.txicon_three_24);
        headerRightView.setVisibility(View.GONE);
        headerRightView.setOnClickListener(this);
        headerLeftView.setOnClickListener(this);
        headerLeftLayout = (LinearLayout) findViewById(R.id.header_left_layout);
        headerBackView = (TextView) findViewById(R.id.header_left_back);
        BgTool.setTextBgIcon(this, headerBackView, R.string.txicon_top_back_48);
        headerHomeView = (TextView) findViewById(R.id.header_left_home);
        headerBackView.setOnClickListener(this);
        headerHomeView.setOnClickListener(this);

        tabItemGroup = (TabItemGroup) findView(R.id.hometab_itemgroup);

        aboveHomeLayout = (LinearLayout) findView(R.id.hometab_page_above_home);
        aboveHomeLayout.setOnClickListener(this);

        tabItemGroup = (TabItemGroup) findViewById(R.id.hometab_itemgroup);
        tabItemGroup.setOnItemChangeListener(this);
        // With more than four menus, only the first three become tabs, followed by a synthetic
        // find tab with id -1. Otherwise every menu becomes a tab at its own index. Example: 6
        // menus give menu0, menu1, menu2, find, me, and 4 menus give menu0 to menu3 plus me.
        if (splashMenuEntity != null) {
            List<MenuEntity> menus = splashMenuEntity.getMenu();
            if (menus != null) {
                if (menus.size() > 4) {
                    int count = 0;
                    for (int i = 0; i < menus.size(); i++) {
                        // Stops after indexes 0 to 2, so count ends at 3 and the find tab fills
                        // the fourth slot.
                        if (i == 3) {
                            break;
                        }
                        tabItemGroup.addItem(menus.get(i), count++);
                    }
                    MenuEntity menuEntity = new MenuEntity(-1, this.getString(R.string.find), "");
                    tabItemGroup.addItem(menuEntity, -1);
                } else {
                    for (int i = 0; i < menus.size(); i++) {
                        tabItemGroup.addItem(menus.get(i), i);
                    }
                }
            }
        }
        // The "me" tab, with id -2, is always appended last, whatever the menu count. showMenu
        // maps id -2 to MyFragment.
        tabItemGroup.addItem(new MenuEntity(-2, this.getString(R.string.me), ""), -2);
        tabItemGroup.selectItem(0);
        InviteManager.getInstance().init(this);
    }

    /**
     * setup header template
     */
    private void setupHeaderTemplate() {
        // Paints the header with the theme color before checking the template, so every template
        // gets that background.
        cardHeaderLayout = (RelativeLayout) findView(R.id.home_card_header);
        cardHeaderLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        templateType = TemplateManager.getTemplates(this);

        // Template 4 pushes the header card down by the status bar height and makes the status bar
        // translucent on KitKat and later. It also makes the header taller by the same amount. The
        // background image takes the header height and half the screen width, and stays hidden
        // until a background URL is found.
        if (templateType == 4) {
            RelativeLayout rl_header_card = (RelativeLayout) findView(R.id.rl_header_card);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header_card.getLayoutParams();
            layoutParams.setMargins(0, AppUtil.getStatusBarHeight(this), 0, 0);
            rl_header_card.setLayoutParams(layoutParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup.LayoutParams params = cardHeaderLayout.getLayoutParams();
            params.height += AppUtil.getStatusBarHeight(this);
            headerBgView = (ImageView) findView(R.id.iv_header_bg);
            ViewGroup.LayoutParams iv_params = headerBgView.getLayoutParams();
            iv_params.height = params.height;
            iv_params.width = ScreenUtils.getScreenWidth(this) / 2;
            headerBgView.setLayoutParams(iv_params);
            headerBgView.setVisibility(View.GONE);

            loadHeaderBackground();
        }
    }

    /**
     * Load header background
     */
    private void loadHeaderBackground() {
        // The image is shown only when the template background exists and has a non-empty URL.
        // Loading uses the default placeholder and list options 8.
        if (splashStartEntity.getDisplay().getStyle().
                getTemplates().getBg() != null &&
                !StringUtils.isEmpty(splashStartEntity.getDisplay().getStyle().
                        getTemplates().getBg().getUrl())) {
            headerBgView.setVisibility(View.VISIBLE);
            ImageLoadUtils.displayImage2(this,
                    splashStartEntity.getDisplay().getStyle().getTemplates().
                            getBg().getUrl(), headerBgView,
                    R.drawable.loading_default_bg,
                    ImageOptionsUtils.getListOptions(8));
        }
    }

    @Override
    protected void afterViewInit() {
        // Set before the first checkMenuAndShow below, which compares menu names against it.
        serviceMenuName = getResources().getString(R.string.service);
        EventBus.getDefault().register(this);
        // The activity passes itself as the loading listener, so onLoadingComplete can still set
        // logoDisplayed to true after this call returns false.
        logoDisplayed = AppImageUtils.displayAppLogo(splashStartEntity, this, headerLogoView, headerTitleView, this);
        // With no menus configured, a settings entry with id -2 is shown. showMenu turns it into
        // MyFragment, the same screen as the "me" tab.
        if (splashMenuEntity == null || splashMenuEntity.getMenu() == null || splashMenuEntity.getMenu().isEmpty()) {
            currentMenuEntity = new MenuEntity(-2, getString(R.string.setting), "");
            menuPosition = 0;
            checkMenuAndShow(currentMenuEntity);
        } else {
            currentMenuEntity = splashMenuEntity.getMenu().get(0);
            menuPosition = 0;
            checkMenuAndShow(currentMenuEntity);
        }
    }

    private void checkMenuAndShow(MenuEntity entity) {
        // Remembers the entity so the permission callback can show it later if the check below
        // returns early.
        permissionMenuEntity = entity;
        // Only the service menu needs location and phone-state permissions. If checkPerms fails,
        // the menu is not shown here, and showing it is left to permissionCallback.
        if (entity != null && serviceMenuName.equals(entity.getName())) {
            setPermissionCallback(permissionCallback);
            if (!checkPerms(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE})) {
                return;
            }
        }
        showMenu(entity);
    }

    private void showMenu(MenuEntity entity) {
        if (currentFragment != null) {
            // Tells the outgoing fragment it is leaving the foreground before the new one is
            // shown.
            currentFragment.onTabPauseFragment();
        }
        // The menu id also serves as the fragment tag, so each menu's fragment is created once and
        // found again later. Example: id 12 is stored under the tag "12", and the find and me tabs
        // use "-1" and "-2".
        int tag = entity.getMenuid();
        // On the first tab a configured global nav title takes the place of the menu name. Every
        // other tab shows its menu name.
        if (menuPosition == 0 && splashStartEntity
                != null && splashStartEntity.getConfig() != null
                && splashStartEntity.getConfig().getGlobal() != null
                && splashStartEntity.getConfig().getGlobal().getNav() != null
                && !StringUtils.isEmpty(splashStartEntity.getConfig().getGlobal().getNav().getTitle())) {
            headerTitleView.setText(splashStartEntity.getConfig().getGlobal().getNav().getTitle());
        } else {
            headerTitleView.setText(entity.getName());
        }

        // The me screen, id -2, hides both logo and title. Otherwise the logo replaces the title
        // only on the first tab, and only once a logo is displayed.
        if (tag == -2) {
            headerLogoView.setVisibility(View.GONE);
            headerTitleView.setVisibility(View.GONE);
        } else {
            if (logoDisplayed && menuPosition == 0) {
                headerLogoView.setVisibility(View.VISIBLE);
                headerTitleView.setVisibility(View.GONE);
            } else {
                headerLogoView.setVisibility(View.GONE);
                headerTitleView.setVisibility(View.VISIBLE);
            }
        }
        if (menuPosition == 0) {
            headerLeftView.setVisibility(View.VISIBLE);
        } else {
            headerLeftView.setVisibility(View.GONE);
        }
        // The right button is reset on every switch, so a share tag left by a link menu never
        // carries over to another tab.
        headerRightView.setVisibility(View.GONE);
        headerRightView.setTag("");
        if (entity.getType() != null && entity.getType().equals("link")) {
            headerRightView.setTag(LinkFragment.class.getName());
            BgTool.setTextBgIcon(this, headerRightView, R.string.txicon_share_44);
            headerRightView.setVisibility(View.VISIBLE);
        }
        BaseFragment targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag + "");
        if (targetFragment == null) {
            if (tag == -1) {
                targetFragment = new FindFragment();
            } else if (tag == -2) {
                targetFragment = new MyFragment();
            } else {
                // A link menu gets a LinkFragment loading its URL. Any other menu gets a
                // CardNewsContainers bound to the entity and given its tab position.
                if (entity.getType() != null && entity.getType().equals("link")) {
                    targetFragment = new LinkFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", entity.getUrl());
                    targetFragment.setArguments(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", menuPosition);
                    targetFragment = new CardNewsContainers();
                    targetFragment.setArguments(bundle);
                    targetFragment.bindData(entity);
                    // On the first tab, or for a menu with no children, the second navigation
                    // stays below the header. Otherwise it sits at the top and is given the header
                    // height, and the header is hidden further down.
                    if (menuPosition == 0 || !entity.isHaschild()) {
                        targetFragment.secondNavIsTop = false;
                        targetFragment.topTitleHeight = -1;
                    } else {
                        targetFragment.secondNavIsTop = true;
                        targetFragment.topTitleHeight = cardHeaderLayout.getLayoutParams().height;
                    }
                }
                targetFragment.setChangeViewByLink(this);
            }
        }
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        // A fragment is added only the first time. Later switches just hide the old fragment and
        // show the cached one, which keeps its state.
        if (!targetFragment.isAdded()) {
            fTransaction.add(R.id.hometab_content, targetFragment, tag + "");
        }
        if (currentFragment == null) {
            fTransaction.show(targetFragment);
        } else {
            fTransaction.hide(currentFragment).show(targetFragment);
        }
        // The resume hook is called before commit, so it runs while the fragment is still hidden.
        targetFragment.onTabResumeFragment();
        fTransaction.commit();
        // currentFragment is updated before reloadData and updateBackButtons because both act on
        // the new fragment.
        currentFragment = targetFragment;
        currentFragment.reloadData();
        updateBackButtons();
        if (currentFragment.secondNavIsTop) {
            cardHeaderLayout.setVisibility(View.GONE);
        } else {
            cardHeaderLayout.setVisibility(View.VISIBLE);
        }

        // For these four app ids the header is always hidden, whatever secondNavIsTop says.
        if (entity.getAppid() == 10015 || entity.getAppid() == 10002 || entity.getAppid() == 10018 || entity.getAppid() == 210) {
            cardHeaderLayout.setVisibility(View.GONE);
        }
    }


    /**
     * For a link menu the current fragment is itself the LinkFragment. Otherwise the card
     * container is asked for an embedded one, which can be null.
     */
    private LinkFragment getLinkFragment() {
        LinkFragment linkFragment;
        if ("link".equals(currentMenuEntity.getType())) {
            linkFragment = (LinkFragment) currentFragment;
        } else {
            linkFragment = currentFragment instanceof CardNewsContainers ? ((CardNewsContainers) currentFragment).getLinkFragment() : null;
        }

        return linkFragment;
    }

    private void updateBackButtons() {
        // The find and me tabs never show web back controls, and returning early here keeps them
        // away from the card-container cast in getLinkFragment.
        if (currentMenuEntity.getMenuid() == -1 || currentMenuEntity.getMenuid() == -2) {
            headerLeftLayout.setVisibility(View.GONE);
        } else {
            LinkFragment linkFragment = getLinkFragment();
            // When the web page can go back, the back and home layout replaces the left button.
            // Otherwise the layout is hidden and the left button returns, but only on the first
            // tab.
            if (linkFragment != null && linkFragment.getWebView() != null && linkFragment.getWebView().canGoBack()) {
                headerLeftView.setVisibility(View.GONE);
                headerLeftLayout.setVisibility(View.VISIBLE);
            } else {
                headerLeftView.setVisibility(View.GONE);
                if (menuPosition == 0) {
                    headerLeftView.setVisibility(View.VISIBLE);
                }
                headerLeftLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results count only when RESULT_OK. Code 502 carries a chosen city and code 600 carries
        // weather plus a city name. Both write into cityWeatherPopup, which exists only after the
        // right header button has opened it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 502:
                    CityEntity.CityGroup.City city = (CityEntity.CityGroup.City) data.getSerializableExtra("City");
                    if (city != null) {
                        cityWeatherPopup.updateCity(city);
                    }
                    break;
                case 600:
                    WeatherEntity weatherEntity = (WeatherEntity) data.getSerializableExtra("WeatherEntity");
                    String cityName = data.getStringExtra("cityName");
                    if (weatherEntity != null) {
                        cityWeatherPopup.updateWeather(weatherEntity, cityName);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the current fragment a chance to reset its web view before the activity goes away.
        if (currentFragment != null)
            currentFragment.reloadWebView();
        // Unregisters from EventBus, which afterViewInit registered, so no more events reach this
        // activity.
        EventBus.getDefault().unregister(this);
        InviteManager.getInstance().destroy();
        VideoPlayerManager.getInstance().release();

        // Posts a voice-read action with code 4 to subscribers as the last step of teardown.
        EBVoiceReadActionEntity entity = new EBVoiceReadActionEntity(4);
        EventBus.getDefault().post(entity);
    }

    @Override
    public void onTabItemChanged(LinearLayout v, int position, MenuEntity entity) {
        // Tab state is stored before checkMenuAndShow because showMenu and updateBackButtons read
        // menuPosition and currentMenuEntity.
        currentMenuEntity = entity;
        menuPosition = position;
        // The invite view and, in template 4, the header background image belong only to the first
        // tab.
        if (position == 0) {
            InviteManager.getInstance().setShowOnTab(true);
            if (templateType == 4)
                headerBgView.setVisibility(View.VISIBLE);
        } else {
            InviteManager.getInstance().setShowOnTab(false);
            if (templateType == 4)
                headerBgView.setVisibility(View.GONE);
        }
        if (InviteManager.getInstance().isShowOnTab()) {
            InviteManager.getInstance().show();
        } else {
            InviteManager.getInstance().hide();
        }
        checkMenuAndShow(entity);
    }

    /**
     * Call back when has no Permission
     */
    BaseFragmentActivity.PermissionCallback permissionCallback = new BaseFragmentActivity.PermissionCallback() {
        @Override
        public void noPermission(List<String> perms) {
            // An empty list means nothing is missing, so the deferred menu is shown. Otherwise the
            // code keeps only the permissions whose rationale the system will no longer show.
            if (perms.size() == 0) {
                showMenu(permissionMenuEntity);
            } else {
                List<String> noShowMorePerms = new ArrayList<>();
                for (String perm : perms) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale
                            (HomeAppCardActivity.this, perm)) {
                        noShowMorePerms.add(perm);
                    }
                }
                // If every missing permission can still show a rationale, the app shows a toast
                // and closes at once.
                if (noShowMorePerms.size() == 0) {
                    ToastUtils.show(HomeAppCardActivity.this, getString(R.string.no_permission_msg));
                    finish();
                } else {
                    // Each permission with no rationale left gets its own dialog. Phone state gets
                    // the device message, and any other permission gets the location message.
                    for (int i = 0; i < noShowMorePerms.size(); i++) {
                        int messageId = noShowMorePerms.get(i).equals(Manifest.permission.READ_PHONE_STATE)
                                ? R.string.device_perm_dialog_msg : R.string.location_perm_dialog_msg;
                        ActivityUtils.showPermDialog(HomeAppCardActivity.this, messageId,
                                new DialogUtils.OnAlertDialogListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog, View convertView) {
                                        dialog.dismiss();
                                        ToastUtils.show(HomeAppCardActivity.this, getString(R.string.no_permission_msg));
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeClick(Dialog dialog, View contentView) {
                                    }
                                });
                    }
                }
            }
        }
    };

    @Override
    public void onLinkViewChanged() {
        // Called by LinkFragment when its web history changes, so the header buttons stay in step
        // with it.
        updateBackButtons();
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
    }

    @Override
    public void onLoadingComplete(final String imageUri, View arg1, final Bitmap loadedImage) {
        // Sets the logo and applies the same visibility rules as showMenu, since the logo can
        // arrive after the tab has been drawn. Then the bitmap is saved as "logo" and its URI as
        // "appicon_http_path" on a worker thread, which keeps file writes off the UI thread. An
        // IOException is only printed.
        logoDisplayed = true;
        headerLogoView.setImageBitmap(loadedImage);
        if (currentMenuEntity.getMenuid() == -2) {
            headerLogoView.setVisibility(View.GONE);
            headerTitleView.setVisibility(View.GONE);
        } else {
            if (menuPosition == 0) {
                headerLogoView.setVisibility(View.VISIBLE);
                headerTitleView.setVisibility(View.GONE);
            } else {
                headerLogoView.setVisibility(View.GONE);
                headerTitleView.setVisibility(View.VISIBLE);
            }
        }
        new Thread() {
            public void run() {
                try {
                    ImageLoaderUtil.saveBitmapToFile(HomeAppCardActivity.this, loadedImage, "logo");
                    XmlUtils.getInstance(HomeAppCardActivity.this).saveKey(
                            "appicon_http_path", imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    /**
     * EventBus calls this on the main thread. Stream events show or hide the tab bar, and also the
     * header when the header is not already hidden by a top-placed second navigation.
     */
    public void onEventMainThread(EBEventOnClick eventEntity) {
        if (eventEntity.isAvStream) {
            if (eventEntity.isVisiAvStream) {
                if (!currentFragment.secondNavIsTop) {
                    cardHeaderLayout.setVisibility(View.VISIBLE);
                }
                tabRootLayout.setVisibility(View.VISIBLE);
            } else {
                if (!currentFragment.secondNavIsTop) {
                    cardHeaderLayout.setVisibility(View.GONE);
                }
                tabRootLayout.setVisibility(View.GONE);
            }
        } else {
            // Overlay events count only when clickState is false. The new state is stored for the
            // back key and then passed to uiHandler for showing or hiding.
            if (!eventEntity.clickState) {
                aboveHomeVisible = eventEntity.isVisible;
                if (eventEntity.isVisible) {
                    uiHandler.sendEmptyMessage(showMsg);
                } else {
                    uiHandler.sendEmptyMessage(hideMsg);
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 200 is forwarded to every LocalFragment among the current fragment's
        // children, since results from nested fragments come to the activity.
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

    /**
     * Shows or hides the header and the tab bar together.
     */
    public void setHeaderVisibility(int visibility) {
        cardHeaderLayout.setVisibility(visibility);
        tabRootLayout.setVisibility(visibility);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's resume to the current fragment, which does nothing before the
        // first tab is shown.
        if (currentFragment != null)
            currentFragment.onFragmentResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the activity's pause to the current fragment, with the same null guard as
        // onResume.
        if (currentFragment != null)
            currentFragment.onFragmentPause();
    }
}
