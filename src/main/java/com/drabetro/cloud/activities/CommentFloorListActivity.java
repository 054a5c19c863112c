/*
 * Shows a topic's comments through the Cyan SDK, loading them page by page into a pull-to-refresh
 * list. A pull-down refresh reloads page one and rebuilds the list as a hot-comments section and a
 * newest-comments section, each led by a label entry. Scrolling on loads later pages and appends
 * only their newest comments. currentPage, nextPage, pageCount and loading are shared by both
 * paths, and the loading flag stops a second request from starting while one is in flight. A
 * full-screen loading layout covers the list until the first page arrives, shows the failure or
 * empty state, and retries page one when tapped.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.CommentAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.helper.CommentHelper;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;

/**
 * 分层评论列表的Activity
 */
public class CommentFloorListActivity extends BaseActivity implements PullToRefreshBases.OnRefreshListener<ListView> {

	/**当前页*/
	private int currentPage = 1;
	
	/**总页数*/
	private int pageCount;
	
	/**加载失败时恢复的页码*/
	private int nextPage = 1;
	
	/**每页显示数*/
	private int pageSize = 10;
	
	/**文章标题端ID*/
	private String topicSourceId;
	
	/**话题id*/
	private long topicId;
	
	/**是否正在加载数据*/
	private boolean loading = false;
	
	/**应用的ID*/
	private int appId;
		
	private RelativeLayout titleLayout;
	
	private TextView backButton;
	
	private TextView titleText;
	
	/**
	 * Covers the list while page one is loading, has failed or came back empty; clicking it
	 * retries.
	 */
	private RelativeLayout loadingLayout;
	
	private ImageView loadImage;
	
	private TextView loadText;
	
	private ProgressBar loadProgress;

	private PullToRefreshListView listView;

	/**评论列表的Adapter*/
	private CommentAdapter adapter;
	
	private TextView writeButton;
	
	/**当前的用户是否可以评论*/
	private boolean canComment;
	
	/**
	 * Holds the section label entries followed by their comments, in display order. It is rebuilt
	 * on every first-page load and handed to the adapter.
	 */
	private ArrayList<Comment> comments;
	
	@Override
	protected int getLayoutId() {
		return R.layout.aty_comments_floor;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		topicSourceId = getIntent().getStringExtra("topicSourceId");
		appId = getIntent().getIntExtra("app_id", 0);
		canComment = ActivityUtils.isCanComment(this);
		// Logs in to the SDK only when that option is on and no access token is held yet. Both
		// callbacks ignore the outcome, and nothing here waits for it.
		if (ActivityUtils.isOpenChangYan(this) && CyanSdk.getInstance(this).getAccessToken() == null) {
			ActivityUtils.loginCyanSDK(this,new CallBack() {
				@Override
				public void success() {
				}
				@Override
				public void error(CyanException arg0) {
				}
			});
		}
		
	}

	@Override
	protected void initView() {
		titleLayout = (RelativeLayout) findView(R.id.title_layout);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
		
		backButton = (TextView) findView(R.id.tx_indicatorright);
		backButton.setOnClickListener(this);
		BgTool.setTextBgIcon(this, backButton,R.string.txicon_top_back_48,R.color.color_999999);
		
		titleText = (TextView) findView(R.id.tx_indicatorcentra);
		titleText.setText(R.string.comment_list);
		titleText.setTextColor(getResources().getColor(R.color.color_262626));
		
		findView(R.id.comment_floor_write_layout).setOnClickListener(this);
		listView = (PullToRefreshListView) findView(R.id.comment_floor_listview);
		// Later pages are requested by scroll loading rather than by a pull-up gesture.
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(true);
		listView.setOnRefreshListener(this);
		
		writeButton = (TextView) findView(R.id.comment_floor_write);
		BgTool.setTextColorAndIcon(this, writeButton, R.string.text_icon_comment_microphone,R.color.color_999999, true);
		
		loadingLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
		loadingLayout.setOnClickListener(this);
		loadImage = (ImageView) findView(R.id.add_load_image);
		loadText = (TextView) findView(R.id.add_load_text);
		loadProgress = (ProgressBar) findView(R.id.add_load_progress);
	}

	/**
	 * Clears the loading flag and ends both refresh indicators. Every success and failure path
	 * reaches this, so the next refresh can start a request.
	 */
	private void finishRefresh() {
		loading = false;
		listView.onPullDownRefreshComplete();
		listView.onPullUpRefreshComplete();
	}

	@Override
	protected void afterViewInit() {
		adapter = new CommentAdapter(this, topicSourceId,appId);
		comments = new ArrayList<Comment>();
		// These are placeholder label entries with comment_id 0 whose content is the section
		// title. Both stay on screen until the first response replaces the list.
		comments.add(createCommentItem(0, getResources().getString(R.string.hots_comment)));
		comments.add(createCommentItem(0, getResources().getString(R.string.new_comment)));
		adapter.setComments(comments);
		currentPage = 1;
		nextPage = 1;
		listView.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		showLoadState(R.drawable.loading, R.string.loading);
		((ListView) listView.getRefreshableView()).setAdapter(adapter);
		// Starts a pull-down refresh after 50 ms. The listener set in initView receives it in
		// onPullDownToRefresh, which calls loadFirstPage.
		listView.doPullRefreshing(true,50L);
		((ListView) listView.getRefreshableView()).setSelector(new BitmapDrawable());
	}
	
	private Comment createCommentItem(int id,String content){
		Comment c = new Comment();
		c.content = content;
		c.comment_id = id;
		return c;
	}

	/**
	 * Requests page one, and an empty or blank topicSourceId aborts with a toast. topicId is still
	 * 0 until a first response has filled it from data.topic_id.
	 */
	private void loadFirstPage() {
		if (topicSourceId == null || topicSourceId.trim().equals("")) {
			showToast(R.string.article_parameter_wrong);
			finishRefresh();
			return;
		}
		loading = true;
		currentPage = 1;
		CommentHelper.loadTopicComments(this, true, topicId, topicSourceId, currentPage, pageSize, appId, new CommentHelper.TopicCommentsListener() {
			
			@Override
			public void onError(String errStr) {
				onLoadFailed(true);
			}

			@Override
			public void onTopicLoaded(boolean isHotComments,TopicLoadResp data) {
				if (data == null) {
					onLoadFailed(true);
					return;
				}
				onCommentsLoaded(true, data);
			}

		});
	}
	
	/**
	 * Applies a response. For page one it replaces the whole list and computes pageCount; for
	 * later pages it appends data.comments and advances currentPage.
	 */
	private void onCommentsLoaded(boolean isLoadFirstPage, TopicLoadResp data) {
		if (isLoadFirstPage) {
			loading = false;
			finishRefresh();
			String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
			listView.setLastUpdatedLabel(label);
			topicId = data.topic_id;
			adapter.setTopicId(topicId);
			// A label is added only for a section that came back non-empty, so an empty response
			// leaves the list empty and shows the empty state below.
			comments.clear();
			if(data.hots != null && !data.hots.isEmpty() && data.hots.size() != 0){
				comments.add(createCommentItem(0,getResources().getString(R.string.hots_comment)));
				comments.addAll(data.hots);
			}
			if(data.comments != null && !data.comments.isEmpty() && data.comments.size() != 0){
				comments.add(createCommentItem(0,getResources().getString(R.string.new_comment)));
				comments.addAll(data.comments);
			}
			int count = data.cmt_sum;
			// This is the ceiling of cmt_sum over pageSize. With 23 comments and pageSize 10, 23 %
			// 10 = 3, so 2 + 1 = 3 pages; 20 comments give exactly 2.
			pageCount = (count % pageSize == 0) ? count / pageSize : count / pageSize + 1;
			// Page one is done, so the next request asks for page 2.
			currentPage = 2;
			nextPage = 2;
			adapter.setComments(comments);
			if (comments.isEmpty() || comments.size() == 0) {
				loadingLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
				showLoadState(R.drawable.loading_sofa,R.string.load_fail_null);
			}else {
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			// nextPage follows the page after the last one loaded, which is the value onLoadFailed
			// restores.
			currentPage ++;
			nextPage = currentPage;
			adapter.appendComments(data.comments);
			finishRefresh();
		}
	}

	/**
	 * A first-page failure switches the loading layout to the failure image only while that layout
	 * is still showing. A failed refresh therefore leaves already loaded comments on screen. A
	 * later-page failure resets currentPage to nextPage.
	 */
	private void onLoadFailed(boolean isLoadFirstPage) {
		finishRefresh();
		if (isLoadFirstPage) {
			if (loadingLayout.getVisibility() == View.VISIBLE) {
				showLoadState(R.drawable.loading_cup,R.string.load_fail);
			}
		} else {
			currentPage = nextPage;
		}
	}
	
	private void loadNextPage() {
		loading = true;
		CommentHelper.loadTopicComments(CommentFloorListActivity.this, false, topicId, topicSourceId, currentPage, pageSize, appId, new CommentHelper.TopicCommentsListener() {
			
			@Override
			public void onError(String errStr) {
				onLoadFailed(false);
			}

			@Override
			public void onTopicLoaded(boolean isHotComments,TopicLoadResp data) {
				if (data == null) {
					onLoadFailed(false);
					return;
				}
				onCommentsLoaded(false, data);
			}
		});
	}

	
	@Override
	public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
		if (!loading) {
			loadFirstPage();
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
		if (!loading) {
			// currentPage - 1 is the number of pages already loaded. With pageCount 3: after page
			// one currentPage is 2, and 1 < 3 loads page 2. After page 3 it is 4, and 3 < 3 fails,
			// so the no-more-data toast is shown.
			if (currentPage -1 < pageCount) {
				loadNextPage();
			} else {
				finishRefresh();
				listView.setHasMoreData(false);
				showToast(R.string.dataisover);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 500 is the request code used when opening ReplyCommentActivity, so a successful
			// reply reloads page one to show the new comment.
			case 500:
				loadFirstPage();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_floor_write_layout:
			// Writing needs both permission and a topicSourceId. topicId is passed as it stands,
			// which is 0 if no page has loaded yet.
			if(canComment){
				if (topicSourceId == null || topicSourceId.trim().equals("")) {
					showToast(R.string.article_parameter_wrong);
					return;
				}
				Intent intent = new Intent(this, ReplyCommentActivity.class);
				intent.putExtra("topic_id", topicId);
				intent.putExtra("content_id", topicSourceId);
				intent.putExtra("app_id", appId);
				startActivityForResult(intent, 500);
			}else{
				showToast(getString(R.string.notcomment));
			}
			break;
		case R.id.tx_indicatorright:
			finishActi(this, 1);
			break;
		// Tapping the loading layout retries page one unless a request is already running.
		case R.id.news_content_BigImageView:
			if (!loading) {
				showLoadState(R.drawable.loading, R.string.loading);
				loadFirstPage();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The loading drawable is never set as an image; it selects the progress bar instead. Any
	 * other drawable id is shown in the image view.
	 */
	private void showLoadState(int stateId,int textId){
		loadText.setText(textId);
		if(stateId == R.drawable.loading){
			loadProgress.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.GONE);
		}else{
			loadImage.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadImage.setImageResource(stateId);
		}
	}
	
}
