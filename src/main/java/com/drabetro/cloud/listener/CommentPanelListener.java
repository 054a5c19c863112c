package com.drabetro.cloud.listener;

/**
 * The actions of the share panel of a detail screen, handled by its bottom bar.
 */
public interface CommentPanelListener {
    void onCollectRequested();

    void copyShareUrl();

    void showTextSizePanel();

    void notifyPrevious();

    void showLightPanel();

    void onPraiseRequested();

    void onCommentRequested();

    void notifyMoreAction();
}
