/*
 * Stand-in for the share and sign-in SDK (ShareSDK): the Sina Weibo platform.
 * It works through a web page, where the user cancels.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable clientMissing() {
        return null;
    }
}
