package com.drabetro.ctmediacloud;

import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import rx.Observer;
import rx.Subscription;
import rx.observers.Observers;

import static com.drabetro.ctmediacloud.CmsApiClient.params;

/**
 * The app's requests to the CMS server. Each parses the answer's data into the given class (a
 * String class receives the whole answer) and hands it to the subscriber on the main thread; the
 * returned handle cancels the request.
 */
public class CTMediaCloudRequest {
    private static CTMediaCloudRequest instance;

    public static synchronized CTMediaCloudRequest getInstance() {
        if (instance == null) {
            instance = new CTMediaCloudRequest();
        }
        return instance;
    }

    private <T> OpenCmsClient get(String path, RequestParams params, Type type, Observer<? super T> observer) {
        return send(false, path, params, type, observer);
    }

    private <T> OpenCmsClient post(String path, RequestParams params, Type type, Observer<? super T> observer) {
        return send(true, path, params, type, observer);
    }

    private <T> OpenCmsClient send(boolean post, String path, RequestParams params, Type type,
                                   final Observer<? super T> observer) {
        final Subscription subscription = observer instanceof Subscription ? (Subscription) observer : null;
        CmsApiClient.Result<T> result = new CmsApiClient.Result<T>() {
            @Override
            public void onSuccess(T data) {
                if (subscription == null || !subscription.isUnsubscribed()) {
                    observer.onNext(data);
                    observer.onCompleted();
                }
            }

            @Override
            public void onFailure(String message) {
                if (subscription == null || !subscription.isUnsubscribed()) {
                    observer.onError(new Exception(message));
                }
            }
        };
        RequestHandle handle = post ? CmsApiClient.post(path, params, type, result)
                : CmsApiClient.get(path, params, type, result);
        return new OpenCmsClient(handle, subscription);
    }

    // Start and home

    /** The app's start data: display, templates, global settings. */
    public <T> OpenCmsClient requestStartData(Class<T> type, CmsSubscriber<T> subscriber) {
        return get("app/start", null, type, subscriber);
    }

    /** The home menus with their channels. */
    public <T> OpenCmsClient requestMenuData(Class<T> type, CmsSubscriber<T> subscriber) {
        return get("menu/splash", null, type, subscriber);
    }

    /** The weather of a city, by name. */
    public <T> OpenCmsClient requestWeather(String city, Class<T> type, CmsSubscriber<T> subscriber) {
        return get("weather", params("city", city), type, subscriber);
    }

    /** The cities that weather and local news can be chosen for. */
    public <T> OpenCmsClient requestCityList(Class<T> type, CmsSubscriber<T> subscriber) {
        return get("city/list", null, type, subscriber);
    }

    /** One page of a channel's news, with its slides on the first page. */
    public <T> OpenCmsClient requestNewsListData(String menuId, int page, int pageSize, String siteId, String sliderId,
                                                 String contentId, Class<T> type, CmsSubscriber<T> subscriber) {
        return get("news/list", params("menuid", menuId, "page", page, "pagesize", pageSize, "siteid", siteId,
                "sliderid", sliderId, "contentid", contentId), type, subscriber);
    }

    /** One page of local news near a position. */
    public <T> OpenCmsClient requestNewsLocalListData(String menuId, int page, int pageSize, String siteId,
                                                      String sliderId, String contentId, String longitude,
                                                      String latitude, Class<T> type, CmsSubscriber<T> subscriber) {
        return get("news/local", params("menuid", menuId, "page", page, "pagesize", pageSize, "siteid", siteId,
                "sliderid", sliderId, "contentid", contentId, "longitude", longitude, "latitude", latitude),
                type, subscriber);
    }

    /** One page of local news of a chosen city. */
    public <T> OpenCmsClient requestNewsLocalListData(String menuId, int page, int pageSize, String siteId,
                                                      String sliderId, String contentId, String city,
                                                      Class<T> type, CmsSubscriber<T> subscriber) {
        return get("news/local", params("menuid", menuId, "page", page, "pagesize", pageSize, "siteid", siteId,
                "sliderid", sliderId, "contentid", contentId, "city", city), type, subscriber);
    }

    /** A special (topic) with its groups of items. */
    public <T> OpenCmsClient requestSpecialListData(String specialId, String siteId, Class<T> type,
                                                    CmsSubscriber<T> subscriber) {
        return get("special/list", params("specialid", specialId, "siteid", siteId), type, subscriber);
    }

    public <T> OpenCmsClient requestPersonalData(String menuId, Class<T> type, CmsSubscriber<T> subscriber) {
        return get("personal/home", params("menuid", menuId), type, subscriber);
    }

    public <T> OpenCmsClient requestIndividuationData(String menuId, String memberId, Class<T> type,
                                                      CmsSubscriber<T> subscriber) {
        return get("individuation/home", params("menuid", menuId, "memberid", memberId), type, subscriber);
    }

    /** Follows a public account. */
    public <T> OpenCmsClient subscribeOA(String memberId, String accountId, Class<T> type, CmsSubscriber<T> subscriber) {
        return post("platform/subscribe", params("memberid", memberId, "accountid", accountId), type, subscriber);
    }

    // TV and radio

    public <T> OpenCmsClient requestTvBroadcast(Class<T> type, CmsSubscriber<T> subscriber) {
        return get("tv/list", null, type, subscriber);
    }

    /** Programmes of a channel before ("down") or after ("up") a time, in seconds. */
    public <T> OpenCmsClient requestTvBroadcastProgramList(int id, String direction, long timeLine, Class<T> type,
                                                           CmsSubscriber<T> subscriber) {
        return get("tv/programs", params("id", id, "direction", direction, "time_line", timeLine), type, subscriber);
    }

    /** The live room of a content id, with its first page of news. */
    public <T> OpenCmsClient requestLiveDetail(String contentId, String siteId, Class<T> type,
                                               CmsSubscriber<T> subscriber) {
        return get("live/detail", params("contentid", contentId, "siteid", siteId), type, subscriber);
    }

    // Weibo and WeChat

    public <T> OpenCmsClient requestTwoWeiConfig(Class<T> type, CmsSubscriber<T> subscriber) {
        return get("twowei/config", null, type, subscriber);
    }

    public <T> OpenCmsClient requestWeiBoRecommendList(Class<T> type, CmsSubscriber<T> subscriber) {
        return get("twowei/weibo/recommend", null, type, subscriber);
    }

    public <T> OpenCmsClient requestWeChatRecommendList(Class<T> type, CmsSubscriber<T> subscriber) {
        return get("twowei/wechat/recommend", null, type, subscriber);
    }

    public <T> OpenCmsClient requestWeChatContentList(String weChatId, int page, int pageSize, Class<T> type,
                                                      CmsSubscriber<T> subscriber) {
        return get("twowei/wechat/list", params("id", weChatId, "page", page, "pagesize", pageSize), type, subscriber);
    }

    // Consult (questions to departments)

    public <T> OpenCmsClient requestConsultMainList(int pageSize, int page, int areaId, Class<T> type,
                                                    CmsSubscriber<T> subscriber) {
        return get("consult/list", params("pagesize", pageSize, "page", page, "areaid", areaId), type, subscriber);
    }

    public <T> OpenCmsClient requestConsultDetailData(String contentId, String memberId, Class<T> type,
                                                      CmsSubscriber<T> subscriber) {
        return get("consult/detail", params("contentid", contentId, "memberid", memberId), type, subscriber);
    }

    /** Follows a question, or unfollows it when already followed; answers the whole reply text. */
    public OpenCmsClient consultFollow(String contentId, String memberId, CmsSubscriber subscriber) {
        return post("consult/follow", params("contentid", contentId, "memberid", memberId), String.class, subscriber);
    }

    /** Likes a question (one more like each call); answers the whole reply text. */
    public OpenCmsClient consultDigg(String contentId, CmsSubscriber<String> subscriber) {
        return post("consult/digg", params("contentid", contentId), String.class, subscriber);
    }

    /** The ranking of departments; answers the whole reply text, its data holding "stat". */
    public <T> OpenCmsClient requestConsultRankList(int mainCategory, int localCategory, int category, int areaId,
                                                    int level, Class<T> type, CmsSubscriber<T> subscriber) {
        return get("consult/rank", params("maincategory", mainCategory, "localcategory", localCategory,
                "category", category, "areaid", areaId, "level", level), type, subscriber);
    }

    public <T> OpenCmsClient requestConsultMyQuestion(String memberId, int pageSize, int page, Class<T> type,
                                                      CmsSubscriber<T> subscriber) {
        return get("consult/mine", params("memberid", memberId, "pagesize", pageSize, "page", page), type, subscriber);
    }

    public <T> OpenCmsClient requestConsultMyAttentionList(String memberId, Class<T> type, CmsSubscriber<T> subscriber) {
        return get("consult/followed", params("memberid", memberId), type, subscriber);
    }

    /** Rates the answer to one's question; answers the whole reply text. */
    public OpenCmsClient requestAssetmentConsult(int level, int solve, int attitude, String consultId,
                                                 CmsSubscriber<Object> subscriber) {
        return post("consult/assess", params("level", level, "solve", solve, "attitude", attitude,
                "consultid", consultId), String.class, subscriber);
    }

    /** Sends an SMS code to a phone after a picture code was entered. */
    public <T> OpenCmsClient requestConsultVerificationCode(String phone, String captcha, Class<T> type,
                                                            CmsSubscriber<T> subscriber) {
        return post("sms/send", params("phone", phone, "captcha", captcha), type, subscriber);
    }

    // Comments

    public <T> OpenCmsClient requestTopicComments(String contentId, int page, int pageSize, int appId, Class<T> type,
                                                  CmsSubscriber<T> subscriber) {
        return get("comment/list", params("contentid", contentId, "page", page, "pagesize", pageSize, "appid", appId),
                type, subscriber);
    }

    public <T> OpenCmsClient sendComment(String contentId, int appId, long replyId, String memberId, String content,
                                         Class<T> type, CmsSubscriber<T> subscriber) {
        return post("comment/send", params("contentid", contentId, "appid", appId, "replyid", replyId,
                "memberid", memberId, "content", content), type, subscriber);
    }

    public <T> OpenCmsClient requestMyComments(String memberId, int page, int pageSize, Class<T> type,
                                               CmsSubscriber<T> subscriber) {
        return get("comment/mine", params("memberid", memberId, "page", page, "pagesize", pageSize), type, subscriber);
    }

    public OpenCmsClient requestDeleteComment(String memberId, String commentId, CmsSubscriber<Object> subscriber) {
        return post("comment/delete", params("memberid", memberId, "commentid", commentId), String.class, subscriber);
    }

    public OpenCmsClient requestCommentReport(String memberId, long commentId, CmsSubscriber<String> subscriber) {
        return post("comment/report", params("memberid", memberId, "commentid", commentId), String.class, subscriber);
    }

    // Statistics

    /** Reports an app event such as "start". */
    public <T> OpenCmsClient requestAppStartTj(String type, Class<T> resultType, Observer<T> observer) {
        return post("stat/start", params("type", type), resultType, observer);
    }

    /** Counts a view at a statistics address given by the server; nothing is reported back. */
    public void requestStartTJ(String statUrl) {
        if (statUrl != null && !statUrl.isEmpty()) {
            get(statUrl, null, String.class, Observers.<String>empty());
        }
    }
}
