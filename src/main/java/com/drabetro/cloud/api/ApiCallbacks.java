/*
 * Declares the callback contracts that asynchronous API calls report back through. Every interface
 * extends FailureCallback, so each carries onFailure(String), and where one is declared, a single
 * onSuccess that takes the parsed result type. The outer class has no members of its own and works
 * only as a namespace, so callers write ApiCallbacks.XxxCallback. Several interfaces have the same
 * method shape but stay distinct types, so an object implementing one cannot be passed where
 * another is expected unless it implements both.
 */
package com.drabetro.cloud.api;

import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.AdEntity;
import com.drabetro.cloud.entities.BaseMemberEntity;
import com.drabetro.cloud.entities.BrokeDetailItem;
import com.drabetro.cloud.entities.BrokeItemEntity;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.BrokePublish;
import com.drabetro.cloud.entities.CityNameList;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.ConsultTwoDepartmentDetailEntity;
import com.drabetro.cloud.entities.DetailAdEntity;
import com.drabetro.cloud.entities.FindPasswordEntity;
import com.drabetro.cloud.entities.GalleryDeailEntity;
import com.drabetro.cloud.entities.GoodsDetailEntityData;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.InputInviteEntity;
import com.drabetro.cloud.entities.IntegarlAdvDetailEntityData;
import com.drabetro.cloud.entities.InviteCodeEntity;
import com.drabetro.cloud.entities.InviteSettingEntity;
import com.drabetro.cloud.entities.LiveCommonEntity;
import com.drabetro.cloud.entities.LiveContentEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.MyInviteEntity;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.PersonalMoreEntity;
import com.drabetro.cloud.entities.PlatformAskBarEntity;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformEntity;
import com.drabetro.cloud.entities.PlatformListEntity;
import com.drabetro.cloud.entities.PlatformMainEntity;
import com.drabetro.cloud.entities.PlatformNewsEntity;
import com.drabetro.cloud.entities.PlatformQADetailEntity;
import com.drabetro.cloud.entities.PlatformTypeListEntity;
import com.drabetro.cloud.entities.ReadmeEntity;
import com.drabetro.cloud.entities.ReadmeNewsItemEntity;
import com.drabetro.cloud.entities.RecommendNewsItemEntity;
import com.drabetro.cloud.entities.ServiceRecommendEntity;
import com.drabetro.cloud.entities.SocialLoginEntity;
import com.drabetro.cloud.entities.TwoWeiEntity;
import com.drabetro.cloud.entities.UploadQueryEntity;
import com.drabetro.cloud.entities.VerificationCodeEntity;
import com.drabetro.cloud.entities.WeiboVideoEntity;
import com.drabetro.ctmediacloud.base.BaseResultEntity;

import java.util.List;

public class ApiCallbacks {

    /**
     * The shared failure half of every contract, taking a message string about what went wrong.
     * With one abstract method it is a functional interface and can be supplied as a lambda.
     */
    public interface FailureCallback {
        void onFailure(String message);
    }

    /**
     * Adds no methods, so like FailureCallback it has only onFailure and accepts a lambda; its own
     * type name lets a method signature ask for this kind of callback specifically.
     */
    public interface SilentFailureCallback extends FailureCallback {
    }

    /**
     * Same shape as SilentFailureCallback: only onFailure and no success method, so an
     * implementation can react to errors only.
     */
    public interface ErrorOnlyCallback extends FailureCallback {
    }

    /**
     * Third failure-only variant; these three are not assignable to one another, though each is
     * assignable to FailureCallback.
     */
    public interface FailureOnlyCallback extends FailureCallback {
    }

    /**
     * From here on each interface has two abstract methods, onSuccess plus the inherited
     * onFailure, so none is a functional interface and an implementation must be a class that
     * overrides both.
     */
    public interface VerificationCodeCallback extends FailureCallback {
        void onSuccess(VerificationCodeEntity data);
    }

    /**
     * This interface and AccountLoginCallback both declare onSuccess(AccountEntity); a class meant
     * to serve both kinds of call has to implement both interfaces.
     */
    public interface AccountCallback extends FailureCallback {
        void onSuccess(AccountEntity account);
    }

    public interface AccountLoginCallback extends FailureCallback {
        void onSuccess(AccountEntity account);
    }

    public interface FindPasswordCallback extends FailureCallback {
        void onSuccess(FindPasswordEntity data);
    }

    public interface BaseMemberCallback extends FailureCallback {
        void onSuccess(BaseMemberEntity data);
    }

    public interface SocialLoginCallback extends FailureCallback {
        void onSuccess(SocialLoginEntity data);
    }

    public interface AdCallback extends FailureCallback {
        void onSuccess(AdEntity data);
    }

    /**
     * Receives the generic BaseResultEntity; BaseResultActionCallback and BaseResultVoidCallback
     * further down declare the same method and differ from this one only by type.
     */
    public interface BaseResultCallback extends FailureCallback {
        void onSuccess(BaseResultEntity data);
    }

    public interface GoodsDetailCallback extends FailureCallback {
        void onSuccess(GoodsDetailEntityData data);
    }

    public interface IntegralAdvDetailCallback extends FailureCallback {
        void onSuccess(IntegarlAdvDetailEntityData data);
    }

    public interface CityNameCallback extends FailureCallback {
        void onSuccess(CityNameList data);

        /**
         * Redeclares the inherited onFailure with a parameter named error, which leaves the
         * contract unchanged because parameter names are not part of a Java method signature.
         */
        @Override
        void onFailure(String error);
    }

    public interface MenuChildListCallback extends FailureCallback {
        /**
         * The success value here is a List of MenuChildEntity rather than a single entity object.
         */
        void onSuccess(List<MenuChildEntity> data);
    }

    public interface ConsultStartCallback extends FailureCallback {
        void onSuccess(ConsultStartDataEntity data);
    }

    public interface ConsultTwoDepartmentCallback extends FailureCallback {
        void onSuccess(ConsultTwoDepartmentDetailEntity data);
    }

    public interface PersonalMoreCallback extends FailureCallback {
        void onSuccess(PersonalMoreEntity data);
    }

    public interface ServiceRecommendCallback extends FailureCallback {
        void onSuccess(ServiceRecommendEntity data);
    }

    public interface DetailAdCallback extends FailureCallback {
        void onSuccess(DetailAdEntity data);
    }

    public interface RecommendNewsItemCallback extends FailureCallback {
        void onSuccess(RecommendNewsItemEntity data);
    }

    public interface ReadmeCallback extends FailureCallback {
        void onSuccess(ReadmeEntity data);
    }

    public interface ReadmeNewsItemCallback extends FailureCallback {
        void onSuccess(ReadmeNewsItemEntity data);
    }

    public interface PlatformCallback extends FailureCallback {
        void onSuccess(PlatformEntity data);
    }

    public interface PlatformMainCallback extends FailureCallback {
        void onSuccess(PlatformMainEntity data);
    }

    /**
     * PlatformListPageCallback and PlatformListCallback both receive PlatformListEntity; the same
     * handling code fits either, but one cannot stand in for the other as a parameter.
     */
    public interface PlatformListPageCallback extends FailureCallback {
        void onSuccess(PlatformListEntity data);
    }

    public interface PlatformTypeListCallback extends FailureCallback {
        void onSuccess(PlatformTypeListEntity data);
    }

    public interface PlatformListCallback extends FailureCallback {
        void onSuccess(PlatformListEntity data);
    }

    /**
     * The comment, vote, follow, action and join callbacks all receive PlatformCommon; each is
     * still a separate interface.
     */
    public interface PlatformCommentCallback extends FailureCallback {
        void onSuccess(PlatformCommon data);
    }

    public interface PlatformVoteCallback extends FailureCallback {
        void onSuccess(PlatformCommon data);
    }

    public interface PlatformFollowCallback extends FailureCallback {
        void onSuccess(PlatformCommon data);
    }

    public interface PlatformNewsCallback extends FailureCallback {
        void onSuccess(PlatformNewsEntity data);
    }

    public interface PlatformAskBarCallback extends FailureCallback {
        void onSuccess(PlatformAskBarEntity data);
    }

    public interface PlatformActionCallback extends FailureCallback {
        void onSuccess(PlatformCommon data);
    }

    public interface PlatformQADetailCallback extends FailureCallback {
        void onSuccess(PlatformQADetailEntity data);
    }

    public interface PlatformJoinCallback extends FailureCallback {
        void onSuccess(PlatformCommon data);
    }

    public interface MenuListCallback extends FailureCallback {
        void onSuccess(MenuListEntity data);
    }

    public interface NewsDetailCallback extends FailureCallback {
        void onSuccess(NewsDetailEntity data);
    }

    public interface BrokeMenuCallback extends FailureCallback {
        /**
         * Its result type is the same BrokeMenuEntity that BrokePageAdapter.updateData takes to
         * build one page per menu item.
         */
        void onSuccess(BrokeMenuEntity data);
    }

    public interface BrokeItemCallback extends FailureCallback {
        void onSuccess(BrokeItemEntity data);
    }

    public interface NewsBrokeItemCallback extends FailureCallback {
        void onSuccess(NewsBrokeItemEntity data);
    }

    public interface BrokePublishCallback extends FailureCallback {
        void onSuccess(BrokePublish data);
    }

    public interface NewsBrokeSettingCallback extends FailureCallback {
        /**
         * Delivers NewsBrokeSettingItem, the settings type that BrokePageAdapter.updateData puts
         * into every page's arguments.
         */
        void onSuccess(NewsBrokeSettingItem data);
    }

    public interface BrokeDetailCallback extends FailureCallback {
        void onSuccess(BrokeDetailItem data);
    }

    public interface MyInviteCallback extends FailureCallback {
        void onSuccess(MyInviteEntity data);
    }

    public interface TwoWeiCallback extends FailureCallback {
        void onSuccess(TwoWeiEntity data);
    }

    public interface WeiboVideoCallback extends FailureCallback {
        void onSuccess(WeiboVideoEntity data);
    }

    /**
     * InputInviteResultCallback and InputInviteCallback share onSuccess(InputInviteEntity) and
     * differ only by type.
     */
    public interface InputInviteResultCallback extends FailureCallback {
        void onSuccess(InputInviteEntity data);
    }

    public interface InputInviteCallback extends FailureCallback {
        void onSuccess(InputInviteEntity data);
    }

    public interface InviteCodeCallback extends FailureCallback {
        void onSuccess(InviteCodeEntity data);
    }

    public interface GalleryDetailCallback extends FailureCallback {
        void onSuccess(GalleryDeailEntity data);
    }

    public interface ImportantNewsCallback extends FailureCallback {
        void onSuccess(ImportantNewsEntity data);
    }

    public interface InviteSettingCallback extends FailureCallback {
        void onSuccess(InviteSettingEntity data);
    }

    public interface UploadQueryCallback extends FailureCallback {
        void onSuccess(UploadQueryEntity data);
    }

    public interface LiveContentCallback extends FailureCallback {
        void onSuccess(LiveContentEntity data);
    }

    /**
     * LiveCommonActionCallback and LiveCommonCallback both receive LiveCommonEntity.
     */
    public interface LiveCommonActionCallback extends FailureCallback {
        void onSuccess(LiveCommonEntity data);
    }

    /**
     * Second of the three interfaces with onSuccess(BaseResultEntity).
     */
    public interface BaseResultActionCallback extends FailureCallback {
        void onSuccess(BaseResultEntity data);
    }

    public interface LiveCommonCallback extends FailureCallback {
        void onSuccess(LiveCommonEntity data);
    }

    /**
     * Third interface with onSuccess(BaseResultEntity), the same shape as BaseResultCallback.
     */
    public interface BaseResultVoidCallback extends FailureCallback {
        void onSuccess(BaseResultEntity data);
    }
}
