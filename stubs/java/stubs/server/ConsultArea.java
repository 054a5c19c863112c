/* Part of the stand-in CMS server (stubs/): questions to government departments ("consult"). */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Questions to departments, from the seed's consult_start (the area's start data), consult_menus
 * (a tab per area, by areaid), consult_notice (the rules shown before asking), consult_flash (the
 * carousel of the newest list), consult_areas (areaid, level, parentid), consult_groups (the
 * departments, each in an area), consult_questions and consult_follows. A question has its asker
 * (memberid, realname, phone, anonymity 1 when the name shows), text and media, the department
 * it went to (groupid), "status" -1 in review, 0 passed on, 1 accepted, 2 sent back, 3 answered,
 * the transfers and replies, the asker's rating and related news. Questions in review are seen
 * only by their asker. Paths: "consult/start", "consult/menu", "consult/setting",
 * "consult/list" (newest first, of an area, areaid 0 for all, with the carousel on page 1 of all),
 * "consult/detail" (counts a read; is_follow for the member), "consult/follow" (follows, or
 * unfollows when followed), "consult/digg", "consult/rank" (departments of an area, local
 * category 0, or its sub-areas, 1, by questions, main category 0, reply rate, 1, or satisfaction,
 * 2, over the last year, month, week or day, category 0-3; answered under "stat"),
 * "consult/department", "consult/mine", "consult/followed", "consult/assess", "consult/search"
 * and "consult/submit" (stores a question in review, with the media uploaded before). Questions
 * get share pages under "pages/consult/"; the start data's column page is "pages/consult/column".
 */
public class ConsultArea implements CmsServer.Area {
    private static final long DAY = 24 * 3600;
    /** The periods of the rank by category: year, month, week, day. */
    private static final long[] PERIODS = {365 * DAY, 30 * DAY, 7 * DAY, DAY};

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        AreaSupport.settleTimes(store.list("consult_questions"), store.list("consult_follows"));
        AreaSupport.putFiles(store, store.list("consult_questions"), store.list("consult_groups"),
                store.list("consult_flash"));
        for (JSONObject question : store.find("consult_questions", row -> true)) {
            putPage(server, question);
        }
        JSONObject start = store.object("consult_start");
        if (start != null) {
            AreaSupport.putPage(server, "consult/column", "Ask the city", start.getString("column_html"));
        }
        server.route("consult/start", request -> {
            if (start == null) {
                throw new ApiException("no consult start data");
            }
            return AreaSupport.without(start, "column_html");
        });
        server.route("consult/menu", request -> store.list("consult_menus"));
        server.route("consult/setting", request -> {
            JSONObject notice = store.object("consult_notice");
            if (notice == null) {
                throw new ApiException("no consult notice");
            }
            return notice;
        });
        server.route("consult/list", request -> {
            int areaId = request.intParam("areaid", 0);
            int page = request.intParam("page", 1);
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject question : newest(store.find("consult_questions", row -> isPublic(row)
                    && (areaId == 0 || areaId == row.getIntValue("areaid"))))) {
                items.add(item(store, question));
            }
            JSONObject result = AreaSupport.page(items, page, request.intParam("pagesize", 15), "data");
            if (areaId == 0 && page == 1) {
                result.put("flash", store.list("consult_flash"));
            }
            return result;
        });
        server.route("consult/search", request -> {
            String keyword = request.required("keyword");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject question : newest(store.find("consult_questions", row -> isPublic(row)
                    && (AreaSupport.contains(row.getString("title"), keyword) || AreaSupport.contains(row.getString("text"), keyword))))) {
                items.add(item(store, question));
            }
            return AreaSupport.page(items, 1, Math.max(items.size(), 1), "data");
        });
        server.route("consult/detail", request -> {
            synchronized (store) {
                JSONObject question = question(store, request.required("contentid"));
                String memberId = request.param("memberid");
                if (!isPublic(question) && !question.getString("memberid").equals(memberId)) {
                    throw new ApiException("this question is still in review");
                }
                question.put("pv", question.getIntValue("pv") + 1);
                return detail(store, question, memberId);
            }
        });
        server.route("consult/follow", request -> {
            String memberId = PlatformArea.member(store, request);
            synchronized (store) {
                String cid = question(store, request.required("contentid")).getString("cid");
                List<JSONObject> follows = store.find("consult_follows", row -> cid.equals(row.getString("cid"))
                        && memberId.equals(row.getString("memberid")));
                if (follows.isEmpty()) {
                    JSONObject follow = new JSONObject(true);
                    follow.put("memberid", memberId);
                    follow.put("cid", cid);
                    follow.put("time", System.currentTimeMillis() / 1000);
                    store.insert("consult_follows", follow);
                } else {
                    store.list("consult_follows").removeAll(follows);
                }
                JSONObject result = new JSONObject(true);
                result.put("is_follow", follows.isEmpty() ? 1 : 0);
                return result;
            }
        });
        server.route("consult/digg", request -> {
            synchronized (store) {
                JSONObject question = question(store, request.required("contentid"));
                question.put("digg", question.getIntValue("digg") + 1);
                JSONObject result = new JSONObject(true);
                result.put("digg", question.getIntValue("digg"));
                return result;
            }
        });
        server.route("consult/rank", request -> rank(store, request));
        server.route("consult/department", request -> {
            JSONObject group = store.first("consult_groups", "groupid", request.required("groupid"));
            if (group == null) {
                throw new ApiException("no such department");
            }
            String groupId = group.getString("groupid");
            List<JSONObject> questions = store.find("consult_questions", row -> isPublic(row)
                    && groupId.equals(row.getString("groupid")));
            JSONObject result = new JSONObject(true);
            result.put("groupid", groupId);
            result.put("name", group.getString("name"));
            result.put("thumb", group.getString("thumb"));
            stats(result, questions);
            List<JSONObject> answers = new ArrayList<>();
            for (JSONObject question : newest(questions)) {
                if (question.getIntValue("status") == 3) {
                    answers.add(item(store, question));
                }
            }
            result.put("answer", answers);
            return result;
        });
        server.route("consult/mine", request -> {
            String memberId = PlatformArea.member(store, request);
            List<JSONObject> details = new ArrayList<>();
            for (JSONObject question : newest(store.find("consult_questions", row -> memberId.equals(row.getString("memberid"))))) {
                details.add(detail(store, question, memberId));
            }
            return AreaSupport.page(details, request.intParam("page", 1), request.intParam("pagesize", 15), "data");
        });
        server.route("consult/followed", request -> {
            String memberId = PlatformArea.member(store, request);
            List<JSONObject> follows = store.find("consult_follows", row -> memberId.equals(row.getString("memberid")));
            follows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("time")).reversed());
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject follow : follows) {
                JSONObject question = store.first("consult_questions", "cid", follow.getString("cid"));
                if (question != null) {
                    items.add(item(store, question));
                }
            }
            return AreaSupport.page(items, 1, Math.max(items.size(), 1), "items");
        });
        server.route("consult/assess", request -> {
            int level = rating(request, "level");
            int solve = rating(request, "solve");
            int attitude = rating(request, "attitude");
            synchronized (store) {
                JSONObject question = question(store, request.required("consultid"));
                if (question.getIntValue("status") != 3) {
                    throw new ApiException("this question has no answer to rate yet");
                }
                JSONObject assessment = new JSONObject(true);
                assessment.put("level", level);
                assessment.put("solve", solve);
                assessment.put("attitude", attitude);
                question.put("assessment", assessment);
                return assessment;
            }
        });
        server.route("consult/submit", request -> submit(server, request));
    }

    /** Stores a question in review with the uploaded files that "data" names by id. */
    private static JSONObject submit(CmsServer server, ApiRequest request) throws ApiException {
        Store store = server.getStore();
        String memberId = PlatformArea.member(store, request);
        String title = request.required("title");
        String name = request.required("name");
        String phone = request.required("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException("not a mobile number");
        }
        JSONArray images = new JSONArray();
        JSONArray audio = new JSONArray();
        JSONArray video = new JSONArray();
        String data = request.param("data");
        try {
            JSONArray entries = data == null ? new JSONArray() : JSON.parseArray(data);
            for (int i = 0; entries != null && i < entries.size(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONObject upload = store.first("uploads", "vid", entry.getString("data"));
                String type = entry.getString("type");
                if (upload == null) {
                    throw new ApiException("no such " + type + " upload: " + entry.getString("data"));
                }
                JSONObject medium = new JSONObject(true);
                medium.put("url", upload.getString("url"));
                if ("image".equals(type)) {
                    images.add(upload.getString("url"));
                } else if ("audio".equals(type)) {
                    medium.put("playtime", 0);
                    audio.add(medium);
                } else {
                    medium.put("thumb", "{base}files/consult/video-" + upload.getString("vid") + ".png");
                    video.add(medium);
                }
            }
        } catch (JSONException | ClassCastException e) {
            throw new ApiException("bad attachment data");
        }
        if (request.param("content") == null && images.isEmpty() && audio.isEmpty() && video.isEmpty()) {
            throw new ApiException("a question needs a text or an attachment");
        }
        JSONObject question = new JSONObject(true);
        question.put("cid", String.valueOf(store.nextId()));
        question.put("memberid", memberId);
        question.put("realname", name);
        question.put("phone", phone);
        question.put("anonymity", "1".equals(request.param("ispublic")) ? 1 : 0);
        question.put("title", title);
        question.put("text", request.param("content"));
        question.put("groupid", null);
        question.put("areaid", 0);
        question.put("status", -1);
        question.put("isflag", 0);
        question.put("digg", 0);
        question.put("pv", 0);
        question.put("time", System.currentTimeMillis() / 1000);
        question.put("images", images);
        question.put("audio", audio);
        question.put("video", video);
        question.put("transfer", new JSONArray());
        question.put("reply", new JSONArray());
        AreaSupport.putFiles(store, video);
        store.insert("consult_questions", question);
        putPage(server, question);
        JSONObject result = new JSONObject(true);
        result.put("cid", question.getString("cid"));
        result.put("status", -1);
        return result;
    }

    /** The rank: departments or sub-areas of an area, with their figures, best first, under "stat". */
    private static JSONObject rank(Store store, ApiRequest request) throws ApiException {
        int main = request.intParam("maincategory", 0);
        int category = request.intParam("category", 1);
        if (category < 0 || category >= PERIODS.length) {
            throw new ApiException("no such period: " + category);
        }
        long since = System.currentTimeMillis() / 1000 - PERIODS[category];
        JSONObject area = area(store, request.intParam("areaid", 0));
        List<JSONObject> rows = new ArrayList<>();
        if (request.intParam("localcategory", 0) == 0) {
            for (JSONObject group : store.find("consult_groups", row -> row.getIntValue("areaid") == area.getIntValue("areaid"))) {
                String groupId = group.getString("groupid");
                JSONObject row = new JSONObject(true);
                row.put("groupid", groupId);
                row.put("name", group.getString("name"));
                row.put("thumb", group.getString("thumb"));
                row.put("areaid", area.getIntValue("areaid"));
                row.put("level", area.getIntValue("level"));
                stats(row, store.find("consult_questions", q -> isPublic(q) && q.getLongValue("time") >= since
                        && groupId.equals(q.getString("groupid"))));
                rows.add(row);
            }
        } else {
            for (JSONObject child : store.find("consult_areas", row -> row.getIntValue("parentid") == area.getIntValue("areaid"))) {
                List<Integer> areas = subtree(store, child.getIntValue("areaid"));
                JSONObject row = new JSONObject(true);
                row.put("name", child.getString("name"));
                row.put("areaid", child.getIntValue("areaid"));
                row.put("level", child.getIntValue("level"));
                stats(row, store.find("consult_questions", q -> isPublic(q) && q.getLongValue("time") >= since
                        && areas.contains(q.getIntValue("areaid"))));
                rows.add(row);
            }
        }
        String key = main == 1 ? "finish_rate" : main == 2 ? "satisfaction_rate" : "total";
        rows.sort(Comparator.comparingInt((JSONObject row) -> row.getIntValue(key)).reversed());
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", i + 1);
            rows.get(i).put("score", rows.get(i).getIntValue(key));
        }
        JSONObject result = new JSONObject(true);
        result.put("areaid", area.getIntValue("areaid"));
        result.put("level", area.getIntValue("level"));
        result.put("stat", rows);
        return result;
    }

    /** Puts the figures of some questions: total, answered, reply and satisfaction rates. */
    private static void stats(JSONObject into, List<JSONObject> questions) {
        int answered = 0;
        int rated = 0;
        int satisfied = 0;
        for (JSONObject question : questions) {
            if (question.getIntValue("status") == 3) {
                answered++;
            }
            JSONObject assessment = question.getJSONObject("assessment");
            if (assessment != null) {
                rated++;
                satisfied += assessment.getIntValue("level") == 1 ? 1 : 0;
            }
        }
        int finish = questions.isEmpty() ? 0 : answered * 100 / questions.size();
        int satisfaction = rated == 0 ? 0 : satisfied * 100 / rated;
        into.put("total", questions.size());
        into.put("answered", answered);
        into.put("finish_rate", finish);
        into.put("finish", finish + "%");
        into.put("satisfaction_rate", satisfaction);
        into.put("satisfaction", satisfaction + "%");
    }

    /** An area by id; 0 gives the top area. */
    private static JSONObject area(Store store, int areaId) throws ApiException {
        List<JSONObject> areas = store.find("consult_areas", row -> areaId == 0
                ? row.getIntValue("parentid") == 0 : row.getIntValue("areaid") == areaId);
        if (areas.isEmpty()) {
            throw new ApiException("no such area: " + areaId);
        }
        return areas.get(0);
    }

    /** An area and the areas below it. */
    private static List<Integer> subtree(Store store, int areaId) {
        List<Integer> ids = new ArrayList<>();
        ids.add(areaId);
        for (int i = 0; i < ids.size(); i++) {
            int parent = ids.get(i);
            for (JSONObject child : store.find("consult_areas", row -> row.getIntValue("parentid") == parent)) {
                ids.add(child.getIntValue("areaid"));
            }
        }
        return ids;
    }

    /** A question as the lists show it. */
    private static JSONObject item(Store store, JSONObject question) {
        JSONObject item = new JSONObject(true);
        item.put("cid", question.getString("cid"));
        item.put("piliticsid", question.getIntValue("cid"));
        item.put("title", question.getString("title"));
        String text = question.getString("text") == null ? "" : question.getString("text");
        item.put("summary", text.length() > 60 ? text.substring(0, 60) + "…" : text);
        JSONArray images = question.getJSONArray("images");
        item.put("thumb", images == null || images.isEmpty() ? "" : images.getString(0));
        item.put("created", AreaSupport.time(question.getLongValue("time"), "yyyy-MM-dd HH:mm"));
        item.put("status", question.getIntValue("status"));
        item.put("isflag", question.getIntValue("isflag"));
        item.put("groupid", question.getString("groupid"));
        item.put("groupname", groupName(store, question.getString("groupid")));
        item.put("areaid", question.getIntValue("areaid"));
        item.put("anonymity", question.getIntValue("anonymity"));
        item.put("realname", question.getIntValue("anonymity") == 1 ? question.getString("realname") : "");
        item.put("digg", question.getIntValue("digg"));
        item.put("pv", question.getIntValue("pv"));
        JSONArray reply = question.getJSONArray("reply");
        item.put("replies", reply == null ? 0 : reply.size());
        return item;
    }

    /** A question as the detail and "my questions" read it. */
    private static JSONObject detail(Store store, JSONObject question, String memberId) {
        JSONObject detail = item(store, question);
        detail.remove("summary");
        detail.put("is_follow", memberId != null && store.find("consult_follows", row -> memberId.equals(row.getString("memberid"))
                && question.getString("cid").equals(row.getString("cid"))).size() > 0 ? 1 : 0);
        JSONObject contents = new JSONObject(true);
        contents.put("text", question.getString("text"));
        JSONArray images = new JSONArray();
        for (Object url : question.getJSONArray("images") == null ? new JSONArray() : question.getJSONArray("images")) {
            JSONObject image = new JSONObject(true);
            image.put("content", url);
            image.put("state", "success");
            images.add(image);
        }
        contents.put("image", images);
        JSONArray audio = new JSONArray();
        for (JSONObject row : BrokeArea.objects(question.getJSONArray("audio"))) {
            JSONObject clip = new JSONObject(true);
            clip.put("content", row.getString("url"));
            clip.put("state", "success");
            clip.put("playtime", row.getIntValue("playtime"));
            audio.add(clip);
        }
        contents.put("audio", audio);
        JSONArray video = new JSONArray();
        for (JSONObject row : BrokeArea.objects(question.getJSONArray("video"))) {
            JSONObject content = new JSONObject(true);
            content.put("sd", row.getString("url"));
            JSONObject clip = new JSONObject(true);
            clip.put("content", content);
            clip.put("thumb", row.getString("thumb"));
            clip.put("state", "success");
            video.add(clip);
        }
        contents.put("video", video);
        detail.put("contents", contents);
        JSONObject assessment = question.getJSONObject("assessment");
        detail.put("assessment", assessment);
        JSONArray replies = new JSONArray();
        for (JSONObject row : BrokeArea.objects(question.getJSONArray("reply"))) {
            JSONObject group = new JSONObject(true);
            group.put("groupid", row.getString("groupid"));
            group.put("groupname", groupName(store, row.getString("groupid")));
            JSONObject reply = new JSONObject(true);
            reply.put("content", row.getString("content"));
            reply.put("created", AreaSupport.time(row.getLongValue("time"), "yyyy-MM-dd HH:mm"));
            reply.put("rate1", assessment == null ? 0 : assessment.getIntValue("level"));
            reply.put("group", group);
            replies.add(reply);
        }
        detail.put("reply", replies);
        JSONArray transfers = new JSONArray();
        for (JSONObject row : BrokeArea.objects(question.getJSONArray("transfer"))) {
            JSONObject transfer = new JSONObject(true);
            transfer.put("status", row.getIntValue("status"));
            transfer.put("groupname", groupName(store, row.getString("groupid")));
            transfer.put("createdstr", AreaSupport.time(row.getLongValue("time"), "yyyy-MM-dd HH:mm"));
            transfers.add(transfer);
        }
        detail.put("transfer", transfers);
        List<JSONObject> related = new ArrayList<>();
        for (Object contentId : question.getJSONArray("related") == null ? new JSONArray() : question.getJSONArray("related")) {
            JSONObject news = store.first("news", "contentid", contentId);
            if (news != null) {
                related.add(news);
            }
        }
        detail.put("related", related);
        JSONObject shares = new JSONObject(true);
        shares.put("url", "{base}pages/consult/" + question.getString("cid"));
        shares.put("thumb", detail.getString("thumb"));
        detail.put("shares", shares);
        return detail;
    }

    private static boolean isPublic(JSONObject question) {
        return question.getIntValue("status") >= 0;
    }

    private static JSONObject question(Store store, String cid) throws ApiException {
        JSONObject question = store.first("consult_questions", "cid", cid);
        if (question == null) {
            throw new ApiException("no such question");
        }
        return question;
    }

    private static String groupName(Store store, String groupId) {
        JSONObject group = groupId == null ? null : store.first("consult_groups", "groupid", groupId);
        return group == null ? "" : group.getString("name");
    }

    /** A rating of 1 (satisfied), 2 (fair) or 3 (dissatisfied). */
    private static int rating(ApiRequest request, String name) throws ApiException {
        int value = request.intParam(name, 0);
        if (value < 1 || value > 3) {
            throw new ApiException("rate " + name + " from 1 to 3");
        }
        return value;
    }

    /** Newest first; of one second, the later stored first. */
    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("time"))
                .thenComparingLong(row -> row.getLongValue("cid")).reversed());
        return rows;
    }

    private static void putPage(CmsServer server, JSONObject question) {
        AreaSupport.putPage(server, "consult/" + question.getString("cid"), BrokeArea.escape(question.getString("title")),
                "<p>" + BrokeArea.escape(question.getString("text")) + "</p>");
    }
}
