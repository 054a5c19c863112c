/*
 * Bridges an article's embedded web page and the native app in both directions. dispatchCmsUrl
 * turns custom-scheme link URLs from the page into numbered ActionListener callbacks or a system
 * video intent. applyWebViewSettings pushes native state into the page by loading javascript:
 * URLs: text size, collect and praise status, and the client, template and navigation keys.
 * Neither method keeps state, and each call reads its inputs afresh. JavaScript is switched on
 * before any javascript: URL is loaded, because every later call depends on it.
 */
package com.drabetro.cloud.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.cloud.webview.CmsWebView;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.wondertek.cj_yun.R;

public class ArticleLinkHelper {

    /**
     * 统一操作，链接操作回调
     */
    public interface ActionListener {
        /**
         * actionType codes sent by dispatchCmsUrl are 1 share, 2 praise, 3 collect, 4 comments, 5
         * video and 6 audio. object carries the parsed id for 5 and 6 and is null for the others.
         */
        void onAction(int actionType, String object);
    }

    /**
     * 根据URL关键字进行相应的操作
     */
    public static void dispatchCmsUrl(Context context, NewItem newItem, String url, ActionListener listener) {
        // Without a news item nothing happens, because the item's app id decides whether links are
        // handled at all.
        if (newItem != null) {
            int appId = newItem.getAppid();

            if ((appId == 1 || appId == 4 || appId == 5) && !url.contains("cmscloudrelate://")) {
                if (url.contains("cmscloud")) {
                    if (url.contains("cmscloudshare://")) {
                        if (listener != null) {
                            listener.onAction(1, null);
                        }

                    } else if (url.contains("cmscloudpraise://")) {
                        if (listener != null) {
                            listener.onAction(2, null);
                        }

                    } else if (url.contains("cmscloudcollect://")) {
                        if (listener != null) {
                            listener.onAction(3, null);
                        }

                    } else if (url.contains("cmscloudcomments://")) {
                        if (listener != null) {
                            listener.onAction(4, null);
                        }

                    } else if (url.contains("cmscloudvideo://")) {
                        String[] urlList = url.split("\\//");

                        if (urlList.length > 1) {
                            String id = urlList[1];

                            // An empty id is silently ignored, and the audio release is posted
                            // only when a playback callback will follow.
                            if (!StringUtils.isEmpty(id)) {
                                //释放上一个类型为Audio的媒体
                                de.greenrobot.event.EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RELEASE));

                                if (listener != null) {
                                    listener.onAction(5, id);
                                }
                            }

                        } else {
                            ToastUtils.show(context, context.getString(R.string.sourceiserror));
                        }

                    } else if (url.contains("cmscloudaudio://")) {
                        // The id is parsed the same way as in the video branch, but here a missing
                        // id shows no toast.
                        String[] urlList = url.split("\\//");

                        if (urlList.length > 1) {
                            String id = urlList[1];

                            if (!StringUtils.isEmpty(id)) {
                                //释放上一个类型为Audio的媒体
                                de.greenrobot.event.EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RELEASE));

                                if (listener != null) {
                                    listener.onAction(6, id);
                                }
                            }
                        }
                    }
                } else if (url.contains("cloudcmstopvideo://")) {
                    //释放上一个类型为Audio的媒体
                    de.greenrobot.event.EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RELEASE));

                    String videoUrl = url.replace("cloudcmstopvideo://", "");
                    Uri uri = Uri.parse(videoUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // An explicit video/mp4 type lets players that match on MIME type pick up mp4
                    // links. Any other URL relies on the system resolving the bare data URI.
                    if (videoUrl.contains(".mp4")) {
                        intent.setDataAndType(uri, "video/mp4");
                    } else {
                        intent.setData(uri);
                    }
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the intent. That case is shown as a source error instead of crashing.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(context, context.getString(R.string.sourceiserror));
                    }

                }
            }
        }
    }

    /**
     * For these calls to take effect, the page must already define the functions they invoke, such
     * as smallSize, collected and setClientKey.
     */
    public static void applyWebViewSettings(Context context, NewItem newItem, CmsWebView cmsWebView,
                                            NewsDetailBottomViewNew bottomView) {
        if (!cmsWebView.getSettings().getJavaScriptEnabled()) {
            cmsWebView.getSettings().setJavaScriptEnabled(true);
        }

        if (newItem != null) {
            // The stored textSize maps 0 to small, 1 to middle, 2 to big and 3 to bigger. With no
            // stored value it defaults to 2 (big), and any other value falls back to middle.
            switch (XmlUtils.getInstance(context).getKeyIntValue("textSize", 2)) {
                case 0:
                    cmsWebView.loadUrl("javascript:smallSize()");
                    break;
                case 1:
                    cmsWebView.loadUrl("javascript:middleSize()");
                    break;
                case 2:
                    cmsWebView.loadUrl("javascript:bigSize()");
                    break;
                case 3:
                    cmsWebView.loadUrl("javascript:biggerSize()");
                    break;
                default:
                    cmsWebView.loadUrl("javascript:middleSize()");
                    break;
            }

            // Collect and praise state are synced only when a bottom bar exists. Each state sends
            // exactly one of its two functions, so the page reflects both true and false.
            if (bottomView != null) {
                if (bottomView.isCollected()) {
                    cmsWebView.loadUrl("javascript:collected()");
                } else {
                    cmsWebView.loadUrl("javascript:uncollect()");
                }

                if (bottomView.isPraised()) {
                    cmsWebView.loadUrl("javascript:praised()");
                } else {
                    cmsWebView.loadUrl("javascript:unpraise()");
                }
            }

            cmsWebView.loadUrl("javascript:setClientKey('510033')");
            // The template and navigation values are concatenated unquoted, so they reach the page
            // as JavaScript literals rather than string arguments.
            cmsWebView.loadUrl("javascript:setTemplateKey(" + TemplateManager.getTemplates(context) + ")");
            cmsWebView.loadUrl("javascript:setLayoutNavKey(" + TemplateManager.getNavType(context) + ")");
        }

        // This runs even without a news item. It rewrites every anchor whose target is _blank to
        // _self, so such links load in this same WebView instead of asking for a new window.
        cmsWebView.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');}}}");
    }
}
