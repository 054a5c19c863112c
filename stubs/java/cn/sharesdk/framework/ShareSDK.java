/*
 * Stand-in for the share and sign-in SDK (ShareSDK): hands out the platforms by name. See
 * Platform for how their shares and sign-ins end.
 */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** A new platform of that name, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }

    /** Usage statistics of the SDK; nothing is recorded here. */
    public static void logDemoEvent(int event, Platform platform) {
    }
}
