/*
 * Shows the signed-in member's comments a page at a time, with the counter page as the only paging
 * state. afterViewInit goes through onFailedClick, so the first load and each retry both show the
 * loading state and call loadPage; scrolling to the end of the list calls loadPage too. Answers
 * come back to onCommentsLoaded or onError, which end the pull-up state and choose between the
 * list, the empty state, the failed state and a toast.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.adapters.BaseListAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.helper.CommentHelper;
import com.drabetro.cloud.views.LoadingView;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.response.UserCommentResp;
import com.wondertek.cj_yun.R;

/**
 * My comments, opened from the "me" tab when signed in: the member's own comments, newest first,
 * each with its text, the title of the article it is on and its time, a page more as the list
 * scrolls to its end. They come through CommentHelper.loadUserComments, from the CMS or from
 * Changyan when it is on; a failed first page shows the failed state, and a tap loads again.
 */
public class MyCommentActivity extends BaseActivity implements CommentHelper.CommentsListener,
        LoadingView.FailedClickListener {

    /**
     * Page length asked for; a page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView refreshView;
    private LoadingView loadingView;
    private MyCommentAdapter adapter;
    /**
     * 1-based number of the next page to ask for. It moves on only after a page that brought
     * comments, so a failed or empty load asks for the same page again.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_my_comment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new MyCommentAdapter();
    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backView = findView(R.id.tx_indicatorright);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        backView.setOnClickListener(this);
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(R.string.my_comments);
        loadingView = findView(R.id.news_fragment_loadingview);
        loadingView.setFailedClickListener(this);
        refreshView = findView(R.id.newslistview);
        // Only loading at the end of the list is on; pulling down does nothing, so the list is
        // never reloaded from page 1 here.
        refreshView.setPullRefreshEnabled(false);
        refreshView.setScrollLoadEnabled(true);
        refreshView.setOnRefreshListener(new PullToRefreshBases.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBases<ListView> view) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBases<ListView> view) {
                loadPage();
            }
        });
        refreshView.getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {
        onFailedClick();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tx_indicatorright) {
            finishActi(this, 1);
        }
    }

    @Override
    public void onFailedClick() {
        loadingView.showLoading();
        loadPage();
    }

    private void loadPage() {
        // Results go to this screen's onCommentsLoaded and onError. On the CallBack, success calls
        // loadPage again for the same page, and error passes the message on to onError.
        CommentHelper.loadUserComments(this, AccountUtils.getMemberId(this), page, PAGE_SIZE, this, new CallBack() {
            @Override
            public void success() {
                loadPage();
            }

            @Override
            public void error(CyanException e) {
                MyCommentActivity.this.onError(e.error_msg);
            }
        });
    }

    @Override
    public void onCommentsLoaded(UserCommentResp resp) {
        refreshView.onPullUpRefreshComplete();
        // A null answer or a null list counts as zero comments. Example: 20 comments on page 1 are
        // appended, page becomes 2 and more may load; 7 are appended and the end is marked; 0
        // leaves page unchanged and marks the end.
        int count = resp == null || resp.comments == null ? 0 : resp.comments.size();
        if (count > 0) {
            adapter.appendData(resp.comments);
            page++;
        }
        refreshView.setHasMoreData(count >= PAGE_SIZE);
        // Decided on the whole list, not this page: an empty later page keeps the list shown, and
        // only a list with nothing at all shows the empty state.
        if (adapter.getCount() > 0) {
            loadingView.hideLoading();
        } else {
            loadingView.showEmpty();
        }
    }

    @Override
    public void onError(String message) {
        refreshView.onPullUpRefreshComplete();
        // With nothing shown, the failure shows the failed state, whose tap retries through
        // onFailedClick; with comments shown, they stay and only a toast reports it.
        if (adapter.getCount() == 0) {
            loadingView.showLoadFailed();
        } else {
            showToast(message);
        }
    }

    private class MyCommentAdapter extends BaseListAdapter<Comment> {

        MyCommentAdapter() {
            init(MyCommentActivity.this, null);
        }

        @Override
        protected View getItemView(int position, View view, ViewGroup viewGroup) {
            // Reuses the row view the list hands back; only a null view is inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adp_my_comment_item, viewGroup, false);
            }
            // Views are looked up on every bind, new or reused. create_time is divided by 1000
            // before friendly_time_broke formats it, e.g. 1700000000123 becomes "1700000000".
            Comment comment = getItem(position);
            ((TextView) view.findViewById(R.id.my_comment_content)).setText(comment.content);
            ((TextView) view.findViewById(R.id.my_comment_title)).setText(comment.topic_title);
            ((TextView) view.findViewById(R.id.my_comment_time))
                    .setText(TimerUtils.friendly_time_broke(String.valueOf(comment.create_time / 1000)));
            return view;
        }
    }
}
