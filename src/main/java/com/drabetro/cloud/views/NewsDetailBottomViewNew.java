/*
 * Builds the bottom bar of an article detail screen in one of four layouts and routes its buttons
 * to comment, share, collect, like, brightness and text-size actions. A caller first picks a
 * layout with loadNewsItem, which looks up the child views and binds clicks, then calls bindDetail
 * to read the stored collect and like state, decide whether commenting is allowed and build the
 * share dialog. Later taps either change local state (collected, liked, topicId) and the article
 * web view through JavaScript calls, or start comment activities with request code 500. The share
 * dialog calls back into this view through CommentPanelListener, and BottomViewListener lets the
 * host screen veto comment actions or react to navigation.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabetro.cloud.activities.CommentFloorListActivity;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.entities.CollectData;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.ZanData;
import com.drabetro.cloud.helper.CollectStatusHelper;
import com.drabetro.cloud.helper.CommentHelper;
import com.drabetro.cloud.helper.ZanDbUtil;
import com.drabetro.cloud.listener.CommentPanelListener;
import com.drabetro.cloud.webview.CmsWebView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The layout is inflated once in the constructors; every other view reference is filled by
 * findViews and applyMode, so fields stay null until a mode has been applied.
 */
public class NewsDetailBottomViewNew extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, CommentPanelListener {
	private LinearLayout rootView;
	private LinearLayout threeModeLayout;
	private LinearLayout bottomFourContainer;
	private LinearLayout bottomFourLayout;
	private CmsWebView webView;

	private RelativeLayout fourModeWrite;
	private LinearLayout threeModeLl;
	private TextView threeModeComments;
	private TextView threeModeWrites;
	private TextView detailModeWrite;
	private TextView fourModeWrites;
	private TextView threeModeInit;
	private TextView threeModeIv;

	private NewsDetailEntity newsDetail;
	private NewItem newsItem;
	/** 底栏显示模式 */
	private int mode = 3;
	/**
	 * Zero means no comment topic is known yet; in the ChangYan flow a write tap then loads the
	 * topic before opening the reply screen.
	 */
	private long topicId;
	private BottomViewListener listener;

	private LinearLayout bottomLayout;
	private TextView moreBack;
	private TextView moreNext;
	private LinearLayout textSizeLayout;
	private RadioGroup textSizeRadio;
	private ImageView textSizeBack;
	private LinearLayout moreLayout;
	private TextView moreLast;
	private RelativeLayout operationLayout;
	private ImageView operationCollect;
	private TextView operationShare;
	private TextView operationZan;
	private LinearLayout operationWriteLayout;
	private TextView moreButton;
	private LinearLayout lightLayout;
	private SeekBar lightSeekBar;
	private ImageView lightBack;
	private TextView threeModeCommentsClick;
	private TextView fourModeCollect;
	private TextView fourModeCommentClick;
	private TextView fourModeComments;
	private TextView fourModeShare;
	private TextView fourModeBack;

	/**
	 * Read from the local collect and like stores in initCollectAndComment and flipped by
	 * toggleCollect and praise; the share dialog gets a copy of both each time it is built.
	 */
	private boolean collected;
	private boolean liked;
	private ShareDialog shareDialog;
	private Context context;
	private int appId;
	/**
	 * False only during the 500 ms after openCommentFloor starts the list, so a quick second tap
	 * does nothing.
	 */
	private boolean commentPending = true;
	private View shareAnchor;//分享菜单的定位VIew
	private DatabaseProvider<CollectData> collectStore;
	private DatabaseProvider<ZanData> zanStore;
	/**
	 * Computed in initCollectAndComment; gates loadComments, openCommentFloor and the
	 * system-comment write path.
	 */
	private boolean commentEnabled;
	/**
	 * Set while a topic load is in flight so loadComments does not start a second request.
	 */
	private boolean commentLoading = false;

	/**
	 * Set by applyMode and cleared by resetLayouts; while false, setShowView(0) does not reshow
	 * the three- or four-button bar.
	 */
	private boolean layoutShown;

	/**
	 * 内容底栏监听回调
	 */
	public class BottomViewListener {
		/**
		 * 评论列表是否锁定，锁定后不打开评论列表
		 */
		public boolean isCommentLocked() {
			return false;
		}

		/**
		 * 写评论被点击，写评论是否锁定
		 */
		public boolean isWriteLocked() {
			return false;
		}

		/**
		 * 分享弹出框中的更多操作被点击
		 */
		public void onMoreAction() {
		}

		/**
		 * 分享弹出框中的上一个操作被点击
		 */
		public void onPreviousRequested() {
		}

		/**
		 * 打开评论列表之前回调
		 */
		public void onCommentListOpened() {
		}

		/**
		 * 上一条被点击
		 */
		public void onPrevious() {
		}

		/**
		 * 下一条被点击
		 */
		public void onNext() {
		}

		/**
		 * 赞被点击
		 */
		public void onPraiseClicked() {
		}

		/**
		 * 评论主题加载完成
		 */
		public void onCommentsLoaded() {
		}

		public CollectData getCollectData() {
			return null;
		}

	}

	/**
	 * Both framework constructors keep the context, which later casts assume is an Activity, and
	 * inflate the layout straight away.
	 */
	public NewsDetailBottomViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public NewsDetailBottomViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public NewsDetailBottomViewNew(Context context) {
		// Delegates with null attributes, so code-created instances get the same inflated layout.
		this(context, null);
	}

	/**
	 * 初始化布局文件,在使用布局之前调用此方法
	 */
	private void initView() {
		// With this view passed as root, inflate attaches the layout and returns the root, so
		// rootView is this view itself and findView searches the whole bar.
		rootView = (LinearLayout) inflate(context, R.layout.view_newsdetail_bottom, this);
	}

	/**
	 * 加载布局文件
	 */
	public void loadNewsItem(int mode, NewItem newsItem) {
		// Must run before bindDetail: applyMode fills the view fields that setCollected and the
		// click handlers rely on.
		this.mode = mode;
		this.newsItem = newsItem;
		this.appId = newsItem.getAppid();

		applyMode();
	}

	/**
	 * Reapplies the current mode for a new item, then hides the bars, so the bar stays hidden
	 * until another applyMode or an explicit show.
	 */
	public void setNewsItem(NewItem newsItem) {
		this.newsItem = newsItem;
		if (newsItem != null) {
			// A null item keeps the previous appId; applyMode still runs.
			appId = newsItem.getAppid();
		}
		applyMode();
		resetLayouts();
	}

	public void setAppId(int appId) {
		this.appId = appId;
		applyMode();
		resetLayouts();
	}


	/**
	 * Call after loadNewsItem. Order matters: collect and like state must be read before the share
	 * dialog is built, because initShareDialog copies both flags.
	 */
	public void bindDetail(CmsWebView webView, NewsDetailEntity newsDetail, View shareAnchor) {
		this.webView = webView;
		this.newsDetail = newsDetail;
		this.shareAnchor = shareAnchor;
		initCollectAndComment();
		initShareDialog(appId);
	}

	/**
	 * Mode 1 shows the operation row and mode 2 the more row, both through setShowView(0); mode 4
	 * builds the four-button bar; mode 3 and any other value build the three-button bar. Every
	 * path ends by binding the shared panel controls.
	 */
	private void applyMode() {
		layoutShown = true;
		findViews();
		if (mode == 1 || mode == 2) {
			setShowView(0);
		} else if (mode == 4) {
			bottomFourContainer = findView(R.id.newsdetail_bottom_four);
			bottomFourLayout = findView(R.id.bottom_four_linearLayout);
			// The four-button bar gets a fixed light background and gray icon-font glyphs;
			// setCollected later swaps the collect glyph and color.
			bottomFourLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f0f0f0));
			fourModeBack = findView(R.id.bottom_fourmode_back);
			fourModeShare = findView(R.id.four_mode_share);
			fourModeCollect = findView(R.id.four_mode_operation_collect);
			fourModeCommentClick = findView(R.id.fourmode_comments_click);

			fourModeComments = findView(R.id.fourmode_comments);
			// The comment counter starts hidden; setCommentNums shows it once a non-zero count
			// arrives.
			fourModeComments.setVisibility(View.INVISIBLE);
			fourModeWrite = findView(R.id.fourmode_write);
			fourModeWrites = findView(R.id.four_mode_writes);
			fourModeWrite.setBackgroundResource(R.drawable.article_comment_bg_gray);
			BgTool.setTextColorAndIcon(context, fourModeBack, R.string.text_icon_back, R.color.color_666666, true);
			BgTool.setTextColorAndIcon(context, fourModeShare, R.string.text_icon_share, R.color.color_666666, true);
			BgTool.setTextColorAndIcon(context, fourModeCollect, R.string.text_icon_collect, R.color.color_666666, true);
			BgTool.setTextColorAndIcon(context, fourModeCommentClick, R.string.text_icon_comment, R.color.color_666666, true);
			BgTool.setTextColorAndIcon(context, fourModeWrites, R.string.text_icon_comment_microphone, R.color.color_666666, true);

			fourModeBack.setOnClickListener(this);
			fourModeShare.setOnClickListener(this);
			fourModeCollect.setOnClickListener(this);
			fourModeCommentClick.setOnClickListener(this);
			fourModeWrite.setOnClickListener(this);

			bottomFourContainer.setVisibility(VISIBLE);
			// Only the chosen bar stays visible; the brightness, text-size, more and operation
			// rows are all hidden until a panel is requested.
			lightLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			textSizeLayout.setVisibility(View.GONE);
			operationLayout.setVisibility(View.GONE);
		} else {
			threeModeLayout = findView(R.id.newsdetail_bottom_three);
			threeModeLl = findView(R.id.threemode_ll);
			threeModeComments = findView(R.id.threemode_comments);
			threeModeComments.setVisibility(View.INVISIBLE);
			threeModeCommentsClick = findView(R.id.threemode_comments_click);
			threeModeCommentsClick.setOnClickListener(this);
			threeModeIv = findView(R.id.three_mode_iv);
			BgTool.setTextBgIcon(context, threeModeIv, R.string.txicon_three_msg, R.color.color_999999);
			threeModeWrites = findView(R.id.three_mode_writes);
			BgTool.setTextColorAndIcon(context, threeModeWrites, R.string.text_icon_comment_microphone, R.color.color_999999, true);
			threeModeLl.setOnClickListener(this);
			threeModeIv.setOnClickListener(this);

			threeModeLayout.setVisibility(VISIBLE);
			lightLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			textSizeLayout.setVisibility(View.GONE);
			operationLayout.setVisibility(View.GONE);
		}
		bindClicks();
	}


	/**
	 * 获取文章是否被收藏、赞及初始化评论
	 */
	private void initCollectAndComment() {
		// Nothing here runs without an item, so the stores stay null and toggleCollect returns
		// early.
		if (newsItem != null) {
			collectStore = new DatabaseProvider<>(context);
			zanStore = new DatabaseProvider<>(context);
			if (!StringUtils.isEmpty(newsItem.getContentid())) {
				// A content id of "0" or one starting with "#" is matched by URL, but only when a
				// URL exists; otherwise, or for any other id, the lookup uses content id plus site
				// id.
				if (!StringUtils.isEmpty(newsItem.getUrl()) && ("0".equals(newsItem.getContentid()) || newsItem.getContentid().startsWith("#"))) {
					// 为0 或者 #开头的，用URL判断是否收藏 或者赞了
					collected = CollectStatusHelper.isCollectedByUrl(context, collectStore, newsItem.getUrl());
					liked = ZanDbUtil.hasZanByUrl(context, zanStore, newsItem.getUrl());
				} else {
					collected = CollectStatusHelper.isCollectedByContent(context, collectStore, newsItem.getContentid(), newsItem.getSiteid());
					liked = ZanDbUtil.hasZanByContent(context, zanStore, newsItem.getContentid(), newsItem.getSiteid());
				}
				// An empty content id skips the lookup, leaving collected and liked at their
				// earlier values.
				setCollected(collected);
			}
			// Commenting needs the global comment switch; when the built-in comment system is on
			// and appId is 1, the detail must also have comments turned on. Example: system
			// comments on, appId 1, detail null gives false.
			commentEnabled = ActivityUtils.isCanComment(context) && (!ActivityUtils.isOpenSysComment(context) || appId != 1 || (newsDetail != null && newsDetail.isComment_on()));
		}
	}

	private void initShareDialog(int appId) {
		if (newsDetail != null) {
			// Mode 2 remaps the dialog id: appId 2 becomes -8, any other appId becomes -7; other
			// modes pass appId through unchanged.
			int shareAppId = mode == 2 ? (appId == 2 ? -8 : -7) : appId;
			shareDialog = new ShareDialog(context, shareAppId);
			shareDialog.setAppId(appId);
			shareDialog.setNewsDetail(newsDetail, collected);// 分享对象，第二个参数为是否已收藏
			shareDialog.setCommentPanelListener(this);
			shareDialog.init();
			// 根据liked变量决定爱心状态
			shareDialog.setPraised(liked);
			shareDialog.setCollected(collected);
		}
	}

	/**
	 * Drops the old dialog and builds a new one for the given detail; a null detail leaves both
	 * the detail and the dialog unchanged.
	 */
	public void setDetailEntity(NewsDetailEntity detailEntity, int appId) {
		if (detailEntity != null) {
			this.newsDetail = detailEntity;
			this.shareDialog = null;
			initShareDialog(appId);
		}
	}

	/**
	 * These controls exist in every layout, so they are bound on each applyMode whatever the mode.
	 */
	private void bindClicks() {
		// 绑定点击
		lightBack.setOnClickListener(this);
		textSizeBack.setOnClickListener(this);
		moreBack.setOnClickListener(this);
		moreLast.setOnClickListener(this);
		moreNext.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		operationWriteLayout.setOnClickListener(this);
		operationCollect.setOnClickListener(this);
		operationShare.setOnClickListener(this);
		operationZan.setOnClickListener(this);
		textSizeRadio.setOnCheckedChangeListener(this);
		lightSeekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * 初始化内容页各个view
	 */
	private void findViews() {
		bottomLayout = findView(R.id.newsdetail_bottom_layout);
		lightLayout = findView(R.id.newsdetail_bottom_light_layout);
		lightSeekBar = findView(R.id.newsdetail_bottom_light_seekBar);
		lightBack = findView(R.id.newsdetail_bottom_light_back);
		try {
			// Seeds the slider with the current system brightness; if the setting is missing, the
			// exception is logged and the slider keeps its layout value.
			int nowLight = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			lightSeekBar.setProgress(nowLight);
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}

		textSizeLayout = findView(R.id.newsdetail_bottom_textsize_layout);
		textSizeRadio = findView(R.id.newsdetail_bottom_textsize_radio);
		textSizeBack = findView(R.id.newsdetail_bottom_textsize_back);
		// The saved value is used as a child index into the radio group, with 2 as the default;
		// onCheckedChanged saves 0 to 3, so the four buttons must keep that child order.
		int key = XmlUtils.getInstance(context).getKeyIntValue("textSize", 2);
		RadioButton radioButton = (RadioButton) textSizeRadio.getChildAt(key);
		radioButton.setChecked(true);

		moreLayout = findView(R.id.newsdetail_bottom_more_layout);
		moreBack = findView(R.id.newsdetail_bottom_more_back);
		BgTool.setTextBgIcon(context, moreBack, R.string.txicon_bottom_back, R.color.color_666666);

		moreLast = findView(R.id.newsdetail_bottom_more_last);
		BgTool.setTextBgIcon(context, moreLast, R.string.txicon_last_item, R.color.color_666666);

		moreNext = findView(R.id.newsdetail_bottom_more_next);
		BgTool.setTextBgIcon(context, moreNext, R.string.txicon_next_item, R.color.color_666666);

		moreButton = findView(R.id.newsdetail_bottom_more);
		BgTool.setTextBgIcon(context, moreButton, R.string.txicon_more, R.color.color_666666);

		operationLayout = findView(R.id.newsdetail_bottom_operation_layout);
		operationWriteLayout = findView(R.id.newsdetail_bottom_operation_write_layout);
		detailModeWrite = findView(R.id.detail_mode_write);
		BgTool.setTextColorAndIcon(context, detailModeWrite, R.string.text_icon_comment_microphone, R.color.color_999999, true);
		threeModeInit = findView(R.id.three_mode_init);
		// The write prompt text is set in code on every call, not taken from the layout.
		threeModeInit.setText(R.string.write_comment);
		operationCollect = findView(R.id.newsdetail_bottom_operation_collect);
		operationShare = findView(R.id.newsdetail_bottom_operation_share);
		operationZan = findView(R.id.newsdetail_bottom_operation_zan);
	}

	/**
	 * @param modes
	 *            0 默认底栏（服从于mode参数），1 亮度面板，2 字号面板
	 */
	private void setShowView(int modes) {
		// All optional rows are hidden first, so exactly one of them can be shown afterward.
		lightLayout.setVisibility(View.GONE);
		textSizeLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		operationLayout.setVisibility(View.GONE);

		switch (modes) {
			case 1:
				// Opening a panel hides the three- or four-button bar; modes 1 and 2 need nothing
				// extra because their rows were already hidden above.
				if (mode == 3) {
					threeModeLayout.setVisibility(View.GONE);
				}
				if (mode == 4) {
					bottomFourContainer.setVisibility(GONE);
				}
				lightLayout.setVisibility(View.VISIBLE);
				// The brightness panel shows even when write permission is missing; the helper
				// opens the system permission screen in that case.
				ensureWriteSettings();
				break;
			case 2:
				if (mode == 3) {
					threeModeLayout.setVisibility(View.GONE);
				}
				if (mode == 4) {
					bottomFourContainer.setVisibility(GONE);
				}
				textSizeLayout.setVisibility(View.VISIBLE);
				break;
			default:
				if (mode == 1) {
					operationLayout.setVisibility(View.VISIBLE);
				} else if (mode == 2) {
					moreLayout.setVisibility(View.VISIBLE);
				} else if (mode == 3) {
					operationLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
					// After resetLayouts the bar stays hidden here, so closing a panel does not
					// bring back a bar that was deliberately hidden.
					if (layoutShown) {
						threeModeLayout.setVisibility(View.VISIBLE);
					}

				} else if (mode == 4) {
					operationLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
					if (layoutShown) {
						bottomFourContainer.setVisibility(VISIBLE);
					}
				}
				break;
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// Lookups search the whole root view. The mode bars are used only if the root view is
		// missing.
		if (rootView != null) {
			return (T) rootView.findViewById(id);
		} else if (threeModeLayout != null) {
			return (T) threeModeLayout.findViewById(id);
		} else if (bottomFourContainer != null) {
			return (T) bottomFourContainer.findViewById(id);
		} else {
			return null;
		}
	}

    /*-----------------------------------正文点击事件-----------------------------------------------*/

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Buttons from every mode share this handler; ids from different modes that do the same
		// thing share a case.
		switch (v.getId()) {
			// 返回钮
			case R.id.newsdetail_bottom_more_back:
			case R.id.bottom_fourmode_back:
				((Activity) context).finish();
				break;
			// 下一条
			case R.id.newsdetail_bottom_more_next:
				if (listener != null)
					listener.onNext();
				break;
			// 上一条
			case R.id.newsdetail_bottom_more_last:
				if (listener != null)
					listener.onPrevious();
				break;
			// 更多（点击分享）
			case R.id.newsdetail_bottom_more:
			case R.id.four_mode_share:
			case R.id.newsdetail_bottom_operation_share://分享
				showShareMenu();
				break;
			// 亮度、字号面板返回
			case R.id.newsdetail_bottom_light_back:
			case R.id.newsdetail_bottom_textsize_back:
				setShowView(0);
				break;
			case R.id.four_mode_operation_collect://四个tab的收藏
			case R.id.newsdetail_bottom_operation_collect://收藏按钮
				toggleCollect();
				break;
			case R.id.fourmode_comments_click:
			case R.id.three_mode_iv:
			case R.id.threemode_comments_click:
			case R.id.threemode_comments:
				// A host listener may lock the comment list; without a listener the list is never
				// locked.
				if (listener != null && listener.isCommentLocked())
					break;
				openCommentFloor();
				break;
			case R.id.fourmode_write:
			case R.id.threemode_ll://评论布局
			case R.id.newsdetail_bottom_operation_write_layout://写评论
				if (listener != null && listener.isWriteLocked())
					break;
				// With ChangYan comments on, a missing topic id is loaded first and
				// loadComments(true) then opens the reply screen once the topic arrives. With only
				// system comments on, commentEnabled decides. With neither on, a not-allowed toast
				// is shown.
				if (ActivityUtils.isOpenChangYan(context)) {
					if (topicId == 0)
						loadComments(true);
					else
						openReplyComment();
				} else if (ActivityUtils.isOpenSysComment(context)) {
					if (null != listener) {
						listener.isWriteLocked();
					}


					if (commentEnabled) {
						openReplyComment();
					} else {
						ToastUtils.show(context, context.getString(R.string.notcomment));
					}
				} else {
					ToastUtils.show(context, context.getString(R.string.notcomment));
				}
				break;
			case R.id.newsdetail_bottom_operation_zan:
				praise();
				break;
		}
	}

	/**
	 * When commenting is off or no item is set, nothing happens and no toast is shown; a load
	 * already in flight gives a loading toast instead of a new request.
	 */
	public void loadComments(final boolean isComment) {
		if (commentEnabled) {
			if (commentLoading) {
				ToastUtils.show(context, context.getString(R.string.loading_news_comment));
			} else {
				if (newsItem != null) {
					commentLoading = true;
					String content_id = "" + newsItem.getContentid();
					// Asks for page 1 with 10 entries; the callback saves the returned topic id so
					// later write taps go straight to the reply screen.
					CommentHelper.loadTopicComments(context, true, topicId, content_id, 1, 10, appId, new CommentHelper.TopicCommentsListener() {

						@Override
						public void onTopicLoaded(boolean is_full, TopicLoadResp topicLoadResp) {
							commentLoading = false;
							topicId = topicLoadResp.topic_id;
							if (listener != null) {
								listener.onCommentsLoaded();
							}
							if (isComment) {
								openReplyComment();
							}
						}

						@Override
						public void onError(String error) {
							// A failure only clears the loading flag, so the next tap retries; the
							// reply screen is not opened.
							commentLoading = false;
						}
					});
				}
			}
		}
	}

	public void openReplyComment() {
		// Without a bound detail nothing opens. The reply activity gets the topic id (possibly 0),
		// the content id as a string and the app id.
		if (newsDetail != null) {
			Intent toComNewsIntent = new Intent(context, ReplyCommentActivity.class);
			if (context instanceof DetailNewsAudioActivity) {
				// When the host is the audio detail activity, the reply screen is started with the
				// new-task flag.
				toComNewsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK  );
			}
			toComNewsIntent.putExtra("topic_id", topicId);
			toComNewsIntent.putExtra("content_id", "" + newsDetail.getContentid());
			toComNewsIntent.putExtra("app_id", appId);
			((Activity) context).startActivityForResult(toComNewsIntent, 500);
		}
	}

	/**
	 * 正文页主栏赞按钮点击,调用成功会弹出赞成功的提示
	 */
	public void praise() {
		// The listener hears every tap, but the request, the JavaScript call, the local record and
		// the toast happen only on the first like; liked then stays true.
		if (listener != null)
			listener.onPraiseClicked();
		if (newsItem != null && !liked) {
			ApiCallbacks.SilentFailureCallback callback = null;

			ConsultDataManager.getInstance().praise(context, newsItem.getContentid(), newsItem.getSiteid(), AccountUtils.getMemberId(context), callback);

			if (webView != null)
				webView.loadJavascript("javascript:praised()");
			ZanData zanData = new ZanData(newsItem.getContentid(), newsItem.getUrl(), newsItem.getSiteid());
			if (null != zanData) {
				// The like is stored in the store created by initCollectAndComment, so bindDetail
				// must have run with a non-null item.
				DatabaseOperator.getInstance(context).insert(zanStore, zanData);
			}
			liked = !liked;
			if (shareDialog != null)
				shareDialog.setPraised(liked);

			ActivityUtils.getIntegarl(context, "SYS_LIKE");

			ToastUtils.show(context, getResources().getString(R.string.zan_success));
		}
	}

	/**
	 * 打开评论
	 */
	public void openCommentFloor() {
		if (!commentEnabled) {
			ToastUtils.show(context, context.getString(R.string.notcomment));
		} else {
			// The comment list opens only when commenting is enabled and the item has a content
			// id; each failing check shows its own toast.
			if (checkArticleParams()) {
				// The flag blocks a second open until the 500 ms handler below restores it.
				if (commentPending) {
					commentPending = false;
					String content_id = "" + newsItem.getContentid();
					Intent intent = new Intent(context, CommentFloorListActivity.class);
					intent.putExtra("app_id", appId);
					intent.putExtra("topicSourceId", content_id);
					if (listener != null)
						listener.onCommentListOpened();
					((Activity) context).startActivityForResult(intent, 500);
					AnimationUtil.setAcitiityAnimation(((Activity) context), 0);
					// 500ms后恢复标记
					final Handler doubleHandler = new Handler();
					doubleHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							commentPending = true;
							doubleHandler.removeCallbacks(this);
						}
					}, 500);

				}
			}
		}
	}

	/**
	 * 设置评论数
	 */
	public void setCommentNums(int nums) {
		// Either counter may be missing, depending on which bar was built; a count of zero hides
		// the counter but still sets its text to "0".
		if (threeModeComments != null) {
			threeModeComments.setVisibility(nums == 0 ? View.INVISIBLE : View.VISIBLE);
			threeModeComments.setText(nums + "");
		}
		if (fourModeComments != null) {
			fourModeComments.setVisibility(nums == 0 ? View.INVISIBLE : View.VISIBLE);
			fourModeComments.setText(nums + "");
		}
	}

	/**
	 * 正文页主栏收藏按钮点击
	 */
	public void toggleCollect() {
		// A null store means bindDetail never ran with an item; the tap is ignored without a
		// toast.
		DatabaseProvider<CollectData> store = collectStore;
		try {
			if (store == null) {
				return;
			}

			CollectData obj = buildCollectData();

			// A record supplied by the host replaces the one built from the item.
			if (listener != null && listener.getCollectData() != null)
				obj = listener.getCollectData();

			// The current flag chooses the branch: collected items run the uncollect script and
			// pass the record to updateObject; uncollected items run the collect script, insert
			// the record and ask for the collect points.
			if (collected) {
				if (webView != null)
					webView.loadJavascript("javascript:uncollect()");
				if (obj != null) {
					DatabaseOperator.getInstance(context).updateObject(collectStore, obj);
				}

				ToastUtils.show(context, context.getString(R.string.uncollectsuccess));
			} else {
				if (webView != null)
					webView.loadJavascript("javascript:collected()");
				if (obj != null)
					DatabaseOperator.getInstance(context).insert(collectStore, obj);


				ActivityUtils.getIntegarl(context, "SYS_COLLECT");

				ToastUtils.show(context, context.getString(R.string.collectsuccess));
			}

			// The flag flips after the store work, then both the bar icon and the share dialog are
			// updated. Any exception is only logged, so later steps in the block are skipped.
			collected = !collected;
			setCollected(collected);
			shareDialog.setCollected(collected);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测打开评论列表是文章参数是否正确
	 */
	public boolean checkArticleParams() {
		boolean isOpen = false;
		if (newsItem == null) {
			ToastUtils.show(context, context.getString(R.string.article_parameter_wrong));
		} else {
			// Concatenation turns a null id into the text "null", so only an empty or
			// whitespace-only id fails this check.
			String content_id = "" + newsItem.getContentid();
			if (content_id.trim().equals("")) {
				ToastUtils.show(context, context.getString(R.string.article_parameter_wrong));
			} else {
				isOpen = true;
			}
		}
		return isOpen;
	}

	public void setCollected(boolean collected) {
		// Mode 4 swaps the icon-font glyph and color; mode 3 has no collect button and is left
		// unchanged; modes 1 and 2 swap the operation row image.
		if (mode == 4) {
			if (collected) {
				BgTool.setTextColorAndIcon(context, fourModeCollect, R.string.text_icon_collected, R.color.color_fcb600, true);
			} else {
				BgTool.setTextColorAndIcon(context, fourModeCollect, R.string.text_icon_collect, R.color.color_666666, true);
			}
		} else if (mode != 3) {
			if (collected)
				operationCollect.setImageResource(R.drawable.had_collection);
			else
				operationCollect.setImageResource(R.drawable.collection);
		}

	}


	public boolean isCollected() {
		return collected;
	}

	public boolean isPraised() {
		return liked;

	}

	/**
	 * Returns null without an item; otherwise it copies the item into a collect record.
	 */
	private CollectData buildCollectData() {
		if (newsItem != null) {
			StringBuffer strImages = null;

			if (newsItem.getThumbs() != null) {
				List<String> images = newsItem.getThumbs();
				// Thumbnails are joined with "$", for example ["a.jpg", "b.jpg"] becomes
				// "a.jpg$b.jpg"; a null or empty list gives "".
				if (images.size() > 0) {
					strImages = new StringBuffer();
					for (int i = 0; i < images.size(); i++) {
						strImages.append(images.get(i));
						if (i != images.size() - 1) {
							strImages.append("$");
						}
					}
				}
			}

			CollectData obj = new CollectData(newsItem.getContentid(), newsItem.getTitle(), newsItem.getSummary(), newsItem.getThumb(), newsItem.getAppid(), newsItem.getComments(), newsItem.getMenuID(), strImages == null ? "" : strImages.toString(), newsItem.getWapurl(), newsItem.getPalytime(), newsItem.getSiteid());
			obj.setCreated(newsItem.getCreated());
			obj.setPoster_id(newsItem.getPoster_id());
			obj.setVideo(newsItem.getVideo());
			obj.setAudio_url(newsItem.getAudio_url());
			obj.setLive_is_start(newsItem.getLive_is_start());
			obj.setLive_starttime(newsItem.getLive_starttime());
			obj.setLive_stat(newsItem.getLive_stat());
			obj.setThumb_ratio(newsItem.getThumb_ratio());
			// Items with appid 10 are stored with type 1; all others keep the record's default
			// type.
			if (newsItem.getAppid() == 10)
				obj.setType(1);
			return obj;
		} else {
			return null;
		}
	}

    /*-----------------------------------功能界面点击事件-----------------------------------------------*/

	private boolean ensureWriteSettings() {
		boolean pass = true;
		// Writing system brightness needs the special write-settings grant on Android 6.0 and
		// later. Without it, the permission screen opens with request code 102 and false is
		// returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
			((Activity) context).startActivityForResult(intent, 102);
			pass = false;
		}
		return pass;
	}


	/**
	 * 弹出分享菜单
	 */
	public void showShareMenu() {
		// The menu opens only when the dialog and anchor exist and the detail has a share URL,
		// centered at the bottom of the anchor's window.
		if (shareDialog != null && shareAnchor != null) {
			if (!StringUtils.isEmpty(newsDetail.getShare_url())) {
				shareDialog.showAtLocation(shareAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	}

	public boolean isBottomHidden() {
		boolean hidden;
		// Returns false and closes the panel when the brightness or text-size panel is open, and
		// true when neither is open.
		if (lightLayout.getVisibility() == View.VISIBLE || textSizeLayout.getVisibility() == View.VISIBLE) {
			hidden = false;
			setShowView(0);
		} else {
			hidden = true;
		}
		return hidden;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each size button runs its page script and saves its index 0 to 3, which findViews later
		// reads back as a child position. Without a web view, neither happens.
		switch (checkedId) {
			case R.id.newsdetail_bottom_textsize_small:
				if (webView != null) {
					webView.loadJavascript("javascript:smallSize()");
					XmlUtils.getInstance(context).saveKey("textSize", 0);
				}
				break;
			case R.id.newsdetail_bottom_textsize_middle:
				if (webView != null) {
					webView.loadJavascript("javascript:middleSize()");
					XmlUtils.getInstance(context).saveKey("textSize", 1);
				}
				break;
			case R.id.newsdetail_bottom_textsize_big:
				if (webView != null) {
					webView.loadJavascript("javascript:bigSize()");
					XmlUtils.getInstance(context).saveKey("textSize", 2);
				}
				break;
			case R.id.newsdetail_bottom_textsize_biger:
				if (webView != null) {
					webView.loadJavascript("javascript:biggerSize()");
					XmlUtils.getInstance(context).saveKey("textSize", 3);
				}
				break;
			default:
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The slider value is written as the system brightness only when the write-settings grant
		// is held, or on releases before Android 6.0 where none is needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

    /*-------------------------------------------------分享弹出框点击事件-----------------------------*/

	@Override
	public void onCollectRequested() {
		toggleCollect();
	}

	@Override
	public void copyShareUrl() {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (webView != null) {
			if (webView.isShowingWebPage() && !StringUtils.isEmpty(webView.getUrl()) && (webView.getUrl().startsWith("http://") || webView.getUrl().startsWith("https://"))) {
				cmb.setText(webView.getUrl());
			} else {
				cmb.setText(newsDetail.getShare_url());
			}
		} else if (newsDetail != null) {
			cmb.setText(newsDetail.getShare_url());
		}
		ToastUtils.show(context, context.getString(R.string.copyto));
	}

	@Override
	public void showTextSizePanel() {
		// Panel codes for setShowView: 2 shows the text-size panel and 1 shows the brightness
		// panel.
		setShowView(2);
	}

	@Override
	public void notifyPrevious() {
		if (listener != null)
			listener.onPreviousRequested();
	}

	@Override
	public void showLightPanel() {
		setShowView(1);
	}

	@Override
	public void onPraiseRequested() {
		// Share dialog actions reuse the same paths as the bar buttons, with the same guards and
		// toasts.
		praise();
	}

	@Override
	public void onCommentRequested() {
		openCommentFloor();
	}

	@Override
	public void notifyMoreAction() {
		if (listener != null)
			listener.onMoreAction();
	}

	public void setNewsDetailBottomViewListener(BottomViewListener newsDetailBottomViewListener) {
		// Replaces any previous listener; null turns off all callbacks and locks.
		this.listener = newsDetailBottomViewListener;
	}

	/**
	 * 设置文章主题ID
	 */
	public void setTopicId(long id) {
		// Setting a non-zero id lets a ChangYan write tap skip the topic load.
		this.topicId = id;
	}

	public long getTopicId() {
		return topicId;
	}

	public void resetLayouts() {
		// Hides the bars and the brightness panel and clears layoutShown, so closing a panel will
		// not reshow a bar until applyMode runs again.
		layoutShown = false;
		if (threeModeLayout != null) threeModeLayout.setVisibility(GONE);
		if (bottomFourContainer != null) bottomFourContainer.setVisibility(GONE);
		if (lightLayout != null) lightLayout.setVisibility(GONE);
	}
}
