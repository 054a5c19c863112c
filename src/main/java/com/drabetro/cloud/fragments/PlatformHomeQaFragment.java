/*
 * Shows one account's question-and-answer list beneath a header that holds the account's avatar,
 * name, description and verification badge. refresh requests page 1 and, through bindAccount,
 * fills the header and replaces the rows, while loadMore requests pageIndex and appends. Both go
 * through updatePaging, which advances pageIndex and records it in committedPage so that a failed
 * request can roll back. The shared loading flag allows one request at a time, and finishLoading
 * clears it on every response, saving the refresh time on success. markOwnAnswers rewrites each
 * item's answered flag against the signed-in member id before the rows reach the adapter.
 */
package com.drabetro.cloud.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.PlatformQaAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.PlatformAskBarEntity;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.drabetro.cloud.entities.PlatformQAEntity;
import com.drabetro.cloud.views.CircleImageView;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答版块碎片
 */
public class PlatformHomeQaFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBases.OnRefreshListener<ListView> {

    // 加载更多
    private ImageView loadMoreImage;
    // 正在加载的图标
    private ProgressBar loadMoreProgress;
    // 加载更多的提示信息
    private TextView loadMoreText;
    // 空页面的背景图
    private RelativeLayout emptyLayout;
    // 下拉刷新
    private PullToRefreshListView refreshListView;
    // listView主体
    private ListView listView;
    // 适配器
    private PlatformQaAdapter adapter;
    // item
    private List items;
    // 当前页数
    private int pageIndex = 1;
    // 每页条目数
    private int pageSize = 20;
    // 已提交的页数
    private int committedPage = 1;
    // 上次刷新时间（秒）
    private long lastUpdateTime;
    // 总页数
    private int totalPages;
    // 请求状态
    private boolean loading, hasData;
    // 请求handle
    private RequestHandle requestHandle;
    // 当前用户身份标识
    private String memberId;
    // 当前账户身份标识
    private String accountId;
    // 当前条目是否为本人所发
    private boolean isSelf;
    // 账户头像、认证图标、名称、描述及头部背景
    private CircleImageView platformImage, authenticateImage;
    private TextView platformNameText, platformDescText;
    private RelativeLayout headerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_platform_my_answer;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // loadMemberId caches the signed-in member id; its return value only seeds isSelf, which
        // markOwnAnswers later overwrites for each item.
        isSelf = loadMemberId();
        Bundle bundle = getArguments();
        // The key here is the lowercase "accountid"; arguments must be present or this line
        // throws.
        accountId = bundle.getString("accountid");
        items = new ArrayList();
    }

    @Override
    protected void initView(View view) {
        emptyLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadMoreImage = (ImageView) findView(R.id.add_load_image);
        loadMoreImage.setOnClickListener(this);

        loadMoreProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadMoreText = (TextView) findView(R.id.add_load_text);
        // 关于下拉刷新列表控件
        refreshListView = (PullToRefreshListView) findView(R.id.lv_platform_my_answer);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setPullLoadEnabled(false);

        listView = (ListView) refreshListView.getRefreshableView();
        // 设置listview分隔线
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(currentActivity, R.color.color_f4f4f4)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.DIMEN_10PX));
        // 给ListView添加顶部试图
        View topView = LayoutInflater.from(currentActivity).inflate(R.layout.platform_qa_home_top, null);
        headerLayout = (RelativeLayout) topView.findViewById(R.id.rl_qa_detail_bg);
        platformImage = (CircleImageView) topView.findViewById(R.id.platform_img);
        authenticateImage = (CircleImageView) topView.findViewById(R.id.authenticate_img);
        platformNameText = (TextView) topView.findViewById(R.id.platform_name);
        platformDescText = (TextView) topView.findViewById(R.id.platform_desc);
        headerLayout.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        // The header takes list position 0, so ListView item positions run one ahead of adapter
        // positions.
        listView.addHeaderView(topView);
        adapter = new PlatformQaAdapter(currentActivity, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {
        // 读取上次刷新时间
        lastUpdateTime = XmlUtils.getInstance(currentActivity).getKeyLongValue("PLATFORM_QA_HOME", 0L);
        if (refreshListView != null) {
            // The time is stored in seconds under "PLATFORM_QA_HOME" with 0 as the default; it is
            // multiplied by 1000 because the formatter takes milliseconds.
            String text = TimerUtils.formatFreshDateTime(lastUpdateTime * 1000L);
            refreshListView.setLastUpdatedLabel(text);
        }
        // Starts the list's pull-down refresh from code; refresh() is not called directly here.
        refreshListView.doPullRefreshing(true, 50);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_load_image:
                // Unlike scroll loading, tapping the empty-state image reloads from page 1 rather
                // than fetching the next page.
                showStatus(getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // pageIndex - 1 is the number of pages loaded so far. With 45 items and 20 per page,
        // totalPages is 3, so after page 1 (pageIndex 2) the test 1 < 3 fetches page 2. Once all
        // pages are loaded, loading is cleared and the footer is closed without a request.
        if (pageIndex - 1 < totalPages) {
            loadMore();
        } else {
            loading = false;
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(false);
        }
    }

    /**
     * 刷新数据
     */
    private void refresh() {
        if (loading) {
            return;
        }
        // Resets to page 1 before the request; if the request fails, showLoadError puts pageIndex
        // back to committedPage.
        pageIndex = 1;
        loading = true;
        requestHandle = ConsultDataManager.getInstance().getPlatformAskBarList(currentActivity, accountId, null, 0, pageIndex, pageSize, new ApiCallbacks.PlatformAskBarCallback() {
            @Override
            public void onFailure(String errorSr) {
                PlatformHomeQaFragment.this.finishLoading(false);
                PlatformHomeQaFragment.this.showLoadError(R.string.load_fail, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformAskBarEntity entity) {
                PlatformHomeQaFragment.this.finishLoading(true);
                if (entity != null) {
                    // The header and row replacement run only for a non-null response, so a
                    // failure keeps the old rows.
                    PlatformHomeQaFragment.this.bindAccount(entity);
                    PlatformHomeQaFragment.this.updatePaging(entity);
                }
                // Called after every success; the overlay only appears when hasItems finds no
                // rows.
                PlatformHomeQaFragment.this.showStatus(getString(R.string.load_fail_null), R.drawable.comment_nodata);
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
        // Requests the page held in pageIndex; updatePaging moves it on only if the response has a
        // next page.
        requestHandle = ConsultDataManager.getInstance().getPlatformAskBarList(currentActivity, accountId, null, 0, pageIndex, pageSize, new ApiCallbacks.PlatformAskBarCallback() {
            @Override
            public void onFailure(String errorSr) {
                PlatformHomeQaFragment.this.finishLoading(false);
                PlatformHomeQaFragment.this.showLoadError(R.string.load_fail, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformAskBarEntity entity) {
                PlatformHomeQaFragment.this.finishLoading(true);
                if (entity != null) {
                    PlatformHomeQaFragment.this.appendItems(entity);
                    PlatformHomeQaFragment.this.updatePaging(entity);
                }
                PlatformHomeQaFragment.this.showStatus(getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        });
    }

    /**
     * 追加数据
     */
    private void appendItems(PlatformAskBarEntity entity) {
        if (entity != null) {
            ArrayList<PlatformQAEntity> itemList = entity.getData();
            // A null data list adds nothing, but paging is still updated from the same response.
            if (itemList != null) {
                adapter.addItems(markOwnAnswers(itemList));
            }
        }
    }

    /**
     * 绑定数据
     */
    private void bindAccount(PlatformAskBarEntity entity) {
        if (entity != null) {
            ArrayList<PlatformQAEntity> itemList = entity.getData();
            PlatformDetailEntity platformDetailEntity = entity.getAccount();
            // 判断账户是否为null，不为null此时绑定问答主页面数据
            if (platformDetailEntity != null) {
                platformNameText.setText(platformDetailEntity.getAccountName());
                platformDescText.setText(platformDetailEntity.getFaqDes());
                AppImageUtils.setNewsItemImage(currentActivity, platformDetailEntity.getAvatar(), platformImage, ImageOptionsUtils.getListOptions(1), R.drawable.platform_default_img);
            }
            // Rows are replaced only when the response carries a list. The badge is decided from
            // the first item alone: type "0" selects the personal badge and any other value the
            // organization badge, shown only when is_verify is "1". An empty list leaves the badge
            // unchanged.
            if (itemList != null) {
                adapter.clear();
                adapter.setItems(markOwnAnswers(itemList));
                if (!itemList.isEmpty()) {
                    // 判断是个人还是组织
                    if ("0".equals(itemList.get(0).getType())) {
                        // 判断是否通过实名认证
                        if ("1".equals(itemList.get(0).getIs_verify())) {
                            authenticateImage.setImageResource(R.drawable.personal_authenticate);
                            authenticateImage.setVisibility(View.VISIBLE);
                        } else {
                            authenticateImage.setVisibility(View.GONE);
                        }
                    } else {
                        if ("1".equals(itemList.get(0).getIs_verify())) {
                            authenticateImage.setImageResource(R.drawable.organization_authenticate);
                            authenticateImage.setVisibility(View.VISIBLE);
                        } else {
                            authenticateImage.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * 仅保留本人问题的已回答标记
     */
    private ArrayList<PlatformQAEntity> markOwnAnswers(ArrayList<PlatformQAEntity> itemList) {
        // Keeps an item's answered flag only when its memberId equals the signed-in member; with
        // no signed-in member (memberId null) every flag is cleared. isSelf is reassigned on each
        // pass, so afterwards it reflects only the last item. The same list is returned with its
        // items changed in place.
        for (int i = 0; i < itemList.size(); i++) {
            PlatformQAEntity platformQAEntity = itemList.get(i);
            if (platformQAEntity.getMemberId().equals(memberId)) {
                isSelf = true;
            } else {
                isSelf = false;
            }
            platformQAEntity.setHasAnswer(platformQAEntity.isHasAnswer() && isSelf);
            itemList.set(i, platformQAEntity);
        }

        return itemList;
    }

    /**
     * 根据返回结果更新分页
     */
    private void updatePaging(PlatformAskBarEntity entity) {
        // Only a response with a next page advances pageIndex and recomputes totalPages as the
        // ceiling of total over pageSize: a total of 40 gives 40 % 20 == 0, so 2 pages, and 41
        // gives 2 + 1 = 3.
        if (entity.isNextpage()) {
            refreshListView.setHasMoreData(true);
            pageIndex++;
            // 提交页数
            committedPage = pageIndex;
            totalPages = (entity.getTotal() % pageSize == 0) ? entity.getTotal() / pageSize : (entity.getTotal() / pageSize) + 1;
        } else {
            // On the last page, pageIndex and totalPages are left unchanged and the footer reports
            // no more data.
            refreshListView.setHasMoreData(false);
        }
    }

    /**
     * 加载更多数据错误
     */
    private void showLoadError(int showTxtID, int StateID) {
        ToastUtils.show(currentActivity, getString(showTxtID));
        showStatus(getString(StateID), R.drawable.comment_nodata);
        // Rolls pageIndex back to the last value committed by a successful response, which undoes
        // the reset to 1 that a failed refresh made.
        pageIndex = committedPage;
    }

    /**
     * 加载更多提示盖层XML
     */
    private void showStatus(String txt, int rouceID) {
        // The overlay is hidden whenever rows exist; otherwise the loading drawable swaps in the
        // spinner, and any other resource id is shown as the image.
        if (hasItems()) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            if (rouceID == R.drawable.loading) {
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreImage.setVisibility(View.GONE);
            } else {
                loadMoreImage.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreImage.setImageResource(rouceID);
            }
            loadMoreText.setText(txt);
        }
    }

    /**
     * 判断是否有数据
     */
    private boolean hasItems() {
        // hasData is only set to true here and is reset to false by finishLoading, so between
        // loads a true result sticks even if the adapter later empties.
        if (adapter != null && adapter.getCount() > 0) {
            hasData = true;
        }
        return hasData;
    }

    /**
     * 结束加载，停止刷新，上一页和下一页可用
     */
    private void finishLoading(boolean isSetTime) {
        loading = false;
        // Clears hasData so that the next showStatus call recomputes it from the adapter's current
        // row count.
        hasData = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // Only successful responses update the stored time; failures keep the previous label.
        if (isSetTime) {
            // 存取下拉刷新时间
            saveRefreshTime();
        }
    }

    /**
     * 存取下拉刷新时间
     */
    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Saved in seconds to match the value afterViewInit reads back and multiplies by 1000.
        lastUpdateTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey("PLATFORM_QA_HOME", lastUpdateTime);
        refreshListView.setLastUpdatedLabel(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the latest request, because each load overwrites requestHandle.
        cancleApiRequest(currentActivity, requestHandle);
    }

    /**
     * 加载成员id
     */
    private boolean loadMemberId() {
        AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
        // Returns true only when a stored account exists with a non-empty member id; otherwise
        // memberId stays null.
        if (accountEntity != null && !StringUtils.isEmpty(accountEntity.getMemberid())) {
            memberId = accountEntity.getMemberid();
            return true;
        }

        return false;
    }
}
