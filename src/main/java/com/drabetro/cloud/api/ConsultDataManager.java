package com.drabetro.cloud.api;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BrokeDetailItem;
import com.drabetro.cloud.entities.BrokeItemEntity;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.BrokePublish;
import com.drabetro.cloud.entities.CityNameList;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.ConsultTwoDepartmentDetailEntity;
import com.drabetro.cloud.entities.GalleryDeailEntity;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.LiveCommonEntity;
import com.drabetro.cloud.entities.LiveContentEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.PlatformAskBarEntity;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformEntity;
import com.drabetro.cloud.entities.PlatformListEntity;
import com.drabetro.cloud.entities.PlatformMainEntity;
import com.drabetro.cloud.entities.PlatformNewsEntity;
import com.drabetro.cloud.entities.PlatformQADetailEntity;
import com.drabetro.cloud.entities.PlatformTypeListEntity;
import com.drabetro.cloud.entities.SocialLoginEntity;
import com.drabetro.cloud.entities.TwoWeiEntity;
import com.drabetro.cloud.entities.UploadQueryEntity;
import com.drabetro.cloud.entities.VerificationCodeEntity;
import com.drabetro.ctmediacloud.CmsApiClient;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import static com.drabetro.ctmediacloud.CmsApiClient.params;

/**
 * The app's requests for tips, consults, public accounts, live rooms, Weibo/WeChat, uploads and
 * accounts, over android-async-http. Each parses the server's answer into the entity of its
 * callback and calls exactly one of onSuccess and onFailure, on the main thread; the returned
 * handle cancels the request.
 */
public class ConsultDataManager {
    private static ConsultDataManager instance;

    /** Hands the parsed data to a callback's own onSuccess. */
    private interface Success<T> {
        void onSuccess(T data);
    }

    public static synchronized ConsultDataManager getInstance() {
        if (instance == null) {
            instance = new ConsultDataManager();
        }
        return instance;
    }

    private <T> RequestHandle get(String path, RequestParams params, Type type,
                                  ApiCallbacks.FailureCallback callback, Success<T> success) {
        return CmsApiClient.get(path, params, type, result(callback, success));
    }

    private <T> RequestHandle post(String path, RequestParams params, Type type,
                                   ApiCallbacks.FailureCallback callback, Success<T> success) {
        return CmsApiClient.post(path, params, type, result(callback, success));
    }

    private static <T> CmsApiClient.Result<T> result(final ApiCallbacks.FailureCallback callback,
                                                     final Success<T> success) {
        return new CmsApiClient.Result<T>() {
            @Override
            public void onSuccess(T data) {
                if (success != null) {
                    success.onSuccess(data);
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        };
    }

    // Start and home

    /** The important news, in groups. */
    public RequestHandle requestImportantNews(Context context, final ApiCallbacks.ImportantNewsCallback callback) {
        return get("news/important", null, ImportantNewsEntity.class, callback, callback::onSuccess);
    }

    /** The areas a local channel (catId) can show, with the one nearest to the position, if given. */
    public RequestHandle requestCityNameList(Context context, String catId, String longitude, String latitude,
                                             final ApiCallbacks.CityNameCallback callback) {
        return get("news/local/areas", params("menuid", catId, "longitude", longitude, "latitude", latitude),
                CityNameList.class, callback, callback::onSuccess);
    }

    /** Likes an article; the callback, which may be null, hears only of a failure. */
    public RequestHandle praise(Context context, String contentId, String siteId, String memberId,
                                ApiCallbacks.SilentFailureCallback callback) {
        return post("news/praise", params("contentid", contentId, "siteid", siteId, "memberid", memberId),
                Object.class, callback, null);
    }

    /** An article or audio item to show: its page, share and comment data. */
    public RequestHandle requestNewsDetail(Context context, String contentId, String siteId,
                                           final ApiCallbacks.NewsDetailCallback callback) {
        return get("news/detail", params("contentid", contentId, "siteid", siteId), NewsDetailEntity.class,
                callback, callback::onSuccess);
    }

    /** A gallery's photos, with its share and comment data. */
    public RequestHandle requestGalleryDetail(Context context, String contentId, String siteId,
                                              final ApiCallbacks.GalleryDetailCallback callback) {
        return get("news/gallery", params("contentid", contentId, "siteid", siteId), GalleryDeailEntity.class,
                callback, callback::onSuccess);
    }

    // Accounts

    /** Logs in with a user name or phone number and a password. */
    public RequestHandle login(Context context, String username, String password,
                               final ApiCallbacks.AccountLoginCallback callback) {
        return post("member/login", params("username", username, "password", password), AccountEntity.class,
                callback, callback::onSuccess);
    }

    /** Logs in with a social account; the answer's message is "success" when it is bound to a member. */
    public RequestHandle socialLogin(Context context, String platform, String nickname, String openid,
                                     String accessToken, String gender, String figureUrl, String province,
                                     String refreshToken, String expires,
                                     final ApiCallbacks.SocialLoginCallback callback) {
        return post("member/social", params("platform", platform, "nickname", nickname, "openid", openid,
                "access_token", accessToken, "gender", gender, "figureurl", figureUrl, "province", province,
                "refresh_token", refreshToken, "expires", expires), SocialLoginEntity.class, callback,
                callback::onSuccess);
    }

    /**
     * Binds a social account to a member, given by memberId or else by user name (or phone) and
     * password; a user name no member has registers a new member. Answers the member, signed in.
     */
    public RequestHandle bindSocial(Context context, String platform, String openid, String nickname,
                                    String figureUrl, String memberId, String username, String password,
                                    final ApiCallbacks.AccountLoginCallback callback) {
        return post("member/bindsocial", params("platform", platform, "openid", openid, "nickname", nickname,
                "figureurl", figureUrl, "memberid", memberId, "username", username, "password", password),
                AccountEntity.class, callback, callback::onSuccess);
    }

    /** Has the server send an SMS code to a phone. */
    public RequestHandle requestVerificationCode(Context context, String phone,
                                                 final ApiCallbacks.VerificationCodeCallback callback) {
        return post("sms/send", params("phone", phone), VerificationCodeEntity.class, callback, callback::onSuccess);
    }

    /** Checks an SMS code sent to a phone. */
    public RequestHandle verifyCode(Context context, String phone, String code,
                                    final ApiCallbacks.BaseResultCallback callback) {
        return post("sms/verify", params("phone", phone, "code", code), BaseResultEntity.class, callback,
                callback::onSuccess);
    }

    /** Binds a phone to a member with the SMS code sent to it; answers the member with the number. */
    public RequestHandle bindMobile(Context context, String memberId, String phone, String code,
                                    final ApiCallbacks.AccountCallback callback) {
        return post("member/bindmobile", params("memberid", memberId, "phone", phone, "code", code),
                AccountEntity.class, callback, callback::onSuccess);
    }

    // Uploads

    /** The processing state of an uploaded file. */
    public RequestHandle queryUploadState(Context context, String id, final ApiCallbacks.UploadQueryCallback callback) {
        return get("upload/state", params("id", id), UploadQueryEntity.class, callback, callback::onSuccess);
    }

    // Tips ("broke")

    public RequestHandle requestMenu(Context context, final ApiCallbacks.BrokeMenuCallback callback) {
        return get("broke/menu", null, BrokeMenuEntity.class, callback, callback::onSuccess);
    }

    /** The settings of a module (2: tips). */
    public RequestHandle requestSettings(Context context, int type, final ApiCallbacks.NewsBrokeSettingCallback callback) {
        return get("broke/setting", params("type", type), NewsBrokeSettingItem.class, callback, callback::onSuccess);
    }

    /** One page of tips of a menu, or of one member's own tips. */
    public RequestHandle requestBrokeItems(Context context, int page, int pageSize, String menuId, String memberId,
                                          boolean mine, final ApiCallbacks.BrokeItemCallback callback) {
        return get("broke/list", params("page", page, "pagesize", pageSize, "menuid", menuId, "memberid", memberId,
                "mine", mine ? 1 : 0), BrokeItemEntity.class, callback, callback::onSuccess);
    }

    public RequestHandle requestBrokeDetail(Context context, String reportId,
                                           final ApiCallbacks.BrokeDetailCallback callback) {
        return get("broke/detail", params("reportid", reportId), BrokeDetailItem.class, callback, callback::onSuccess);
    }

    /** Whether a member may publish tips. */
    public RequestHandle getBrokePublishStatus(Context context, String memberId,
                                              final ApiCallbacks.BrokePublishCallback callback) {
        return get("broke/status", params("memberid", memberId), BrokePublish.class, callback, callback::onSuccess);
    }

    /** Publishes a tip; the answer's data carries the published record under "publish". */
    public RequestHandle publishBroke(Context context, String title, String content, String memberId, String address,
                                     String longitude, String latitude, String isPublic, String brandId, int type,
                                     String dataInfo, final ApiCallbacks.BaseResultVoidCallback callback) {
        return post("broke/publish", params("title", title, "content", content, "memberid", memberId,
                "address", address, "longitude", longitude, "latitude", latitude, "ispublic", isPublic,
                "brandid", brandId, "type", type, "data", dataInfo), BaseResultEntity.class, callback,
                callback::onSuccess);
    }

    // Consults (questions to departments)

    public RequestHandle getStartData(Context context, final ApiCallbacks.ConsultStartCallback callback) {
        return get("consult/start", null, ConsultStartDataEntity.class, callback, callback::onSuccess);
    }

    /** The departments, as menu children. */
    public RequestHandle getMenuList(Context context, final ApiCallbacks.MenuChildListCallback callback) {
        return get("consult/menu", null, new TypeReference<List<MenuChildEntity>>() {
        }.getType(), callback, callback::onSuccess);
    }

    public RequestHandle getNoticeSetting(Context context, final ApiCallbacks.NewsBrokeSettingCallback callback) {
        return get("consult/setting", null, NewsBrokeSettingItem.class, callback, callback::onSuccess);
    }

    public RequestHandle requestConsultSearch(Context context, String keyword,
                                             final ApiCallbacks.NewsBrokeItemCallback callback) {
        return get("consult/search", params("keyword", keyword), NewsBrokeItemEntity.class, callback,
                callback::onSuccess);
    }

    public RequestHandle requestConsultTwoDepartmentDetail(Context context, String groupId,
                                                          final ApiCallbacks.ConsultTwoDepartmentCallback callback) {
        return get("consult/department", params("groupid", groupId), ConsultTwoDepartmentDetailEntity.class,
                callback, callback::onSuccess);
    }

    public RequestHandle submitConsult(Context context, String title, String content, String memberId,
                                      String isPublic, String dataInfo, String name, String phone,
                                      final ApiCallbacks.BaseResultVoidCallback callback) {
        return post("consult/submit", params("title", title, "content", content, "memberid", memberId,
                "ispublic", isPublic, "data", dataInfo, "name", name, "phone", phone), BaseResultEntity.class,
                callback, callback::onSuccess);
    }

    // Public accounts ("platform")

    /** The recommended public accounts. */
    public RequestHandle requestPlatformList(Context context, String memberId, int page, int pageSize,
                                            final ApiCallbacks.PlatformCallback callback) {
        return get("platform/recommend", params("memberid", memberId, "page", page, "pagesize", pageSize),
                PlatformEntity.class, callback, callback::onSuccess);
    }

    /** Public accounts by area and order, or by a search word. */
    public RequestHandle requestPlatformList(Context context, String memberId, int page, int pageSize, String area,
                                            String sortType, String keyword,
                                            final ApiCallbacks.PlatformListCallback callback) {
        return get("platform/list", params("memberid", memberId, "page", page, "pagesize", pageSize, "area", area,
                "sort", sortType, "keyword", keyword), PlatformListEntity.class, callback, callback::onSuccess);
    }

    /** The public accounts a member follows. */
    public RequestHandle requestMyPlatformList(Context context, String memberId, int page, int pageSize,
                                              String keyword, final ApiCallbacks.PlatformListPageCallback callback) {
        return get("platform/mine", params("memberid", memberId, "page", page, "pagesize", pageSize,
                "keyword", keyword), PlatformListEntity.class, callback, callback::onSuccess);
    }

    public RequestHandle requestPlatformTypeList(Context context, String parentId,
                                                final ApiCallbacks.PlatformTypeListCallback callback) {
        return get("platform/types", params("parentid", parentId), PlatformTypeListEntity.class, callback,
                callback::onSuccess);
    }

    /** A public account's home: its profile and one page of its articles of a category. */
    public RequestHandle requestPlatformMain(Context context, String memberId, int page, int pageSize,
                                            String accountId, String categoryId,
                                            final ApiCallbacks.PlatformMainCallback callback) {
        return get("platform/main", params("memberid", memberId, "page", page, "pagesize", pageSize,
                "accountid", accountId, "categoryid", categoryId), PlatformMainEntity.class, callback,
                callback::onSuccess);
    }

    public RequestHandle subscribePlatform(Context context, String memberId, String accountId,
                                          final ApiCallbacks.PlatformCommentCallback callback) {
        return post("platform/subscribe", params("memberid", memberId, "accountid", accountId), PlatformCommon.class,
                callback, callback::onSuccess);
    }

    public RequestHandle cancelSubscribePlatform(Context context, String memberId, String accountId,
                                                final ApiCallbacks.PlatformVoteCallback callback) {
        return post("platform/unsubscribe", params("memberid", memberId, "accountid", accountId),
                PlatformCommon.class, callback, callback::onSuccess);
    }

    public RequestHandle requestPlatformNews(Context context, String memberId, String contentId,
                                            final ApiCallbacks.PlatformNewsCallback callback) {
        return get("platform/news", params("memberid", memberId, "contentid", contentId), PlatformNewsEntity.class,
                callback, callback::onSuccess);
    }

    public RequestHandle praisePlatformNews(Context context, String memberId, String contentId,
                                           final ApiCallbacks.PlatformFollowCallback callback) {
        return post("platform/news/praise", params("memberid", memberId, "contentid", contentId),
                PlatformCommon.class, callback, callback::onSuccess);
    }

    /**
     * One page of questions to public accounts, of one account and/or one asker when given;
     * type 0 all, 1 answered, 2 not yet answered.
     */
    public RequestHandle getPlatformAskBarList(Context context, String accountId, String memberId, int type, int page,
                                              int pageSize, final ApiCallbacks.PlatformAskBarCallback callback) {
        return get("platform/qa/list", params("accountid", accountId, "memberid", memberId, "type", type,
                "page", page, "pagesize", pageSize), PlatformAskBarEntity.class, callback, callback::onSuccess);
    }

    public RequestHandle requestPlatformQaDetail(Context context, String memberId, String faqId,
                                                final ApiCallbacks.PlatformQADetailCallback callback) {
        return get("platform/qa/detail", params("memberid", memberId, "faqid", faqId), PlatformQADetailEntity.class,
                callback, callback::onSuccess);
    }

    /** Asks a public account a question, or follows one up when parentId is given. */
    public RequestHandle publishQuestion(Context context, String memberId, String accountId, String content,
                                        String dataInfo, String parentId,
                                        final ApiCallbacks.PlatformJoinCallback callback) {
        return post("platform/qa/publish", params("memberid", memberId, "accountid", accountId, "content", content,
                "data", dataInfo, "parentid", parentId), PlatformCommon.class, callback, callback::onSuccess);
    }

    /** Deletes one's own question; the answer's data is "1" when it was deleted. */
    public RequestHandle deleteFaq(Context context, String memberId, String faqId,
                                  final ApiCallbacks.PlatformActionCallback callback) {
        return post("platform/qa/delete", params("memberid", memberId, "faqid", faqId), PlatformCommon.class,
                callback, callback::onSuccess);
    }

    // Live rooms

    /** One page of a live room's news. */
    public RequestHandle loadLiveNews(Context context, int liveId, String shareSiteId, int page,
                                     final ApiCallbacks.LiveCommonActionCallback callback) {
        return get("live/news", params("liveid", liveId, "sharesiteid", shareSiteId, "page", page),
                LiveCommonEntity.class, callback, callback::onSuccess);
    }

    /**
     * A live room's posts newer (refresh type down) or older (up) than the post id, 0 for the
     * newest; graphic asks for the picture-and-text posts.
     */
    public RequestHandle loadLiveContent(Context context, int liveId, int publishId, int refreshType, String filter,
                                        String shareSiteId, boolean graphic,
                                        final ApiCallbacks.LiveContentCallback callback) {
        return get("live/content", params("liveid", liveId, "publishid", publishId, "refreshtype", refreshType,
                "filter", filter, "sharesiteid", shareSiteId, "graphic", graphic ? 1 : 0), LiveContentEntity.class,
                callback, callback::onSuccess);
    }

    // Weibo and WeChat

    public RequestHandle requestWeiboList(Context context, String weiboId, int page, int pageSize,
                                         final ApiCallbacks.TwoWeiCallback callback) {
        return get("twowei/weibo/list", params("id", weiboId, "page", page, "pagesize", pageSize), TwoWeiEntity.class,
                callback, callback::onSuccess);
    }

    public RequestHandle requestTwoWeiContent(Context context, int contentId, final ApiCallbacks.TwoWeiCallback callback) {
        return get("twowei/content", params("contentid", contentId), TwoWeiEntity.class, callback, callback::onSuccess);
    }
}
