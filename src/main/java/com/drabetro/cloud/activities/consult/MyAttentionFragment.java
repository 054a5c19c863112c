/*
 * Lists the consult items that the logged-in member follows, fetched from CTMediaCloudRequest by
 * member id and shown in a pull-to-refresh list. afterViewInit sets up the adapter, restores the
 * saved refresh time and starts a pull-down refresh, which reaches requestAttentionList through
 * onPullDownToRefresh. Each result replaces the adapter's whole content. finishLoading clears the
 * loading flag and, for loaded data only, saves the refresh time that reloadData uses to skip
 * refreshes within 300 seconds. A status layout shows loading, empty or failed states, and tapping
 * its image retries.
 */
package com.drabetro.cloud.activities.consult;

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

import com.drabetro.cloud.adapters.NewBrokeItemAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionFragment  extends BaseFragment
        implements AdapterView.OnItemClickListener,
        PullToRefreshBases.OnRefreshListener<ListView> {

    /**
     * 加载状态布局
     **/

    private RelativeLayout statusLayout;
    private ImageView statusImage;
    /**
     * 加载文字
     **/
    private TextView statusText;
    /**
     * 加载进度
     **/
    private ProgressBar statusProgress;

    /**
     * listview
     **/
    private PullToRefreshListView refreshListView;
    /**
     * The inner ListView of refreshListView. It holds the adapter and the item-click listener.
     */
    private ListView listView;

    private NewBrokeItemAdapter adapter;
    /**
     * httpRequest
     **/
    private OpenCmsClient request;
    /**
     * 上一次刷新的时间
     **/
    private long lastRefreshTime = 0;
    /**
     * 是否正在加载数据
     **/
    private boolean loading = false;
    /**
     * Passed to the adapter when it is created; afterwards the content changes only through
     * adapter.clearData and appendData.
     */
    private List<NewBrokeItem> items = new ArrayList<>();
    /**
     * 缓存标识，用于保存刷新时间
     **/
    private String cacheKey = "MYATTENTIONlIST";
    /**
     * Read once in initData. requestAttentionList shows the load-failed status when it is null.
     */
    AccountEntity accountEntity=null;
    /**
     * Resetting lastRefreshTime to 0 makes the next reloadData refresh no matter how recent the
     * last load was. A new request starts only when none is already running.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                lastRefreshTime = 0;
                if (!loading) {
                    showStatus(R.drawable.loading, R.string.loading);
                    requestAttentionList();
                }
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.my_question_consult_two_fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accountEntity= AccountUtils.getAccountEntity(currentActivity);
        if (accountEntity==null || StringUtils.isEmpty(accountEntity.getMemberid())){
        }
    }

    @Override
    protected void initView(View view) {
        statusLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        statusImage = (ImageView) findView(R.id.add_load_image);
        statusImage.setOnClickListener(this);
        statusText = (TextView) findView(R.id.add_load_text);
        statusProgress = (ProgressBar) findView(R.id.add_load_progress);
        statusLayout.setVisibility(View.GONE);
        refreshListView = (PullToRefreshListView)findView(R.id.my_question_ptrlv);
    }

    @Override
    protected void afterViewInit() {
        // Pull-up is enabled, but onPullUpToRefresh only ends the gesture and reports no more
        // data; no paging request is made.
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(this);
        adapter = new NewBrokeItemAdapter(currentActivity, items,true);
        listView = refreshListView.getRefreshableView();
        // The selector is an empty BitmapDrawable, so pressed rows show no highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        showStatus(R.drawable.loading, R.string.loading);
        // The saved time is in seconds and defaults to 0 when never saved. The formatter takes
        // milliseconds, so 1,000 seconds is passed as 1,000,000.
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue(cacheKey, 0);
        if (refreshListView != null) {
            String text = TimerUtils
                    .formatFreshDateTime(lastRefreshTime * 1000);
            refreshListView.setLastUpdatedLabel(text);
        }
        // Starts the first load through the pull-down refresh path rather than calling
        // requestAttentionList directly.
        refreshListView.doPullRefreshing(true, 50);
    }

    /**
     * 显示加载状态
     */
    private void showStatus(int drawbleId, int strId) {
        // The loading drawable id works only as a marker that shows the progress bar instead of an
        // image; any other id is shown in statusImage.
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(strId);
        if (drawbleId == R.drawable.loading) {
            statusProgress.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.GONE);
        } else {
            statusImage.setVisibility(View.VISIBLE);
            statusProgress.setVisibility(View.GONE);
            statusImage.setImageResource(drawbleId);
        }
    }

    @Override
    public void reloadData() {
        // Refreshes when more than 300 seconds have passed since the last loaded result, or when
        // none is recorded. With lastRefreshTime at 1000, a call at 1250 does nothing and a call
        // at 1301 refreshes.
        if (refreshListView !=null &&
                ((System.currentTimeMillis() / 1000 - lastRefreshTime > 300) || lastRefreshTime == 0)) {
            refreshListView.doPullRefreshing(true, 50);
        }
    }


    /**
     * 刷新数据
     */
    private void refreshData() {
        requestAttentionList();
    }


    private void requestAttentionList() {
        // Without an account, no request is made; the pull indicator is ended and the failed
        // status is shown.
        if (accountEntity == null) {
            refreshListView.onPullDownRefreshComplete();
            showStatus(R.drawable.loading_cup, R.string.load_fail);
            return;
        }
        // The loading flag stops overlapping requests. finishLoading clears it on both success and
        // failure.
        if(!loading) {
            loading = true;
            request = CTMediaCloudRequest.getInstance().requestConsultMyAttentionList(accountEntity.getMemberid(), NewsBrokeItemEntity.class,
                    new CmsSubscriber<NewsBrokeItemEntity>(currentActivity) {
                        @Override
                        public void onSuccess(NewsBrokeItemEntity data) {
                            // finishLoading runs before the data check. An empty or missing list
                            // clears the adapter and shows the no-data status.
                            finishLoading(data);
                            if (data.getData() == null || data.getData().size() == 0) {
                                adapter.clearData();
                                showStatus(R.drawable.comment_nodata, R.string.load_fail_null);
                            } else {
                                // The old items are cleared before the new items are appended.
                                adapter.clearData();
                                List<NewBrokeItem> mNewItemList = data.getData();

                                adapter.appendData(mNewItemList);

                                // The status layout is hidden only once rows are in the adapter.
                                statusLayout.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onFailure(String errStr) {
                            finishLoading(null);
                            //加载失败
                            showStatus(R.drawable.loading_cup, R.string.load_fail);
                            // A failure shows the failed status and a toast but leaves the rows
                            // from the last successful load in the adapter.
                            ToastUtils.show(currentActivity,getResources().getString(R.string.dataisfail));
                        }
                    });
        }
    }

    /**
     * Runs on both success and failure; only a loaded result advances the saved time, so a failed
     * load does not delay the next automatic refresh.
     */
    private void finishLoading(NewsBrokeItemEntity data) {
        loading = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // No-more-data is set only when a response reports no next page; a failure leaves that
        // state unchanged.
        if(data != null && !data.isNextpage()){
            refreshListView.setHasMoreData(false);
        }
        if (data != null) {
            saveRefreshTime();
        }
    }

    private void saveRefreshTime() {
        String text = TimerUtils
                .formatFreshDateTime(System.currentTimeMillis());
        // Stored in seconds to match reloadData and the label restored in afterViewInit, while the
        // label here is formatted from milliseconds.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(cacheKey, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        refreshData();
    }

    /**
     * 上拉加载更多，没有更多数据
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // Both indicators are ended and more-data is turned off, since this list loads as a single
        // page.
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        refreshListView.setHasMoreData(false);
        ToastUtils.show(currentActivity,getString(R.string.dataisover));
    }

    /**
     * 点击listview 的item 进入相应的咨询详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's politics id is sent as a string extra. Without a network, only a toast
        // appears: the row is not marked read and nothing opens.
        NewBrokeItem mNewBrokeItem = adapter.getItem(position);
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            NewsReadedUtils.setItemTextColor(currentActivity, view);
            Intent intent = new Intent(currentActivity, ConsultTwoDetailActivity.class);
            intent.putExtra("contentId", "" + mNewBrokeItem.getPiliticsid());
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
        }else {
            ToastUtils.show(currentActivity,currentActivity.getString( R.string.nonet));
        }
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // Pausing cancels the attention-list request.
        cancelApiRequest(request);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        cancelApiRequest(request);
    }
}
