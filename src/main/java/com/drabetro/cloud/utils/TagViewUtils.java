/*
 * Sets up the small type tag shown beside a content item from its appId. applyTag always resets
 * the views first. It then shows a text label styled by applyTagStyle, shows an audio icon through
 * BgTool, or hides the whole tag for unknown ids. applyTagDefault is the same call outside a slide
 * view. A colorID of -1 means the app theme color is used instead of a color resource.
 */
package com.drabetro.cloud.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

/**
 * Tag工具类
 */
public class TagViewUtils
{
    /**
     * Views may be reused between items, so text is cleared here and each case sets the visibility
     * of both views. For example, an item with id 5 hides tagTv, and a later item with id 8 shows
     * it again inside applyTagStyle.
     */
    public static void applyTag(Context context, LinearLayout tagLL, TextView tagTv, TextView tagIcTv, int appId, int colorID, boolean isSlideView) {  //2:图集 3:链接 4:问吧回复 5:音频 8:投票 10:专题 11:直播 12:活动 13:问卷 -2 广告  -10 语音播放图标 -9 置顶
        tagLL.setVisibility(View.VISIBLE);
        tagIcTv.setText("");
        tagTv.setText("");
        // The label background must be a GradientDrawable or null, otherwise this cast throws.
        GradientDrawable myGrad = (GradientDrawable) tagTv.getBackground();
        if (myGrad != null && colorID != R.color.color_ffffff) {
            // Alpha 115 of 255 leaves the drawable at about 45% opacity; a white tag color skips
            // this and keeps its current alpha.
            myGrad.setAlpha(115);
        }
        switch (appId) {
            case 2://图集
                tagTv.setText(R.string.gallery);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            case 3:
                tagTv.setText(R.string.link);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            case 4:
                // Items with id 4 get a tag only in a slide view; everywhere else, including
                // applyTagDefault, the tag row is hidden.
                if (isSlideView) {
                    tagTv.setText(R.string.consult_mic_2);
                    applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                } else {
                    tagLL.setVisibility(View.GONE);
                }
                break;
            case 5:
                // Audio items show an icon glyph instead of a label; here -1 falls back to
                // color_59a5ff rather than the theme color.
                tagTv.setVisibility(View.GONE);
                tagIcTv.setVisibility(View.VISIBLE);
                if (colorID == -1) {
                    BgTool.setTextColorAndIcon(context, tagIcTv, R.string.text_icon_audio_not_play, R.color.color_59a5ff, true);
                } else {
                    BgTool.setTextColorAndIcon(context, tagIcTv, R.string.text_icon_audio_not_play, colorID, true);
                }
                break;
            case 8:
                tagTv.setText(R.string.vote);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            case 10://专题
                tagTv.setText(R.string.special);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            case 11://直播
                tagTv.setText(R.string.live);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            case 12://活动
                tagTv.setText(R.string.activity);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            case 13://问卷
                tagTv.setText(R.string.survey);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            case -2://广告
                tagTv.setText(R.string.ad);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            // Same layout as case 5 but with the playing-audio icon instead of the not-playing
            // one.
            case -10:
                tagTv.setVisibility(View.GONE);
                tagIcTv.setVisibility(View.VISIBLE);
                if (colorID == -1) {
                    BgTool.setTextColorAndIcon(context, tagIcTv, R.string.text_icon_audio_playing, R.color.color_59a5ff, true);
                } else {
                    BgTool.setTextColorAndIcon(context, tagIcTv, R.string.text_icon_audio_playing, colorID, true);
                }
                break;
            case -9://置顶
                tagTv.setText(R.string.stick);
                applyTagStyle(context, tagIcTv, tagTv, myGrad, colorID);
                break;
            default:
                tagIcTv.setVisibility(View.GONE);
                tagTv.setVisibility(View.GONE);
                if (tagLL != null)
                    tagLL.setVisibility(View.GONE);
                break;
        }
    }

    public static void applyTagDefault(Context context, LinearLayout tagLL, TextView tagTv, TextView tagIcTv, int appId, int colorID) {
        applyTag(context, tagLL, tagTv, tagIcTv, appId, colorID, false);
    }

    /**
     * Shows the label and hides the icon, then paints the text and the outline stroke in the same
     * color, with the stroke width taken from DIMEN_D5P. When myGrad is null, only the text is
     * colored.
     */
    public static void applyTagStyle(Context context, TextView tagIcTv, TextView tagTv, GradientDrawable myGrad, int colorID) {
        tagIcTv.setVisibility(View.GONE);
        tagTv.setVisibility(View.VISIBLE);
        if (colorID == -1) {
            tagTv.setTextColor(ActivityUtils.getThemeColor(context));
            if (myGrad != null) {
                myGrad.setStroke(context.getResources().getDimensionPixelSize(R.dimen.DIMEN_D5P), ActivityUtils.getThemeColor(context));
            }
        } else {
            // Here colorID is a color resource id, resolved through the resources.
            tagTv.setTextColor(context.getResources().getColor(colorID));
            if (myGrad != null) {
                myGrad.setStroke(context.getResources().getDimensionPixelSize(R.dimen.DIMEN_D5P), context.getResources().getColor(colorID));
            }
        }
    }

    /**
     * setColor takes a color value, so colorId must be an ARGB int rather than a resource id as in
     * applyTag.
     */
    public static void setFillColor(GradientDrawable gradientDrawable, int colorId) {
        gradientDrawable.setColor(colorId);
    }
}
