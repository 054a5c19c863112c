/*
 * Searches consult items by keyword and shows the results in a list. While the search box is empty
 * it shows panels of past searches and recommended terms instead. A search can start from the
 * search button, the keyboard's search action, a history tag or a recommended tag; each path sets
 * keyword, shows a progress dialog, records the term with saveHistory and calls loadPage. The
 * loadPage callback swaps the result list in and hides the panels, and afterTextChanged brings
 * them back once the box is cleared. History is loaded from local storage under
 * "CONSULT_SEARCH_HISTORY" in initData and written back when leaving through the back view and in
 * onDestroy.
 */
package com.drabetro.cloud.activities.consult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.NewBrokeItemAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.views.MultipleTextViewGroup;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 征询建议搜索界面
 */
public class SearchConsultActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshBases.OnRefreshListener<ListView> {

    private TextView backView, deleteHistoryView;
    private EditText searchEt;
    private ImageView searchButton, deleteSearchButton;
    private MultipleTextViewGroup historyGroup, recommendGroup;
    /**
     * historyList is the persisted search history shown as tags; recommendList holds the names
     * taken from the intent extra, in the same order as the recommend tags.
     */
    private List<String> historyList, recommendList;
    private RelativeLayout textLayout;
    private View line;
    private PullToRefreshListView listView;
    private NewBrokeItemAdapter adapter;
    private List<NewBrokeItem> newsList;
    private LinearLayout searchLayout;
    private ProgressDialog progressDialog;
    /**
     * Set from the nextpage flag of the last non-empty response; onPullUpToRefresh reads it to
     * choose between loading more and ending the load.
     */
    private boolean hasNextPage;
    private int page = 1;
    /**
     * The trimmed term that the request in loadPage sends; every search path assigns it before
     * calling loadPage, because the request reads this field rather than a parameter.
     */
    private String keyword;

    @Override
    public void onClick(View v) {
        // Read on every click, before the switch, so the search case sees the current box text.
        keyword = searchEt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back:
                // History is saved before finishing, so terms survive leaving through the back
                // view.
                AppUtil.saveDataToLocate(activity, "CONSULT_SEARCH_HISTORY", historyList);
                finishActi(this, 1);
                break;
            case R.id.delete_search:
                // Clearing the text fires afterTextChanged, which hides the result list and
                // restores the history and recommend panels.
                searchEt.setText("");
                deleteSearchButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.search:
                // Whitespace-only input trims to empty and is skipped, so no dialog appears and no
                // request is sent.
                if (!StringUtils.isEmpty(keyword)) {
                    showProgressDialog();
                    saveHistory(keyword);
                    loadPage(1);
                }
                break;
            case R.id.delete_history:
                // Only the in-memory list and the tags are cleared; the stored copy is overwritten
                // the next time history is saved, on back or in onDestroy.
                historyList.clear();
                historyGroup.removeAllTextViews();
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.search_consult;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The stored object is cast to List<String>; when nothing is stored the result is null and
        // a fresh list is used.
        historyList = (List<String>) AppUtil.loadDataFromLocate(activity, "CONSULT_SEARCH_HISTORY");
        if (historyList == null) {
            historyList = new ArrayList<String>();
        }
        recommendList = new ArrayList<String>();
        // Without this extra recommendList stays empty. Null entries are skipped, and names are
        // added in list order, so tag positions in recommendGroup index straight into
        // recommendList.
        MenuChildEntityListData data = (MenuChildEntityListData) getIntent().getSerializableExtra("MenuChildEntityListData");
        if (data != null) {
            List<MenuChildEntity> list = data.getList();
            if (list != null && list.size() != 0) {
                for (MenuChildEntity menuChildEntity : list) {
                    if (menuChildEntity != null) {
                        recommendList.add(menuChildEntity.getName());
                    }
                }
            }
        }
    }

    @Override
    protected void initView() {
        backView = (TextView) findView(R.id.back);
        BgTool.setTextBgIcon(activity, backView, R.string.txicon_top_back_48, ActivityUtils.getThemeColor(activity), true);
        searchEt = (EditText) findView(R.id.search_et);
        searchEt.setOnEditorActionListener(this);
        deleteSearchButton = (ImageView) findView(R.id.delete_search);
        searchButton = (ImageView) findView(R.id.search);
        historyGroup = (MultipleTextViewGroup) findView(R.id.search_history_mtv);
        recommendGroup = (MultipleTextViewGroup) findView(R.id.search_recommend_mtv);
        textLayout = (RelativeLayout) findView(R.id.rl_text);
        line = findView(R.id.line);
        listView = (PullToRefreshListView) findView(R.id.search_listview);
        deleteHistoryView = (TextView) findView(R.id.delete_history);
        searchLayout = (LinearLayout) findView(R.id.ll_search);
    }

    @Override
    protected void afterViewInit() {
        // History tags are drawn once here; loadPage redraws them after each saveHistory.
        historyGroup.setTextViews(historyList);

        ActivityUtils.setViewPictureColor(SearchConsultActivity.this, searchLayout, ActivityUtils.getThemeColor(SearchConsultActivity.this));
        ActivityUtils.setViewPictureColor(SearchConsultActivity.this, searchButton, ActivityUtils.getThemeColor(SearchConsultActivity.this));
        ActivityUtils.setViewPictureColor(SearchConsultActivity.this, searchLayout, ActivityUtils.getThemeColor(SearchConsultActivity.this));
        ActivityUtils.setViewPictureColor(SearchConsultActivity.this, deleteSearchButton, ActivityUtils.getThemeColor(SearchConsultActivity.this));

        backView.setOnClickListener(this);
        deleteSearchButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEt.addTextChangedListener(this);
        deleteHistoryView.setOnClickListener(this);
        deleteHistoryView.setTextColor(ActivityUtils.getThemeColor(this));

        newsList = new ArrayList<NewBrokeItem>();
        adapter = new NewBrokeItemAdapter(activity, newsList, true);

        // With both pull gestures off, loading more is left to the scroll-to-bottom mode, which
        // reports through the refresh listener set below to onPullUpToRefresh.
        listView.setPullRefreshEnabled(false);//禁止下拉刷新
        listView.setPullLoadEnabled(false);//禁止上拉加载
        listView.setScrollLoadEnabled(true);//允许滚动到底加载
        listView.setOnRefreshListener(this);
        ((ListView) listView.getRefreshableView()).setSelector(new BitmapDrawable());
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);
        ((ListView) listView.getRefreshableView()).setOnItemClickListener(this);
        // The list stays hidden until a search returns data, so the panels show first.
        listView.setVisibility(View.GONE);

        historyGroup.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onMultipleTVItemClick(View view, int position) {
                TextView tv = (TextView) view;
                // The tapped tag's text becomes the keyword; setting it into searchEt fires
                // afterTextChanged with non-empty text, which only shows the clear button.
                keyword = tv.getText().toString().trim();//点击传递的值
                if (!StringUtils.isEmpty(keyword)) {
                    searchEt.setText(keyword);
                    showProgressDialog();
                    saveHistory(keyword);
                    loadPage(1);
                }
            }
        });
        recommendGroup.setTextViews(recommendList);

        recommendGroup.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onMultipleTVItemClick(View view, int position) {
                //热词搜索
                if (recommendList != null) {
                    // The position indexes recommendList, which matches the tag order passed to
                    // setTextViews. keyword is assigned before loadPage because the request reads
                    // that field.
                    searchEt.setText(recommendList.get(position));
                    showProgressDialog();
                    saveHistory(recommendList.get(position));
                    keyword = recommendList.get(position);
                    loadPage(1);
                }

            }
        });
    }

    /**
     * Sends keyword and, on a non-empty result, replaces the adapter contents and shows the list;
     * an empty result only toasts and keeps the current view. Both callbacks end the pull-up
     * loading state and dismiss the progress dialog.
     */
    protected void loadPage(final int page) {
        //更新历史纪录
        historyGroup.removeAllTextViews();
        historyGroup.setTextViews(historyList);

        ConsultDataManager.getInstance().requestConsultSearch(activity, keyword, new ApiCallbacks.NewsBrokeItemCallback() {
            @Override
            public void onSuccess(NewsBrokeItemEntity entity) {
                if (entity.getData() != null && entity.getData().size() > 0) {
                    hasNextPage = entity.isNextpage();
                    // Resets the footer after an earlier setHasMoreData(false) from
                    // onPullUpToRefresh.
                    listView.setHasMoreData(true);
                    // Clearing before appending means each response replaces the shown items
                    // rather than extending them.
                    adapter.clearData();
                    List<NewBrokeItem> list = entity.getData();
                    adapter.appendData(list);
                    line.setVisibility(View.GONE);
                    textLayout.setVisibility(View.GONE);
                    historyGroup.setVisibility(View.GONE);
                    recommendGroup.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.show(activity, getResources().getString(R.string.load_fail_null));
                }
                listView.onPullUpRefreshComplete();
                // The dialog exists only after showProgressDialog has run; the null check covers a
                // callback that arrives before any dialog was shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String errStr) {
                listView.onPullUpRefreshComplete();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtils.show(activity, errStr);
            }
        });

    }

    /**
     * A term already in the list moves to index 0; a new term is appended at the end. For example
     * ["a","b","c"] with "c" gives ["c","a","b"], and with "d" gives ["a","b","c","d"]. Matching
     * uses equals, so it is case-sensitive, and the list has no size limit.
     */
    private void saveHistory(String str) {
        if (historyList == null) {
            historyList = new ArrayList<String>();
        }
        if (historyList.size() != 0) {
            for (int i = 0; i < historyList.size(); i++) {
                String data = historyList.get(i);
                if (data.equals(str)) {
                    // remove(Object) drops the first equal entry, which is this one since the loop
                    // stops at the first match; the immediate return keeps the loop from running
                    // on the changed list.
                    historyList.remove(data);
                    historyList.add(0, data);
                    return;
                }
            }
            historyList.add(str);
        } else {
            historyList.add(str);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed length, so a box holding only spaces counts as empty and brings the panels back.
        int length = searchEt.getText().toString().trim().length();
        if (length == 0) {
            deleteSearchButton.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            historyGroup.setVisibility(View.VISIBLE);
            recommendGroup.setVisibility(View.VISIBLE);
        } else {
            deleteSearchButton.setVisibility(View.VISIBLE);
        }
    }

    //列表每项的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewBrokeItem mNewBrokeItem;
        // The click position counts header rows, so the header count is subtracted to get the
        // adapter index; with one header, position 3 maps to adapter item 2.
        if (((ListView) listView.getRefreshableView()).getHeaderViewsCount() != 0) {
            mNewBrokeItem = adapter.getItem(position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount());
        } else {
            mNewBrokeItem = adapter.getItem(position);
        }
        // Without a network connection the item is neither marked as read nor opened; a toast is
        // shown instead.
        if (AppUtil.isNetworkAvailable(activity)) {
            NewsReadedUtils.setItemTextColor(activity, view);
            Intent intent = new Intent(activity, ConsultTwoDetailActivity.class);
            // The detail screen receives the item's cid under the key "contentId".
            intent.putExtra("contentId", mNewBrokeItem.getCid());
            activity.startActivity(intent);
            AnimationUtil.setAcitiityAnimation(activity, 0);
        } else {
            ToastUtils.show(activity, activity.getString(R.string.nonet));
        }
    }

    private void showProgressDialog() {
        // Stores the shown dialog in progressDialog, which both callbacks in loadPage dismiss.
        progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.loading));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving here too covers exits other than the back view.
        AppUtil.saveDataToLocate(activity, "CONSULT_SEARCH_HISTORY", historyList);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // hasNextPage starts false, so a pull-up before any successful search ends the load at
        // once and shows the end-of-data toast.
        if (hasNextPage) {
            loadPage(page + 1);
        } else {
            //没有更多数据，结束加载
            listView.onPullDownRefreshComplete();
            listView.onPullUpRefreshComplete();
            listView.setHasMoreData(false);
            showToast(R.string.dataisover);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's search action is handled. It returns true even when the keyword is
        // empty, so the editor treats that action as consumed; other actions return false.
        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
            // The keyboard is closed before the request starts.
            closeKeyboard();
            keyword = searchEt.getText().toString().trim();
            if (!StringUtils.isEmpty(keyword)) {
                showProgressDialog();
                saveHistory(keyword);
                loadPage(1);
            }
            handled = true;
        }
        return handled;
    }
}
