/*
 * Shows a paged list of public-platform items under a header that holds a horizontal strip of
 * recommended platforms, a Q&A list, and entry points to the subscription screens. initData reads
 * the menu entity and subscribes to login events, and initView builds the list and its header.
 * afterViewInit restores the last refresh time and starts a refresh that leads to loadData, which
 * fetches page 1 and rebuilds both list and header; scrolling to the end calls loadMore, which
 * appends the next page. The loading flag keeps requests from overlapping, updatePaging advances
 * currentPage, and showLoadError rolls it back on failure. Screens that need an account go through
 * ensureLoggedIn, and the later login event finishes the navigation in afterLogin.
 */
package com.drabetro.cloud.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.MySubscriptionActivity;
import com.drabetro.cloud.activities.PlatformAskBarActivity;
import com.drabetro.cloud.activities.PlatformMoreActivity;
import com.drabetro.cloud.activities.PlatformNewsDetailActivity;
import com.drabetro.cloud.activities.PublicPlatformDetailActivity;
import com.drabetro.cloud.adapters.PlatformItemAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.drabetro.cloud.entities.PlatformEntity;
import com.drabetro.cloud.entities.PlatformItem;
import com.drabetro.cloud.entities.PlatformQAEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.CircleImageView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 公众平台
 */
public class PublicPlatformFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBases.OnRefreshListener<ListView> {
    private PullToRefreshListView pullListView;
    private ListView listView;
    private RelativeLayout listLayout;
    private ImageView loadImage;
    private TextView loadText;
    /** 上次数据刷新时间 */
    private long lastRefreshTime = 0;
    /**
     * Number of the next page to request; updatePaging moves it past each page that loads
     * successfully.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    private PlatformItemAdapter adapter;
    private ArrayList<PlatformItem> platformItems = new ArrayList<>();
    /**
     * The value currentPage returns to after a failed request, as recorded by the last successful
     * updatePaging.
     */
    private int firstPage = 1;
    private String menuId;
    private MenuChildEntity menuEntity;
    /**
     * Computed as total items divided by pageSize, rounded up; it stays 0 until a response reports
     * a next page.
     */
    private int totalPages;
    /**
     * Set before a request and cleared in finishLoading, so loadData and loadMore never run at the
     * same time.
     */
    private boolean loading;
    private boolean refreshing;
    /**
     * Holds only the latest request, which onDestroy cancels; the loading guard keeps earlier ones
     * from still being open.
     */
    private RequestHandle requestHandle;
    private TextView recommendLabel;
    private LinearLayout recommendLayout;
    private LinearLayout qaLayout;
    private LinearLayout qaSectionLayout;
    private HorizontalScrollView recommendScroll;
    private boolean hasRecommend;
    private boolean hasQa;
    private View dividerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_platform;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Subscribes the method named afterLogin to LoginAccountEntity events; onDestroy
        // unsubscribes it.
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);
        // The fragment must be created with arguments; menuId stays null if no entity was passed,
        // and it is the key for the saved refresh time.
        menuEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        if (menuEntity != null) {
            menuId = String.valueOf(menuEntity.getMenuid());
        }
    }

    /**
     * Completes the navigation that ensureLoggedIn deferred: the login type chosen there decides
     * which screen opens, and failed logins or other types are ignored.
     */
    public void afterLogin(LoginAccountEntity accountEntity) {
        if (accountEntity.isSuccess) {
            if (accountEntity.loginType == LoginType.MYSUBSCRYBEPLATFORM) {
                Intent intent = new Intent(currentActivity, MySubscriptionActivity.class);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            } else if (accountEntity.loginType == LoginType.PLATFORMLIST) {
                Intent intent = new Intent(currentActivity, PlatformMoreActivity.class);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            }
        }
    }

    @Override
    protected void initView(View view) {
        pullListView = (PullToRefreshListView) findView(R.id.publicplatform);
        // More data loads when the list is scrolled to its end rather than on a pull-up gesture,
        // which reaches onPullUpToRefresh.
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        listView = (ListView) pullListView.getRefreshableView();
        pullListView.setOnRefreshListener(this);
        // Pauses image loading while the list scrolls or flings.
        pullListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        listLayout = (RelativeLayout) findView(R.id.listrela);
        //点击加载更多
        loadImage = (ImageView) findView(R.id.add_load_image);
        // A tap is handled in onClick, which reloads from page 1.
        loadImage.setOnClickListener(this);
        loadText = (TextView) findView(R.id.add_load_text);
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
        adapter = new PlatformItemAdapter(currentActivity, platformItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setSelector(R.color.transparent);
        View topView = LayoutInflater.from(currentActivity).inflate(R.layout.platform_top, null);
        recommendLayout = (LinearLayout) topView.findViewById(R.id.recommend_platform_ll);
        recommendScroll = (HorizontalScrollView) topView.findViewById(R.id.recommend_platform_hs);
        recommendLabel = (TextView) topView.findViewById(R.id.recommend_platform_label);
        qaLayout = (LinearLayout) topView.findViewById(R.id.qa_list_ll);
        qaSectionLayout = (LinearLayout) topView.findViewById(R.id.platform_qa_section);
        dividerView = topView.findViewById(R.id.qa_and_subscription_line);
        topView.findViewById(R.id.my_subscription_ll).setOnClickListener(this);
        topView.findViewById(R.id.subscribe_more_ll).setOnClickListener(this);
        topView.findViewById(R.id.more_qa).setOnClickListener(this);
        // Because the header is the list's first row, every adapter item sits one position lower;
        // onItemClick accounts for this.
        listView.addHeaderView(topView);
    }

    @Override
    protected void afterViewInit() {
        //刷新时间初始化
        lastRefreshTime = (long) XmlUtils.getInstance(currentActivity).getKeyLongValue(menuId, 0);
        if (pullListView != null) {
            String refreshheaderlabel = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            pullListView.setLastUpdatedLabel(refreshheaderlabel);
        }
        // The first load is not called directly; it relies on this programmatic refresh reaching
        // onPullDownToRefresh after a short delay.
        pullListView.doPullRefreshing(true, 50);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, so the item index is position - 1; tapping the first item
        // gives position 1 and item 0.
        if (position != 0) {
            openNewsDetail(adapter.getList().get(position - 1).getContentId());
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // currentPage - 1 is the number of pages already loaded. With 45 items and pageSize 20,
        // totalPages is 3; after page 1 loads, currentPage is 2, and 1 < 3 loads page 2. Before
        // any successful load totalPages is 0, so nothing more is requested.
        if ((currentPage - 1) < totalPages) {
            loadMore();
        } else {
            // Clears the flag and closes both indicators, since no request will run to call
            // finishLoading.
            loading = false;
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
            pullListView.setHasMoreData(false);
        }
    }

    /**
     * 数据初始化
     */
    private void loadData() {
        if (loading) {
            return;
        }
        //刷新从第一页开始加载
        currentPage = 1;
        loading = true;
        // getMemberId gives an empty string when no account is stored.
        requestHandle = ConsultDataManager.getInstance().requestPlatformList(currentActivity, getMemberId(), currentPage, pageSize, new ApiCallbacks.PlatformCallback() {
            @Override
            public void onFailure(String errorMsg) {
                // Passing false leaves the saved refresh time and its label unchanged.
                finishLoading(false);
                showLoadError(R.string.load_fail, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformEntity entity) {
                // Indicators are closed and the refresh time saved before rendering, whether or
                // not the entity is null.
                finishLoading(true);
                if (entity != null) {
                    showPlatformData(entity);
                    updatePaging(entity);
                }
                // Hides the load-more layout after every successful response.
                hideLoadingLayer(currentActivity.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        // Unlike loadData, currentPage is not reset, so this requests the page that updatePaging
        // last advanced to.
        requestHandle = ConsultDataManager.getInstance().requestPlatformList(currentActivity, getMemberId(), currentPage, pageSize, new ApiCallbacks.PlatformCallback() {
            @Override
            public void onFailure(String errorMsg) {
                finishLoading(false);
                showLoadError(R.string.load_fail, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformEntity entity) {
                finishLoading(true);
                if (entity != null) {
                    // Appends to the existing items; a refresh goes through showPlatformData,
                    // which replaces them instead.
                    updateItems(entity);
                    updatePaging(entity);
                }
                hideLoadingLayer(currentActivity.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        });
    }

    /**
     * 更新列表
     */
    private void updateItems(PlatformEntity entity) {
        if (entity != null) {
            // A missing list wrapper or data list leaves the adapter untouched.
            ArrayList<PlatformItem> itemList = entity.getList() != null ? entity.getList().getData() : null;
            if (itemList != null) {
                adapter.addItems(itemList);
            }
        }
    }

    /**
     * 展示公众平台首页列表
     */
    private void showPlatformData(PlatformEntity entity) {
        if (entity != null) {
            ArrayList<PlatformItem> itemList = entity.getList() != null ? entity.getList().getData() : null;
            if (itemList != null) {
                // Clearing happens only when a new list arrived, so a response without a list
                // keeps the old items on screen.
                adapter.clear();
                adapter.addItems(itemList);
            }
            final ArrayList<PlatformQAEntity> qaList = entity.getFaq();
            // A null or empty FAQ list hides the whole Q&A section and shows the no_qa_line view
            // instead.
            if (qaList == null || qaList.size() < 1) {
                hasQa = false;
                qaSectionLayout.setVisibility(View.GONE);
                findView(R.id.no_qa_line).setVisibility(View.VISIBLE);
            } else {
                hasQa = true;
                qaSectionLayout.setVisibility(View.VISIBLE);
                // The divider is shown whenever either the Q&A list or the recommended list is
                // present; it is hidden again below when both are empty.
                dividerView.setVisibility(View.VISIBLE);
                findView(R.id.no_qa_line).setVisibility(View.GONE);
                showQaList(qaList);
            }
            // The divider stays hidden only when both the recommend list and the Q&A list are
            // empty; either one alone makes it visible.
            final ArrayList<PlatformDetailEntity> platformList = entity.getRecommend();
            if (platformList != null && platformList.size() > 0) {
                hasRecommend = true;
                recommendScroll.setVisibility(View.VISIBLE);
                recommendLabel.setVisibility(View.VISIBLE);
                showRecommendPlatforms(platformList);
                dividerView.setVisibility(View.VISIBLE);
            } else {
                hasRecommend = false;
                recommendScroll.setVisibility(View.GONE);
                recommendLabel.setVisibility(View.GONE);
                if (!hasQa) {
                    dividerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 动态生成推荐公众号
     */
    private void showRecommendPlatforms(final ArrayList<PlatformDetailEntity> platformList) {
        // Existing children are removed first, so repeated refreshes rebuild the strip instead of
        // adding duplicates.
        recommendLayout.removeAllViews();
        int width = ScreenUtils.getScreenWidth(currentActivity);
        int size = platformList.size();
        for (int i = 0; i < size; i++) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(currentActivity).inflate(R.layout.platform_top_item, null);
            // Each item is a quarter of the screen wide and wraps its content in height (-2); on a
            // 1080 px screen that is 270 px, so four items fill the width and the rest scroll
            // sideways.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 4, -2);
            itemLayout.setLayoutParams(layoutParams);
            CircleImageView platformImg = (CircleImageView) itemLayout.findViewById(R.id.platform_img);
            TextView paltformName = (TextView) itemLayout.findViewById(R.id.paltform_name);
            AppImageUtils.setNewsItemImage(currentActivity, platformList.get(i).getAvatar(), platformImg, ImageOptionsUtils.getListOptions(1), R.drawable.platform_default_img);
            platformImg.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.DIMEN_4PX));
            platformImg.setBorderColor(ContextCompat.getColor(currentActivity, R.color.color_fbfafa));
            paltformName.setText(platformList.get(i).getAccountName());
            // A final copy of the index lets the click listener look up the platform it was
            // created for.
            final int position = i;
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(currentActivity, PublicPlatformDetailActivity.class);
                    // The detail screen receives the clicked platform's account id under the
                    // "accountid" extra.
                    intent.putExtra("accountid", platformList.get(position).getAccountId());
                    startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                }
            });
            recommendLayout.addView(itemLayout);
        }
    }

    /**
     * 动态生成热搜问答列表
     */
    private void showQaList(final ArrayList<PlatformQAEntity> qaList) {
        LayoutInflater inflater = LayoutInflater.from(currentActivity);
        // Cleared before rebuilding, like the recommend strip, so each refresh shows only the
        // latest questions.
        qaLayout.removeAllViews();
        for (int i = 0; i < qaList.size(); i++) {
            View view = inflater.inflate(R.layout.platform_top_qa_item, null);
            TextView tv = (TextView) view.findViewById(R.id.platform_qa_item);
            // Full width (-1) and content height (-2), so each question takes its own row across
            // the section.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,
                    -2);
            tv.setLayoutParams(layoutParams);
            tv.setTextColor(ContextCompat.getColor(currentActivity, R.color.color_6c6c6c));
            tv.setText(qaList.get(i).getQuestion());
            tv.setBackgroundResource(R.drawable.platform_selector);
            final int pos = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(currentActivity, PlatformAskBarActivity.class);
                    // Opens the Q&A screen for this question through the "faqid" extra; the
                    // more_qa button opens the same screen without one.
                    intent.putExtra("faqid", qaList.get(pos).getFaqid());
                    currentActivity.startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                }
            });
            qaLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击加载更多
            case R.id.add_load_image:
                // After resetting the in-memory time, a fresh page-1 load runs; a successful load
                // then overwrites the saved time.
                lastRefreshTime = 0;
                hideLoadingLayer(currentActivity.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadData();
                break;
            //更多热搜问答
            case R.id.more_qa:
                Intent intent = new Intent(currentActivity, PlatformAskBarActivity.class);
                currentActivity.startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                break;
            //更多订阅
            case R.id.subscribe_more_ll:
                // false selects the PLATFORMLIST login type, so a successful login later opens
                // PlatformMoreActivity from afterLogin.
                if (ensureLoggedIn(false)) {
                    Intent intent1 = new Intent(currentActivity, PlatformMoreActivity.class);
                    startActivity(intent1);
                    AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                }
                break;
            //我的订阅
            case R.id.my_subscription_ll:
                // true selects the MYSUBSCRYBEPLATFORM login type, which afterLogin maps to
                // MySubscriptionActivity.
                if(ensureLoggedIn(true)){
                    Intent intent2 = new Intent(currentActivity, MySubscriptionActivity.class);
                    startActivity(intent2);
                    AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                }
                break;
        }
    }

    /**
     * 更新分页标志
     */
    private void updatePaging(PlatformEntity entity) {
        // Paging advances only when the response reports a next page; otherwise the list is told
        // there is no more data and currentPage stays as it was.
        if (entity.getList() != null && entity.getList().isNextpage()) {
            currentPage++;
            firstPage = currentPage;
            // Rounds total / pageSize up: a total of 41 gives 41 % 20 = 1, so 2 + 1 = 3 pages,
            // while a total of 40 gives exactly 2.
            totalPages = entity.getList().getTotal() % pageSize == 0 ? entity.getList().getTotal() / pageSize : entity.getList().getTotal() / pageSize + 1;
            pullListView.setHasMoreData(true);
        } else {
            pullListView.setHasMoreData(false);
        }
    }

    /**
     * 加载错误显示
     */
    private void showLoadError(int showTxtID, int StateID) {
        ToastUtils.show(currentActivity, currentActivity.getString(showTxtID));
        hideLoadingLayer(currentActivity.getString(StateID), R.drawable.loading_cup);
        // Undoes the reset in loadData: if pages 1 and 2 had loaded (currentPage and firstPage
        // both 3), a failed refresh sets currentPage back from 1 to 3, so loadMore continues at
        // page 3.
        currentPage = firstPage;
    }

    /**
     * 隐藏加载图片
     */
    private void hideLoadingLayer(String txt, int rouceID) {
        // Only the load-more layout is hidden, whatever text or drawable the caller passes.
        listLayout.setVisibility(View.GONE);
    }

    /**
     * 完成刷新
     */
    private void finishLoading(boolean isSetTime) {
        // Clearing the flag lets the next loadData or loadMore start; both indicators are closed
        // because either direction may have started the request.
        loading = false;
        refreshing = false;
        pullListView.onPullDownRefreshComplete();
        pullListView.onPullUpRefreshComplete();
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    /**
     * 保存频道数据更新时间
     */
    private void saveRefreshTime() {
        // The label is built from milliseconds, but seconds are stored, matching the * 1000 in
        // afterViewInit.
        String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(menuId, lastRefreshTime);
        pullListView.setLastUpdatedLabel(label);
    }

    /**
     * 登录验证
     */
    private boolean ensureLoggedIn(final boolean isMyPlatform) {
        AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
        // A user counts as logged in only with a stored account whose member id is not empty.
        if (accountEntity == null || StringUtils.isEmpty(accountEntity.getMemberid())) {
            DialogUtils.getInstance(currentActivity).createAlertDialog(null,
                    getString(R.string.please_login), getString(R.string.login), null,
                    new DialogUtils.OnAlertDialogListener() {

                        @Override
                        public void onPositiveClick(
                                Dialog dialog, View v) {
                            dialog.dismiss();
                            // The login type passed here comes back in the LoginAccountEntity
                            // event, which is how afterLogin knows which screen to open.
                            ActivityUtils.startLoginActivity(
                                    currentActivity, isMyPlatform?LoginType.MYSUBSCRYBEPLATFORM:LoginType.PLATFORMLIST);
                        }

                        @Override
                        public void onNegativeClick(
                                Dialog dialog, View v) {
                            dialog.dismiss();
                        }
                    }).show();
            // Returns at once while the dialog is still open; any navigation after login happens
            // later through afterLogin.
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData so login events no longer reach this fragment.
        EventBus.getDefault().unregister(this);
        cancleApiRequest(currentActivity, requestHandle);
    }

    /**
     * 打开新闻详情
     */
    private void openNewsDetail(String contentid) {
        Intent intent = new Intent(currentActivity, PlatformNewsDetailActivity.class);
        intent.putExtra("contentid", contentid);
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
    }

    /**
     * 获取会员id
     */
    private String getMemberId() {
        // Stays an empty string when no account is stored; otherwise it is the account's own
        // member id.
        String memberid = "";
        AccountEntity entity = AccountUtils.getAccountEntity(currentActivity);
        if (entity != null) {
            memberid = entity.getMemberid();
        }
        return memberid;
    }
}
