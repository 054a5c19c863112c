/*
 * Stand-in for the share and sign-in SDK (ShareSDK): the QZone platform.
 * It works through a web page, where the user cancels.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable clientMissing() {
        return null;
    }
}
