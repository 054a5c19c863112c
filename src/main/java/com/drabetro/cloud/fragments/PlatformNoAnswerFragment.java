/*
 * Lists the member's entries from the platform ask-bar API in a pull-to-refresh list whose rows
 * can be swiped open to a single delete button. Refresh, retry and load-more all go through two
 * request methods that share the loading flag, pageIndex and noMoreData. Each reply first calls
 * onRequestFinished to clear the flag and stop the list indicators, then replaces or appends rows,
 * then lets showState decide whether the placeholder panel covers an empty list. Deleting sends
 * the row's faqid and removes the row only after the server confirms it.
 */
package com.drabetro.cloud.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.PlatformNoAnswerAdapter;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.api.ApiCallbacks.PlatformActionCallback;
import com.drabetro.cloud.api.ApiCallbacks.PlatformAskBarCallback;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.PlatformAskBarEntity;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformQAEntity;
import com.drabetro.swipelistview.PullToRefreshSwipeMenuListView;
import com.drabetro.swipelistview.swipemenu.bean.SwipeMenu;
import com.drabetro.swipelistview.swipemenu.bean.SwipeMenuItem;
import com.drabetro.swipelistview.swipemenu.interfaces.OnMenuItemClickListener;
import com.drabetro.swipelistview.swipemenu.interfaces.SwipeMenuCreator;
import com.drabetro.swipelistview.pulltorefresh.interfaces.IXListViewListener;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class PlatformNoAnswerFragment extends BaseFragment implements IXListViewListener {
    private RelativeLayout contentLayout;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Set while a list request is in flight; both load methods do nothing while it is set, so a
     * second pull cannot start an overlapping request.
     */
    private boolean loading;
    private List<PlatformQAEntity> answerList;
    private PlatformNoAnswerAdapter adapter;
    /**
     * Next page for loadNextPage; a first-page success sets it to 1 and increasePage then bumps
     * it, so after one refresh it is 2.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Cached answer of isListNotEmpty; onRequestFinished clears it so each reply checks the
     * adapter again.
     */
    private boolean hasItems;
    private RequestHandle loadRequest;
    private RequestHandle deleteRequest;
    private String memberId;
    /**
     * Set when the last reply said there is no next page; onLoadMore checks it to skip the
     * request.
     */
    private boolean noMoreData;
    private long lastRefreshTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_platform_no_answer;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        answerList = new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        contentLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadText = (TextView) findView(R.id.add_load_text);
        listView = (PullToRefreshSwipeMenuListView) findView(R.id.no_answer_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    protected void afterViewInit() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // One delete item per row: a fixed background colour, 100dp wide, with a white
                // title at size 18.
                SwipeMenuItem openItem = new SwipeMenuItem(currentActivity);
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                openItem.setWidth(dpToPx(100));
                openItem.setTitle(getString(R.string.delete));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The position is read when the swipe is clicked. The row itself is looked up
                // again when the delete reply arrives.
                deleteAnswer(position);
            }
        });
        // The adapter is built over answerList, the same list deleteAnswer reads rows from and
        // onDeleteResult removes from.
        adapter = new PlatformNoAnswerAdapter(currentActivity, answerList);
        listView.setAdapter(adapter);
        // The initial load runs last because its reply writes to the list view and the adapter set
        // up above.
        loadFirstPage();
    }

    private int dpToPx(int dp) {
        // Scales dp by the screen density, e.g. 100dp at density 2.0 gives 200 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // The loading drawable makes showState show the progress bar rather than an image
                // before the reload starts.
                showState(getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadFirstPage();
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        // Once noMoreData is set, pulling up only tells the list there is nothing more, with no
        // request.
        if (!noMoreData) {
            loadNextPage();
        } else {
            listView.setHasMoreData(false);
        }
    }

    private void loadFirstPage() {
        if (!loading) {
            loading = true;
            // Page 1 is passed as a literal and pageIndex changes only on success, so a failed
            // refresh keeps the previous load-more position.
            loadRequest = ConsultDataManager.getInstance().getPlatformAskBarList(currentActivity, null, getMemberId(), 2, 1, pageSize,
                    new PlatformAskBarCallback(){

                        @Override
                        public void onFailure(String errorSr) {
                            onRequestFinished(false);
                            showLoadFailure(R.string.load_fail, R.string.load_fail);
                        }

                        @Override
                        public void onSuccess(PlatformAskBarEntity entity) {
                            onRequestFinished(true);
                            if (entity != null) {
                                // Reset before increasePage so the next load-more asks for page 2.
                                pageIndex = 1;
                                setItems(entity);
                                increasePage(entity);
                            }
                            // Runs on every success: with rows present the placeholder is hidden,
                            // otherwise the empty-data text and image are shown.
                            showState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }
                    });
        }
    }

    private void loadNextPage() {
        if (!loading) {
            loading = true;
            // Requests the page held in pageIndex; it advances only on success, so after a failure
            // the same page is asked for again.
            loadRequest = ConsultDataManager.getInstance().getPlatformAskBarList(currentActivity, null, getMemberId(), 2, pageIndex, pageSize,
                    new PlatformAskBarCallback(){

                        @Override
                        public void onFailure(String errorSr) {
                            onRequestFinished(false);
                            showLoadFailure(R.string.load_fail, R.string.load_fail);
                        }

                        @Override
                        public void onSuccess(PlatformAskBarEntity entity) {
                            onRequestFinished(true);
                            if (entity != null) {
                                appendItems(entity);
                                increasePage(entity);
                            }
                            showState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }
                    });
        }
    }

    private void appendItems(PlatformAskBarEntity clist) {
        if (clist != null) {
            // Cleared first and set again only when the reply has no next page, so a later reply
            // can turn load-more back on.
            noMoreData = false;
            ArrayList<PlatformQAEntity> itemList = clist.getData();
            if (itemList != null) {
                // A null data list adds nothing, but isNextpage can still close paging.
                adapter.addAll(itemList);
            }
            if (!clist.isNextpage()) {
                listView.setHasMoreData(false);
                noMoreData = true;
            }
        }
    }

    private void setItems(PlatformAskBarEntity clist) {
        if (clist != null) {
            noMoreData = false;
            // Turns load-more back on after a refresh in case an earlier reply had switched it
            // off.
            listView.setHasMoreData(true);
            ArrayList<PlatformQAEntity> itemList = clist.getData();
            if (itemList != null) {
                // The old rows are cleared only when the reply carries a data list; a null list
                // leaves them on screen.
                adapter.clear();
                adapter.addAll(itemList);
            }
            if (!clist.isNextpage()) {
                noMoreData = true;
                listView.setHasMoreData(false);
            }
        }
    }

    private void increasePage(PlatformAskBarEntity entity) {
        // Advances by one on every successful reply, whatever the entity holds.
        pageIndex++;
    }

    private void showLoadFailure(int showTxtID, int StateID) {
        ToastUtils.show(currentActivity, getString(showTxtID));
        showState(getString(StateID), R.drawable.loading_cup);
    }

    private void showState(String txt, int rouceID) {
        // The placeholder panel appears only for an empty list; with rows present the text and
        // drawable arguments are ignored.
        if (isListNotEmpty()) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            // The loading drawable is never drawn; it selects the progress bar instead of the
            // image.
            if (rouceID == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            } else {
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                loadImage.setImageResource(rouceID);
            }
            loadText.setText(txt);
        }
    }

    private boolean isListNotEmpty() {
        // Once true, hasItems stays true until onRequestFinished resets it, even if the adapter is
        // emptied in between.
        if (adapter != null && adapter.getCount() > 0) {
            hasItems = true;
        }
        return hasItems;
    }

    private void onRequestFinished(boolean isSetTime) {
        // Called first in every callback so the next pull can start a request and the refresh and
        // load-more indicators stop whatever the outcome.
        loading = false;
        hasItems = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        // Only successful replies update the stored refresh time.
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Stored in seconds, not milliseconds, under this screen's own preference key.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey("PLATFORM_NO_ANSWER", lastRefreshTime);
        listView.setRefreshTime(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any list or delete request still running when the fragment is destroyed.
        cancleApiRequest(currentActivity,loadRequest);
        cancleApiRequest(currentActivity,deleteRequest);
    }

    private String getMemberId() {
        // Read from the stored account once and cached; if no account exists it stays null and the
        // lookup repeats on the next call.
        if (memberId != null) {
            return memberId;
        }
        AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
        if (accountEntity != null) {
            memberId = accountEntity.getMemberid();
        }
        return memberId;
    }

    private void deleteAnswer(final int position) {
        // The row object is kept so the reply can find its current index with indexOf; if a
        // refresh replaced the rows meanwhile, the index is -1 and nothing is removed.
        final PlatformQAEntity item = answerList.get(position);
        String faqid = item.getFaqid();
        deleteRequest = ConsultDataManager.getInstance().deleteFaq(currentActivity, getMemberId(), faqid, new PlatformActionCallback() {
            @Override
            public void onSuccess(PlatformCommon entity) {
                onDeleteResult(entity, answerList.indexOf(item));
            }

            @Override
            public void onFailure(String errorSr) {
                // A failed request leaves the list unchanged and only shows the delete-error
                // toast.
                ToastUtils.show(currentActivity, getString(R.string.broke_delete_exception));
            }
        });
    }

    private void onDeleteResult(PlatformCommon entity, int pos) {
        // Only a reply whose data equals "1" counts as deleted; anything else, including a null
        // entity, shows the delete-error toast.
        if (entity != null && "1".equals(entity.getData())) {
            if (pos >= 0) {
                // Removes from answerList directly, then notifies the adapter that was built over
                // that list.
                answerList.remove(pos);
                adapter.notifyDataSetChanged();
            }
            ToastUtils.show(currentActivity, getString(R.string.platfom_delete_success));
        } else {
            ToastUtils.show(currentActivity, getString(R.string.broke_delete_exception));
        }
    }
}
