/* Part of the stand-in CMS server (stubs/): public accounts, their articles and their Q&A. */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Public accounts ("platform"), from the seed's platform_types, platform_accounts (each with its
 * categories and services), platform_articles (by accountId and categoryId, "published" in Unix
 * seconds), platform_subscriptions (memberid, accountId, time), platform_praises and
 * platform_faqs (questions with parentid null, follow-up questions and answers with the root's
 * faqid as parentid; answers carry answer 1). Paths: "platform/recommend" (the hub: newest
 * articles by page, hot answered questions, recommended accounts), "platform/list" (accounts of
 * an area, recommended ones with sort 1, or those matching a keyword), "platform/mine",
 * "platform/types", "platform/main" (an account with its categories, services and articles of a
 * category by page), "platform/subscribe" and "platform/unsubscribe" (data "1" when changed, "0"
 * when already so), "platform/news" (an article with its HTML, counting the view),
 * "platform/news/praise", "platform/qa/list" (type 0 all, 1 answered, 2 unanswered, of an account
 * and/or an asker), "platform/qa/detail", "platform/qa/publish" and "platform/qa/delete".
 * Accounts are answered with issubscribed for the member asking, their latest article and, for a
 * follower, the number of articles since they followed (dotnum). Articles and accounts get share
 * pages under "pages/platform/"; "pages/media/index", the platform page, links each account's.
 */
public class PlatformArea implements CmsServer.Area {
    private static final int HOT_QUESTIONS = 5;

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        AreaSupport.putFiles(store, store.list("platform_accounts"), store.list("platform_articles"),
                store.list("platform_faqs"));
        StringBuilder media = new StringBuilder("<ul>");
        for (JSONObject account : store.find("platform_accounts", row -> true)) {
            AreaSupport.putPage(server, "platform/account/" + account.getString("accountId"),
                    account.getString("accountName"), "<p>" + account.getString("desc") + "</p>");
            media.append("<li><a href=\"{base}pages/platform/account/").append(account.getString("accountId"))
                    .append("\">").append(BrokeArea.escape(account.getString("accountName"))).append("</a></li>");
        }
        AreaSupport.putPage(server, "media/index", "Public accounts", media.append("</ul>").toString());
        for (JSONObject article : store.find("platform_articles", row -> true)) {
            AreaSupport.putPage(server, "platform/" + article.getString("contentId"), article.getString("title"),
                    article.getString("content"));
        }
        server.route("platform/recommend", request -> hub(store, request));
        server.route("platform/list", request -> accountList(store, request));
        server.route("platform/mine", request -> {
            String memberId = member(store, request);
            String keyword = request.param("keyword");
            List<JSONObject> subscriptions = store.find("platform_subscriptions",
                    row -> memberId.equals(row.getString("memberid")));
            subscriptions.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("time")).reversed());
            List<JSONObject> accounts = new ArrayList<>();
            for (JSONObject subscription : subscriptions) {
                JSONObject account = store.first("platform_accounts", "accountId", subscription.getString("accountId"));
                if (account != null && (keyword == null || AreaSupport.contains(account.getString("accountName"), keyword))) {
                    accounts.add(account(store, account, memberId));
                }
            }
            return AreaSupport.page(accounts, request.intParam("page", 1), request.intParam("pagesize", 20), "data");
        });
        server.route("platform/types", request -> {
            String parentId = request.param("parentid");
            JSONObject result = new JSONObject(true);
            result.put("list", store.find("platform_types", row -> parentId == null
                    ? row.getString("parentid") == null : parentId.equals(row.getString("parentid"))));
            return result;
        });
        server.route("platform/main", request -> accountMain(server, request));
        server.route("platform/subscribe", request -> subscribe(store, request, true));
        server.route("platform/unsubscribe", request -> subscribe(store, request, false));
        server.route("platform/news", request -> {
            synchronized (store) {
                JSONObject article = article(store, request.required("contentid"));
                article.put("pv", article.getIntValue("pv") + 1);
                JSONObject content = item(store, article);
                content.put("content", article.getString("content"));
                content.put("pv", article.getString("pv"));
                content.put("praise", String.valueOf(article.getIntValue("praise")));
                content.put("shareurl", "{base}pages/platform/" + article.getString("contentId"));
                content.put("shareimg", article.getString("thumb"));
                JSONObject result = new JSONObject(true);
                result.put("account", account(store, accountRow(store, article.getString("accountId")),
                        request.param("memberid")));
                result.put("content", content);
                return result;
            }
        });
        server.route("platform/news/praise", request -> {
            String memberId = request.param("memberid");
            synchronized (store) {
                JSONObject article = article(store, request.required("contentid"));
                String contentId = article.getString("contentId");
                boolean again = memberId != null && !store.find("platform_praises", row -> contentId.equals(
                        row.getString("contentId")) && memberId.equals(row.getString("memberid"))).isEmpty();
                if (!again) {
                    JSONObject praise = new JSONObject(true);
                    praise.put("contentId", contentId);
                    praise.put("memberid", memberId);
                    praise.put("time", System.currentTimeMillis() / 1000);
                    store.insert("platform_praises", praise);
                    article.put("praise", article.getIntValue("praise") + 1);
                }
                JSONObject result = common(!again);
                result.put("praise", article.getIntValue("praise"));
                return result;
            }
        });
        server.route("platform/qa/list", request -> questionList(store, request));
        server.route("platform/qa/detail", request -> {
            JSONObject row = store.first("platform_faqs", "faqid", request.required("faqid"));
            if (row == null || row.getString("parentid") != null) {
                throw new ApiException("no such question");
            }
            JSONObject result = new JSONObject(true);
            result.put("data", question(store, row));
            return result;
        });
        server.route("platform/qa/publish", request -> publish(store, request));
        server.route("platform/qa/delete", request -> {
            String memberId = member(store, request);
            String faqId = request.required("faqid");
            synchronized (store) {
                JSONObject row = store.first("platform_faqs", "faqid", faqId);
                if (row == null || row.getString("parentid") != null) {
                    throw new ApiException("no such question");
                }
                if (!memberId.equals(row.getString("memberId"))) {
                    throw new ApiException("not your question");
                }
                store.list("platform_faqs").removeAll(store.find("platform_faqs",
                        q -> faqId.equals(q.getString("faqid")) || faqId.equals(q.getString("parentid"))));
            }
            return common(true);
        });
    }

    /** The hub: a page of the newest articles, hot answered questions and recommended accounts. */
    private static JSONObject hub(Store store, ApiRequest request) throws ApiException {
        String memberId = request.param("memberid");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject article : newest(store.find("platform_articles", row -> true))) {
            items.add(item(store, article));
        }
        List<JSONObject> answered = new ArrayList<>();
        for (JSONObject row : store.find("platform_faqs", row -> row.getString("parentid") == null)) {
            JSONObject question = question(store, row);
            if (question.getBooleanValue("hasAnswer")) {
                answered.add(question);
            }
        }
        answered.sort(Comparator.comparingInt((JSONObject q) -> q.getJSONArray("children").size()).reversed());
        List<JSONObject> recommend = new ArrayList<>();
        for (JSONObject account : store.find("platform_accounts", row -> row.getIntValue("recommend") == 1)) {
            recommend.add(account(store, account, memberId));
        }
        JSONObject result = new JSONObject(true);
        result.put("faq", answered.subList(0, Math.min(HOT_QUESTIONS, answered.size())));
        result.put("list", AreaSupport.page(items, request.intParam("page", 1), request.intParam("pagesize", 20), "data"));
        result.put("recommend", recommend);
        return result;
    }

    /** Accounts matching a keyword; else of an area; else, with sort 1, the recommended ones by followers. */
    private static JSONObject accountList(Store store, ApiRequest request) throws ApiException {
        String memberId = request.param("memberid");
        String keyword = request.param("keyword");
        String area = request.param("area");
        boolean recommended = "1".equals(request.param("sort"));
        List<JSONObject> rows = store.find("platform_accounts", row -> keyword != null
                ? AreaSupport.contains(row.getString("accountName"), keyword) || AreaSupport.contains(row.getString("desc"), keyword)
                : area != null ? area.equals(row.getString("areaId")) : !recommended || row.getIntValue("recommend") == 1);
        if (recommended) {
            rows.sort(Comparator.comparingInt((JSONObject row) -> row.getIntValue("subscribeNum")).reversed());
        }
        List<JSONObject> accounts = new ArrayList<>();
        for (JSONObject row : rows) {
            accounts.add(account(store, row, memberId));
        }
        return AreaSupport.page(accounts, request.intParam("page", 1), request.intParam("pagesize", 20), "data");
    }

    /** An account's home: the account, its categories, services, share data and a page of its articles. */
    private static JSONObject accountMain(CmsServer server, ApiRequest request) throws ApiException {
        Store store = server.getStore();
        JSONObject row = accountRow(store, request.required("accountid"));
        String accountId = row.getString("accountId");
        String categoryId = request.param("categoryid");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject article : newest(store.find("platform_articles", a -> accountId.equals(a.getString("accountId"))
                && (categoryId == null || categoryId.equals(a.getString("categoryId")))))) {
            items.add(item(store, article));
        }
        JSONObject account = account(store, row, request.param("memberid"));
        JSONObject service = new JSONObject(true);
        service.put("list", row.getJSONArray("services") == null ? new JSONArray() : row.getJSONArray("services"));
        JSONObject share = new JSONObject(true);
        share.put("title", account.getString("accountName"));
        share.put("desc", account.getString("desc"));
        share.put("url", "{base}pages/platform/account/" + accountId);
        share.put("avater", account.getString("avatar"));
        JSONObject result = new JSONObject(true);
        result.put("account", account);
        result.put("category", row.getJSONArray("categories") == null ? new JSONArray() : row.getJSONArray("categories"));
        result.put("content", AreaSupport.page(items, request.intParam("page", 1), request.intParam("pagesize", 20), "data"));
        result.put("service", service);
        result.put("share", share);
        return result;
    }

    /** Follows or unfollows; data "1" when that changed something, with the new follower count. */
    private static JSONObject subscribe(Store store, ApiRequest request, boolean follow) throws ApiException {
        String memberId = member(store, request);
        synchronized (store) {
            JSONObject account = accountRow(store, request.required("accountid"));
            String accountId = account.getString("accountId");
            JSONObject subscription = subscription(store, memberId, accountId);
            boolean change = follow == (subscription == null);
            if (change && follow) {
                subscription = new JSONObject(true);
                subscription.put("memberid", memberId);
                subscription.put("accountId", accountId);
                subscription.put("time", System.currentTimeMillis() / 1000);
                store.insert("platform_subscriptions", subscription);
            } else if (change) {
                store.list("platform_subscriptions").remove(subscription);
            }
            if (change) {
                account.put("subscribeNum", String.valueOf(Math.max(0, account.getIntValue("subscribeNum") + (follow ? 1 : -1))));
            }
            JSONObject result = common(change);
            result.put("subscribeNum", account.getString("subscribeNum"));
            return result;
        }
    }

    /** Questions with parentid null, newest first, of an account and/or asker; type 1 answered, 2 not. */
    private static JSONObject questionList(Store store, ApiRequest request) throws ApiException {
        String accountId = request.param("accountid");
        String memberId = request.param("memberid");
        int type = request.intParam("type", 0);
        List<JSONObject> rows = newest(store.find("platform_faqs", row -> row.getString("parentid") == null
                && (accountId == null || accountId.equals(row.getString("accountId")))
                && (memberId == null || memberId.equals(row.getString("memberId")))));
        List<JSONObject> questions = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject question = question(store, row);
            if (type == 0 || (type == 1) == question.getBooleanValue("hasAnswer")) {
                questions.add(question);
            }
        }
        JSONObject result = AreaSupport.page(questions, request.intParam("page", 1), request.intParam("pagesize", 20), "data");
        if (accountId != null) {
            result.put("account", account(store, accountRow(store, accountId), memberId));
        }
        return result;
    }

    /** Asks an account that takes questions, or follows up one's own question (parentid). */
    private static JSONObject publish(Store store, ApiRequest request) throws ApiException {
        String memberId = member(store, request);
        String content = request.required("content");
        String parentId = request.param("parentid");
        synchronized (store) {
            String accountId;
            if (parentId != null) {
                JSONObject parent = store.first("platform_faqs", "faqid", parentId);
                if (parent == null || parent.getString("parentid") != null) {
                    throw new ApiException("no such question");
                }
                if (!memberId.equals(parent.getString("memberId"))) {
                    throw new ApiException("only the asker can follow up a question");
                }
                accountId = parent.getString("accountId");
            } else {
                JSONObject account = accountRow(store, request.required("accountid"));
                if (!"1".equals(account.getString("isFaq"))) {
                    throw new ApiException("this account takes no questions");
                }
                accountId = account.getString("accountId");
            }
            JSONArray images = new JSONArray();
            String data = request.param("data");
            if (data != null) {
                for (Object file : JSON.parseArray(data)) {
                    images.add(((JSONObject) file).getString("url"));
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("faqid", String.valueOf(store.nextId()));
            row.put("accountId", accountId);
            row.put("memberId", memberId);
            row.put("question", content);
            row.put("parentid", parentId);
            row.put("answer", 0);
            row.put("images", images);
            row.put("published", System.currentTimeMillis() / 1000);
            store.insert("platform_faqs", row);
            JSONObject result = common(true);
            result.put("faqid", row.getString("faqid"));
            return result;
        }
    }

    /**
     * A question as the app sees it: with its account's type and verification, the asker's name
     * and picture, its follow-ups and answers in time order (children) and whether it has an answer.
     */
    private static JSONObject question(Store store, JSONObject row) {
        JSONObject question = view(store, row);
        String faqId = row.getString("faqid");
        List<JSONObject> replies = store.find("platform_faqs", child -> faqId.equals(child.getString("parentid")));
        replies.sort(Comparator.comparingLong(child -> child.getLongValue("published")));
        JSONArray children = new JSONArray();
        boolean answered = false;
        for (JSONObject reply : replies) {
            children.add(view(store, reply));
            answered |= reply.getIntValue("answer") == 1;
        }
        question.put("hasAnswer", answered);
        question.put("children", children);
        return question;
    }

    private static JSONObject view(Store store, JSONObject row) {
        JSONObject view = AreaSupport.without(row, "parentid");
        JSONObject account = store.first("platform_accounts", "accountId", row.getString("accountId"));
        if (account != null) {
            view.put("type", account.getString("type"));
            view.put("is_verify", account.getString("is_verify"));
        }
        if (row.getIntValue("answer") == 1 && account != null) {
            view.put("nickname", account.getString("accountName"));
            view.put("avatar", account.getString("avatar"));
        } else {
            JSONObject member = store.first("members", "memberid", row.getString("memberId"));
            view.put("nickname", member == null ? "" : member.getString("nickname"));
            view.put("avatar", member == null ? "" : member.getString("thumb"));
        }
        view.put("createdStr", AreaSupport.time(row.getLongValue("published"), "yyyy-MM-dd HH:mm"));
        return view;
    }

    /** An account as the app sees it, for a member (who may be null). */
    static JSONObject account(Store store, JSONObject row, String memberId) {
        JSONObject account = AreaSupport.without(row, "categories", "services", "recommend");
        String accountId = row.getString("accountId");
        JSONObject subscription = subscription(store, memberId, accountId);
        account.put("issubscribed", subscription == null ? "0" : "1");
        List<JSONObject> articles = newest(store.find("platform_articles", a -> accountId.equals(a.getString("accountId"))));
        if (!articles.isEmpty()) {
            account.put("contentTitle", articles.get(0).getString("title"));
            account.put("contentTime", AreaSupport.time(articles.get(0).getLongValue("published"), "yyyy-MM-dd HH:mm"));
        }
        int unseen = 0;
        for (JSONObject article : articles) {
            if (subscription != null && article.getLongValue("published") > subscription.getLongValue("time")) {
                unseen++;
            }
        }
        account.put("dotnum", unseen);
        return account;
    }

    /** An article in a list: without its HTML, with its account's name and picture. */
    private static JSONObject item(Store store, JSONObject article) {
        JSONObject item = AreaSupport.without(article, "content");
        JSONObject account = store.first("platform_accounts", "accountId", article.getString("accountId"));
        if (account != null) {
            item.put("accountName", account.getString("accountName"));
            item.put("avatar", account.getString("avatar"));
        }
        item.put("createdStr", AreaSupport.time(article.getLongValue("published"), "yyyy-MM-dd HH:mm"));
        return item;
    }

    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("published")).reversed());
        return rows;
    }

    private static JSONObject subscription(Store store, String memberId, String accountId) {
        List<JSONObject> rows = memberId == null ? new ArrayList<>() : store.find("platform_subscriptions",
                row -> memberId.equals(row.getString("memberid")) && accountId.equals(row.getString("accountId")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JSONObject accountRow(Store store, String accountId) throws ApiException {
        JSONObject account = store.first("platform_accounts", "accountId", accountId);
        if (account == null) {
            throw new ApiException("no such account");
        }
        return account;
    }

    private static JSONObject article(Store store, String contentId) throws ApiException {
        JSONObject article = store.first("platform_articles", "contentId", contentId);
        if (article == null) {
            throw new ApiException("no such article");
        }
        return article;
    }

    /** The member the request names, who must be a stored member. */
    static String member(Store store, ApiRequest request) throws ApiException {
        String memberId = request.param("memberid");
        if (memberId == null || store.first("members", "memberid", memberId) == null) {
            throw new ApiException("please log in");
        }
        return memberId;
    }

    /** A platform action's answer: data "1" when it changed something, else "0". */
    private static JSONObject common(boolean done) {
        JSONObject result = new JSONObject(true);
        result.put("data", done ? "1" : "0");
        return result;
    }
}
