/* Part of the stand-in CMS server (stubs/): live TV and radio, their programmes, and live rooms. */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Live TV, radio and live rooms, from the seed's tv_channels (kind "stream" or "radio", a live
 * stream in "video" and a daily "schedule" of programmes by start time, those with replay true
 * kept for replay), live_rooms, live_posts (by liveid, publishid counting from 1, published_ts in
 * Unix seconds, pinned ones with staticed 1) and live_news (news rows by liveid).
 * Paths: "tv/list" (the channels; type 1 TV only, 2 radio only, 3 both), "tv/programs" (a
 * channel's programmes from its schedule over the week before today and tomorrow: without a
 * direction those of today, with "up" those of the next day that has any after time_line, with
 * "down" those of the last day that has any before it; ended ones with a replay, the one on air
 * marked playing), "live/content" (a room's posts newer (refreshtype 0) or older (1) than a
 * publishid, 0 for the newest, and the pinned ones; graphic 1 keeps text and picture posts),
 * "live/news" (a room's news by page of 15) and "live/detail" (the room of a content id, with its
 * share page and the first page of its news). Streams and replays are HLS playlists the server
 * serves.
 */
public class LiveArea implements CmsServer.Area {
    private static final int DAYS_BEFORE = 6;
    private static final int DAYS_AFTER = 1;
    private static final int POSTS_PAGE = 20;
    private static final int NEWS_PAGE = 15;

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        AreaSupport.putFiles(store, store.list("tv_channels"), store.list("live_posts"), store.list("live_news"));
        for (JSONObject channel : store.find("tv_channels", row -> true)) {
            AreaSupport.putPage(server, "tv/" + channel.getString("id"), channel.getString("name"),
                    "<p>" + channel.getString("desc") + "</p>");
            JSONArray schedule = channel.getJSONArray("schedule");
            for (int slot = 0; schedule != null && slot < schedule.size(); slot++) {
                AreaSupport.putFiles(store, replay(channel, slot));
            }
        }
        server.route("tv/list", request -> {
            List<JSONObject> stream = new ArrayList<>();
            List<JSONObject> radio = new ArrayList<>();
            for (JSONObject channel : store.find("tv_channels", row -> true)) {
                JSONObject item = AreaSupport.without(channel, "kind", "schedule", "desc");
                item.put("shareurl", "{base}pages/tv/" + channel.getString("id"));
                ("radio".equals(channel.getString("kind")) ? radio : stream).add(item);
            }
            JSONObject result = new JSONObject(true);
            result.put("type", (stream.isEmpty() ? 0 : 1) + (radio.isEmpty() ? 0 : 2));
            result.put("stream", stream);
            result.put("radio", radio);
            return result;
        });
        for (JSONObject room : store.find("live_rooms", row -> true)) {
            AreaSupport.putPage(server, "live/" + room.getString("liveid"), room.getString("title"), null);
        }
        server.route("tv/programs", request -> programs(store, request));
        server.route("live/detail", request -> {
            JSONObject room = store.first("live_rooms", "contentid", request.required("contentid"));
            if (room == null) {
                throw new ApiException("no such live room");
            }
            JSONObject result = AreaSupport.without(room);
            result.put("shareurl", "{base}pages/live/" + room.getString("liveid"));
            result.put("news", AreaSupport.page(store.find("live_news",
                    row -> row.getIntValue("liveid") == room.getIntValue("liveid")), 1, NEWS_PAGE, "lists"));
            return result;
        });
        server.route("live/content", request -> {
            int liveId = room(store, request);
            boolean graphic = "1".equals(request.param("graphic"));
            int publishId = request.intParam("publishid", 0);
            boolean older = request.intParam("refreshtype", 0) == 1;
            List<JSONObject> posts = store.find("live_posts", row -> row.getIntValue("liveid") == liveId
                    && (!graphic || "text".equals(row.getString("kind")) || "image".equals(row.getString("kind"))));
            posts.sort(Comparator.comparingInt((JSONObject row) -> row.getIntValue("publishid")).reversed());
            List<JSONObject> data = new ArrayList<>();
            List<JSONObject> pinned = new ArrayList<>();
            for (JSONObject post : posts) {
                int id = post.getIntValue("publishid");
                if (post.getIntValue("staticed") == 1) {
                    pinned.add(post);
                } else if (older ? id < publishId && data.size() < POSTS_PAGE
                        : publishId == 0 ? data.size() < POSTS_PAGE : id > publishId) {
                    data.add(post);
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("data", data);
            result.put("staticed", pinned);
            return result;
        });
        server.route("live/news", request -> {
            int liveId = room(store, request);
            List<JSONObject> news = store.find("live_news", row -> row.getIntValue("liveid") == liveId);
            JSONObject list = AreaSupport.page(news, request.intParam("page", 1), request.intParam("pagesize", NEWS_PAGE), "lists");
            JSONObject result = new JSONObject(true);
            result.put("list", list);
            return result;
        });
    }

    /** The programmes of one day of a channel, or of the next or last day with any after or before time_line. */
    private static JSONObject programs(Store store, ApiRequest request) throws ApiException {
        JSONObject channel = store.first("tv_channels", "id", request.required("id"));
        if (channel == null) {
            throw new ApiException("no such channel");
        }
        long now = System.currentTimeMillis() / 1000;
        String direction = request.param("direction");
        long timeLine = request.param("time_line") == null || "0".equals(request.param("time_line"))
                ? now : Long.parseLong(request.param("time_line"));
        List<JSONObject> all = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int day = -DAYS_BEFORE; day <= DAYS_AFTER; day++) {
            all.addAll(day(channel, today.plusDays(day), now));
        }
        List<JSONObject> page = new ArrayList<>();
        String pageDay = null;
        if (direction == null) {
            pageDay = today.toString();
        }
        for (int i = 0; i < all.size() && pageDay == null; i++) {
            JSONObject program = all.get("down".equals(direction) ? all.size() - 1 - i : i);
            long start = program.getLongValue("starttime");
            if ("down".equals(direction) ? start < timeLine : start > timeLine) {
                pageDay = program.getString("time_line");
            }
        }
        for (JSONObject program : all) {
            long start = program.getLongValue("starttime");
            if (program.getString("time_line").equals(pageDay) && (direction == null
                    || ("down".equals(direction) ? start < timeLine : start > timeLine))) {
                page.add(program);
            }
        }
        long first = page.isEmpty() ? timeLine : page.get(0).getLongValue("starttime");
        long last = page.isEmpty() ? timeLine : page.get(page.size() - 1).getLongValue("starttime");
        JSONObject result = new JSONObject(true);
        result.put("pull_down", !all.isEmpty() && all.get(0).getLongValue("starttime") < first);
        result.put("pull_up", !all.isEmpty() && all.get(all.size() - 1).getLongValue("starttime") > last);
        result.put("list", page);
        return result;
    }

    /** A channel's programmes of one day from its schedule, as of now. */
    private static List<JSONObject> day(JSONObject channel, LocalDate date, long now) {
        JSONArray schedule = channel.getJSONArray("schedule");
        List<JSONObject> programs = new ArrayList<>();
        for (int slot = 0; schedule != null && slot < schedule.size(); slot++) {
            JSONObject entry = schedule.getJSONObject(slot);
            long start = start(date, entry.getString("time"));
            long end = slot + 1 < schedule.size() ? start(date, schedule.getJSONObject(slot + 1).getString("time"))
                    : start(date.plusDays(1), schedule.getJSONObject(0).getString("time"));
            boolean onAir = start <= now && now < end;
            boolean replay = end <= now && entry.getBooleanValue("replay");
            JSONObject program = new JSONObject(true);
            program.put("name", entry.getString("name"));
            program.put("video_url", onAir ? channel.getString("video") : replay ? replay(channel, slot) : "");
            program.put("time_line", date.toString());
            program.put("starttime", start);
            program.put("oss_open", onAir || replay);
            program.put("playing", onAir);
            programs.add(program);
        }
        return programs;
    }

    private static long start(LocalDate date, String time) {
        return date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The replay of a schedule slot: one recording a slot, whichever day. */
    private static String replay(JSONObject channel, int slot) {
        return "{base}files/replay/" + channel.getString("id") + "-" + slot + ".m3u8";
    }

    /** The live room the request names, which must be stored. */
    private static int room(Store store, ApiRequest request) throws ApiException {
        JSONObject room = store.first("live_rooms", "liveid", request.required("liveid"));
        if (room == null) {
            throw new ApiException("no such live room");
        }
        return room.getIntValue("liveid");
    }
}
