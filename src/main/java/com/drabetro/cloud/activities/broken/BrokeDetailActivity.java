/*
 * Shows the full detail of one broke report passed in through the intent. It reads the list item
 * and display settings, shows a loading overlay, and requests the detail by report id. On success
 * it fills the header, builds text, image, audio and video views, adds the reply and related-news
 * block, and binds the comment and share bottom bar. The overlay's image doubles as a retry
 * button, and isLoading keeps requests from overlapping. Audio players live in shared AppData
 * maps; they are paused in onPause and cleared before each rebuild and in onDestroy.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.BrokeDetailItem;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeItemMediaData;
import com.drabetro.cloud.entities.BrokeMedia;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.helper.CommentHelper;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.views.AudioPlayerView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class BrokeDetailActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;

    /**
     * Overlay covering the content while loading or after failure; showLoadState switches it
     * between spinner mode and icon mode.
     */
    private RelativeLayout bigImageLayout;
    private ImageView addLoadImage;
    private TextView addLoadText;
    private ProgressBar addLoadProgress;

    private LinearLayout contentLayout;

    /**
     * List entry from the "entity" extra. Its report id drives the request, read marking and
     * comment binding, and its status decides whether the bottom bar is shown.
     */
    private BrokeItem brokeItem;
    /**
     * Full detail from the server, null until a request succeeds; loadComments and
     * updateShareEntity depend on it.
     */
    private BrokeDetailItem brokeDetail;
    /**
     * Settings from the "settingsEntity" extra; when null, the comment controls and the read count
     * are hidden.
     */
    private NewsBrokeSettingItem settingItem;
    private NewsDetailEntity newsDetail;

    /**
     * Pixel size of the square play icon drawn over video thumbnails.
     */
    private int brokeImageSize;
    /**
     * Vertical margin placed around the generated text, image and video views.
     */
    private int margin;
    /**
     * Read once in initData; when false, the comment buttons only show a toast.
     */
    private boolean isChangyanOpen;
    private AppData appData;
    private LinearLayout commentLayout;
    private TextView commentsCountText;
    private View commentsClickView;
    private NewsDetailBottomViewNew bottomView;
    /**
     * Image URLs in display order; each image's click index is its position here, so the preview
     * opens on the picture that was tapped.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * Lets status 2 and 3 reports show a different tag when the viewer is the author.
     */
    private boolean isMyBroke = false;
    /**
     * When true, a back press also starts BrokeMineActivity.
     */
    private boolean isFromEdit = false;
    /**
     * Handle of the last detail request, cancelled in onDestroy.
     */
    private com.loopj.android.http.RequestHandle apiRequest;
    /**
     * True while a detail request is in flight; it blocks retries and repeated calls to
     * requestDetail.
     */
    private boolean isLoading;

    @Override
    public void onClick(View v) {
        // Handles clicks from the views that initView registers with this activity as listener.
        switch (v.getId()) {
            case R.id.broke_comment_operation_layout:
                if(isChangyanOpen) {
                    // A topic id of 0 means the comment topic is not loaded yet, so it is loaded
                    // instead of opening the reply box.
                    if (bottomView.getTopicId() == 0) {
                        bottomView.loadComments(true);
                    } else {
                        bottomView.openReplyComment();
                    }
                }else{
                    showToast(getString(R.string.notcomment));
                }
                break;
            case R.id.broke_comments_click:
                if(isChangyanOpen) {
                    bottomView.openCommentFloor();
                }else{
                    showToast(getString(R.string.notcomment));
                }
                break;
            case R.id.broke_comment_share:
                bottomView.showShareMenu();
                break;

            case R.id.tx_indicatorleft:
                // The back icon sends a synthetic back key through onKeyDown, so it follows the
                // same isFromEdit routing as the hardware key.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
                break;


            // Retry only when no request is pending; the overlay switches to the spinner before
            // the new request starts.
            case R.id.add_load_image://重试
                if (!isLoading) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    requestDetail();
                }
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.broke_detail_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The brokeItem and settingItem read here are consulted by initView and afterViewInit.
        appData = AppData.getInstance();
        isChangyanOpen = ActivityUtils.isOpenChangYan(this);
        if (getIntent() != null) {
            brokeItem = (BrokeItem) getIntent().getSerializableExtra("entity");
            settingItem = (NewsBrokeSettingItem) getIntent().getSerializableExtra("settingsEntity");
            // Missing extras default to false.
            isMyBroke = getIntent().getBooleanExtra("isMyBroke", false);
            isFromEdit = getIntent().getBooleanExtra("isFromEdit", false);
        }
        // DIMEN_64PX becomes the width and height of the video play icon.
        brokeImageSize = getResources().getDimensionPixelSize(R.dimen.DIMEN_64PX);
        margin = getResources().getDimensionPixelSize(R.dimen.DIMEN_10PX);
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));

        backButton = (TextView) findView(R.id.tx_indicatorleft);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);

        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        titleText.setText(getString(R.string.broke_newsdetail));

        bigImageLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        addLoadImage = (ImageView) findView(R.id.add_load_image);
        addLoadImage.setOnClickListener(this);
        addLoadText = (TextView) findView(R.id.add_load_text);
        addLoadProgress = (ProgressBar) findView(R.id.add_load_progress);


        contentLayout = (LinearLayout) findView(R.id.broke_detail_content);
        commentLayout = (LinearLayout) findView(R.id.broke_detail_comment);
        commentsCountText = (TextView) findView(R.id.broke_comments_count);
        commentsClickView = findView(R.id.broke_comments_click);

        View brokeCommentOperationLayout = findView(R.id.broke_comment_operation_layout);
        brokeCommentOperationLayout.setOnClickListener(this);
        commentsClickView.setOnClickListener(this);

        findView(R.id.broke_comment_share).setOnClickListener(this);

        // The bottom bar is shown only for list status "2", "3" or "4"; a null brokeItem or any
        // other status hides it.
        if (brokeItem != null && ("2".equals(brokeItem.getStatus()) || "3".equals(brokeItem.getStatus()) || "4".equals(brokeItem.getStatus()))) {
            findView(R.id.broke_detail_bottom).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.broke_detail_bottom).setVisibility(View.GONE);
        }

        // Tints the comments button background with the theme colour; SRC_ATOP keeps the
        // drawable's shape.
        commentsClickView.getBackground().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);

        TextView tv_comment = (TextView) findView(R.id.broke_comment_write_mode);
        BgTool.setTextBgIcon(this, tv_comment, R.string.txicon_edit, R.color.color_999999);

        // Comment controls appear only when settings exist and enable_comment is 1; INVISIBLE
        // rather than GONE keeps their space in the layout.
        if (settingItem != null && settingItem.getEnable_comment() == 1) {
            brokeCommentOperationLayout.setVisibility(View.VISIBLE);
            commentsClickView.setVisibility(View.VISIBLE);
            commentsCountText.setVisibility(View.VISIBLE);
            commentsCountText.setTextColor(ActivityUtils.getThemeColor(this));
        } else {
            brokeCommentOperationLayout.setVisibility(View.INVISIBLE);
            commentsClickView.setVisibility(View.INVISIBLE);
            commentsCountText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void afterViewInit() {
        // The bottom view is set up first because a successful request calls bottomView.bindDetail
        // and loadComments.
        setupBottomView();

        loadDetail();
    }

    private void setupBottomView() {
        //评论
        bottomView = (NewsDetailBottomViewNew) findView(R.id.view_newsdetail_bottom);
        // Minimal item that identifies the report to the comment bar: app id 210, the same module
        // id loadComments passes, content id set to the report id, and thumb set to the title.
        // brokeItem is dereferenced, so the "entity" extra must be present.
        NewItem newItem = new NewItem();
        newItem.setAppid(210);
        newItem.setContentid(brokeItem.getReportid());
        newItem.setThumb(brokeItem.getTitle());
        bottomView.setNewsItem(newItem);
        bottomView.resetLayouts();
        setBottomViewListener();
    }

    private void setBottomViewListener() {
        // Bottom-bar events are handled by BrokeDetailActivityClosure, which gets this activity
        // and the bottom view.
        NewsDetailBottomViewNew.BottomViewListener newsDetailBottomViewListener = new BrokeDetailActivityClosure(this,
                bottomView);
        bottomView.setNewsDetailBottomViewListener(newsDetailBottomViewListener);
    }


    /**
     * 加载详情
     */
    final void loadDetail() {
        // The overlay and spinner are shown before any other work.
        bigImageLayout.setVisibility(View.VISIBLE);
        showLoadState(R.drawable.loading, R.string.loading);
        if(brokeItem!=null){
            // The report is marked read locally even when the request cannot start.
            NewsReadedUtils.markReaded(BrokeDetailActivity.this,brokeItem.getReportid());
        }
        // The request runs only with an item, a non-empty report id and network access; otherwise
        // isLoading is reset and the no-data state shown, so the retry image accepts taps.
        if (brokeItem != null && !StringUtils.isEmpty(brokeItem.getReportid()) && AppUtil.isNetworkAvailable(this)) {
            requestDetail();
        } else {
            isLoading = false;
            showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
        }
    }

    private void requestDetail() {
        // The flag is set before the call and cleared in both callbacks, so a second call during a
        // request does nothing.
        if (!isLoading) {
            isLoading = true;
            if (brokeItem != null) {
                // The returned handle is kept so onDestroy can cancel the request.
                apiRequest = ConsultDataManager.getInstance().requestBrokeDetail(this, brokeItem.getReportid(), new ApiCallbacks.BrokeDetailCallback() {
                    @Override
                    public void onFailure(String errorSr) {
                        // On failure the server message is toasted and the failure icon shown;
                        // because that icon is addLoadImage, tapping it retries.
                        isLoading = false;
                        ToastUtils.show(BrokeDetailActivity.this, errorSr);
                        showLoadState(R.drawable.loading_cup, R.string.load_fail);
                    }

                    @Override
                    public void onSuccess(BrokeDetailItem entity) {
                        // Stored before updateShareEntity, which reads brokeDetail.
                        brokeDetail = entity;
                        updateShareEntity();
                        bigImageLayout.setVisibility(View.GONE);
                        isLoading = false;
                        // A non-empty stat_url triggers a statistics request through
                        // CTMediaCloudRequest.
                        if (!TextUtils.isEmpty(entity.getStat_url())) {
                            CTMediaCloudRequest.getInstance().requestStartTJ(entity.getStat_url());
                        }
                        showDetail(entity);
                    }
                });
            }
        }
    }

    private void showDetail(BrokeDetailItem entity) {
        // A null entity shows the failure state again, re-showing the overlay that onSuccess has
        // just hidden.
        if (entity != null) {
            fillHeaderInfo(entity);
            fillMediaContent(entity);
            fillCommentArea(entity);
            // Comments are loaded only after the content is built.
            bottomView.loadComments(false);
        } else {
            ToastUtils.show(this, getString(R.string.load_fail));
            showLoadState(R.drawable.loading_cup, R.string.load_fail);
        }
    }

    /**
     * 头部信息
     */
    private void fillHeaderInfo(BrokeDetailItem entity) {
        // The header is filled straight from the detail entity.
        findView(R.id.broke_detail_location_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.broke_detail_location)).setText(entity.getLocation());
        // An enable_anonymity of "0" shows the broke_no_name string in place of the author.
        if ("0".equals(entity.getEnable_anonymity())) {
            ((TextView) findViewById(R.id.broke_detail_author)).setText(R.string.broke_no_name);
        } else {
            ((TextView) findViewById(R.id.broke_detail_author)).setText(entity.getAuthor());
        }
        ((TextView) findViewById(R.id.broke_detail_title)).setText(entity.getTitle());

        ((TextView) findViewById(R.id.broke_detail_brand)).setText(entity.getBrand());

        // The read count is shown only when is_show_pv is 1; a null pv is formatted as 0, e.g.
        // "broke_read_count" with 0.
        if(settingItem!=null&&settingItem.getIs_show_pv()==1){
            ((TextView) findViewById(R.id.broke_detail_readcounts)).setText(String.format(getString(R.string.broke_read_count), ((entity.getPv()==null)?0:entity.getPv())));
        }else{
            ((TextView) findViewById(R.id.broke_detail_readcounts)).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.broke_detail_created)).setText(entity.getPublished());
        // Status tag mapping: 1 gives the "no" tag; 2 and 3 give "ing" for the viewer's own report
        // and "wait" otherwise; 4 gives "had"; any other number gives "check". An empty status
        // leaves the image unchanged.
        if (!StringUtils.isEmpty(entity.getStatus())) {
            int status = Integer.valueOf(entity.getStatus());
            int statusResId;
            switch (status) {
                case 1:
                    statusResId = R.drawable.broke_deal_tag_no_ver2;
                    break;
                case 2:
                    statusResId = isMyBroke ? R.drawable.broke_deal_tag_ing_ver2 : R.drawable.broke_deal_tag_wait_ver2;
                    break;
                case 3:
                    statusResId = isMyBroke ? R.drawable.broke_deal_tag_ing_ver2 : R.drawable.broke_deal_tag_wait_ver2;
                    break;
                case 4:
                    statusResId = R.drawable.broke_deal_tag_had_ver2;
                    break;
                default:
                    statusResId = R.drawable.broke_deal_tag_check_ver2;
                    break;
            }
            ((ImageView) findViewById(R.id.broke_detail_status)).setImageResource(statusResId);
        }
    }

    /**
     * 内容部分
     */
    private void fillMediaContent(BrokeDetailItem entity) {
        // Old views and URLs are cleared so a reload does not duplicate content.
        contentLayout.removeAllViews();
        photoUrls.clear();
        List<BrokeMedia> mediaList = entity.getDatainfo();
        if (mediaList != null) {
            int imageCount = 0;
            int audioCount = 0;
            LinearLayout imageLayout;
            //释放旧媒体资源
            releaseMediaResources();
            // Type codes: "1" text, "2" image, "3" audio (only with data), "4" video; any other
            // type adds nothing.
            for (int i = 0; i < mediaList.size(); i++) {
                String type = mediaList.get(i).getType();
                if ("1".equals(type)) {//文本
                    TextView text = (TextView) createMediaView(1, mediaList.get(i));
                    text.setText(mediaList.get(i).getText());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.DIMEN_34PX));
                    contentLayout.addView(text);
                }
                // Each image sits in its own grey wrapper. Its click index is imageCount, e.g.
                // text, image, text, image gives the two images the indices 0 and 1 into
                // photoUrls.
                if ("2".equals(type)) {//图片
                    imageLayout = new LinearLayout(this);
                    imageLayout.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
                    ImageView image = (ImageView) createMediaView(2, mediaList.get(i));
                    String url = mediaList.get(i).getUrl();
                    ImageLoadUtils.displayImage2(BrokeDetailActivity.this, url, image, R.drawable.loading_more_default_bg, ImageOptionsUtils.getListOptions(1));
                    imageLayout.addView(image);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
                    imageLayout.setLayoutParams(lp);
                    contentLayout.addView(imageLayout);
                    image.setOnClickListener(new ItemClickListener(2, imageCount));
                    photoUrls.add(url);
                    imageCount++;
                }
                // Each audio item gets a new MediaPlayer keyed in AppData by audio URL plus
                // audioCount, so the second audio with URL U is stored as "U1". Its view is keyed
                // by the URL alone.
                if ("3".equals(type) && mediaList.get(i).getData() != null) {//语音
                    BrokeItemMediaData mediaData = mediaList.get(i).getData();
                    MediaPlayer mMediaPlayer = new MediaPlayer();
                    AudioPlayerView audioLayout = new AudioPlayerView(this, audioCount);
                    audioLayout.setMediaData(mediaData);
                    appData.addPlayerMap(mediaData.getAudio() + audioCount, mMediaPlayer);
                    audioLayout.setPlayer(mMediaPlayer, mediaData.getAudio());
                    appData.addBrokeAudioViewMap(mediaData.getAudio(), audioLayout);
                    contentLayout.addView(audioLayout);
                    audioCount++;
                }
                // Child 0 of the layout from createMediaView is the thumbnail ImageView. The video
                // is added only when its data and thumb are non-null.
                if ("4".equals(type)) {//视频
                    RelativeLayout video = (RelativeLayout) createMediaView(4, mediaList.get(i));
                    ImageView videoImage = (ImageView) video.getChildAt(0);
                    if (mediaList.get(i).getData() != null && mediaList.get(i).getData().getThumb() != null) {
                        String url = mediaList.get(i).getData().getThumb().getUrl();
                        String transcode = mediaList.get(i).getData().getTranscode();
                        String videoUrl = mediaList.get(i).getData().getVideo();
                        // When transcode is not "0", the video is added only if the thumbnail URL
                        // is non-empty, and tapping it plays videoUrl. When transcode is "0", a
                        // transcoding placeholder is shown with no click listener.
                        if (!"0".equals(transcode)) {
                            if (!TextUtils.isEmpty(url)) {
                                ImageLoadUtils.displayImage2(BrokeDetailActivity.this, url, videoImage, R.drawable.loading_more_default_bg, ImageOptionsUtils.getListOptions(1));
                                video.setOnClickListener(new ItemClickListener(4, videoUrl));
                                contentLayout.addView(video);
                            }
                        } else {
                            videoImage.setImageResource(R.drawable.broke_video_transcoding);
                            contentLayout.addView(video);
                        }
                    }
                }
            }
        }
    }


    /**
     * 加载状态提示
     */
    private void showLoadState(int drawableId, int strId) {
        // The loading drawable id selects spinner mode; any other id is shown in addLoadImage,
        // which is also the retry target.
        bigImageLayout.setVisibility(View.VISIBLE);
        addLoadText.setText(strId);
        if (drawableId == R.drawable.loading) {
            addLoadProgress.setVisibility(View.VISIBLE);
            addLoadImage.setVisibility(View.GONE);
        } else {
            addLoadImage.setVisibility(View.VISIBLE);
            addLoadProgress.setVisibility(View.GONE);
            addLoadImage.setImageResource(drawableId);
        }
    }

    /**
     * 动态生成控件
     */
    private View createMediaView(int type, BrokeMedia brokeMedia) {
        // Uses the same type codes as fillMediaContent and gives each new view its own layout
        // params.
        View view;
        // Starts as match_parent in both directions; each case adjusts width, height or margins.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        switch (type) {
            case 1:
                view = new TextView(this);
                linearParams.setMargins(0, margin, 0, margin);
                view.setLayoutParams(linearParams);
                break;
            case 2:
                ImageView image = new ImageView(this);
                linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                linearParams.setMargins(0, 0, 0, margin);
                // FIT_XY together with adjustViewBounds and a wrap_content height lets the image
                // take the full width and size its height from its bounds.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setAdjustViewBounds(true);
                image.setLayoutParams(linearParams);
                view = image;
                break;
            case 3:
                TextView audio = new TextView(this);
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                audio.setGravity(Gravity.CENTER);
                audio.setLayoutParams(linearParams);
                view = audio;
                break;
            case 4:
                // Grey RelativeLayout with the thumbnail as child 0 at the fixed DIMEN_450PX
                // height and a centred brokeImageSize play icon on top; fillMediaContent relies on
                // that child order.
                RelativeLayout videoLayout = new RelativeLayout(this);
                linearParams.setMargins(0, margin, 0, margin);
                videoLayout.setLayoutParams(linearParams);
                videoLayout.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.DIMEN_450PX));
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView videoThumb = new ImageView(this);
                videoThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                videoThumb.setLayoutParams(relativeParams);
                videoLayout.addView(videoThumb);
                RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(brokeImageSize, brokeImageSize);
                relativeParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView playThumb = new ImageView(this);
                playThumb.setImageResource(R.drawable.album_pause);
                playThumb.setLayoutParams(relativeParams1);
                videoLayout.addView(playThumb);
                view = videoLayout;
                break;
            default:
                // An unknown type yields an empty View.
                view = new View(this);
                break;
        }
        return view;
    }


    /**
     * 评论区
     */
    private void fillCommentArea(BrokeDetailItem entity) {
        // The local commentLayout below shadows the field, so the field is reached as
        // this.commentLayout when the block is added.
        commentLayout.removeAllViews();
        boolean isVisible = false;
        RelativeLayout commentLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.broke_detail_comment, null);
        LinearLayout dealView = (LinearLayout) commentLayout.findViewById(R.id.broke_detail_deal);
        TextView dealTime = (TextView) commentLayout.findViewById(R.id.broke_deal_time);
        TextView dealStatus = (TextView) commentLayout.findViewById(R.id.broke_deal_status);
        TextView dealMessage = (TextView) commentLayout.findViewById(R.id.broke_deal_message);
        // The reply section is shown unless the reply status is "2" or "5". Its time and message
        // rows are hidden when empty, and the status text comes from
        // ActivityUtils.getBrokeTagString.
        if (entity.getReply() != null && !TextUtils.isEmpty(entity.getReply().getStatus())) {
            String type = entity.getReply().getStatus();
            if (! "2".equals(type)&&!"5".equals(type)) {
                dealView.setVisibility(View.VISIBLE);
                isVisible = true;
            } else {
                dealView.setVisibility(View.GONE);
            }
            String time = entity.getReply().getReplied();
            if (StringUtils.isEmpty(time)) {
                dealTime.setVisibility(View.GONE);
            } else {
                dealTime.setVisibility(View.VISIBLE);
                dealTime.setText(TimerUtils.friendly_time_broke(time));
            }
            dealStatus.setText(ActivityUtils.getBrokeTagString(this, type));
            if (StringUtils.isEmpty(entity.getReply().getMessage())) {
                dealMessage.setVisibility(View.GONE);
            } else {
                dealMessage.setVisibility(View.VISIBLE);
                dealMessage.setText(entity.getReply().getMessage());
            }
        } else {
            dealView.setVisibility(View.GONE);
        }
        LinearLayout brokeReference = (LinearLayout) commentLayout.findViewById(R.id.broke_detail_reference);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        brokeReference.removeAllViews();
        List<NewItem> joininfos = entity.getJoininfo();
        // Each related news item becomes one inflated row; only the first row shows the top line
        // and tag. A click opens the news detail with the whole list and the row's position.
        for (int i = 0; i < joininfos.size(); i++) {
            View reference = LayoutInflater.from(this).inflate(R.layout.view_broke_reference, null);
            View broke_reference_top_line = reference.findViewById(R.id.broke_reference_top_line);
            TextView broke_reference_name = (TextView) reference.findViewById(R.id.broke_reference_name);
            TextView broke_reference_top_tag = (TextView) reference.findViewById(R.id.broke_reference_top_tag);
            if (i == 0) {
                broke_reference_top_line.setVisibility(View.VISIBLE);
                broke_reference_top_tag.setVisibility(View.VISIBLE);
            } else {
                broke_reference_top_line.setVisibility(View.GONE);
                broke_reference_top_tag.setVisibility(View.GONE);
            }
            broke_reference_name.setText(joininfos.get(i).getTitle());
            reference.setLayoutParams(linearParams);
            //打开新闻详情页
            reference.setOnClickListener(new ItemClickListener(1, i, joininfos));
            brokeReference.addView(reference);
            isVisible = true;
        }
        // The inflated block is attached only if the reply section is visible or there is at least
        // one related item.
        if (isVisible) {
            this.commentLayout.addView(commentLayout);
        }
    }

    /**
     * 点击事件监听
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private List<NewItem> newItems;
        private int type;
        private String url;


        public ItemClickListener(int type, int position, List<NewItem> newItems) {
            this.type = type;
            this.newItems = newItems;
            this.position = position;
        }

        public ItemClickListener(int type, String url) {
            this.type = type;
            this.url = url;
        }

        public ItemClickListener(int type, int position) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            switch (type) {
                case 2:
                    openPicPreview(position);
                    break;
                case 4:
                    openLiveVideo(url);
                    break;
                case 1:
                    openNewsDetail(newItems, position);
                    break;
            }
        }
    }

    /**
     * 打开图片
     */
    private void openPicPreview(int index) {
        // Passes the whole photoUrls list and the tapped index, so the preview can page through
        // every image.
        Intent intent = new Intent(this, PicPreviewActivity.class);
        intent.putStringArrayListExtra("photoList", photoUrls);
        intent.putExtra("index", index);
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(this, 0);
    }

    /**
     * 视频全屏播放
     */
    private void openLiveVideo(String playUrl) {
        // Starts the player with the video URL and an empty title.
        Intent intent = new Intent(this, LiveVideoPalyActivity.class);
        intent.putExtra("url", playUrl);
        intent.putExtra("title", "");
        startActivity(intent);
    }


    /**
     * 新闻详情跳转
     */
    private void openNewsDetail(List<NewItem> entities, int position) {
        // Needs network access. The list and position are wrapped in a NewsItemEntity, and the
        // tapped item's appid picks the detail screen through
        // ActivityUtils.startNewsDetailActivity.
        if (AppUtil.isNetworkAvailable(this)) {
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(entities);
            NewItem entity = entities.get(position);
            int modeID = entity.getAppid();
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(this, modeID, intent, data, entity, true);
        } else {
            ToastUtils.show(this, getString(R.string.nonet));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 500 with RESULT_OK toasts the commit message and refreshes the comment
        // count.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 500://评论提交成功
                    ToastUtils.show(this, getResources().getString(R.string.broke_comment_commit));
                    loadComments();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分享和收藏需要
     */
    private void updateShareEntity() {
        // Builds the share entity from the loaded detail; a null title becomes an empty string and
        // is used for both title and summary.
        if (brokeDetail != null) {
            String s;
            if (brokeDetail.getTitle() == null) {
                s = "";
            } else {
                s = brokeDetail.getTitle();
            }
            newsDetail = new NewsDetailEntity();
            newsDetail.setTitle(s);
            newsDetail.setShare_url(brokeDetail.getUrl());
            newsDetail.setSummary(s);
            newsDetail.setShare_image(brokeDetail.getThumb());
            // The report id string is parsed as the integer content id.
            newsDetail.setContentid(Integer.parseInt(brokeDetail.getReportid()));
            // Hands the share entity and the root view to the bottom bar for its share and collect
            // actions.
            bottomView.bindDetail(null, newsDetail, findViewById(R.id.root_view));
        }
    }

    public void loadComments() {
        // Needs the loaded detail; if it is missing, the toast shows the parameter-wrong string
        // instead.
        if (brokeDetail==null) {
            ToastUtils.show(activity, getResources().getString(R.string.baoliao_parameter_wrong));
            return;
        }
        String content_id = "" + brokeDetail.getReportid();
        // Requests page 1 with 15 per page under app id 210, matching setupBottomView; only the
        // total count is used.
        CommentHelper.loadTopicComments(activity, false, bottomView.getTopicId(), content_id, 1, 15, 210, new CommentHelper.TopicCommentsListener() {
            @Override
            public void onTopicLoaded(boolean isFirst, TopicLoadResp data) {
                // The count is written only when ActivityUtils.isCanComment allows it and data is
                // non-null; errors are ignored.
                if (ActivityUtils.isCanComment(activity) && data != null) {
                    commentsCountText.setText(data.cmt_sum+"");
                }
            }

            @Override
            public void onError(String errStr) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When opened from the edit screen, back first starts BrokeMineActivity, and the default
        // back handling in super still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromEdit) {
                navigateToMine();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到我的吐槽页并加转场动画
     */
    private void navigateToMine() {
        Intent intent = new Intent(this, BrokeMineActivity.class);
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(this, 5);
    }

    private void pauseAllAudio() {
        // Pauses every playing player in the shared map, then tells every registered
        // AudioPlayerView to pause so the controls match.
        for (String key : appData.getPlayerMap().keySet()) {
            MediaPlayer player = (MediaPlayer) appData.getPlayerMap().get(key);
            if (player.isPlaying()) {
                player.pause();
            }
        }
        for (String key : appData.getBrokeAudioViewMap().keySet()) {
            ((AudioPlayerView) appData.getBrokeAudioViewMap().get(key)).pause();
        }
    }

    public void releaseMediaResources() {
        // Pauses first, then clears both AppData maps. An IllegalStateException is printed, and
        // any clear calls after the throwing point are skipped.
        try {
            pauseAllAudio();
            appData.clearBrokeAudioViewMap();
            appData.clearPlayerMap();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Audio stops when the screen leaves the foreground; the players stay registered for when
        // it returns.
        pauseAllAudio();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Players are released and the pending detail request is cancelled before the base
        // teardown.
        releaseMediaResources();
        cancleApiRequest(this,apiRequest);
        super.onDestroy();
    }

}
