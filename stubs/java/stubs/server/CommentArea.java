/* Part of the stand-in CMS server (stubs/): comments, for the app's own comments and the comment SDK stand-in. */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Comments, from the seed's comments (each on a content by appid and contentid, by a member or a
 * named guest, with the comment it replies to and its likes), plus the topics, reports and
 * comment-service users made at run time. A topic is the comments of one content; the comment
 * service names it by source id: the contentid, or "reportid:" + contentid for a tip (appid 210),
 * so both ways read and write the same comments.
 * The app's own comments: "comment/list" (a page of the newest, 10 a page, and on page 1 the
 * most liked as "hots", with the topic id and the count), "comment/send" (a comment or a reply;
 * by the member when one is named), "comment/mine", "comment/delete" (the member's own only) and
 * "comment/report". The comment SDK stand-in: "cyan/login" (a user by the app's member id,
 * answered with an access token), "cyan/topic/load", "cyan/topic/comments",
 * "cyan/comment/submit" and "cyan/user/comments". Comments are answered with their author as
 * "passport" and the comments they reply to as "parents", nearest first; writing or deleting one
 * updates the comment count of the news row it is on.
 */
public class CommentArea implements CmsServer.Area {
    private static final int HOTS = 3;
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        AreaSupport.settleTimes(store.list("comments"));
        for (JSONObject comment : store.find("comments", row -> true)) {
            comment.put("source", source(comment.getIntValue("appid"), comment.getString("contentid")));
        }
        for (JSONObject news : store.find("news", row -> true)) {
            count(store, news.getIntValue("appid"), news.getString("contentid"));
        }
        server.route("comment/list", request -> {
            JSONObject topic = topic(store, request.intParam("appid", 1), request.required("contentid"));
            return topicPage(store, topic, request.intParam("page", 1), request.intParam("pagesize", 10), HOTS);
        });
        server.route("comment/send", request -> {
            String memberId = request.param("memberid");
            JSONObject member = memberId == null ? null : store.first("members", "memberid", memberId);
            if (memberId != null && member == null) {
                throw new ApiException("please log in");
            }
            JSONObject topic = topic(store, request.intParam("appid", 1), request.required("contentid"));
            return comment(store, write(store, topic, memberId, member == null ? "Guest" : member.getString("nickname"),
                    request.required("content"), Long.parseLong(number(request, "replyid"))));
        });
        server.route("comment/mine", request -> {
            String memberId = PlatformArea.member(store, request);
            return userPage(store, memberId, request.intParam("page", 1), request.intParam("pagesize", 10));
        });
        server.route("comment/delete", request -> {
            String memberId = PlatformArea.member(store, request);
            synchronized (store) {
                JSONObject comment = existing(store, number(request, "commentid"));
                if (!memberId.equals(comment.getString("memberid"))) {
                    throw new ApiException("only your own comments can be deleted");
                }
                store.list("comments").remove(comment);
                count(store, comment.getIntValue("appid"), comment.getString("contentid"));
                JSONObject result = new JSONObject(true);
                result.put("comment_id", comment.getLongValue("comment_id"));
                return result;
            }
        });
        server.route("comment/report", request -> {
            String memberId = request.param("memberid");
            synchronized (store) {
                JSONObject comment = existing(store, number(request, "commentid"));
                JSONObject report = new JSONObject(true);
                report.put("comment_id", comment.getLongValue("comment_id"));
                report.put("memberid", memberId);
                report.put("time", System.currentTimeMillis() / 1000);
                store.insert("comment_reports", report);
                comment.put("reports", comment.getIntValue("reports") + 1);
                return report;
            }
        });
        server.route("cyan/login", request -> {
            String referId = request.required("isv_refer_id");
            synchronized (store) {
                JSONObject user = store.first("cyan_users", "isv_refer_id", referId);
                if (user == null) {
                    user = new JSONObject(true);
                    user.put("isv_refer_id", referId);
                    user.put("user_id", referId.matches("\\d{1,18}") ? Long.parseLong(referId) : store.nextId());
                    store.insert("cyan_users", user);
                }
                user.put("nickname", request.param("nickname") == null ? "Guest" : request.param("nickname"));
                user.put("img_url", request.param("img_url"));
                user.put("access_token", new BigInteger(128, random).toString(16));
                return user;
            }
        });
        server.route("cyan/topic/load", request -> {
            String source = request.required("topic_source_id");
            boolean report = source.startsWith("reportid:");
            JSONObject topic = topic(store, report ? 210 : 1, report ? source.substring("reportid:".length()) : source);
            int pageSize = request.intParam("page_size", 10);
            return topicPage(store, topic, 1, pageSize, request.intParam("hot_size", HOTS));
        });
        server.route("cyan/topic/comments", request -> {
            JSONObject topic = store.first("comment_topics", "topic_id", number(request, "topic_id"));
            if (topic == null) {
                throw new ApiException("no such topic");
            }
            return AreaSupport.without(topicPage(store, topic, request.intParam("page", 1), request.intParam("page_size", 10), 0), "hots");
        });
        server.route("cyan/comment/submit", request -> {
            JSONObject user = cyanUser(store, request);
            JSONObject topic = store.first("comment_topics", "topic_id", number(request, "topic_id"));
            if (topic == null) {
                throw new ApiException("no such topic");
            }
            JSONObject comment = write(store, topic, user.getString("isv_refer_id"), user.getString("nickname"),
                    request.required("content"), Long.parseLong(number(request, "reply_id")));
            JSONObject result = new JSONObject(true);
            result.put("id", comment.getLongValue("comment_id"));
            return result;
        });
        server.route("cyan/user/comments", request -> {
            JSONObject user = cyanUser(store, request);
            return userPage(store, user.getString("isv_refer_id"), request.intParam("page", 1), request.intParam("page_size", 10));
        });
    }

    /** The topic of a content, made at its first use. */
    private static JSONObject topic(Store store, int appId, String contentId) {
        String source = source(appId, contentId);
        synchronized (store) {
            JSONObject topic = store.first("comment_topics", "source", source);
            if (topic == null) {
                topic = new JSONObject(true);
                topic.put("topic_id", store.nextId());
                topic.put("source", source);
                topic.put("appid", appId);
                topic.put("contentid", contentId);
                store.insert("comment_topics", topic);
            }
            return topic;
        }
    }

    private static String source(int appId, String contentId) {
        return (appId == 210 ? "reportid:" : "") + contentId;
    }

    /** Stores a comment on a topic, or a reply to a comment of that topic. */
    private static JSONObject write(Store store, JSONObject topic, String memberId, String nickname, String content,
                                    long replyId) throws ApiException {
        String text = content.trim();
        if (text.isEmpty()) {
            throw new ApiException("the comment is empty");
        }
        String source = topic.getString("source");
        synchronized (store) {
            if (replyId != 0) {
                JSONObject parent = store.first("comments", "comment_id", replyId);
                if (parent == null || !source.equals(parent.getString("source"))) {
                    throw new ApiException("no such comment to reply to");
                }
            }
            JSONObject comment = new JSONObject(true);
            comment.put("comment_id", store.nextId());
            comment.put("appid", topic.getIntValue("appid"));
            comment.put("contentid", topic.getString("contentid"));
            comment.put("source", source);
            comment.put("memberid", memberId);
            comment.put("nickname", nickname);
            comment.put("content", text);
            comment.put("reply_id", replyId);
            comment.put("support_count", 0);
            comment.put("time", System.currentTimeMillis() / 1000);
            store.insert("comments", comment);
            count(store, topic.getIntValue("appid"), topic.getString("contentid"));
            return comment;
        }
    }

    /** A page of a topic's comments, newest first, with the most liked ones when hots > 0 on page 1. */
    private static JSONObject topicPage(Store store, JSONObject topic, int page, int pageSize, int hots) {
        String source = topic.getString("source");
        List<JSONObject> rows = newest(store.find("comments", row -> source.equals(row.getString("source"))));
        JSONObject result = new JSONObject(true);
        result.put("topic_id", topic.getLongValue("topic_id"));
        result.put("cmt_sum", rows.size());
        result.put("comments", comments(store, AreaSupport.page(rows, page, pageSize, "rows").getJSONArray("rows")));
        if (hots > 0 && page == 1) {
            List<JSONObject> liked = new ArrayList<>();
            for (JSONObject row : rows) {
                if (row.getIntValue("support_count") > 0) {
                    liked.add(row);
                }
            }
            liked.sort(Comparator.comparingInt((JSONObject row) -> row.getIntValue("support_count")).reversed());
            result.put("hots", comments(store, liked.subList(0, Math.min(hots, liked.size()))));
        }
        return result;
    }

    /** A page of one member's comments, newest first, each with the title of what it is on. */
    private static JSONObject userPage(Store store, String memberId, int page, int pageSize) {
        List<JSONObject> rows = newest(store.find("comments", row -> memberId.equals(row.getString("memberid"))));
        JSONArray comments = comments(store, AreaSupport.page(rows, page, pageSize, "rows").getJSONArray("rows"));
        for (JSONObject comment : BrokeArea.objects(comments)) {
            comment.put("topic_title", title(store, comment.getIntValue("appid"), comment.getString("contentid")));
        }
        JSONObject result = new JSONObject(true);
        result.put("cmt_sum", rows.size());
        result.put("comments", comments);
        return result;
    }

    private static JSONArray comments(Store store, List<?> rows) {
        JSONArray comments = new JSONArray();
        for (Object row : rows) {
            comments.add(comment(store, (JSONObject) row));
        }
        return comments;
    }

    /** A comment as readers get it: its author as "passport", the comments it replies to as "parents". */
    private static JSONObject comment(Store store, JSONObject row) {
        JSONObject comment = base(store, row);
        JSONArray parents = new JSONArray();
        JSONObject parent = store.first("comments", "comment_id", row.getLongValue("reply_id"));
        while (parent != null && parents.size() < 20) {
            parents.add(base(store, parent));
            parent = store.first("comments", "comment_id", parent.getLongValue("reply_id"));
        }
        comment.put("parents", parents);
        return comment;
    }

    private static JSONObject base(Store store, JSONObject row) {
        JSONObject comment = new JSONObject(true);
        comment.put("comment_id", row.getLongValue("comment_id"));
        comment.put("topic_id", topic(store, row.getIntValue("appid"), row.getString("contentid")).getLongValue("topic_id"));
        comment.put("appid", row.getIntValue("appid"));
        comment.put("contentid", row.getString("contentid"));
        comment.put("content", row.getString("content"));
        comment.put("create_time", row.getLongValue("time") * 1000);
        comment.put("reply_id", row.getLongValue("reply_id"));
        comment.put("support_count", row.getIntValue("support_count"));
        comment.put("passport", passport(store, row));
        return comment;
    }

    /** The author: user_id is the member id (0 for a guest), with the member's or the given name. */
    private static JSONObject passport(Store store, JSONObject row) {
        String memberId = row.getString("memberid");
        JSONObject member = memberId == null ? null : store.first("members", "memberid", memberId);
        JSONObject user = memberId == null ? null : store.first("cyan_users", "isv_refer_id", memberId);
        JSONObject passport = new JSONObject(true);
        passport.put("user_id", memberId != null && memberId.matches("\\d{1,18}") ? Long.parseLong(memberId)
                : user != null ? user.getLongValue("user_id") : 0);
        passport.put("nickname", member != null ? member.getString("nickname") : row.getString("nickname"));
        passport.put("img_url", member != null ? member.getString("thumb") : user != null ? user.getString("img_url") : "");
        return passport;
    }

    /** The title of what a comment is on: a tip, a news row, or a question. */
    private static String title(Store store, int appId, String contentId) {
        JSONObject row = appId == 210 ? store.first("broke_tips", "reportid", contentId) : store.first("news", "contentid", contentId);
        if (row == null) {
            row = store.first("consult_questions", "cid", contentId);
        }
        return row == null ? "" : row.getString("title");
    }

    /** Sets the comment count of the news rows that are this content. */
    private static void count(Store store, int appId, String contentId) {
        String source = source(appId, contentId);
        int count = store.find("comments", row -> source.equals(row.getString("source"))).size();
        for (JSONObject news : store.find("news", row -> contentId.equals(row.getString("contentid"))
                && appId == row.getIntValue("appid"))) {
            news.put("comments", count);
        }
    }

    private static JSONObject existing(Store store, String commentId) throws ApiException {
        JSONObject comment = store.first("comments", "comment_id", commentId);
        if (comment == null) {
            throw new ApiException("no such comment");
        }
        return comment;
    }

    private static JSONObject cyanUser(Store store, ApiRequest request) throws ApiException {
        JSONObject user = store.first("cyan_users", "access_token", request.required("access_token"));
        if (user == null) {
            throw new ApiException("please sign in to comment");
        }
        return user;
    }

    /** A whole-number parameter (0 when absent). */
    private static String number(ApiRequest request, String name) throws ApiException {
        String value = request.param(name) == null ? "0" : request.param(name).trim();
        if (!value.matches("-?\\d{1,18}")) {
            throw new ApiException("not a number: " + name);
        }
        return value;
    }

    /** Newest first; of one second, the later stored first. */
    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("time"))
                .thenComparingLong(row -> row.getLongValue("comment_id")).reversed());
        return rows;
    }
}
