/*
 * Prepares live-programme item lists for display. One method keeps a single item flagged as
 * playing; the other inserts a time-line header item before each run of items that share a time
 * line. Both return new lists of the same item objects, and markPlaying also changes the flags on
 * those objects.
 */
package com.drabetro.cloud.helper;

import com.drabetro.cloud.entities.TvLivesDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class LiveListUtils {
    /**
     * 去掉list多余的playing
     */
    public static List<TvLivesDetailEntity.ContentItem> markPlaying(List<TvLivesDetailEntity.ContentItem> list) {
        // The returned list holds the same objects as the input, so the flags set below are
        // visible through the caller's list as well.
        List<TvLivesDetailEntity.ContentItem> dataList = new ArrayList<>();

        boolean hasPlaying = false;

        for (int i = 0; i < list.size(); i++) {
            TvLivesDetailEntity.ContentItem contentItem = list.get(i);

            // Example: [A playing, B playing, C] leaves A playing and selected, while B and C end
            // up neither playing nor selected.
            if (contentItem.isPlaying() && !hasPlaying) {
                contentItem.setSelected(true);
                dataList.add(contentItem);
                hasPlaying = true;
            } else {
                contentItem.setPlaying(false);
                contentItem.setSelected(false);
                dataList.add(contentItem);
            }
        }
        return dataList;
    }

    /**
     * 在时间分组头部添加分组时间
     */
    public static List<TvLivesDetailEntity.ContentItem> groupByTimeLine(List<TvLivesDetailEntity.ContentItem> list) {
        List<TvLivesDetailEntity.ContentItem> dataList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            TvLivesDetailEntity.ContentItem contentItem = list.get(i);
            String timeLine = contentItem.getTime_line();

            // The header is a ContentItem built from the time line alone, so list consumers must
            // tell headers apart from real items.
            dataList.add(new TvLivesDetailEntity().new ContentItem(timeLine));
            dataList.add(contentItem);
            for (int j = i + 1; j < list.size(); j++) {
                TvLivesDetailEntity.ContentItem nextContentItem = list.get(j);
                if (timeLine.equals(nextContentItem.getTime_line())) {
                    dataList.add(nextContentItem);
                    // Advancing the outer index here skips items already added to this group, so
                    // the outer loop resumes at the first item with a different time line.
                    i++;
                } else {
                    break;
                }
            }
        }
        return dataList;
    }
}
