/*
 * Requests the important news and flattens the answer into three parallel lists: group titles and
 * each group's rows for the adapter, and all rows converted to NewItem for the detail screen.
 * After each answer every group is expanded, and the loading view switches to its empty state when
 * no group came. flatPosition maps a tapped row's group and child positions to its index in the
 * flat list. That mapping depends on rows being added group after group in the same order. The
 * lists and adapter are protected, and createAdapter can be overridden to supply another adapter
 * over them.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.BgTool;
import com.drabetro.cloud.adapters.ImportantNewsAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.views.ExListViewLoadView;
import com.drabetro.cloud.views.LoadingView;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The important news: the server's titled groups of news in an expandable list, every group open,
 * the title of the group on top pinned over the list. A tap on a row opens the detail screen with
 * the rows of all groups, at the tapped one.
 */
public class ImportantNewsActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        LoadingView.FailedClickListener {

    /** The group titles. */
    protected List<String> groups = new ArrayList<>();
    /** The rows of each group. */
    protected List<List<ImportantNewsEntity.ImportantNewsItem>> childGroups = new ArrayList<>();
    /** All rows, group after group, as the detail screen takes them. */
    protected List<NewItem> newsItems = new ArrayList<>();
    /**
     * Built in initData from the theme colour and the list image options, before initView needs it
     * for the adapter.
     */
    protected ImportantNewsAdapter.Config adapterConfig;
    protected ImportantNewsAdapter adapter;
    protected ExListViewLoadView listView;
    protected LoadingView loadingView;
    private RequestHandle request;

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled here.
        if (v.getId() == R.id.tx_indicatorright) {
            finishActi(this, 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_important_news;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapterConfig = new ImportantNewsAdapter.Config(ActivityUtils.getThemeColor(this),
                ImageOptionsUtils.getListOptions(8));
    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backButton = (TextView) findView(R.id.tx_indicatorright);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(R.string.important_news);
        loadingView = (LoadingView) findView(R.id.important_news_loadingview);
        loadingView.setFailedClickListener(this);
        listView = (ExListViewLoadView) findView(R.id.important_news_listview);
        // createAdapter runs after initData, so adapterConfig is already set.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // Inflated with the list as parent but not attached, so its layout params come from the
        // list.
        listView.setHeaderView(LayoutInflater.from(this).inflate(R.layout.adp_important_group, listView, false));
        listView.setOnChildClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        loadNews();
    }

    protected ImportantNewsAdapter createAdapter() {
        return new ImportantNewsAdapter(groups, childGroups, adapterConfig, this);
    }

    private void loadNews() {
        loadingView.showLoading();
        // A retry from the failed state calls this again and replaces request, so only the last
        // request is cancelled in onDestroy.
        request = ConsultDataManager.getInstance().requestImportantNews(this,
                new ApiCallbacks.ImportantNewsCallback() {
                    @Override
                    public void onSuccess(ImportantNewsEntity data) {
                        showNews(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadingView.showLoadFailed();
                    }
                });
    }

    private void showNews(ImportantNewsEntity data) {
        // All three lists are cleared first, so a reload doesn't append to the old rows.
        groups.clear();
        childGroups.clear();
        newsItems.clear();
        if (data != null && data.getGroups() != null) {
            for (ImportantNewsEntity.ImportantNewsGroup group : data.getGroups()) {
                // A group with no list still gets an empty row list. This keeps childGroups the
                // same length as groups, so flatPosition and the adapter stay in step.
                List<ImportantNewsEntity.ImportantNewsItem> items = group.getLists() != null
                        ? group.getLists() : new ArrayList<ImportantNewsEntity.ImportantNewsItem>();
                groups.add(group.getTitle());
                childGroups.add(items);
                for (ImportantNewsEntity.ImportantNewsItem item : items) {
                    // Rows are added in group order, which flatPosition relies on.
                    newsItems.add(ActivityUtils.importantNewsToNewItem(item));
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Groups are expanded after notifyDataSetChanged, so the list already knows them; the
        // adapter is also told each group is expanded.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
            adapter.setGroupExpanded(i, 1);
        }
        // A null answer, no groups, or a null group list all end in the empty state. A group with
        // no rows still counts as content.
        if (groups.isEmpty()) {
            loadingView.showEmpty();
        } else {
            loadingView.hideLoading();
        }
    }

    /** The place of a group's row among all rows. */
    protected int flatPosition(int groupPosition, int childPosition) {
        // Adds the sizes of all earlier groups to the child position. For example, with groups of
        // 3 and 2 rows, group 1 child 1 gives 1 + 3 = 4, the fifth row.
        int pos = childPosition;
        for (int i = 0; i < groupPosition; i++) {
            pos += childGroups.get(i).size();
        }
        return pos;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ActivityUtils.startNewsDetailActivity(this, flatPosition(groupPosition, childPosition), newsItems);
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onFailedClick() {
        // Retries the whole request.
        loadNews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a request still running when the screen closes.
        cancleApiRequest(this, request);
    }
}
