/*
 * Shows a flat list of comments in which section rows and comment rows share one layout, and
 * getView shows either the section text or the comment body. Which comments were liked or reported
 * is held in two caches keyed by comment id, which CommentHelper reads and posts to cacheHandler;
 * they are read again whenever the topic id changes. Likes are counted locally and saved through
 * CommentHelper, and a deletion reported by the options dialog takes the comment's rows out of the
 * list.
 */
package com.drabetro.cloud.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.TimerUtils;
import com.drabetro.cloud.helper.CommentHelper;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a comment list: section titles (rows of comment id 0 with no author, as the
 * floor list adds them) and comments with the floors they reply to, their time and likes. A
 * tap on a comment opens its options (delete one's own, report, reply); a tap on its likes
 * likes it once, kept in the likes cache of the topic.
 */
public class CommentAdapter extends BaseAdapter {

    private final Context context;
    private final String contentId;
    private final int appId;
    /**
     * Stays 0 until setTopicId gives the loaded topic, so the constructor's first reads are for
     * topic 0.
     */
    private long topicId;
    /**
     * setComments puts the caller's own list here without copying it, so later appends and
     * removals change that list; it must not be null, or getCount fails.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Keyed by comment id; the handler merges new reads in with putAll, so entries read for an
     * earlier topic id remain after the topic changes.
     */
    private HashMap<Long, Boolean> likesCache = new HashMap<>();
    private HashMap<Long, Boolean> reportsCache = new HashMap<>();

    /** Receives the caches read off the main thread: what 101 the likes, 102 the reports. */
    private final Handler cacheHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // Only the likes change what the rows show, so only they trigger a redraw; the
                // reports cache is handed to the options dialog when a comment is tapped.
                likesCache.putAll((HashMap<Long, Boolean>) msg.obj);
                notifyDataSetChanged();
            } else if (msg.what == 102) {
                reportsCache.putAll((HashMap<Long, Boolean>) msg.obj);
            }
        }
    };

    public CommentAdapter(Context context, String contentId, int appId) {
        this.context = context;
        this.contentId = contentId;
        this.appId = appId;
        readCaches();
    }

    /** The topic the comments are on, known once its first page has loaded. */
    public void setTopicId(long topicId) {
        // Reads start only when the id actually changes, so repeated calls with the same id do
        // nothing.
        if (this.topicId != topicId) {
            this.topicId = topicId;
            readCaches();
        }
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Adds to whichever list setComments last supplied.
     */
    public void appendComments(List<Comment> more) {
        if (more != null) {
            comments.addAll(more);
        }
        notifyDataSetChanged();
    }

    private void readCaches() {
        CommentHelper.readLikesCache(context, appId, topicId, contentId, cacheHandler);
        CommentHelper.readReportsCache(context, appId, topicId, contentId, cacheHandler);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A comment that has a passport is never taken for a section row, whatever its id.
     */
    private static boolean isSection(Comment comment) {
        return comment.comment_id == 0 && comment.passport == null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view fits either kind of row, so both branches set the visibility of both
        // the section text and the body.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_comment_item, parent, false);
        }
        final Comment comment = getItem(position);
        TextView section = (TextView) convertView.findViewById(R.id.comment_item_section);
        View body = convertView.findViewById(R.id.comment_item_body);
        if (isSection(comment)) {
            section.setVisibility(View.VISIBLE);
            section.setText(comment.content);
            body.setVisibility(View.GONE);
            // A section row drops the listener a recycled comment row may have left, or a tap on
            // the title would open that earlier comment's options.
            convertView.setOnClickListener(null);
            return convertView;
        }
        // The time shown is create_time divided by 1000 and turned into a string; for example
        // 1500000000123 becomes "1500000000".
        section.setVisibility(View.GONE);
        body.setVisibility(View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.comment_item_nick)).setText(nickname(comment));
        ((TextView) convertView.findViewById(R.id.comment_item_time))
                .setText(TimerUtils.friendly_time_broke(String.valueOf(comment.create_time / 1000)));
        ((TextView) convertView.findViewById(R.id.comment_item_content)).setText(comment.content);

        TextView floors = (TextView) convertView.findViewById(R.id.comment_item_floors);
        if (comment.parents == null || comment.parents.isEmpty()) {
            floors.setVisibility(View.GONE);
        } else {
            // The first floor is the comment the thread began with, the last the one replied to.
            StringBuilder text = new StringBuilder();
            // Walks parents from last to first while floor counts up, so with three parents floor
            // 1 is parents[2] and floor 3 is parents[0].
            for (int i = comment.parents.size() - 1, floor = 1; i >= 0; i--, floor++) {
                Comment parentComment = comment.parents.get(i);
                // A newline is added before every floor except the first.
                text.append(text.length() > 0 ? "\n" : "").append(context.getString(R.string.comment_floor,
                        floor, nickname(parentComment), parentComment.content));
            }
            floors.setVisibility(View.VISIBLE);
            floors.setText(text);
        }

        TextView like = (TextView) convertView.findViewById(R.id.comment_item_like);
        boolean liked = CommentHelper.isLiked(comment, likesCache);
        like.setText(context.getString(liked ? R.string.comment_liked : R.string.comment_like, comment.support_count));
        like.setSelected(liked);
        // The tap checks the cache again instead of using liked from this bind, so a second tap
        // made before the redraw adds nothing.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommentHelper.isLiked(comment, likesCache)) {
                    // The count rises only in the local Comment; the map markLiked returns is what
                    // gets saved, and the redraw shows the new count and the liked text.
                    comment.support_count++;
                    CommentHelper.saveLikesCache(context, appId, topicId, contentId,
                            CommentHelper.markLiked(comment, likesCache));
                    notifyDataSetChanged();
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the adapter to be built with an Activity context.
                CommentHelper.showCommentOptions((Activity) context, topicId, contentId, appId, comment, reportsCache,
                        new CommentHelper.DeleteListener() {
                            @Override
                            public void onDeleted() {
                                // The row is located by comment id at delete time, not by
                                // position, because the list may have changed since this view was
                                // bound.
                                remove(comment.comment_id);
                            }
                        });
            }
        });
        return convertView;
    }

    /** Takes a deleted comment out of both sections. */
    private void remove(long commentId) {
        Iterator<Comment> rows = comments.iterator();
        while (rows.hasNext()) {
            Comment row = rows.next();
            // Every matching row is removed wherever it sits, but isSection keeps section rows,
            // which all carry id 0, from ever matching.
            if (row.comment_id == commentId && !isSection(row)) {
                rows.remove();
            }
        }
        notifyDataSetChanged();
    }

    private String nickname(Comment comment) {
        // Falls back to the guest label when the comment has no passport or its passport has no
        // nickname.
        return comment.passport == null || comment.passport.nickname == null
                ? context.getString(R.string.comment_guest) : comment.passport.nickname;
    }
}
