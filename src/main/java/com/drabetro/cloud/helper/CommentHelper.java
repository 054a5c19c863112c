/*
 * Routes comment operations to one of two back ends chosen by ActivityUtils flags: the app's own
 * comment service through CTMediaCloudRequest, or the Cyan SDK. Either way the result goes to a
 * small listener interface. Like and report status is kept per comment id in HashMap<Long,
 * Boolean> maps, read from and written to local storage on one-shot HandlerThreads under keys from
 * buildCacheKey. Cyan calls first pass checkCyanLogin, which starts a login and returns false when
 * no token or account is present. The caller then continues from the login CallBack.
 */
package com.drabetro.cloud.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.UserCommentResp;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentHelper {
    /**
     * A public static flag that sendComment2 resets to 0 after a Cyan login succeeds. No other
     * value is assigned to it in this class.
     */
    public static int loginCallbackState = 0;

    //载入用户的评论信息
    public static void loadUserComments(Context context, String member_id, int page, int page_size,
                                        final CommentsListener listener, final CallBack callBack) {
        // When Cyan is on, member_id is not used and the SDK answers for its own logged-in
        // account. Otherwise the system service is asked for member_id's comments.
        if (ActivityUtils.isOpenChangYan(context)) {
            // When not logged in, checkCyanLogin hands callBack to a login and nothing is loaded
            // on this call, so listener gets no callback.
            if (checkCyanLogin(context, callBack)) {
                try {
                    // The SDK reports through the anonymous listener later, and this method
                    // returns at once. page and page_size are passed straight through.
                    CyanSdk.getInstance(context).getUserComments(page, page_size, new CyanRequestListener() {
                        @Override
                        public void onRequestFailed(final CyanException e) {
                            if (listener != null) {
                                listener.onError(e.error_msg);
                            }
                        }

                        @Override
                        public void onRequestSucceeded(Object o) {
                            // The cast relies on the SDK delivering a UserCommentResp for this
                            // request.
                            handleUserComments((UserCommentResp) o);
                        }

                        private void handleUserComments(final UserCommentResp userCommentResp) {
                            if (listener != null) {
                                listener.onCommentsLoaded(userCommentResp);
                            }
                        }
                    });
                } catch (CyanException e) {
                    // getUserComments can also throw synchronously. That error reaches listener
                    // through the same onError path as an asynchronous failure.
                    e.printStackTrace();

                    if (listener != null) {
                        listener.onError(e.error_msg);
                    }
                }
            }
        } else {
            // Both back ends deliver a UserCommentResp, so listeners need not know which one
            // served the request.
            CTMediaCloudRequest.getInstance().requestMyComments(member_id, page, page_size, UserCommentResp.class,
                    new CmsSubscriber<UserCommentResp>(context) {
                        @Override
                        public void onSuccess(UserCommentResp userCommentResp) {

                            handleUserComments(userCommentResp);
                        }

                        private void handleUserComments(final UserCommentResp userCommentResp) {
                            if (listener != null) {
                                listener.onCommentsLoaded(userCommentResp);
                            }
                        }

                        @Override
                        public void onFailure(String errStr) {
                            if (listener != null) {
                                listener.onError(errStr);
                            }
                        }
                    });

        }
    }

    //提交一条评论，有系统评论和畅言两种方式
    public static void sendComment2(final Activity activity, final long topicId, final String content, final long replyId,
                                    final String contentId, int appId, String member_id, final CyanRequestListener<SubmitResp> listener) {
        // The system service takes priority, so Cyan is never used when both flags are on. topicId
        // is used only by the Cyan path, and contentId, appId and member_id only by the system
        // path.
        if (ActivityUtils.isOpenSysComment(activity)) {
            // The comment is sent when system comments don't require login or the user is already
            // logged in. Otherwise the login screen opens with the REPLYCOMMENT type and listener
            // is not called.
            if (!ActivityUtils.isLoginToSysComment(activity) || AccountUtils.isLogin(activity)) {
                CTMediaCloudRequest.getInstance().sendComment(contentId, appId, replyId, member_id, content, String.class,
                        new CmsSubscriber<String>(activity) {
                            @Override
                            public void onSuccess(String s) {
                                handleCommentSent(s);
                            }

                            private void handleCommentSent(String statu) {
                                // The response body is discarded and success is reported with a
                                // null SubmitResp, so listeners must not read the result object.
                                listener.onRequestSucceeded(null);
                            }

                            @Override
                            public void onFailure(String errStr) {
                                // The failure text is wrapped in a CyanException's error_msg, so
                                // one CyanRequestListener handles errors from both back ends.
                                CyanException cyanException = new CyanException();
                                cyanException.error_msg = errStr;
                                listener.onRequestFailed(cyanException);
                            }
                        });
            } else {
                ActivityUtils.startLoginActivity(activity, LoginType.REPLYCOMMENT);
            }
        } else if (ActivityUtils.isOpenChangYan(activity)) {
            // When already logged in, the comment is submitted immediately. Otherwise the CallBack
            // submits it after a successful login.
            if (checkCyanLogin(activity, new CallBack() {
                @Override
                public void success() {
                    loginCallbackState = 0;
                    submitCyanComment(activity, topicId, content, replyId, listener);
                }

                @Override
                public void error(final CyanException e) {
                    // A failed login ends the send and passes the SDK's exception to listener.
                    listener.onRequestFailed(e);
                }
            })) {
                submitCyanComment(activity, topicId, content, replyId, listener);
            }
        }

    }

    /**
     * 获取评论的回调监听
     */
    public interface CommentsListener {
        void onCommentsLoaded(UserCommentResp userCommentResp);

        void onError(String message);
    }

    public interface TopicCommentsListener {
        /**
         * isFirstLoad echoes the isFirst argument of loadTopicComments. Both back ends and both
         * Cyan request kinds report through this one TopicLoadResp shape.
         */
        void onTopicLoaded(boolean isFirstLoad, TopicLoadResp topicLoadResp);

        void onError(String message);
    }

    /**
     * 删除评论后的回调
     */
    public interface DeleteListener {
        void onDeleted();
    }


    /**
     * 加载评论
     */
    public static void loadTopicComments(Context context, boolean isFirst, long topicId,
                                         String contentId, int page, int page_size,
                                         int appId, final TopicCommentsListener getTopicCommentsListener) {
        // The system path pages by contentId and a module app id derived from appId. It ignores
        // topicId and uses isFirst only to echo it back.
        if (ActivityUtils.isOpenSysComment(context)) {
            CTMediaCloudRequest.getInstance().requestTopicComments(contentId, page, page_size, ActivityUtils.getModuleAppId(appId),
                    TopicLoadResp.class, new CmsSubscriber<TopicLoadResp>(context) {
                        @Override
                        public void onSuccess(TopicLoadResp topicLoadResp) {
                            handleTopicLoad(topicLoadResp);
                        }

                        private void handleTopicLoad(final TopicLoadResp topicLoadResp) {
                            if (getTopicCommentsListener != null) {
                                getTopicCommentsListener.onTopicLoaded(isFirst, topicLoadResp);
                            }
                        }

                        @Override
                        public void onFailure(String errStr) {
                            if (getTopicCommentsListener != null) {
                                getTopicCommentsListener.onError(errStr);
                            }
                        }
                    });

        } else if (ActivityUtils.isOpenChangYan(context)) {
            // For app id 210 the Cyan source id gets a reportid: prefix. Content 88 becomes
            // reportid:88, so it is looked up under a different source id than plain content 88.
            if (appId == 210) {
                contentId = "reportid:" + contentId;
            }
            // The first page loads the topic by contentId, and the response carries topic_id.
            // Later pages fetch by topicId, so callers must keep the topic_id from the first
            // response.
            if (isFirst) {
                // page_size fills two count arguments here and page is not passed. The remaining
                // null, empty and zero arguments are constants.
                CyanSdk.getInstance(context).loadTopic(contentId, "", "", null, page_size, page_size, null, "", 0, 0, new CyanRequestListener() {
                    @Override
                    public void onRequestFailed(final CyanException e) {
                        if (getTopicCommentsListener != null) {
                            getTopicCommentsListener.onError(e.error_msg);
                        }
                    }

                    @Override
                    public void onRequestSucceeded(Object o) {
                        handleTopicLoad((TopicLoadResp) o);
                    }

                    private void handleTopicLoad(final TopicLoadResp topicLoadResp) {
                        if (getTopicCommentsListener != null) {
                            getTopicCommentsListener.onTopicLoaded(isFirst, topicLoadResp);
                        }
                    }
                });
            } else {
                // Later pages pass topicId, page_size and page, with the same kind of constant
                // null, empty and zero arguments.
                CyanSdk.getInstance(context).getTopicComments(topicId, page_size, page, null, "", 0, 0, new CyanRequestListener() {
                    @Override
                    public void onRequestFailed(final CyanException e) {
                        if (getTopicCommentsListener != null) {
                            getTopicCommentsListener.onError(e.error_msg);
                        }
                    }

                    @Override
                    public void onRequestSucceeded(Object o) {
                        handleTopicComments((TopicCommentsResp) o);
                    }

                    private void handleTopicComments(final TopicCommentsResp topicCommentsResp) {
                        // Only comments, cmt_sum and topic_id are copied into a fresh
                        // TopicLoadResp, and the comments go into a new list. Any other field
                        // keeps its default, so listeners get one type for first and later pages.
                        TopicLoadResp topicLoadResp = new TopicLoadResp();
                        topicLoadResp.comments = new ArrayList<>(topicCommentsResp.comments);
                        topicLoadResp.cmt_sum = topicCommentsResp.cmt_sum;
                        topicLoadResp.topic_id = topicCommentsResp.topic_id;

                        if (getTopicCommentsListener != null) {
                            getTopicCommentsListener.onTopicLoaded(isFirst, topicLoadResp);
                        }
                    }
                });
            }
        } else {
            // With neither back end on, the listener still gets onError, with an empty message.
            if (getTopicCommentsListener != null) {
                getTopicCommentsListener.onError("");
            }
        }
    }

    /**
     * 检查登录，如果没有需要先登录
     *
     * @return 是否登录
     */
    public static boolean checkCyanLogin(Context context, CallBack callBack) {
        // Returning true means the caller may go ahead at once. A login is started and false is
        // returned when Cyan is on and there is no access token, or when the SDK has no account
        // info whatever the Cyan flag. callBack is handed to that login.
        boolean loginSuccess = true;

        if ((ActivityUtils.isOpenChangYan(context) && (CyanSdk.getInstance(context).getAccessToken() == null)) ||
                CyanSdk.getInstance(context).getAccountInfo() == null) {
            ActivityUtils.loginCyanSDK(context, callBack);
            loginSuccess = false;
        }

        return loginSuccess;
    }

    private static void submitCyanComment(final Context context, long topicId, String content, final long replyId,
                                          final CyanRequestListener<SubmitResp> submitCommentsListener) {
        try {
            // The constant arguments are passed as they are. A synchronous CyanException is
            // forwarded to the same listener that receives asynchronous failures.
            CyanSdk.getInstance(context).submitComment(topicId, content, replyId, null, 42, 0, "metadata", submitCommentsListener);
        } catch (CyanException e) {
            submitCommentsListener.onRequestFailed(e);
        }
    }

    /**
     * Builds one storage key per app id, item and kind, and a non-empty contentId takes precedence
     * over topicId. appId 3, topicId 7, contentId 55 and a like cache give comment_3_55_like; with
     * an empty contentId the key is comment_3_7_like. Read and save calls must pass the same
     * arguments to reach the same entry.
     */
    public static String buildCacheKey(int appId, long topicId, String contentId, boolean isLikeCache) {
        String type = isLikeCache ? "like" : "report";
        String cacheKey = "comment_" + appId + "_" + topicId + "_" + type;

        if (!StringUtils.isEmpty(contentId)) {
            cacheKey = "comment_" + appId + "_" + contentId + "_" + type;
        }

        return cacheKey;
    }

    public static void readLikesCache(final Context mContext, final int appId, final long topicId,
                                      final String contentId, final Handler mHandler) {
        // Each call creates its own HandlerThread and quits it after one message, so the storage
        // read runs off the caller's thread.
        HandlerThread handlerThread = new HandlerThread("read_comment_likes_cache");

        // getLooper returns null for a thread that has not started, so start must come before the
        // Handler is built.
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The loaded map goes back to the caller's mHandler with what 101. Nothing is sent
                // when the load returns null, so the caller keeps whatever default it already has.
                Message message = Message.obtain();
                message.what = 101;
                message.obj = AppUtil.loadDataFromLocate(mContext, CommentHelper.buildCacheKey(appId, topicId, contentId, true));

                if (message.obj != null) {
                    mHandler.sendMessage(message);
                }

                // Quitting stops the looper after this single message, so the thread ends instead
                // of idling.
                handlerThread.quit();
            }
        };

        // The empty message only triggers handleMessage on the worker thread, and its contents are
        // never read.
        handler.sendEmptyMessage(0);
    }

    /**
     * The caller's map is captured by reference and written under the like key later, on the
     * worker thread.
     */
    public static void saveLikesCache(final Context mContext, final int appId, final long topicId,
                                      final String contentId, final HashMap<Long, Boolean> likesMap) {
        HandlerThread handlerThread = new HandlerThread("save_comment_likes_cache");

        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppUtil.saveDataToLocate(mContext, CommentHelper.buildCacheKey(appId, topicId, contentId, true), likesMap);

                handlerThread.quit();
            }
        };

        handler.sendEmptyMessage(0);
    }


    /**
     * Works like readLikesCache, but uses the report key and replies with what 102, again only
     * when the load returns non-null.
     */
    public static void readReportsCache(final Context mContext, final int appId, final long topicId,
                                        final String contentId, final Handler mHandler) {
        HandlerThread handlerThread = new HandlerThread("read_comment_reports_cache");

        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Message message = Message.obtain();
                message.what = 102;
                message.obj = AppUtil.loadDataFromLocate(mContext, CommentHelper.buildCacheKey(appId, topicId, contentId, false));

                if (message.obj != null) {
                    mHandler.sendMessage(message);
                }

                handlerThread.quit();
            }
        };

        handler.sendEmptyMessage(0);
    }

    /**
     * Works like saveLikesCache, but writes reportMap under the report key.
     */
    public static void saveReportsCache(final Context mContext, final int appId, final long topicId,
                                        final String contentId, final HashMap<Long, Boolean> reportMap) {
        HandlerThread handlerThread = new HandlerThread("save_comment_reports_cache");

        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppUtil.saveDataToLocate(mContext, CommentHelper.buildCacheKey(appId, topicId, contentId, false), reportMap);

                handlerThread.quit();
            }
        };

        handler.sendEmptyMessage(0);
    }

    /**
     * 回复评论，启动ReplyCommentActivity
     */
    public static void openReplyActivity(Activity activity, long topicId, String contentId, int appId, Comment comment) {
        // reply_id and reply_nick are read from the comment, so comment and its passport must be
        // non-null. The activity gets the reply result back under request code 500.
        Intent intent = new Intent(activity, ReplyCommentActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("reply_id", comment.comment_id);
        intent.putExtra("reply_nick", comment.passport.nickname);
        intent.putExtra("content_id", contentId);
        intent.putExtra("app_id", appId);
        activity.startActivityForResult(intent, 500);
    }


    /**
     * 评论选项框
     */
    public static void showCommentOptions(final Activity activity, final long topicId,
                                          final String contentId, final int appId, final Comment comment,
                                          final HashMap<Long, Boolean> reportsCache,
                                          final DeleteListener listener) {
        // Only the system back end shows the options dialog. Otherwise tapping a comment goes
        // straight to the reply screen.
        if (ActivityUtils.isOpenSysComment(activity)) {
            // The first argument is true when the author's user id, turned into a string, equals
            // the logged-in member id. It tells the dialog whether the comment is the current
            // member's own.
            DialogUtils.getInstance(activity).
                    createReportOrCommentDialog(("" + comment.passport.user_id).equals(AccountUtils.getMemberId(activity)),
                            new DialogUtils.OnAlertDialogOptionListener() {
                                @Override
                                public void onClickOption(int position) {
                                    // Position 0 deletes, 1 reports and 2 replies. Any other
                                    // position does nothing.
                                    switch (position) {
                                        case 0:
                                            // Deletion sends the member id and the comment id as a
                                            // string. Success only calls DeleteListener, and
                                            // failure shows the server's message as a toast.
                                            CTMediaCloudRequest.getInstance().requestDeleteComment(AccountUtils.getMemberId(activity), comment.comment_id + "",
                                                    new CmsSubscriber<Object>(activity) {
                                                        @Override
                                                        public void onSuccess(Object o) {
                                                            if (listener != null) {
                                                                listener.onDeleted();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(String errStr) {
                                                            ToastUtils.show(activity, errStr);
                                                        }
                                                    });
                                            break;
                                        case 1:
                                            // A comment already marked true in reportsCache is not
                                            // reported again. The user gets a reported-already
                                            // toast instead.
                                            if (isReported(comment, reportsCache)) {
                                                ToastUtils.show(activity, activity.getResources().getString(R.string.reported_comment));
                                            } else {
                                                CTMediaCloudRequest.getInstance().requestCommentReport(AccountUtils.getMemberId(activity), comment.comment_id,
                                                        new CmsSubscriber<String>(activity) {
                                                            @Override
                                                            public void onSuccess(String s) {
                                                                // On success the comment is marked and the whole map
                                                                // is saved under the report key. If reportsCache was
                                                                // null, markReported builds a new map, and the
                                                                // caller's own reference does not see the entry.
                                                                saveReportsCache(activity, appId, topicId, contentId,
                                                                        markReported(comment, reportsCache));
                                                                ToastUtils.show(activity, activity.getResources().getString(R.string.thank_you_for_your_report));
                                                            }

                                                            @Override
                                                            public void onFailure(String errStr) {
                                                                ToastUtils.show(activity, errStr);
                                                            }
                                                        });

                                            }
                                            break;
                                        case 2:
                                            openReplyActivity(activity, topicId, contentId, appId, comment);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
        } else {
            openReplyActivity(activity, topicId, contentId, appId, comment);
        }
    }

    /**
     * 评论是否已被举报
     */
    public static boolean isReported(Comment comment, HashMap<Long, Boolean> reportsCache) {
        // A missing map or a missing entry both count as not reported, and only a stored true
        // returns true.
        if (reportsCache == null || reportsCache.get(comment.comment_id) == null) {
            return false;
        } else {
            return reportsCache.get(comment.comment_id).booleanValue();
        }
    }

    /**
     * Adds the comment id with value true to the given map and returns that map, or to a new map
     * when the argument is null. Callers should keep the returned map.
     */
    public static HashMap<Long, Boolean> markReported(Comment comment, HashMap<Long, Boolean> reportsCache) {
        if (reportsCache == null) {
            reportsCache = new HashMap<>();
        }

        reportsCache.put(comment.comment_id, true);

        return reportsCache;
    }

    /**
     * 评论是否已被点赞
     */
    public static boolean isLiked(Comment comment, HashMap<Long, Boolean> likesMap) {
        // Uses the same lookup rule as isReported, applied to the likes map.
        if (likesMap == null || likesMap.get(comment.comment_id) == null) {
            return false;
        } else {
            return likesMap.get(comment.comment_id).booleanValue();
        }
    }

    /**
     * Works like markReported on the likes map. It only ever writes true, so an unlike is not
     * recorded here.
     */
    public static HashMap<Long, Boolean> markLiked(Comment comment, HashMap<Long, Boolean> likesMap) {
        if (likesMap == null) {
            likesMap = new HashMap<>();
        }

        likesMap.put(comment.comment_id, true);

        return likesMap;
    }
}
