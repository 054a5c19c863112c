/*
 * Stand-in for the share and sign-in SDK (ShareSDK): the listener that hears how a share or
 * sign-in ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
