/* Part of the stand-in CMS server (stubs/): the personalised, personal and special pages, likes and counts. */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * News beyond the channel lists, from the seed's individuation and personal pages (by menuid) and
 * specials (by contentid), whose article lists name rows of "news" by contentid.
 * Paths: "individuation/home" (slides, then blocks of articles, of recommended public accounts
 * the member does not follow yet (as many as the block's ctmedia) and of services),
 * "personal/home" (slides, services with the recommended ones, titled article sections),
 * "special/list" (a special's head, top area and articles by tag), "news/praise" (a like, once a
 * member; counted on the article), "stat/start" (an app event) and "stat/view" (a view of the
 * content named by contentid, counted on the article). Specials get share pages under
 * "pages/special/".
 */
public class NewsArea implements CmsServer.Area {

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        AreaSupport.putFiles(store, store.list("individuation"), store.list("personal"), store.list("specials"));
        for (JSONObject special : store.find("specials", row -> true)) {
            AreaSupport.putPage(server, "special/" + special.getString("contentid"), special.getString("title"),
                    "<p>" + special.getString("desc") + "</p>");
        }
        server.route("individuation/home", request -> individuation(store, request));
        server.route("personal/home", request -> {
            JSONObject page = page(store, "personal", request.required("menuid"));
            JSONObject menu = AreaSupport.without(page, "menuid", "lists");
            JSONArray lists = new JSONArray();
            for (JSONObject section : objects(page.getJSONArray("lists"))) {
                JSONObject part = AreaSupport.without(section, "news");
                part.put("lists", news(store, section.getJSONArray("news")));
                lists.add(part);
            }
            menu.put("lists", lists);
            JSONObject result = new JSONObject(true);
            result.put("menu", menu);
            return result;
        });
        server.route("special/list", request -> {
            JSONObject special = store.first("specials", "contentid", request.required("specialid"));
            if (special == null) {
                throw new ApiException("no such special");
            }
            JSONObject result = AreaSupport.without(special, "list");
            result.put("link", "{base}pages/special/" + special.getString("contentid"));
            JSONArray list = new JSONArray();
            for (JSONObject group : objects(special.getJSONArray("list"))) {
                JSONObject tag = AreaSupport.without(group, "news");
                List<JSONObject> rows = news(store, group.getJSONArray("news"));
                for (JSONObject row : rows) {
                    row.put("tag", group.getString("tag"));
                }
                tag.put("lists", rows);
                list.add(tag);
            }
            result.put("list", list);
            return result;
        });
        server.route("news/praise", request -> {
            String contentId = request.required("contentid");
            String siteId = request.param("siteid");
            String memberId = request.param("memberid");
            synchronized (store) {
                List<JSONObject> praises = store.find("praises", row -> contentId.equals(row.getString("contentid"))
                        && (siteId == null || siteId.equals(row.getString("siteid"))));
                for (JSONObject praise : praises) {
                    if (memberId != null && memberId.equals(praise.getString("memberid"))) {
                        throw new ApiException("already liked");
                    }
                }
                JSONObject praise = new JSONObject(true);
                praise.put("contentid", contentId);
                praise.put("siteid", siteId);
                praise.put("memberid", memberId);
                praise.put("time", System.currentTimeMillis() / 1000);
                store.insert("praises", praise);
                return count(store, contentId, "praise");
            }
        });
        server.route("stat/start", request -> {
            String type = request.required("type");
            synchronized (store) {
                store.insert("stats", stat(type, null));
                JSONObject result = new JSONObject(true);
                result.put("type", type);
                result.put("count", store.find("stats", row -> type.equals(row.getString("type"))).size());
                return result;
            }
        });
        server.route("stat/view", request -> {
            String contentId = request.required("contentid");
            synchronized (store) {
                store.insert("stats", stat("view", contentId));
                return count(store, contentId, "pv");
            }
        });
    }

    /** The personalised page of a menu for a member. */
    private static JSONObject individuation(Store store, ApiRequest request) throws ApiException {
        JSONObject page = page(store, "individuation", request.required("menuid"));
        String memberId = request.param("memberid");
        JSONArray blocks = new JSONArray();
        for (JSONObject block : objects(page.getJSONArray("blocks"))) {
            JSONObject item = AreaSupport.without(block, "news", "ctmedia", "service");
            if (block.containsKey("news")) {
                item.put("lists", news(store, block.getJSONArray("news")));
            } else if (block.containsKey("ctmedia")) {
                List<JSONObject> accounts = new ArrayList<>();
                for (JSONObject row : store.find("platform_accounts", row -> row.getIntValue("recommend") == 1)) {
                    JSONObject account = PlatformArea.account(store, row, memberId);
                    if ("0".equals(account.getString("issubscribed")) && accounts.size() < block.getIntValue("ctmedia")) {
                        accounts.add(account);
                    }
                }
                if (accounts.isEmpty()) {
                    continue;
                }
                item.put("ctmedia", accounts);
            } else {
                item.put("service", block.getJSONArray("service"));
            }
            blocks.add(item);
        }
        JSONObject slide = new JSONObject(true);
        slide.put("qtime", page.getFloatValue("qtime"));
        slide.put("lists", page.getJSONArray("slides"));
        JSONObject result = new JSONObject(true);
        result.put("slide", slide);
        result.put("lists", blocks);
        return result;
    }

    private static JSONObject page(Store store, String collection, String menuId) throws ApiException {
        JSONObject page = store.first(collection, "menuid", menuId);
        if (page == null) {
            throw new ApiException("no " + collection + " page for menu " + menuId);
        }
        return page;
    }

    /** The "news" rows of the given contentids, in that order; ids with no row are left out. */
    private static List<JSONObject> news(Store store, JSONArray contentIds) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; contentIds != null && i < contentIds.size(); i++) {
            JSONObject row = store.first("news", "contentid", contentIds.getString(i));
            if (row != null) {
                rows.add(AreaSupport.without(row));
            }
        }
        return rows;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    /** Adds one to a counter of the article (when it is a "news" row) and answers the new count. */
    private static JSONObject count(Store store, String contentId, String counter) {
        JSONObject row = store.first("news", "contentid", contentId);
        JSONObject result = new JSONObject(true);
        result.put("contentid", contentId);
        if (row != null) {
            row.put(counter, row.getIntValue(counter) + 1);
            result.put(counter, row.getIntValue(counter));
        }
        return result;
    }

    private static JSONObject stat(String type, String contentId) {
        JSONObject stat = new JSONObject(true);
        stat.put("type", type);
        stat.put("contentid", contentId);
        stat.put("time", System.currentTimeMillis() / 1000);
        return stat;
    }
}
