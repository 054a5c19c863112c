/*
 * Shows a platform account's home screen: a header with background, avatar, name, fan count,
 * verification badge and follow button, a tab strip with a pager holding one PlatformHomeFragment
 * per category, and an optional bottom bar with Q&A and a service menu. initData reads the
 * PlatformMainEntity argument, and afterViewInit hands it to bindEntity, which fills the header
 * and builds the tabs once. Swipe-to-refresh requests the same entity again and rebinds it through
 * reloadEntity. ScrollLayout reports its offset to onScrollChanged, which fades the title bar in
 * against the measured header height and allows refresh only at the top. Follow and unfollow calls
 * share the attentionBusy guard, and a login started from checkLogin returns through EventBus to
 * afterLogin, which retries the follow.
 */
package com.drabetro.cloud.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.PlatformQaHomeActivity;
import com.drabetro.cloud.adapters.PlatformPagerAdapter;
import com.drabetro.cloud.adapters.ServiceListAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.PlatformCategoryEntity;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.drabetro.cloud.entities.PlatformMainEntity;
import com.drabetro.cloud.entities.PlatformServiceEntity;
import com.drabetro.cloud.helper.ServiceNavigator;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.AutoHorizontalScrollView;
import com.drabetro.cloud.views.ScrollLayout;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for pager page changes, swipe-to-refresh and ScrollLayout scroll
 * offsets, and the base class routes view clicks to onClick.
 */
public class PlatformDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener,
        ScrollLayout.OnScrollChangedListener {
    /**
     * Holds one page per category, and this same list instance is given to the pager adapter, so
     * appending to it and calling notifyDataSetChanged is how pages appear.
     */
    private List<PlatformHomeFragment> fragments = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private PlatformPagerAdapter pagerAdapter;
    private TextView newsTotalView;
    private ImageView topBgImg;
    private ImageView avatarImg;
    private ImageView authenticateImg;
    private TextView nameView;
    private TextView signatureView;
    /**
     * Filled only by createTabs, so entry i is the label of tab i.
     */
    private List<String> categoryNames = new ArrayList<>();
    private TextView fansView;
    private TextView attentionView;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    /**
     * Parallel to categoryList and fragments by index; selectTab reads it by the category index.
     */
    private List<TextView> tabTextViews = new ArrayList<>();
    /**
     * Index of the selected tab and page, kept across rebinds so a refresh restores the same tab.
     */
    private int currentPosition;
    private TextView backText;
    private TextView centerTitle;
    private ImageView shareButton;
    private RelativeLayout titleBar;
    private ScrollLayout scrollLayout;
    /**
     * Pixel height of the header background image, set by the first layout pass; until then it is
     * 0 and onScrollChanged divides by it.
     */
    private int headerHeight;
    /**
     * Mirrors whether the member follows this account, and decides whether a button tap follows or
     * unfollows.
     */
    private boolean attentioned;
    private RelativeLayout serviceLayout;
    private LinearLayout bottomLayout;
    private TextView qaView;
    private PopupWindow servicePopup;
    private List<PlatformServiceEntity.ServiceEntity> serviceList;
    private List<PlatformCategoryEntity> categoryList;
    private PlatformDetailEntity accountDetail;
    /**
     * True while a follow or unfollow call is in flight; each method does nothing while it is set,
     * so taps cannot overlap requests.
     */
    private boolean attentionBusy;
    private RequestHandle attentionRequest;
    private RequestHandle cancelAttentionRequest;
    /**
     * Cached member id from the stored account; see getMemberId.
     */
    private String memberId;
    private String accountId;
    private PlatformMainEntity.ShareEntity shareEntity;
    /**
     * True only when the passed entity has a non-empty service list; it decides whether the
     * service entry and the bottom bar stay visible.
     */
    private boolean hasService;
    private PlatformMainEntity mainEntity;
    /**
     * Set by requestData and cleared by stopRefresh, so only one refresh request runs at a time.
     */
    private boolean refreshing;
    private RequestHandle refreshRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_platform_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Requires the "PlatformMainEntity" argument; if it is absent, accountId stays null and
        // hasService stays false.
        mainEntity = (PlatformMainEntity) getArguments().getSerializable("PlatformMainEntity");
        if (mainEntity != null) {
            accountId = mainEntity.getAccount().getAccountId();
            if (mainEntity.getService() != null) {
                List<PlatformServiceEntity.ServiceEntity> list = mainEntity.getService().getList();
                if (list != null && list.size() > 0) {
                    hasService = true;
                }
            }
        }
    }

    /**
     * Called by EventBus under the method name registered in afterViewInit. Only a successful
     * login whose type is PLATFORMMAIN, the type checkLogin starts, goes on to follow the account,
     * so the member does not have to tap the button again.
     */
    public void afterLogin(LoginAccountEntity loginAccountEntity) {
        if (loginAccountEntity.isSuccess) {
            if (loginAccountEntity.loginType == LoginType.PLATFORMMAIN) {
                attend();
            }
        }
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN, Color.GRAY);
        refreshLayout.setOnRefreshListener(this);
        titleBar = (RelativeLayout) findView(R.id.title_bar);
        // The ids look swapped against the field names, but onClick matches the same ids, so
        // tx_indicatorright acts as back and iv_indicatorleft as share.
        backText = (TextView) findView(R.id.tx_indicatorright);
        centerTitle = (TextView) findView(R.id.tx_indicatorcentra);
        shareButton = (ImageView) findView(R.id.iv_indicatorleft);
        // The centred title starts hidden and is shown by onScrollChanged only once the header has
        // scrolled fully out of view.
        centerTitle.setVisibility(View.GONE);
        backText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        BgTool.setTextBgIcon(currentActivity, backText, R.string.txicon_top_back_48);

        shareButton.setImageResource(R.drawable.platform_main_share);

        newsTotalView = (TextView) findView(R.id.news_total);
        topBgImg = (ImageView) findView(R.id.top_background_img);
        avatarImg = (ImageView) findView(R.id.platform_top_img);
        authenticateImg = (ImageView) findView(R.id.authenticate_img);
        nameView = (TextView) findView(R.id.tv_platform_name);
        attentionView = (TextView) findView(R.id.tv_attention);
        attentionView.setOnClickListener(this);
        fansView = (TextView) findView(R.id.tv_fans_sum);
        signatureView = (TextView) findView(R.id.tv_platform_signature);
        menuScroll = (AutoHorizontalScrollView) findView(R.id.horizontalmenu);
        tabLayout = (LinearLayout) findView(R.id.tab_layout);
        scrollLayout = (ScrollLayout) findView(R.id.platform_main_scroll);
        // Lets the scroll layout call back into onScrollChanged with its vertical offset.
        scrollLayout.setFragment(this);

        qaView = (TextView) findView(R.id.tv_qa);
        qaView.setOnClickListener(this);
        bottomLayout = (LinearLayout) findView(R.id.bottom_layout_menu);
        serviceLayout = (RelativeLayout) findView(R.id.rl_platform_service);
        serviceLayout.setOnClickListener(this);
        viewPager = (ViewPager) findView(R.id.platform_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Starts with an empty page list, which bindEntity fills through createTabs.
        pagerAdapter = new PlatformPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void afterViewInit() {
        // Hides the service entry when the entity carried no services; bindEntity may also hide
        // the whole bottom bar.
        if (!hasService) {
            serviceLayout.setVisibility(View.GONE);
        }
        //注册接受登录操作后返回的数据
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);

        // The header height is only known after layout. The listener removes itself on its first
        // call so headerHeight is captured once.
        ViewTreeObserver vto = topBgImg.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topBgImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headerHeight = topBgImg.getHeight();
                topBgImg.getWidth();
            }
        });
        // Needs initData to have set mainEntity; a null entity would fail on its first access
        // inside bindEntity.
        bindEntity(mainEntity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tx_indicatorright:
                // Finishes first and then applies exit animation 1, while opening the Q&A screen
                // below uses animation 0.
                currentActivity.finish();
                AnimationUtil.setAcitiityAnimation(currentActivity, 1);
                break;
            case R.id.tv_attention:
                // When not logged in, checkLogin shows a login prompt and returns false, so
                // nothing is sent here. The follow then resumes through afterLogin.
                if (checkLogin()) {
                    if (attentioned) {
                        cancelAttention();
                    } else {
                        attend();
                    }
                }
                break;
            case R.id.iv_indicatorleft:
                // Share stays inert until bindEntity has stored a share entity from the server
                // data.
                if (shareEntity != null) {
                    ShareSDKUtils.showShare(currentActivity, true, null, shareEntity.getDesc(), shareEntity.getUrl(), shareEntity.getAvater(), shareEntity.getTitle());
                }
                break;
            case R.id.tv_qa:
                Intent intent = new Intent(currentActivity, PlatformQaHomeActivity.class);
                // Reads accountDetail, which bindEntity sets from the entity's account.
                intent.putExtra("accountid", accountDetail.getAccountId());
                currentActivity.startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                break;
            case R.id.rl_platform_service:
                showServicePopup();
                break;
        }

    }

    /**
     * Horizontal strip that hosts tabLayout; selectTab scrolls it to the chosen tab, and
     * bindEntity hides it when there is only the default tab.
     */
    private AutoHorizontalScrollView menuScroll;

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Swipes pass isClick false, so selectTab restyles tabs without calling setCurrentItem on
        // the pager that just moved.
        selectTab(arg0, false);
    }

    private void bindEntity(PlatformMainEntity entity) {

        // Sets the default header image first; it is replaced only when the account has a non-zero
        // bgmode and a non-empty bgimg.
        topBgImg.setBackgroundResource(R.drawable.platform_home_default_bg);
        //设置服务列表
        serviceList = entity.getService() != null ? entity.getService().getList() : null;
        // Requires a non-null category list, because the next lines insert into it and read its
        // size.
        categoryList = entity.getCategory();
        shareEntity = entity.getShare();
        // Inserts the "newest" entry at index 0 of the entity's own list, so tab 0 is always that
        // entry and the server's categories start at index 1.
        categoryList.add(0, new PlatformCategoryEntity(getResources().getString(R.string.newest)));

        // A size of 1 means the server sent no categories, so the tab strip and its divider line
        // are hidden.
        if (categoryList.size() == 1) {
            menuScroll.setVisibility(View.GONE);
            findView(R.id.solid_line).setVisibility(View.GONE);
        }

        String totalNewsFormat = getResources().getString(R.string.platform_total_article);
        String totalNews = String.format(totalNewsFormat, entity.getContent().getTotal());
        newsTotalView.setText(totalNews);
        accountDetail = entity.getAccount();
        if (null != accountDetail) {
            // The bottom bar disappears only when FAQ is off (isFaq "0" or null) and there are no
            // services. For example, isFaq "0" with services hides only the Q&A entry. isFaq "1"
            // shows it, and any other value leaves its layout visibility unchanged.
            if (("0".equals(accountDetail.getIsFaq()) || null == accountDetail.getIsFaq()) && !hasService) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                if ("0".equals(accountDetail.getIsFaq()) || null == accountDetail.getIsFaq()) {
                    qaView.setVisibility(View.GONE);
                } else {
                    if ("1".equals(accountDetail.getIsFaq())) {
                        qaView.setVisibility(View.VISIBLE);
                    }
                }
            }
            centerTitle.setText(accountDetail.getAccountName());
            newsTotalView.setTextColor(ActivityUtils.getThemeColor(currentActivity));
            nameView.setShadowLayer(20, 0, 0, ContextCompat.getColor(currentActivity, R.color.color_666666));
            nameView.setText(accountDetail.getAccountName());
            // A non-numeric or null count throws NumberFormatException inside Integer.valueOf; it
            // is caught and fansSum stays 0, which hides the fan line.
            int fansSum = 0;
            try {
                fansSum = Integer.valueOf(accountDetail.getSubscribeNum());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The fan line also hides when the account's IssubscribeNum flag is "0", even if the
            // count is positive.
            if (fansSum == 0 || "0".equals(accountDetail.getIssubscribeNum())) {
                fansView.setVisibility(View.GONE);
            } else {
                String format = getResources().getString(R.string.platform_fans);
                String fans = String.format(format, accountDetail.getSubscribeNum());
                fansView.setText(fans);
                fansView.setShadowLayer(20, 0, 0, ContextCompat.getColor(currentActivity, R.color.color_666666));
            }

            signatureView.setText("── " + accountDetail.getDesc() + " ──");
            signatureView.setShadowLayer(20, 10, 10, ContextCompat.getColor(currentActivity, R.color.color_666666));
            // Type "0" with is_verify "1" shows the personal badge, type "1" with is_verify "1"
            // shows the organisation badge, and any other combination hides the badge.
            if ("0".equals(accountDetail.getType()) && "1".equals(accountDetail.getIs_verify())) {
                authenticateImg.setBackgroundResource(R.drawable.personal_authenticate);
            } else if ("1".equals(accountDetail.getType()) && "1".equals(accountDetail.getIs_verify())) {
                authenticateImg.setBackgroundResource(R.drawable.organization_authenticate);
            } else {
                authenticateImg.setVisibility(View.GONE);
            }

            // Only "1" marks the account as followed; attentioned is never reset to false here, so
            // only cancelAttention clears it.
            if ("1".equals(accountDetail.getIssubscribed())) {
                attentioned = true;
                attentionView.setText(getString(R.string.attentioned_label));
            } else {
                attentionView.setText("+ " + getString(R.string.attention_label));
            }
            attentionView.setShadowLayer(20, 0, 0, ContextCompat.getColor(currentActivity, R.color.color_666666));
            avatarImg.setBackgroundResource(R.drawable.platform_default_img);
            AppImageUtils.setNewsItemImage(currentActivity, accountDetail.getAvatar(), avatarImg, ImageOptionsUtils.getListOptions(1), R.drawable.platform_default_img);
            if (accountDetail.getBgmode() != 0 && !StringUtils.isEmpty(accountDetail.getBgimg())) {
                AppImageUtils.setNewsItemImage(currentActivity, accountDetail.getBgimg(), topBgImg, ImageOptionsUtils.getListOptions(1), R.drawable.platform_home_default_bg);
            }
        }
        // On a rebind the pages already exist, so only the page at currentPosition reloads its
        // content. On the first bind the tabs and pages are built and the adapter is notified.
        if (fragments.size() > 0) {
            ((PlatformHomeFragment) pagerAdapter.getItem(currentPosition)).refresh();
        } else {
            createTabs();
            pagerAdapter.notifyDataSetChanged();
        }
        // Restyles the tabs and moves the pager so the UI matches currentPosition, which is 0 on
        // the first bind.
        selectTab(currentPosition, false);
        viewPager.setCurrentItem(currentPosition);
    }

    private void showServicePopup() {
        // Builds a new popup on every tap, so it always lists the current serviceList.
        View contentView = LayoutInflater.from(currentActivity).inflate(R.layout.platform_service, null);
        ListView serviceListView = (ListView) contentView.findViewById(R.id.platform_service_list);
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index i maps directly to serviceList because the adapter below is built
                // from that same list.
                openService(serviceList.get(i));
                servicePopup.dismiss();
            }
        });
        serviceListView.setAdapter(new ServiceListAdapter(currentActivity, serviceList));
        int screenWidth = ScreenUtils.getScreenWidth(currentActivity);
        int height = measureListHeight(serviceListView);
        // The popup is a third of the screen wide; for example, a 1080 px screen gives 360 px.
        int width = screenWidth / 3;
        servicePopup = new PopupWindow(contentView, width, height, true);
        servicePopup.setBackgroundDrawable(ContextCompat.getDrawable(currentActivity, R.drawable.platform_service_bg));
        int[] location = new int[2];
        serviceLayout.getLocationOnScreen(location);
        // Centres the popup over the service entry. For an entry 540 px wide at x 540 with a 360
        // px popup, dx is 90, so x becomes 630. The y value places the popup's bottom edge at the
        // entry's top.
        int dx = (serviceLayout.getWidth() - width) / 2;
        servicePopup.setOutsideTouchable(true);
        servicePopup.setFocusable(true);
        // Gravity 0 means no gravity flags, so the x and y values are treated as screen
        // coordinates from the top-left.
        servicePopup.showAtLocation(serviceLayout, 0, location[0] + dx, location[1] - servicePopup.getHeight());
    }

    /**
     * Returns the popup height for at most five rows, each adding its measured height plus the
     * divider, plus a third of the first row's height so a partial next row shows. With 90 px
     * rows, a 2 px divider and 7 items, that gives 5 × 92 + 30 = 490. It returns 0 when the list
     * has no adapter.
     */
    private int measureListHeight(ListView listView) {
        int totalHeight = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return totalHeight;
        }
        int maxCount = 5;
        int count = listAdapter.getCount() > maxCount ? maxCount : listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Measures each row with both dimensions unspecified, so each row reports its natural
            // size before it is attached.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + listView.getDividerHeight();
            if (i == 0) {
                //多添加 1/3 个Item的高度。
                totalHeight += listItem.getMeasuredHeight() / 3;
            }
        }
        return totalHeight;
    }

    private void createTabs() {
        // Only the tab views are cleared; fragments, categoryNames and tabTextViews are appended
        // to. bindEntity calls this only while fragments is empty, so all three lists start empty
        // and their indexes stay aligned.
        tabLayout.removeAllViews();
        LayoutInflater inflater;
        inflater = LayoutInflater.from(currentActivity);
        for (int i = 0; i < categoryList.size(); i++) {
            categoryNames.add(categoryList.get(i).getName());
            PlatformHomeFragment fragment = new PlatformHomeFragment();
            Bundle bundle = new Bundle();
            // Each page receives the account id plus its category id and name; the "newest" entry
            // at index 0 passes whatever category id that constructed entity carries.
            bundle.putString("accountId", accountDetail.getAccountId());
            bundle.putString("categoryId", categoryList.get(i).getCategory_id());
            bundle.putString("categoryName", categoryList.get(i).getName());
            fragment.setArguments(bundle);
            fragments.add(fragment);
            LinearLayout tabItem = (LinearLayout) inflater.inflate(R.layout.menu_item, null);
            final TextView textView = (TextView) tabItem.findViewById(R.id.tab_tv);
            textView.setText(categoryNames.get(i));
            // Copies the loop index into a final local so each tab's click listener selects its
            // own position.
            final int id = i;
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(id, true);
                }
            });
            tabLayout.addView(tabItem);
            tabTextViews.add(textView);
        }
    }

    /**
     * Selects a tab by making it the theme colour and all others black, all at 18 dip. Only clicks
     * move the pager, because swipes have already moved it. The loop runs over categoryList, so
     * tabTextViews must hold at least that many entries.
     */
    private void selectTab(int position, boolean isClick) {
        currentPosition = position;
        for (int i = 0; i < categoryList.size(); i++) {
            if (position == i) {
                if (isClick) {
                    viewPager.setCurrentItem(position);
                }
                menuScroll.scrollToPosition(position);
                tabTextViews.get(i).setTextColor(ActivityUtils.getThemeColor(currentActivity));
                tabTextViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else {
                tabTextViews.get(i).setTextColor(getResources().getColor(R.color.color_000000));
                tabTextViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
        }
    }

    public void onScrollChanged(int y) {
        Integer[] color = ActivityUtils.getThemeRGB(currentActivity);
        float f;// 透明度
        // Float division, so before headerHeight is measured a positive y gives Infinity, which
        // makes the bar opaque, and y of 0 gives NaN, which casts to alpha 0.
        f = (float) y / (float) headerHeight;
        // Pull-to-refresh is allowed only while the content sits at the very top; any scroll
        // disables it so the two gestures do not compete.
        if (y <= 0) {//临界点1判断 --- 判断刷新生效
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
        // Scrolling more than a sixth of the header away during a refresh stops the spinner and
        // cancels the request. For example, with a 600 px header the limit is 100 px.
        if (y > (headerHeight / 6) && refreshLayout.isRefreshing()) {//临界点2判断 --- 取消刷新
            stopRefresh();
            cancleApiRequest(currentActivity, refreshRequest);
        }

        // Alpha grows linearly with the scroll. With a 600 px header and y of 300, f is 0.5 and
        // alpha is (int) 127.5 = 127. From y = 600 on, the bar is opaque and the title shows.
        int alphaY = (int) (255 * f);
        if (alphaY >= 255) {
            if (centerTitle.getVisibility() == View.GONE) {
                centerTitle.setVisibility(View.VISIBLE);
                titleBar.setBackgroundColor(Color.argb(255, color[0], color[1], color[2]));
            } else {
                titleBar.setBackgroundColor(Color.argb(255, color[0], color[1], color[2]));
            }
        } else {
            if (centerTitle.getVisibility() == View.VISIBLE) {
                centerTitle.setVisibility(View.GONE);
            }
            titleBar.setBackgroundColor(Color.argb(alphaY, color[0], color[1], color[2]));
        }
    }

    private void attend() {
        if (!attentionBusy) {
            attentionBusy = true;
            // Uses accountId from the arguments, not accountDetail, together with the cached
            // member id.
            attentionRequest = ConsultDataManager.getInstance().subscribePlatform(currentActivity, getMemberId(),
                    accountId, new ApiCallbacks.PlatformCommentCallback() {
                        @Override
                        public void onFailure(String errorSr) {
                            showToast(R.string.attention_fail);
                            attentionBusy = false;
                        }

                        @Override
                        public void onSuccess(PlatformCommon entity) {
                            // A data value of "1" gets the success toast, and any other value gets
                            // the followed-label toast. The button switches to the followed state
                            // in both cases.
                            if ("1".equals(entity.getData())) {
                                showToast(R.string.attention_success);
                            } else {
                                showToast(R.string.attentioned_label);
                            }
                            attentionView.setText(getString(R.string.attentioned_label));
                            attentioned = true;
                            attentionBusy = false;
                        }
                    });
        }
    }

    private void cancelAttention() {
        if (!attentionBusy) {
            attentionBusy = true;
            // Mirrors attend with the same busy guard, but the button's state changes only on a
            // confirmed result.
            cancelAttentionRequest = ConsultDataManager.getInstance().cancelSubscribePlatform(currentActivity, getMemberId(),
                    accountId, new ApiCallbacks.PlatformVoteCallback() {
                        @Override
                        public void onFailure(String errorSr) {
                            showToast(R.string.attention_cancel_fail);
                            attentionBusy = false;
                        }

                        @Override
                        public void onSuccess(PlatformCommon entity) {
                            // A null result or a data value other than "1" leaves the button as it
                            // was; only the busy flag is cleared.
                            if (entity != null) {
                                if ("1".equals(entity.getData())) {
                                    showToast(R.string.attention_cancel_success);
                                    attentionView.setText("+ " + getString(R.string.attention_label));
                                    attentionView.setTextColor(Color.WHITE);
                                    // Restores the unfollowed look, with white text and the white
                                    // background, since a followed button may be styled
                                    // differently.
                                    attentionView.setBackgroundResource(R.drawable.platform_attention_bg_white);
                                    attentioned = false;
                                } else {
                                    showToast(R.string.attention_cancel_fail);
                                }
                            }
                            attentionBusy = false;
                        }
                    });
        }
    }

    // 检查用户是否登录
    private boolean checkLogin() {
        AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
        boolean isLogin = false;
        // A missing account or an empty member id counts as logged out; confirming the dialog
        // opens login with type PLATFORMMAIN, which afterLogin recognises.
        if (accountEntity == null || StringUtils.isEmpty(accountEntity.getMemberid())) {
            DialogUtils.getInstance(currentActivity).createAlertDialog(null,
                    getString(R.string.please_login), getString(R.string.login), null,
                    new DialogUtils.OnAlertDialogListener() {

                        @Override
                        public void onPositiveClick(Dialog dialog, View v) {
                            dialog.dismiss();
                            ActivityUtils.startLoginActivity(currentActivity, LoginType.PLATFORMMAIN);
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog, View v) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            isLogin = true;
        }
        return isLogin;
    }

    /*   跳转服务     */
    private void openService(PlatformServiceEntity.ServiceEntity entity) {
        // The service's local flag is passed on as the string "true" only when it equals "1", and
        // as "false" otherwise.
        if ("1".equals(entity.getLocal())) {
            ServiceNavigator.jump(currentActivity, entity.getName(), entity.getFrom(), "true", true);
        } else {
            ServiceNavigator.jump(currentActivity, entity.getName(), entity.getFrom(), "false", true);
        }
    }

    private String getMemberId() {
        // The first non-null member id is cached for this fragment's lifetime. While logged out it
        // returns null and checks the stored account again on the next call.
        if (memberId != null) {
            return memberId;
        } else {
            AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
            if (null != accountEntity) {
                memberId = accountEntity.getMemberid();
            }
            return memberId;
        }
    }

    /**
     * Cancels pending follow and refresh requests and drops the pager and EventBus registrations so callbacks
     * cannot reach this fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancleApiRequest(currentActivity, attentionRequest);
        cancleApiRequest(currentActivity, cancelAttentionRequest);
        cancleApiRequest(currentActivity, refreshRequest);
        viewPager.removeOnPageChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    private void requestData() {
        // refreshing guards against overlapping requests; it is cleared by stopRefresh when the
        // request completes or is cancelled by scrolling.
        if (!refreshing) {
            // Set before the call so a second pull during the request is ignored.
            refreshing = true;
            // Refresh asks for page 1 with 20 items as the signed-in member.
            refreshRequest = ConsultDataManager.getInstance().requestPlatformMain(currentActivity, getMemberId(), 1, 20, accountId,
                    "", new ApiCallbacks.PlatformMainCallback() {
                        @Override
                        public void onFailure(String errorSr) {
                            stopRefresh();
                            ToastUtils.show(currentActivity, currentActivity.getString(R.string.platfom_refresh_fail));
                        }

                        @Override
                        public void onSuccess(PlatformMainEntity entity) {
                            // Stops the spinner first in both outcomes. A null entity only stops
                            // the refresh and keeps the current data on screen.
                            stopRefresh();
                            if (entity != null) {
                                ToastUtils.show(currentActivity, getString(R.string.platfom_refresh_success));
                                reloadEntity(entity);
                            }
                        }
                    });
        }
    }

    /**
     * Shared by both request callbacks and by onScrollChanged's cancel path, so the flag and the
     * spinner are always reset together.
     */
    private void stopRefresh() {
        refreshing = false;
        refreshLayout.setRefreshing(false);
    }

    private void reloadEntity(PlatformMainEntity entity) {
        // Empties the old lists before rebinding; bindEntity then replaces both with the new
        // entity's lists and adds the "newest" entry to the new category list.
        if (serviceList != null) {
            serviceList.clear();
        }
        if (categoryList != null) {
            categoryList.clear();
        }
        // Because pages already exist, this rebind refreshes the current page and does not rebuild
        // the tabs.
        bindEntity(entity);
    }
}
