/*
 * Shows the signed-in member's subscribed platforms as a paged pull-to-refresh list, with keyword
 * search and a swipe action that cancels a subscription. loadSubscriptions is the single request
 * path: page and keyword decide what it asks for, isLoading keeps it to one request at a time, and
 * its callbacks fill subscriptions, advance page and update the status panel. Starting a search
 * stashes the current list in cachedSubscriptions; emptying the search box restores that list and
 * savedPage. Every onResume reloads from page one, and the time of the last successful load is
 * kept under the PLATFORM_MY_SUBSCRIPTION key.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.PlatformAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.drabetro.cloud.entities.PlatformListEntity;
import com.drabetro.swipelistview.PullToRefreshSwipeMenuListView;
import com.drabetro.swipelistview.pulltorefresh.interfaces.IXListViewListener;
import com.drabetro.swipelistview.swipemenu.bean.SwipeMenu;
import com.drabetro.swipelistview.swipemenu.bean.SwipeMenuItem;
import com.drabetro.swipelistview.swipemenu.interfaces.OnMenuItemClickListener;
import com.drabetro.swipelistview.swipemenu.interfaces.SwipeMenuCreator;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class MySubscriptionActivity extends BaseFragmentActivity implements
		TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, IXListViewListener {

	private EditText searchInput;
	private ImageView searchClearIcon;
	private TextView searchButton;
	private RelativeLayout titleLayout;
	private TextView backView, titleText;
	/**
	 * Null or empty means browsing; a non-empty value means search results are shown and savedPage
	 * stays where it was.
	 */
	private String keyword;

	/**
	 * The adapter is built on this list, so every change is followed by notifyDataSetChanged.
	 */
	private List<PlatformDetailEntity> subscriptions;
	/**
	 * Copy of the browsing list taken when a search starts, restored when the search box is
	 * emptied.
	 */
	private List<PlatformDetailEntity> cachedSubscriptions;
	private PlatformAdapter adapter;
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * page is the next page to request, and savedPage remembers the browsing page across a search.
	 * Example: two browsing loads that both report a next page leave page and savedPage at 3. A
	 * search resets page to 1, and clearing it sets page back to 3.
	 */
	private int page = 1, pageSize = 20, savedPage = 1;

	/**
	 * Handle of the latest list request, cancelled when a search starts and in onDestroy.
	 */
	private com.loopj.android.http.RequestHandle requestHandle;
	/**
	 * Keeps loadSubscriptions to one request at a time. finishLoading clears it in both callbacks,
	 * and startSearch forces it false after cancelling the pending request.
	 */
	private boolean isLoading;
	private ImageView loadImage;
	private ProgressBar loadProgress;
	private TextView loadText;
	private RelativeLayout contentLayout;
	/**
	 * Set once the server reports no next page; load-more then only tells the list view there is
	 * no more data.
	 */
	private boolean noMoreData;
	/**
	 * Seconds since the epoch, saved under PLATFORM_MY_SUBSCRIPTION and multiplied by 1000 before
	 * formatting.
	 */
	private long lastRefreshTime;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clean:
			searchInput.setText("");
			break;
		case R.id.tx_indicatorright:
			finishActi(this, 1);
			break;
		// Tapping the status image retries the load, with the spinner showing while the list is
		// empty.
		case R.id.add_load_image:
			showLoadingState(getString(R.string.load_fail_null),
					R.drawable.loading);
			loadSubscriptions();
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_my_subscription;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		subscriptions = new ArrayList<PlatformDetailEntity>();
		cachedSubscriptions = new ArrayList<PlatformDetailEntity>();
	}

	@Override
	protected void initView() {
		titleLayout = (RelativeLayout) findView(R.id.title_layout);
		backView = (TextView) findView(R.id.tx_indicatorright);
		titleText = (TextView) findView(R.id.tx_indicatorcentra);

		searchInput = (EditText) findView(R.id.searchplatform_input);
		searchClearIcon = (ImageView) findView(R.id.search_clean);
		searchButton = (TextView) findView(R.id.searchnews_search);
		BgTool.setTextBgIcon(this, searchButton, R.string.txicon_search, R.color.color_999999);
		searchClearIcon.setOnClickListener(this);
		searchInput.setOnClickListener(this);
		searchInput.addTextChangedListener(this);
		searchInput.setOnEditorActionListener(this);
		titleText.setText(getString(R.string.my_subscribtion));
		BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
		titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
		backView.setOnClickListener(this);
		listView = (PullToRefreshSwipeMenuListView) findView(R.id.listView);
		adapter = new PlatformAdapter(this, subscriptions);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setFastScrollEnabled(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		contentLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
		loadImage = (ImageView) findView(R.id.add_load_image);
		loadImage.setOnClickListener(this);
		loadProgress = (ProgressBar) findView(R.id.add_load_progress);
		loadText = (TextView) findView(R.id.add_load_text);
	}

	@Override
	protected void afterViewInit() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MySubscriptionActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 120dp is converted to pixels for the current screen density.
				deleteItem.setWidth(dpToPx(120));
				deleteItem.setTitle(getString(R.string.attention_cancel));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};

		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position,
					SwipeMenu menu, int index) {
				// The menu position is used unchanged as an index into subscriptions.
				cancelAttention(position);
			}
		});

		lastRefreshTime = XmlUtils.getInstance(this)
				.getKeyLongValue("PLATFORM_MY_SUBSCRIPTION", 0L);
		String time = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
		listView.setRefreshTime(time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts over from page one with an empty list, so the status panel shows the
		// spinner until the reply arrives.
		page = 1;
		savedPage = 1;
		subscriptions.clear();
		adapter.notifyDataSetChanged();
		showLoadingState(getString(R.string.load_fail_null),
				R.drawable.loading);
		loadSubscriptions();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Blank input only shows a hint and returns false; a real search consumes the action.
			if (searchInput.getText().toString().trim().equals("")) {
				showToast(R.string.input_search_content);
			} else {
				closeKeyboard();
				startSearch();
				return true;
			}
		}
		return false;
	}

	private void startSearch() {// 搜索
		// The current list is stashed before clearing, so the browsing results can be restored
		// when the box is emptied.
		cachedSubscriptions.clear();
		cachedSubscriptions.addAll(subscriptions);
		subscriptions.clear();
		adapter.notifyDataSetChanged();
		keyword = searchInput.getText().toString().trim();
		// Cancelling and resetting isLoading matters here: while an earlier request is in flight,
		// loadSubscriptions would otherwise ignore the search.
		cancleApiRequest(this, requestHandle);
		isLoading = false;
		page = 1;
		contentLayout.setVisibility(View.VISIBLE);
		loadSubscriptions();
		// Pull-to-refresh stays off during a search and is turned back on when the search is
		// cleared.
		listView.setPullRefreshEnable(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = searchInput.getText().toString().trim();
		if ("".equals(text)) {// 内容为空
			searchClearIcon.setVisibility(View.GONE);
			// The list changes only if a search was active: the stashed list returns, page goes
			// back to savedPage and refresh is enabled again. Typing and deleting text without
			// searching leaves the list alone.
			if (keyword != null && keyword.length() > 0) {
				contentLayout.setVisibility(View.GONE);
				subscriptions.clear();
				subscriptions.addAll(cachedSubscriptions);
				adapter.notifyDataSetChanged();
				keyword = "";
				page = savedPage;
				listView.setPullRefreshEnable(true);
			}
		} else {// 内容不为空
			searchClearIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onRefresh() {
		// A refresh drops any keyword and reloads page one; handleListResult replaces the list
		// only when that page arrives.
		page = 1;
		keyword = "";
		loadSubscriptions();
	}

	@Override
	public void onLoadMore() {
		if (!noMoreData) {
			loadSubscriptions();
		} else {
			listView.setHasMoreData(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is one ahead of the list index, so position 1 maps to
		// subscriptions.get(0).
		String isblack = subscriptions.get(position - 1).getIsblack();
		// A platform with isblack 1 only shows a toast, and its detail page does not open.
		if ("1".equals(isblack)) {
			ToastUtils.show(this,
					getResources().getString(R.string.platform_isblack));
		} else {
			Intent intent = new Intent(this,
					PublicPlatformDetailActivity.class);
			intent.putExtra("accountid", subscriptions.get(position - 1)
					.getAccountId());
			startActivity(intent);
			AnimationUtil.setAcitiityAnimation(this, 0);
		}
	}

	private void loadSubscriptions() {
		if (!isLoading) {
			isLoading = true;
			// getMemberId gives an empty string when no account is stored, and that value is sent
			// unchanged.
			requestHandle = ConsultDataManager.getInstance().requestMyPlatformList(this, getMemberId(), page,
					pageSize, keyword,
					new ApiCallbacks.PlatformListPageCallback() {
						@Override
						public void onFailure(String errorSr) {
							finishLoading(false);
							showToastAndState(R.string.load_fail,R.string.load_fail);
						}

						@Override
						public void onSuccess(PlatformListEntity entity) {
							// finishLoading runs before the result is applied; on success it also
							// records the refresh time.
							finishLoading(true);
							if (null != entity) {
								handleListResult(entity);
								updatePagination(entity);
							}
							// Runs after the result is applied. If the list has rows the panel is
							// hidden; if not, the no-data image shows.
							showLoadingState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
						}
					});
		}
	}

	private void handleListResult(PlatformListEntity entity) {
		ArrayList<PlatformDetailEntity> entities = entity.getData();
		if (entities != null) {
			// Page one replaces the list and later pages append. A null data array leaves both the
			// list and noMoreData unchanged.
			if (page == 1) {
				subscriptions.clear();
			}
			subscriptions.addAll(entities);
			adapter.notifyDataSetChanged();
			noMoreData = false;
		}

		// isNextpage is checked even when data is null, so a last page always sets noMoreData.
		if (!entity.isNextpage()) {
			noMoreData = true;
			listView.setHasMoreData(false);
		}
	}

	private void showToastAndState(int showTxtID, int StateID) {
		ToastUtils.show(this, getString(showTxtID));
		showLoadingState(getString(StateID), R.drawable.loading_cup);
	}

	private void updatePagination(PlatformListEntity entity) {
		if (entity.isNextpage()) {
			// The page advances only when the server reports another page; savedPage follows while
			// browsing so clearing a search can return to it.
			page++;
			if (keyword == null || keyword.length() == 0) {
				savedPage = page;
			}
		}
	}

	/** 保存上次刷新时间 */
	private void saveRefreshTime() {
		String time = TimerUtils.formatFreshDateTime(System
				.currentTimeMillis());
		// Stored in seconds; afterViewInit multiplies it back to milliseconds.
		lastRefreshTime = System.currentTimeMillis() / 1000;
		XmlUtils.getInstance(this).saveKey(
				"PLATFORM_MY_SUBSCRIPTION", lastRefreshTime);
		listView.setRefreshTime(time);
	}

	/** 设置状态页 */
	private void showLoadingState(String txt, int rouceID) {

		// The panel hides whenever the adapter has rows, whatever text and image are passed. The
		// loading drawable selects the spinner, and any other drawable is shown as the image.
		if (hasData()) {
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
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

	private boolean hasData() {
		// Returns false before the adapter exists.
		return null == adapter ? false : adapter.getCount() > 0;
	}

	private void finishLoading(boolean isSetTime) {
		isLoading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		if (isSetTime) {
			saveRefreshTime();
		}
	}

	/** dp转px */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/** 获取用户ID */
	private String getMemberId() {
		String memberId = "";
		AccountEntity entity = AccountUtils.getAccountEntity(this);
		if (entity != null) {
			memberId = entity.getMemberid();
		}
		return memberId;
	}

	/** 取消关注 */
	private void cancelAttention(final int position) {
		// The item is captured now and found again with indexOf when the reply arrives, because
		// the list may have been reloaded or changed in the meantime.
		final PlatformDetailEntity item = subscriptions.get(position);
		ConsultDataManager.getInstance().cancelSubscribePlatform(this, getMemberId(),
				item.getAccountId(), new ApiCallbacks.PlatformVoteCallback() {
					@Override
					public void onFailure(String errorSr) {
						showToast(R.string.attention_cancel_fail);
					}

					@Override
					public void onSuccess(PlatformCommon entity) {
						handleCancelResult(entity, subscriptions.indexOf(item));
					}
				});
	}

	private void handleCancelResult(PlatformCommon entity, int position) {
		// Only a data value of 1 counts as cancelled; any other value shows the failure toast.
		if ("1".equals(entity.getData())) {
			// The item's current position is removed; nothing is removed if it is no longer listed.
			if (position >= 0) {
				subscriptions.remove(position);
			}
            adapter.notifyDataSetChanged();
			showToast(R.string.attention_cancel_success);
		} else {
			showToast(R.string.attention_cancel_fail);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The last list request is cancelled when the screen goes away, as startSearch also does
		// before a search.
		cancleApiRequest(this, requestHandle);
	}
}
