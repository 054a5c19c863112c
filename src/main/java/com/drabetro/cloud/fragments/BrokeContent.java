/*
 * Shows one paged list of tips for a menu item, or the user's own tips when isMyBroke is set,
 * loading 15 at a time through ConsultDataManager. Pull-down and the retry image load page 1 and
 * replace the adapter's data, while reaching the list end loads nextPage and appends it. isLoading
 * lets only one request run at a time, and finishLoading resets the flags, the refresh widget and
 * the saved refresh time after every reply. The last refresh time is kept in seconds under a fixed
 * key, so every instance reads and writes the same value; reloadData uses it to skip refreshes
 * within five minutes.
 */
package com.drabetro.cloud.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.broken.BrokeDetailActivity;
import com.drabetro.cloud.adapters.BrokeContentAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeItemEntity;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.views.BrokeBanner;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * 看点内容列表
 */

public class BrokeContent extends BaseFragment implements AdapterView
        .OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBases.OnRefreshListener<ListView> {

    private PullToRefreshListView refreshList;
    private RelativeLayout loadingLayout;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private ListView listView;
    private BrokeContentAdapter adapter;
    private BrokeMenuEntity.BrokeMenuItem menuItem;
    private NewsBrokeSettingItem settingsEntity;
    /**
     * Set only by reloadData and cleared in finishLoading, so a second reloadData before the reply
     * is ignored.
     */
    private boolean isRefreshing;//防重复调用
    private boolean isLoading = false;//加载中
    /**
     * Seconds since the epoch. A value of 0 means never refreshed and makes reloadData refresh at
     * once.
     */
    private long lastRefreshTime = 0;//刷新时间
    /**
     * Starts at 1 and becomes page + 1 after each load that returns a list, so nextPage - 1 is the
     * number of pages shown.
     */
    private int nextPage = 1;//下一页
    private int pageSize = 15;
    /**
     * Recomputed from the server's total count on each first-page load; see loadPage.
     */
    private int totalPages;//总页数
    private final String refreshTimeKey = "broke_refresh_time";
    private boolean isMyBroke = false;
    private String memberId = null;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Clearing the time makes the next reloadData skip its five-minute check until a
                // reply saves a new time.
                lastRefreshTime = 0;
                if (!isLoading) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    loadPage(true, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_broke_content;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            // Missing arguments leave menuItem null, which loadPage sends as id "-1", and leave
            // isMyBroke false.
            menuItem = (BrokeMenuEntity.BrokeMenuItem) arg.getSerializable
                    ("menuItem");
            settingsEntity = (NewsBrokeSettingItem) arg.getSerializable
                    ("settingsEntity");
            isMyBroke = arg.getBoolean("isMyBroke");
        }
    }

    @Override
    protected void initView(View view) {
        loadingLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = (TextView) findView(R.id.add_load_text);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadingLayout.setVisibility(View.GONE);
        refreshList = (PullToRefreshListView) findView(R.id.searchnews_listview);
        // More pages load when the list is scrolled to its end, not through a pull-up gesture.
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        refreshList.setOnRefreshListener(this);
        listView = refreshList.getRefreshableView();

        adapter = new BrokeContentAdapter(currentActivity, menuItem,
                settingsEntity, isMyBroke);
        // An empty BitmapDrawable draws nothing, so rows show no default press highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        showLoadState(R.drawable.loading, R.string.loading);

        // Stored in seconds; it is multiplied by 1000 below because the label formatter takes
        // milliseconds.
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue
                (refreshTimeKey, 0);

        if (refreshList != null) {
            String label = TimerUtils
                    .formatFreshDateTime(lastRefreshTime * 1000l);
            refreshList.setLastUpdatedLabel(label);
        }
        // Starts the first load in code through onPullDownToRefresh, without setting isRefreshing.
        refreshList.doPullRefreshing(true, 50);
    }

    @Override
    public void reloadData() {
        // Example: with lastRefreshTime at 1000 and now at 1301 seconds, 301 > 300, so the list
        // refreshes. At 1200 it does not, unless the saved time is 0.
        if (refreshList != null && !isRefreshing && (System
                .currentTimeMillis() / 1000 - lastRefreshTime > 5 * 60 || lastRefreshTime == 0)) {
            isRefreshing = true;
            refreshList.doPullRefreshing(true, 50);
        }
    }

    @Override
    protected void afterViewInit() {

    }

    //显示加载后的状态。包括：加载中，加载完毕，加载失败等等。
    private void showLoadState(int resId, int stringId) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadText.setText(stringId);
        // The loading drawable only signals that the spinner should show. Any other id is shown as
        // the image, and that image is also the retry button handled in onClick.
        if (resId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(resId);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        loadFirstPage();
    }

    /**
     * 上拉加载
     */

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // A nextPage of 1 means no page with a list has arrived yet, so page 1 is requested
        // instead.
        if (nextPage > 1) {
            // Example: a total of 40 gives totalPages 3. After pages 1, 2 and 3, nextPage is 4 and
            // 3 < 3 fails, so the end-of-data toast shows.
            if (nextPage - 1 < totalPages) {
                loadPage(false, nextPage);
            } else {
                // No request is made on this path, so the refresh widget is closed here directly
                // instead of in finishLoading.
                isLoading = false;
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setHasMoreData(false);
                ToastUtils.show(currentActivity, currentActivity.getString(R.string.dataisover));
            }
        } else {
            loadFirstPage();
        }
    }

    /**
     * item点击
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views take the first list positions, so their count is subtracted to index the
        // adapter.
        BrokeItem brokeItem = adapter.getItem(position - listView.getHeaderViewsCount());
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            // Calls refreshState on the adapter and turns the tapped row's title grey before the
            // detail screen opens.
            adapter.refreshState();
            TextView title = (TextView) view.findViewById(R.id.broke_title);
            if (title != null)
                title.setTextColor(getResources().getColorStateList(R.color.color_8c8c8c));
            Intent intent = new Intent(currentActivity, BrokeDetailActivity.class);
            intent.putExtra("entity", brokeItem);
            intent.putExtra("settingsEntity", settingsEntity);
            intent.putExtra("isMyBroke", isMyBroke);
            currentActivity.startActivity(intent);
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
        } else {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.nonet));
        }
    }

    /**
     * 第一页
     */
    private void loadFirstPage() {
        loadPage(true, 1);
    }

    /**
     * 加载页面
     *
     * @param isFirst  是否第一页
     * @param page     页码
     */
    private void loadPage(final boolean isFirst, final int page) {
        // Drops the call while a request is out. The flag is cleared only in finishLoading, which
        // runs on both success and failure.
        if (isLoading)//加载中。不再次加载
            return;
        isLoading = true;
        if (isMyBroke) {
            // Cached after the first non-null lookup. When no one is logged in it stays null and
            // is looked up again on the next load.
            memberId = getMemberId();
        }

        // "-1" is also the id BrokeTabFragment gives its added latest item.
        String menuItemId = "-1";
        if (menuItem != null) {
            menuItemId = menuItem.getId();
        }
        ConsultDataManager.getInstance().requestBrokeItems(currentActivity, page, this.pageSize, menuItemId, memberId, isMyBroke, new ApiCallbacks.BrokeItemCallback() {
            @Override
            public void onFailure(String errorSr) {
                // A null entity leaves hasMoreData as it was. The refresh time is still saved,
                // which restarts the five-minute window in reloadData.
                finishLoading(null);
                ToastUtils.show(currentActivity, errorSr);
                showLoadState(R.drawable.loading_cup, R.string.load_fail);
            }

            @Override
            public void onSuccess(BrokeItemEntity entity) {
                finishLoading(entity);

                // Runs on every successful reply, later pages included, for every list except the
                // user's own.
                if (!isMyBroke) {
                    //添加广告
                    BrokeBanner banner = new BrokeBanner(currentActivity);
                    banner.addTo(listView, menuItem);
                }

                if (isFirst) {
                    // Ceiling division: a total of 30 with page size 15 gives 2, 31 gives 3, and 0
                    // gives 0.
                    totalPages = entity.getTotal() % BrokeContent.this.pageSize == 0
                            ? entity.getTotal() / BrokeContent.this.pageSize : entity
                            .getTotal() / BrokeContent.this.pageSize + 1;//计算总页码
                    if (entity.getList() != null) {
                        nextPage = page + 1;
                        adapter.clearData();
                        List<BrokeItem> list = entity.getList();
                        adapter.appendData(list);
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        // nextPage is left unchanged, so the next scroll to the end asks for page
                        // 1 again.
                        showLoadState(R.drawable.comment_nodata, R.string
                                .load_fail_null);
                    }
                } else if (entity.getList() != null) {
                    // A null list on a later page leaves nextPage unchanged, so the same page is
                    // requested on the next scroll.
                    nextPage = page + 1;
                    List<BrokeItem> list = entity.getList();
                    adapter.appendData(list);
                }

            }
        });
    }

    /**
     * 完成加载
     */
    private void finishLoading(BrokeItemEntity entity) {
        isLoading = false;
        isRefreshing = false;
        refreshList.onPullDownRefreshComplete();
        refreshList.onPullUpRefreshComplete();
        if (entity != null) {
            // The server's next-page flag, not totalPages, decides whether the widget offers more
            // data.
            if (!entity.isNextpage()) {
                refreshList.setHasMoreData(false);
            } else {
                refreshList.setHasMoreData(true);
            }
        }
        saveRefreshTime();
    }

    /**
     * 保存刷新时间
     */
    private void saveRefreshTime() {
        // The label takes milliseconds while the stored value is in seconds, which matches the
        // multiply by 1000 in initView.
        String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(refreshTimeKey, lastRefreshTime);
        refreshList.setLastUpdatedLabel(label);
    }

    private String getMemberId() {
        if (memberId != null) {
            return memberId;
        }
        AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
        if (accountEntity != null) {
            memberId = accountEntity.getMemberid();
        }
        return memberId;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BrokeItem brokeItem;
        // Unlike onItemClick, only a header count of exactly one is subtracted.
        if (listView.getHeaderViewsCount() == 1) {
            brokeItem = adapter.getItem(position - 1);
        } else {
            brokeItem = adapter.getItem(position);
        }
        // Both paths return false, so the long press is never consumed. The only effect is a
        // no-network toast for items with status "2".
        if ("2".equals(brokeItem.getStatus()) && !AppUtil.isNetworkAvailable(currentActivity)) {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.nonet));
            return false;
        }
        return false;
    }

    /**
     * Called through BrokeContainers when its page is left or the column refreshes it. It does
     * nothing before initView has built the adapter.
     */
    public void refreshAdapter(){
        if (adapter != null) {
            adapter.refreshState();
        }
    }
}
