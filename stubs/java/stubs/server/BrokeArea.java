/* Part of the stand-in CMS server (stubs/): citizen news tips ("broke"). */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tips, from the seed's broke_settings (by module type), broke_menu (the categories a tip is filed
 * under, with their hotline), broke_blacklist (members who may not publish) and broke_tips (each
 * with its category "menuid", author "memberid", "status" 0 in review, 1 refused, 2 waiting, 3 in
 * hand, 4 handled, "ispublic" 1 when the author's name shows, its media as image, audio and video
 * addresses, the editors' reply and related news by contentid). Paths: "broke/setting",
 * "broke/menu", "broke/list" (tips of a category, menuid -1 for all, that the public may see, or
 * with mine 1 the member's own, newest first), "broke/detail", "broke/view" (the detail's
 * statistics address: counts a read), "broke/status" (whether a member is on the blacklist) and
 * "broke/publish" (stores a tip with the media uploaded before, answered under "publish").
 * Tips get share pages under "pages/broke/", and the editor's map page is "pages/broke/map".
 */
public class BrokeArea implements CmsServer.Area {
    /** The states in which the public may read a tip. */
    private static final List<String> PUBLIC_STATES = java.util.Arrays.asList("2", "3", "4");

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        AreaSupport.settleTimes(store.list("broke_tips"));
        AreaSupport.putFiles(store, store.list("broke_tips"));
        for (JSONObject tip : store.find("broke_tips", row -> true)) {
            putPage(server, tip);
        }
        putMapPage(server);
        server.route("broke/setting", request -> {
            String type = request.param("type") == null ? "2" : request.param("type");
            JSONObject setting = store.first("broke_settings", "type", type);
            if (setting == null) {
                throw new ApiException("no settings of type " + type);
            }
            return AreaSupport.without(setting, "type");
        });
        server.route("broke/menu", request -> {
            JSONObject result = new JSONObject(true);
            result.put("list", store.list("broke_menu"));
            return result;
        });
        server.route("broke/list", request -> {
            String menuId = request.param("menuid");
            boolean all = menuId == null || "-1".equals(menuId);
            boolean mine = "1".equals(request.param("mine"));
            String memberId = mine ? PlatformArea.member(store, request) : null;
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject tip : newest(store.find("broke_tips", row -> (all || menuId.equals(row.getString("menuid")))
                    && (mine ? memberId.equals(row.getString("memberid")) : PUBLIC_STATES.contains(row.getString("status")))))) {
                items.add(item(store, tip));
            }
            JSONObject result = AreaSupport.page(items, request.intParam("page", 1), request.intParam("pagesize", 15), "list");
            result.put("lastupdate", String.valueOf(System.currentTimeMillis() / 1000));
            result.put("version", "1");
            return result;
        });
        server.route("broke/detail", request -> detail(store, tip(store, request.required("reportid"))));
        server.route("broke/view", request -> {
            synchronized (store) {
                JSONObject tip = tip(store, request.required("reportid"));
                tip.put("pv", tip.getIntValue("pv") + 1);
                JSONObject result = new JSONObject(true);
                result.put("reportid", tip.getString("reportid"));
                result.put("pv", tip.getIntValue("pv"));
                return result;
            }
        });
        server.route("broke/status", request -> {
            String memberId = PlatformArea.member(store, request);
            JSONObject result = new JSONObject(true);
            result.put("version", "1");
            result.put("is_in_blacklist", store.first("broke_blacklist", "memberid", memberId) != null);
            return result;
        });
        server.route("broke/publish", request -> publish(server, request));
    }

    /** Stores a tip: its text, place, category and the uploaded files its "data" names. */
    private static JSONObject publish(CmsServer server, ApiRequest request) throws ApiException {
        Store store = server.getStore();
        String memberId = PlatformArea.member(store, request);
        if (store.first("broke_blacklist", "memberid", memberId) != null) {
            throw new ApiException("this account may not publish tips");
        }
        String title = request.required("title");
        String menuId = request.required("brandid");
        if (store.first("broke_menu", "id", menuId) == null) {
            throw new ApiException("no such category: " + menuId);
        }
        JSONArray media = new JSONArray();
        for (JSONObject entry : attachments(request.param("data"))) {
            media.add(medium(store, entry));
        }
        if (request.param("content") == null && media.isEmpty()) {
            throw new ApiException("a tip needs a text or an attachment");
        }
        JSONObject tip = new JSONObject(true);
        tip.put("reportid", String.valueOf(store.nextId()));
        tip.put("menuid", menuId);
        tip.put("memberid", memberId);
        tip.put("title", title);
        tip.put("content", request.param("content"));
        tip.put("status", "2");
        tip.put("ispublic", "1".equals(request.param("ispublic")) ? "1" : "0");
        tip.put("address", request.param("address"));
        tip.put("longitude", request.param("longitude"));
        tip.put("latitude", request.param("latitude"));
        tip.put("type", request.param("type"));
        tip.put("time", System.currentTimeMillis() / 1000);
        tip.put("pv", 0);
        tip.put("media", media);
        tip.put("related", new JSONArray());
        AreaSupport.putFiles(store, media);
        store.insert("broke_tips", tip);
        putPage(server, tip);
        JSONObject publish = new JSONObject(true);
        publish.put("reportid", tip.getString("reportid"));
        publish.put("version", "1");
        publish.put("is_in_blacklist", false);
        JSONObject result = new JSONObject(true);
        result.put("publish", publish);
        return result;
    }

    /** The entries of the "data" parameter: [{"type":"image","data":{"id","url"}}, {"type":"audio"|"video","data":vid}]. */
    private static List<JSONObject> attachments(String data) throws ApiException {
        List<JSONObject> entries = new ArrayList<>();
        if (data == null) {
            return entries;
        }
        try {
            JSONArray array = JSON.parseArray(data);
            for (int i = 0; array != null && i < array.size(); i++) {
                entries.add(array.getJSONObject(i));
            }
        } catch (JSONException | ClassCastException e) {
            throw new ApiException("bad attachment data");
        }
        return entries;
    }

    /** One stored medium {"type","url"} (a video with a "thumb") from an upload that the entry names. */
    private static JSONObject medium(Store store, JSONObject entry) throws ApiException {
        String type = entry.getString("type");
        Object data = entry.get("data");
        String id = data instanceof JSONObject ? ((JSONObject) data).getString("id") : String.valueOf(data);
        JSONObject upload = store.first("uploads", "vid", id);
        if (upload == null || !java.util.Arrays.asList("image", "audio", "video").contains(type)) {
            throw new ApiException("no such " + type + " upload: " + id);
        }
        JSONObject medium = new JSONObject(true);
        medium.put("type", type);
        medium.put("url", upload.getString("url"));
        if ("video".equals(type)) {
            medium.put("thumb", "{base}files/broke/video-" + id + ".png");
        }
        return medium;
    }

    /** A tip as the lists show it, with the thumbnail of its first video. */
    private static JSONObject item(Store store, JSONObject tip) {
        JSONObject item = new JSONObject(true);
        item.put("reportid", tip.getString("reportid"));
        item.put("title", tip.getString("title"));
        item.put("status", tip.getString("status"));
        String content = tip.getString("content") == null ? "" : tip.getString("content");
        item.put("summary", content.length() > 60 ? content.substring(0, 60) + "…" : content);
        item.put("thumb", firstImage(tip));
        item.put("brand", brand(store, tip));
        item.put("author", author(store, tip));
        item.put("published", AreaSupport.time(tip.getLongValue("time"), "yyyy-MM-dd HH:mm"));
        item.put("pv", tip.getIntValue("pv"));
        for (JSONObject medium : objects(tip.getJSONArray("media"))) {
            if ("video".equals(medium.getString("type"))) {
                JSONObject video = new JSONObject(true);
                video.put("url", medium.getString("thumb"));
                item.put("video", video);
                break;
            }
        }
        return item;
    }

    /** A tip as the detail screen reads it: its text first, then its media by type 2 image, 3 audio, 4 video. */
    private static JSONObject detail(Store store, JSONObject tip) {
        JSONObject detail = item(store, tip);
        detail.remove("summary");
        detail.put("location", tip.getString("address"));
        detail.put("enable_anonymity", tip.getString("ispublic"));
        detail.put("stat_url", "{base}broke/view?reportid=" + tip.getString("reportid"));
        detail.put("url", "{base}pages/broke/" + tip.getString("reportid"));
        JSONObject reply = tip.getJSONObject("reply");
        if (reply != null) {
            JSONObject answer = new JSONObject(true);
            answer.put("status", reply.getString("status"));
            answer.put("replied", reply.containsKey("time") ? reply.getString("time") : null);
            answer.put("message", reply.getString("message"));
            detail.put("reply", answer);
        }
        JSONArray datainfo = new JSONArray();
        if (tip.getString("content") != null) {
            JSONObject text = new JSONObject(true);
            text.put("type", "1");
            text.put("text", tip.getString("content"));
            datainfo.add(text);
        }
        for (JSONObject medium : objects(tip.getJSONArray("media"))) {
            JSONObject info = new JSONObject(true);
            String type = medium.getString("type");
            info.put("type", "image".equals(type) ? "2" : "audio".equals(type) ? "3" : "4");
            info.put("url", medium.getString("url"));
            JSONObject data = new JSONObject(true);
            if ("image".equals(type)) {
                data = null;
            } else if ("audio".equals(type)) {
                data.put("audio", medium.getString("url"));
            } else if ("video".equals(type)) {
                data.put("video", medium.getString("url"));
                data.put("transcode", "1");
                JSONObject thumb = new JSONObject(true);
                thumb.put("url", medium.getString("thumb"));
                data.put("thumb", thumb);
            }
            info.put("data", data);
            datainfo.add(info);
        }
        detail.put("datainfo", datainfo);
        List<JSONObject> related = new ArrayList<>();
        for (Object contentId : tip.getJSONArray("related") == null ? new JSONArray() : tip.getJSONArray("related")) {
            JSONObject news = store.first("news", "contentid", contentId);
            if (news != null) {
                related.add(news);
            }
        }
        detail.put("joininfo", related);
        return detail;
    }

    private static JSONObject tip(Store store, String reportId) throws ApiException {
        JSONObject tip = store.first("broke_tips", "reportid", reportId);
        if (tip == null) {
            throw new ApiException("no such tip");
        }
        return tip;
    }

    private static String firstImage(JSONObject tip) {
        for (JSONObject medium : objects(tip.getJSONArray("media"))) {
            if ("image".equals(medium.getString("type"))) {
                return medium.getString("url");
            }
        }
        return "";
    }

    private static String brand(Store store, JSONObject tip) {
        JSONObject menu = store.first("broke_menu", "id", tip.getString("menuid"));
        return menu == null ? "" : menu.getString("name");
    }

    /** The author's name, or "" for an anonymous tip. */
    private static String author(Store store, JSONObject tip) {
        if (!"1".equals(tip.getString("ispublic"))) {
            return "";
        }
        JSONObject member = store.first("members", "memberid", tip.getString("memberid"));
        return member == null ? "" : member.getString("nickname");
    }

    /** Newest first; of one second, the later stored first. */
    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("time"))
                .thenComparingLong(row -> row.getLongValue("reportid")).reversed());
        return rows;
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    /**
     * The tip editor's map page ("pages/broke/map"): the places of the seed's tips, each a link
     * that answers the app's drabetro:// address with lat, lng and address, and one that answers
     * without a place.
     */
    private static void putMapPage(CmsServer server) {
        StringBuilder body = new StringBuilder("<ul>");
        List<String> places = new ArrayList<>();
        for (JSONObject tip : server.getStore().find("broke_tips", row -> row.getString("address") != null)) {
            String place = tip.getString("latitude") + "&lng=" + tip.getString("longitude") + "&address="
                    + java.net.URLEncoder.encode(tip.getString("address"), java.nio.charset.StandardCharsets.UTF_8);
            if (!places.contains(place)) {
                places.add(place);
                body.append("<li><a href=\"drabetro://?lat=").append(escape(place)).append("\">")
                        .append(escape(tip.getString("address"))).append("</a></li>");
            }
        }
        body.append("</ul><p><a href=\"drabetro://\">Cancel</a></p>");
        AreaSupport.putPage(server, "broke/map", "Pick the place", body.toString());
    }

    private static void putPage(CmsServer server, JSONObject tip) {
        AreaSupport.putPage(server, "broke/" + tip.getString("reportid"), escape(tip.getString("title")),
                "<p>" + escape(tip.getString("content")) + "</p>");
    }

    /** Text as HTML. */
    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
