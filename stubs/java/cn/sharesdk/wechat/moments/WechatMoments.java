/*
 * Stand-in for the share and sign-in SDK (ShareSDK): the WeChat Moments platform.
 * It needs the WeChat app, which is not installed here.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable clientMissing() {
        return new WechatClientNotExistException();
    }

    /** The WeChat app is not installed. */
    private static class WechatClientNotExistException extends Exception {
    }
}
