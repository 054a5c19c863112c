/*
 * Stand-in for the share and sign-in SDK (ShareSDK): the QQ platform.
 * It needs the QQ app, which is not installed here.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable clientMissing() {
        return new QQClientNotExistException();
    }

    /** The QQ app is not installed. */
    private static class QQClientNotExistException extends Exception {
    }
}
