/*
 * Tracks which news items have been read, keyed by contentid in newsReadedTable, and colours item
 * titles for read and unread states. Each database call goes through the shared DatabaseOperator
 * with a fresh DatabaseProvider. markReaded checks isReaded first and saves only unread items, so
 * repeated calls add no duplicate rows through this path.
 */
package com.drabetro.cloud.database;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.views.CmsLinearLayout;
import com.drabetro.cloud.views.CmsRelativeLayout;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻已读工具类
 */
public class NewsReadedUtils {
    /**
     * 已读判断
     *
     * @param context   上下文
     * @param contenid contenid
     * @return boolean 是否已读
     */
    public static boolean isReaded(Context context, String contenid) {
        // exists builds "select * from newsReadedTable where contentid = ?"; any query failure
        // there also yields false, so the item counts as unread.
        boolean isReaded = DatabaseOperator.getInstance(context).exists(
                new DatabaseProvider<NewReadedItem>(context),
                NewReadedItem.class, "newsReadedTable", " where contentid = ?",
                new String[]{contenid});
        return isReaded;
    }

    /**
     * 获取已读列表
     *
     * @param context 上下文
     * @return 已读列表
     */
    public static List<NewReadedItem> getReadedList(Context context) {
        List<NewReadedItem> mData = new ArrayList<NewReadedItem>();
        // An empty where string selects all rows; the ArrayList above is replaced by the result,
        // which is null when the query throws.
        mData = DatabaseOperator.getInstance(context).query(
                new DatabaseProvider<NewReadedItem>(context),
                NewReadedItem.class, "newsReadedTable", "",
                new String[]{});
        return mData;
    }

    /**
     * 标记已读
     *
     * @param context   上下文
     * @param contenid contentid
     * @return 是否已读
     */
    public static boolean markReaded(Context context, String contenid) {
        // Returns the state before marking: the first call for an id returns false and saves it,
        // and a later call returns true and saves nothing.
        boolean isRead = isReaded(context, contenid);
        if (!isRead) {
            NewReadedItem mNewReadedItem = new NewReadedItem(contenid, 1);
            saveReaded(context, mNewReadedItem);
        }
        return isRead;
    }

    /**
     * 保存已读新闻
     *
     * @param context      上下文
     * @param mNewReadedItem 新闻条目
     */
    public static void saveReaded(Context context,
                                  NewReadedItem mNewReadedItem) {
        // The id goes into AppUtil's read string before the row insert, and insert failures are
        // only printed by DatabaseOperator.insert.
        AppUtil.addStringToReadedString(context, mNewReadedItem.getContentid());
        DatabaseOperator.getInstance(context).insert(
                new DatabaseProvider<NewReadedItem>(context), mNewReadedItem);
    }

    /**
     * 设置标题颜色
     *
     * @param context  上下文
     * @param readid   readid
     * @param textView 标题控件
     */
    public static void setReadedTextColor(Context context, int readid,
                                          TextView textView) {
        // Only readid 1 counts as read; any other value, including 0, gets the unread colour.
        if (readid == 1) {
            // 已读
            textView.setTextColor(context.getResources().getColorStateList(
                    R.color.color_8c8c8c));
        } else {
            // 未读
            textView.setTextColor(context.getResources().getColorStateList(
                    R.color.color_262626));
        }
    }


    /**
     * 设置标题颜色
     *
     * @param context  上下文
     * @param publicView  视图
     */
    public static void setItemTextColor(Context context, View publicView) {
        // Same as the three-argument form with isCardType false.
        setItemTextColor(context,publicView,false);
    }

    /**
     * 设置标题颜色
     *
     * @param context  上下文
     * @param publicView 视图
     * @param isCardType  cardType
     */
    public static void setItemTextColor(Context context, View publicView,boolean isCardType) {
        // Card items look up news_item_title by id and are left unchanged when the view has no
        // such child.
        if(isCardType){
            TextView textView = (TextView) publicView.findViewById(R.id.news_item_title);
            if(null != textView){
                textView.setTextColor(context.getResources().getColorStateList(
                R.color.color_8c8c8c));
            }
        }else {
            // Only CmsLinearLayout and CmsRelativeLayout are recoloured; any other view is left as
            // it is, and only a missing colour resource is caught.
            try {
                if(publicView instanceof CmsLinearLayout){
                    CmsLinearLayout cmsLinearLayout = (CmsLinearLayout) publicView;
                    cmsLinearLayout.getTextView().setTextColor(context.getResources().getColorStateList(
                            R.color.color_8c8c8c));
                }else if(publicView instanceof CmsRelativeLayout){
                    CmsRelativeLayout cmsRelativeLayout = (CmsRelativeLayout) publicView;
                    cmsRelativeLayout.getTextView().setTextColor(context.getResources().getColorStateList(
                            R.color.color_8c8c8c));
                }
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
    }
}
