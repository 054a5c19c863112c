/* Part of the stand-in CMS server (stubs/): the official Weibo and WeChat accounts and their posts. */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Official Weibo and WeChat ("two wei"), from the seed's weibo_accounts (weiboid, name, icon),
 * weibo_posts (by weiboid), wechat_accounts (wechatid, name, icon) and wechat_articles (by
 * wechatid, with an int contentid and their HTML). Paths: "twowei/config" (showwb and showwx, 1
 * when there are such accounts), "twowei/weibo/recommend" and "twowei/wechat/recommend" (the
 * accounts), "twowei/weibo/list" and "twowei/wechat/list" (one account's posts, or all accounts'
 * when no id is given, newest first by page; a page past the end is one item whose "msg" says so,
 * which is how the app's lists learn that paging is over) and "twowei/content" (one WeChat
 * article's HTML).
 */
public class TwoWeiArea implements CmsServer.Area {

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        AreaSupport.putFiles(store, store.list("weibo_accounts"), store.list("weibo_posts"),
                store.list("wechat_accounts"), store.list("wechat_articles"));
        server.route("twowei/config", request -> {
            JSONObject config = new JSONObject(true);
            config.put("showwb", store.list("weibo_accounts").isEmpty() ? 0 : 1);
            config.put("showwx", store.list("wechat_accounts").isEmpty() ? 0 : 1);
            return config;
        });
        server.route("twowei/weibo/recommend", request -> list(store.find("weibo_accounts", row -> true)));
        server.route("twowei/wechat/recommend", request -> list(store.find("wechat_accounts", row -> true)));
        server.route("twowei/weibo/list", request -> posts(store, request, "weibo_accounts", "weibo_posts", "weiboid"));
        server.route("twowei/wechat/list", request -> posts(store, request, "wechat_accounts", "wechat_articles", "wechatid"));
        server.route("twowei/content", request -> {
            JSONObject article = store.first("wechat_articles", "contentid", request.required("contentid"));
            if (article == null) {
                throw new ApiException("no such article");
            }
            JSONObject result = new JSONObject(true);
            result.put("title", article.getString("title"));
            result.put("content", article.getString("content"));
            return result;
        });
    }

    /** A page of one account's posts (or all accounts'), each with its account's name and icon. */
    private static JSONObject posts(Store store, ApiRequest request, String accounts, String posts, String key)
            throws ApiException {
        String id = request.param("id");
        if (id != null && store.first(accounts, key, id) == null) {
            throw new ApiException("no such account");
        }
        List<JSONObject> rows = store.find(posts, row -> id == null || id.equals(row.getString(key)));
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("published")).reversed());
        int pageSize = Math.max(request.intParam("pagesize", 15), 1);
        int from = (Math.max(request.intParam("page", 1), 1) - 1) * pageSize;
        if (from >= rows.size()) {
            JSONObject end = new JSONObject(true);
            end.put("msg", rows.isEmpty() ? "no posts yet" : "no more posts");
            return list(Collections.singletonList(end));
        }
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject row : rows.subList(from, Math.min(from + pageSize, rows.size()))) {
            JSONObject post = AreaSupport.without(row, "content");
            JSONObject account = store.first(accounts, key, row.getString(key));
            post.put("name", account.getString("name"));
            post.put("icon", account.getString("icon"));
            post.put("created", AreaSupport.time(row.getLongValue("published"), "yyyy-MM-dd HH:mm"));
            page.add(post);
        }
        return list(page);
    }

    private static JSONObject list(List<JSONObject> rows) {
        JSONObject result = new JSONObject(true);
        result.put("list", rows);
        return result;
    }
}
