package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.jsbridge.ShareHelper;
import com.drabetro.cloud.listener.CommentPanelListener;
import com.wondertek.cj_yun.R;

/**
 * The share panel of a detail screen's bottom bar. It shares the article (its share address,
 * image, title and summary) to a platform through ShareHelper, and hands the article's actions
 * (collect, like, comments, copy link, text size, brightness, refresh) to its
 * CommentPanelListener. It opens over the screen with showAtLocation and closes after a choice.
 * The text size is offered for pages of text: app ids above 0 other than galleries (2), and -7,
 * an article in the bar's "more" mode.
 */
public class ShareDialog extends PopupWindow implements View.OnClickListener {
    /** ShareHelper's platform types, in the order of the platform buttons. */
    private static final int[] PLATFORM_TYPES = {22, 23, 24, 6, 1};
    private static final int[] PLATFORM_IDS = {R.id.share_dialog_wechat, R.id.share_dialog_moments,
            R.id.share_dialog_qq, R.id.share_dialog_qzone, R.id.share_dialog_weibo};

    private Context context;
    private int appId;
    private NewsDetailEntity newsDetail;
    private boolean collected;
    private boolean praised;
    private CommentPanelListener listener;
    private TextView collectView;
    private TextView praiseView;

    public ShareDialog(Context context, int appId) {
        super(LayoutInflater.from(context).inflate(R.layout.view_share_dialog, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.appId = appId;
        // A background lets a touch outside the panel close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setNewsDetail(NewsDetailEntity newsDetail, boolean collected) {
        this.newsDetail = newsDetail;
        this.collected = collected;
    }

    public void setCommentPanelListener(CommentPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the buttons; call it after the setters.
     */
    public void init() {
        View root = getContentView();
        for (int id : PLATFORM_IDS) {
            root.findViewById(id).setOnClickListener(this);
        }
        int[] actions = {R.id.share_dialog_collect, R.id.share_dialog_praise, R.id.share_dialog_comment,
                R.id.share_dialog_copy, R.id.share_dialog_text_size, R.id.share_dialog_light,
                R.id.share_dialog_refresh, R.id.share_dialog_cancel};
        for (int id : actions) {
            root.findViewById(id).setOnClickListener(this);
        }
        collectView = (TextView) root.findViewById(R.id.share_dialog_collect);
        praiseView = (TextView) root.findViewById(R.id.share_dialog_praise);
        boolean textPage = (appId > 0 && appId != 2) || appId == -7;
        root.findViewById(R.id.share_dialog_text_size).setVisibility(textPage ? View.VISIBLE : View.GONE);
        setCollected(collected);
        setPraised(praised);
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
        if (praiseView != null) {
            praiseView.setText(praised ? R.string.share_dialog_liked : R.string.detail_like);
        }
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
        if (collectView != null) {
            collectView.setText(collected ? R.string.text_icon_collected : R.string.text_icon_collect);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        for (int i = 0; i < PLATFORM_IDS.length; i++) {
            if (id == PLATFORM_IDS[i]) {
                if (newsDetail != null) {
                    new ShareHelper((Activity) context).share(PLATFORM_TYPES[i], newsDetail.getShare_url(),
                            newsDetail.getShare_image(), newsDetail.getTitle(), newsDetail.getSummary());
                }
                return;
            }
        }
        if (listener == null) {
            return;
        }
        switch (id) {
            case R.id.share_dialog_collect:
                listener.onCollectRequested();
                break;
            case R.id.share_dialog_praise:
                listener.onPraiseRequested();
                break;
            case R.id.share_dialog_comment:
                listener.onCommentRequested();
                break;
            case R.id.share_dialog_copy:
                listener.copyShareUrl();
                break;
            case R.id.share_dialog_text_size:
                listener.showTextSizePanel();
                break;
            case R.id.share_dialog_light:
                listener.showLightPanel();
                break;
            case R.id.share_dialog_refresh:
                listener.notifyPrevious();
                break;
        }
    }
}
