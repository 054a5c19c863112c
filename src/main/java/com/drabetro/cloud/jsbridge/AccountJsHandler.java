/*
 * Builds the JSON replies for the page's account requests and posts them to a shared Handler as
 * message 200, which JsBridge passes to the page's mediaCloudCallback. sendAccountInfo and
 * sendEncryptInfo read the stored account straight away. requestLogin either answers at once or
 * opens the login screen and waits for a LoginAccountEntity event on EventBus, which is delivered
 * to afterLogin. The EventBus subscription is tied to the host activity through an
 * application-wide lifecycle callback, so it is dropped when a login result arrives or when the
 * activity is destroyed, whichever comes first.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.JsSdkAccountEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.FastJsonTools;

import de.greenrobot.event.EventBus;

/**
 * 处理用户相关的交互
 */
public class AccountJsHandler {

    private Activity activity;
    private Handler callbackHandler;
    /**
     * Non-null only while a destroy watcher is registered with the Application; it also keeps a
     * second watcher from being added.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public AccountJsHandler(Activity activity, Handler callbackHandler) {
        this.activity = activity;
        this.callbackHandler = callbackHandler;
    }

    /**
     * The method name is echoed back in the reply so the page can match it to its request. With no
     * stored account the reply carries state false and no data; otherwise it carries state true
     * with avatar, id and nickname.
     */
    public void sendAccountInfo(String method) {
        JsSdkEntity<JsSdkAccountEntity> jsSdkEntity = new JsSdkEntity<>();
        jsSdkEntity.setMethod(method);
        AccountEntity accountEntity = AccountUtils.getAccountEntity(activity);
        JsSdkAccountEntity sdkAccountEntity = new JsSdkAccountEntity();
        if (accountEntity != null) {
            sdkAccountEntity.setState(true);
            JsSdkAccountEntity.JSAccount jsAccount = new JsSdkAccountEntity.JSAccount();
            jsAccount.setAvatar(accountEntity.getThumb());
            jsAccount.setId(accountEntity.getMemberid());
            jsAccount.setNickname(accountEntity.getNickname());
            sdkAccountEntity.setData(jsAccount);
        } else {
            sdkAccountEntity.setState(false);
        }
        jsSdkEntity.setData(sdkAccountEntity);
        try {
            String resultJson = FastJsonTools.createJsonString(jsSdkEntity);
            // The JSON string travels as message.obj, and the Handler in JsBridge casts it back to
            // String.
            Message message = callbackHandler.obtainMessage();
            message.what = 200;
            message.obj = resultJson;
            callbackHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestUserInfo() {
        sendAccountInfo("userGetInfo");
    }

    /**
     * isReLogin forces the login screen even when an account is stored. With isReLogin false and a
     * stored account, the page gets the current account at once under the name userLogin.
     */
    public void requestLogin(boolean isReLogin) {
        // 没登录直接跳转到登录页面
        AccountEntity accountEntity = AccountUtils.getAccountEntity(activity);
        if (accountEntity != null && !isReLogin) {
            sendAccountInfo("userLogin");
        } else {
            // The isRegistered check keeps repeated login requests from registering this object
            // twice, and the watcher is only set up alongside a new registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);
                watchActivityDestroy();
            }
            ActivityUtils.startLoginActivity(activity, LoginType.JSSDK);
        }
    }

    /**
     * Registers on the Application rather than the Activity, so the callbacks fire for every
     * activity; the a == activity check below picks out the host.
     */
    private void watchActivityDestroy() {
        if (lifecycleCallbacks != null) {
            return;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Skips every other activity being destroyed, including the login screen itself.
                if (a == activity) {
                    if (EventBus.getDefault().isRegistered(AccountJsHandler.this)) {
                        EventBus.getDefault().unregister(AccountJsHandler.this);
                    }
                    // Also removes the watcher and clears the field, so a later requestLogin can
                    // install a new one.
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    lifecycleCallbacks = null;
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Reached through EventBus after a login finishes. Only logins started with LoginType.JSSDK
     * answer the page, but the subscription is dropped for any login type, so another requestLogin
     * is needed to listen again. The lifecycle watcher stays in place and is reused by that later
     * request.
     */
    public void afterLogin(LoginAccountEntity loginAccountEntity) {
        if (loginAccountEntity.loginType == LoginType.JSSDK) {
            sendAccountInfo("userLogin");
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same reply shape as sendAccountInfo, but the data holds the member id with the timestamp,
     * nonce and signature from the account's encode info. State is false when either the account
     * or its encode info is missing.
     */
    public void sendEncryptInfo(String method) {
        JsSdkEntity<JsSdkAccountEntity> jsSdkEntity = new JsSdkEntity<>();
        jsSdkEntity.setMethod(method);
        AccountEntity accountEntity = AccountUtils.getAccountEntity(activity);
        JsSdkAccountEntity sdkAccountEntity = new JsSdkAccountEntity();
        if (accountEntity != null && accountEntity.getEncodeInfo() != null) {
            sdkAccountEntity.setState(true);
            JsSdkAccountEntity.JSAccount jsAccount = new JsSdkAccountEntity.JSAccount();
            jsAccount.setUserid(accountEntity.getMemberid());
            jsAccount.setTimestamp(accountEntity.getEncodeInfo().getTimestamp());
            jsAccount.setNonce(accountEntity.getEncodeInfo().getNonce());
            jsAccount.setSignature(accountEntity.getEncodeInfo().getSign());
            sdkAccountEntity.setData(jsAccount);
        } else {
            sdkAccountEntity.setState(false);
        }
        jsSdkEntity.setData(sdkAccountEntity);
        try {
            String resultJson = FastJsonTools.createJsonString(jsSdkEntity);
            Message message = callbackHandler.obtainMessage();
            message.what = 200;
            message.obj = resultJson;
            callbackHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
