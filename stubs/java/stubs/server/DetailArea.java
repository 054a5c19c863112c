/* Part of the stand-in CMS server (stubs/): the detail of a news item (article, gallery, audio). */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The detail screens' data: "news/detail" (an article or audio item: the news row's title,
 * summary, source, time, comment count and audio address, its share address and image, and the
 * page to show) and "news/gallery" (a gallery's photos with their descriptions, besides the same
 * share data). The bodies and photos are the seed's "articles" rows, by contentid; a news row with
 * none gets its summary as body. "member/integral" gives a member the points of an action (reading,
 * sharing, collecting, liking: the seed's "integral_rules"), adds them to the member's "integral"
 * and logs them in "integrals". The page holds the functions that the app calls in it: the
 * four text sizes and the collected and liked marks (on the page's links with ids "collect" and
 * "praise", where it has them).
 */
public class DetailArea implements CmsServer.Area {

    private static final String SCRIPT = "<script>"
            + "function size(s){document.body.style.fontSize=s;}"
            + "function smallSize(){size('14px');}function middleSize(){size('16px');}"
            + "function bigSize(){size('18px');}function biggerSize(){size('21px');}"
            + "function mark(id,on){var e=document.getElementById(id);if(e){e.style.fontWeight=on?'bold':'normal';}}"
            + "function collected(){mark('collect',true);}function uncollect(){mark('collect',false);}"
            + "function praised(){mark('praise',true);}function unpraise(){mark('praise',false);}"
            + "function setClientKey(k){}function setTemplateKey(k){}function setLayoutNavKey(k){}"
            + "</script>";

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        AreaSupport.putFiles(store, store.list("articles"), store.list("news"));
        server.route("news/detail", request -> {
            JSONObject row = row(store, request.required("contentid"));
            JSONObject article = store.first("articles", "contentid", row.getString("contentid"));
            JSONObject detail = common(row);
            detail.put("source", row.getString("source"));
            detail.put("created", row.getString("created"));
            detail.put("audio_url", row.getString("audio_url"));
            String body = article != null ? article.getString("body") : "<p>" + row.getString("summary") + "</p>";
            detail.put("content", page(row, body));
            return detail;
        });
        server.route("news/gallery", request -> {
            JSONObject row = row(store, request.required("contentid"));
            JSONObject article = store.first("articles", "contentid", row.getString("contentid"));
            JSONArray images = article == null ? null : article.getJSONArray("images");
            if (images == null || images.isEmpty()) {
                throw new ApiException("no photos for " + row.getString("contentid"));
            }
            JSONObject gallery = common(row);
            gallery.put("images", images);
            return gallery;
        });
        server.route("member/integral", request -> integral(store, request));
    }

    private static JSONObject integral(Store store, ApiRequest request) throws ApiException {
        String type = request.required("type");
        JSONObject rules = store.object("integral_rules");
        if (rules == null || !rules.containsKey(type)) {
            throw new ApiException("no points for " + type);
        }
        synchronized (store) {
            JSONObject member = store.first("members", "memberid", request.required("memberid"));
            if (member == null) {
                throw new ApiException("no such member");
            }
            int points = rules.getIntValue(type);
            member.put("integral", member.getIntValue("integral") + points);
            JSONObject log = new JSONObject(true);
            log.put("memberid", member.getString("memberid"));
            log.put("type", type);
            log.put("points", points);
            log.put("time", System.currentTimeMillis() / 1000);
            store.insert("integrals", log);
            JSONObject result = new JSONObject(true);
            result.put("type", type);
            result.put("points", points);
            result.put("integral", member.getIntValue("integral"));
            return result;
        }
    }

    private static JSONObject row(Store store, String contentId) throws ApiException {
        JSONObject row = store.first("news", "contentid", contentId);
        if (row == null) {
            throw new ApiException("no such content: " + contentId);
        }
        return row;
    }

    /** What every detail carries: ids, title, summary, comments and the share data. */
    private static JSONObject common(JSONObject row) {
        JSONObject detail = new JSONObject(true);
        detail.put("contentid", row.getString("contentid"));
        detail.put("title", row.getString("title"));
        detail.put("summary", row.getString("summary"));
        detail.put("comments", row.getIntValue("comments"));
        detail.put("comment_on", !row.containsKey("comment_on") || row.getBooleanValue("comment_on"));
        detail.put("share_url", row.getString("url"));
        detail.put("share_image", row.getString("thumb"));
        return detail;
    }

    private static String page(JSONObject row, String body) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style>" + SCRIPT + "</head><body><h1>" + row.getString("title")
                + "</h1><p>" + row.getString("source") + " · " + row.getString("created") + "</p>" + body
                + "</body></html>";
    }
}
